/*
 * Fills one content-list row from an EntityItem: an optional image, a clickable HTML headline, the
 * name, a last-update line, an HTML description, birth and death lines worded by gender, a
 * related-articles label and a list of extra link rows. bind must be called for each item shown.
 * Each section sets its visibility in both branches, so a recycled holder never keeps the previous
 * item's state. Every link click goes out through the single Listener callback.
 */
package com.e_i.presse.view.contentlist.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.e_i.presse.R
import com.e_i.presse.businessmodel.editorial.content.Gender
import com.e_i.presse.core.utils.ViewUtils
import com.e_i.presse.repository.content.`object`.EntityItem
import com.e_i.presse.view.common.CustomTextView
import com.e_i.presse.view.utils.DateToStringUtils
import com.e_i.presse.view.utils.ImageLoadingUtils
import com.e_i.presse.view.utils.handleUrlClicks
import com.ei.extensions.getAppString

import java.util.Date

class EntityViewHolder(
    itemView: View,
    private val listener: Listener
) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun newInstance(parent: ViewGroup, listener: Listener): EntityViewHolder {
            return EntityViewHolder(ViewUtils.inflateView(parent, R.layout.content_list_entity), listener)
        }
    }

    private val imageView: ImageView = itemView.findViewById(R.id.entity_image)
    private val headlineTextView: CustomTextView = itemView.findViewById(R.id.entity_headline)
    private val titleTextView: CustomTextView = itemView.findViewById(R.id.entity_title)
    private val dateBirthTextView: CustomTextView = itemView.findViewById(R.id.entity_date_birth)
    private val dateDeathTextView: CustomTextView = itemView.findViewById(R.id.entity_date_death)
    private val updateTextView: CustomTextView = itemView.findViewById(R.id.entity_date_update)
    private val descriptionTextView: CustomTextView = itemView.findViewById(R.id.entity_description)
    private val relatedLabelTextView: CustomTextView = itemView.findViewById(R.id.entity_related_label)
    private val entityLinksLinearLayout: LinearLayout = itemView.findViewById(R.id.entity_links)
    /**
     * The update text is shown or hidden through this Group rather than on updateTextView itself.
     */
    private val updateGroup: Group = itemView.findViewById(R.id.entity_date_update_group)

    fun bind(item: EntityItem) {
        // isNullOrEmpty treats an empty image string the same as a missing one.
        if (!item.content.image.isNullOrEmpty()) {
            ImageLoadingUtils.loadImageFromUrl(imageView, item.content.image, R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP)
            imageView.visibility = View.VISIBLE
            titleTextView.setPadding(0, 0, 0, 0)
        } else {
            imageView.visibility = View.GONE
            // Without an image, the title gets a top padding of huge_margin_200. The other branch
            // resets the padding to 0, because a recycled holder may still carry the padding from
            // an earlier item.
            titleTextView.setPadding(0, titleTextView.resources.getDimension(R.dimen.huge_margin_200).toInt(), 0, 0)
        }



        if (!item.content.headline.isNullOrEmpty()) {
            headlineTextView.text = HtmlCompat.fromHtml(item.content.headline, HtmlCompat.FROM_HTML_MODE_COMPACT)
            // The click listener is set even when headlineUrl is missing; a click then does
            // nothing.
            headlineTextView.setOnClickListener {
                if (!item.content.headlineUrl.isNullOrEmpty()) {
                    listener.userHasClickedOnLink(item.content.headlineUrl)
                }
            }
            headlineTextView.visibility = View.VISIBLE
        } else {
            headlineTextView.visibility = View.GONE
        }

        titleTextView.text = item.content.name



        val lastUpdateDate = item.content.lastUpdate

        // Only a non-null lastUpdate shows the group. The text is a French prefix followed by the
        // formatted date.
        if (lastUpdateDate != null) {
            updateTextView.text = "Mis à jour le " + DateToStringUtils.getDateWithDayMonthDayAndHour(lastUpdateDate)
            updateGroup.visibility = View.VISIBLE
        } else {
            updateGroup.visibility = View.GONE
        }

        if (!item.content.description.isNullOrEmpty()) {
            descriptionTextView.text =
                HtmlCompat.fromHtml(item.content.description, HtmlCompat.FROM_HTML_MODE_COMPACT)
            // Links inside the description HTML go to the same listener as the headline and the
            // extra links.
            descriptionTextView.handleUrlClicks { url ->
                listener.userHasClickedOnLink(url)
            }
            descriptionTextView.visibility = View.VISIBLE
        } else {
            descriptionTextView.visibility = View.GONE
        }

        // Gender.FEMALE picks the feminine wording, and any other gender value gets the masculine
        // one. The same choice is made for the death line.
        dateline(
            if (item.content.gender == Gender.FEMALE) "Née" else "Né",
            item.content.birthday,
            item.content.placeOfBirth,
            dateBirthTextView
        )
        dateline(
            if (item.content.gender == Gender.FEMALE) "Décédée" else "Décédé",
            item.content.death,
            item.content.placeOfDeath,
            dateDeathTextView
        )

        // hasContents decides whether the label shows. Its text joins the name with the
        // related-articles string; for example, name X gives "X: " followed by that string.
        if (item.content.hasContents) {
            relatedLabelTextView.visibility = View.VISIBLE
            relatedLabelTextView.text = item.content.name + ": " + getAppString(R.string.entity_related_articles)
        } else {
            relatedLabelTextView.visibility = View.GONE
        }

        // Clearing first is needed because the holder is reused. Without it, link rows from
        // earlier items would pile up.
        entityLinksLinearLayout.removeAllViews()
        item.content.additionalLinks?.let { links ->
            if (links.isNotEmpty()) {
                // Each link needs both a non-empty label and a non-empty url. Null links, or links
                // missing either value, are skipped.
                links.forEach { link ->
                    if (!link?.label.isNullOrEmpty() && !link?.url.isNullOrEmpty()) {
                        // The view is inflated against itemView only for layout parameters, with
                        // attachToRoot false, and is then added to entityLinksLinearLayout.
                        val view = LayoutInflater.from(itemView.context).inflate(
                            R.layout.content_list_entity_link_item,
                            itemView as ViewGroup,
                            false
                        )
                        view.findViewById<CustomTextView>(R.id.link_label).text =
                            link?.label
                        view.findViewById<CustomTextView>(R.id.link_label).setOnClickListener {
                            listener.userHasClickedOnLink(link?.url)
                        }
                        entityLinksLinearLayout.addView(view)
                    }
                }
            }
        }
    }

    /**
     * Writes "pretext le <date> à <location>" into textView. The line is hidden unless both the
     * date and a non-empty location exist; for example, a date with an empty location hides it.
     */
    private fun dateline(
        pretext: String,
        date: Date?,
        location: String?,
        textView: TextView
    ) {
        if (location.isNullOrEmpty() || date == null) {
            textView.visibility = View.GONE
        } else {
            textView.visibility = View.VISIBLE
            textView.text =
                pretext + " le " + DateToStringUtils.getDateWithMonth(date) + " à " + location
        }
    }

    /**
     * Receives every URL clicked in the row. The headline and extra links pass their item url, and
     * the description passes whatever handleUrlClicks reports.
     */
    interface Listener {
        fun userHasClickedOnLink(url : String?)
    }
}
