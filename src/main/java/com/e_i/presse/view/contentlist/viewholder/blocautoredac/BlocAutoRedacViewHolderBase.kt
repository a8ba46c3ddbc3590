/*
 * Fills an auto-written block card from a BlocAutoRedacContent: a background picture loaded
 * through Picasso, colours chosen by theme code, a title and an HTML description whose line limits
 * depend on each other, and up to two call-to-action buttons. Subclasses supply the concrete views
 * and pass them to buildBox. Button taps go back through the Listener with the block index.
 * Picasso targets are kept per block index for the life of the holder.
 */
package com.e_i.presse.view.contentlist.viewholder.blocautoredac

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent
import com.e_i.presse.repository.content.`object`.BlocAutoRedacItem
import com.e_i.presse.view.common.CustomTextView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

abstract class BlocAutoRedacViewHolderBase(
    itemView: View,
    private val listener: Listener

) : RecyclerView.ViewHolder(itemView){
    /**
     * The pixel dimension is divided back into scaled units so AbsoluteSizeSpan can take it with
     * dip set to true; for example 32 px at a scaled density of 2.0 gives 16. Subclasses may
     * override it.
     */
    open fun getDescriptionTextSize(): Int = (itemView.context.resources.getDimension(R.dimen.generic_module_content) / itemView.context.resources.displayMetrics.scaledDensity).toInt()

    /**
     * Picasso holds targets only weakly, so each Target is stored here under its block index to
     * stay reachable until the bitmap arrives; a later load for the same index replaces the entry.
     */
    private val backgroundTargets = HashMap<Int, Target>()

    interface Listener {
        fun handleCtaClick(blocTitle: String?, ctaLabel: String?, url: String?, blockIndex: Int)
    }

    // Lié les champs de l'explicateur aux composants graphiques
    fun buildBox(
        content: BlocAutoRedacContent,
        frameView: View?,
        titleTextView: TextView,
        descrTextView: TextView,
        cta1Button: CustomTextView,
        cta2Button: CustomTextView?,
        backgroundImageView: ImageView?,
        blockIndex: Int
    ) {
        frameView?.visibility = View.VISIBLE
        if (content.image?.url.isNullOrEmpty()){
            frameView?.visibility = View.VISIBLE
            backgroundImageView?.visibility = View.GONE
        }else{
            backgroundImageView?.visibility = View.VISIBLE
            val target = object : Target {
                override fun onPrepareLoad(placeHolderDrawable: Drawable?) = Unit

                // A failed load does nothing, so the view keeps whatever image it already had.
                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = Unit

                override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                    backgroundImageView?.run {
                        // Only a view wider than the bitmap is switched to FIT_CENTER; otherwise
                        // the view keeps its existing scale type.
                        if (width > bitmap.width){
                            scaleType = ImageView.ScaleType.FIT_CENTER
                        }
                        setImageBitmap(bitmap)
                    }
                }}
            backgroundTargets[blockIndex] = target
            Picasso.get().load(content.image?.url).into(target)

        }

        // Définition des éléments graphiques selon le thème
        if (content.theme == "C"){
            // Theme C uses the drawable background with black text; any other value, null
            // included, gets a black background with white text.
            frameView?.background = ContextCompat.getDrawable(itemView.context, R.drawable.bloc_auto_redac_background)

            titleTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.invariant_black))
            descrTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.invariant_black))

        }else{
            frameView?.setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.invariant_black))

            titleTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.invariant_white))
            descrTextView.setTextColor(ContextCompat.getColor(itemView.context, R.color.invariant_white))
        }

        // Définition de la visibilité des éléments graphiques selon la vacuité
        if(content.title.isNullOrEmpty()){
            // A missing title is removed with GONE; a present one gets three lines without a
            // description and two alongside one.
            titleTextView.visibility = View.GONE
        }else{
            if(content.description.isNullOrEmpty()){
                titleTextView.maxLines = 3
            }else{
                titleTextView.maxLines = 2
            }
            titleTextView.visibility = View.VISIBLE
            titleTextView.text = content.title
        }

        if (content.description.isNullOrEmpty()) {
            // Unlike the title, a missing description stays INVISIBLE and keeps its space; a
            // present one gets four lines alone and two under a title.
            descrTextView.visibility = View.INVISIBLE
        } else {
            if (content.title.isNullOrEmpty()){
                descrTextView.maxLines = 4
            }else{
                descrTextView.maxLines = 2
            }
            descrTextView.visibility = View.VISIBLE
            // Interprétation du code Html de la description
            val source = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(content.description, Html.FROM_HTML_MODE_COMPACT)
            } else {
                Html.fromHtml(content.description)
            }
            // Taille du texte de la description définie par les ressources
            val description = SpannableString(source)
            val size = AbsoluteSizeSpan(getDescriptionTextSize(), true)
            // The span runs from 0 to the parsed length, so one size covers the whole description.
            description.setSpan(size, 0, source.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            descrTextView.text = description

        }


        // A null list counts as zero buttons. The first button only receives its text and click
        // handler here, and its visibility is left as it is. Both handlers pass the block label as
        // blocTitle.
        val numberOfCta = content.ctas?.size ?: 0

        if(numberOfCta > 0){
            val cta = content.ctas?.get(0)
            if (cta != null) {
                cta1Button.text = cta.label
                cta1Button.setOnClickListener { listener.handleCtaClick(content.label, cta.label, cta.url, blockIndex) }
            }
        }

        // The second button appears only with two or more entries and when the subclass provides
        // one; with a single entry it is hidden.
        if(numberOfCta > 1){
            if (cta2Button != null) {
                val cta = content.ctas?.get(1)

                cta2Button.visibility = View.VISIBLE

                if (cta != null) {
                    cta2Button.text = cta.label
                    cta2Button.setOnClickListener { listener.handleCtaClick(content.label, cta.label, cta.url, blockIndex) }
                }
            }
        }else {
            cta2Button?.visibility = View.GONE
        }
    }

    abstract fun bind(item: BlocAutoRedacItem)

    abstract fun getLabels(): Array<String?>
}
