package com.ei.controls.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.ei.R
import com.ei.adapters.EIPagerAdapter
import com.google.android.material.tabs.TabLayout

/**
 * This activity serves as "base" activity for applications that must display multiple fragments
 * in tabs.
 * @param layoutId the id of the layout representing the structure of the activity. Must define
 * a [TabLayout] and a [ViewPager] for the TabsFragment.
 * @param activityTitle optional function to set the title of the activity. Can return null (in order
 * to preserve the title set in the manifest) or a String.
 */
open class ReTabsFragmentActivity(
    @LayoutRes val layoutId: Int,
    private val activityTitle:((ReTabsFragmentActivity) -> CharSequence?)? = null
) : AppCompatActivity() {
    companion object {
        val FRAGMENTS_EXTRAS = "TabsFragmentActivity.FRAGMENTS_EXTRAS"

        fun newIntent(context: Context,
                      activityClass: Class<out ReTabsFragmentActivity>,
                      fragmentsList:ArrayList<ReTab>,
                      activityBundle: Bundle? = null): Intent {
            return Intent(context, activityClass).apply {
                // The extras bundle goes in first, so a FRAGMENTS_EXTRAS key inside it is
                // overwritten by the tab list.
                activityBundle?.let{ putExtras(it) }
                putParcelableArrayListExtra(FRAGMENTS_EXTRAS, fragmentsList)
            }
        }
    }

    var tabLayout: TabLayout? = null

    var viewPager: ViewPager? = null

    val maxFixedElement = 3

    /** The id of the tabLayout. */
    @IdRes val tabLayoutId: Int = R.id.tablayout

    /** The id of the viewPager. */
    @IdRes val viewPagerId: Int = R.id.viewpager

    /**
     * Description of a EIFragment element: its class, title and bundle.
     * @param fragmentClass: the class of the corresponding Fragment
     * @param title: the title of the corresponding Fragment
     * @param bundle: the bundle with the arguments of the corresponding Fragment, or null
     */
    class ReTab(
        val fragmentClass: Class<out Fragment>,
        val title: String,
        val bundle: Bundle? = null):Parcelable {
        /**
         * A null title read back from the parcel becomes "", so title is never null after a round
         * trip.
         */
        constructor(source: Parcel) : this(
            @Suppress("UNCHECKED_CAST")
            (source.readSerializable() as Class<out Fragment>),
            source.readString() ?: "",
            source.readParcelable<Bundle>(Bundle::class.java.classLoader)
        )

        /**
         * Write order must match the read order in the Parcel constructor (class, title, bundle),
         * or unparcelling reads the wrong fields.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
            writeSerializable(fragmentClass)
            writeString(title)
            writeParcelable(bundle, 0)
        }

        override fun describeContents() = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<ReTab> = object : Parcelable.Creator<ReTab> {
                override fun createFromParcel(source: Parcel): ReTab = ReTab(source)
                override fun newArray(size: Int): Array<ReTab?> = arrayOfNulls(size)
            }
        }
    }

    /**
     * When activity created build the viewPager & links the tabLayout (if any)
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        activityTitle?.invoke(this)?.let { title = it }

        val fragmentsList = intent.getParcelableArrayListExtra<ReTab>(FRAGMENTS_EXTRAS)

        tabLayout = findViewById(tabLayoutId)
        viewPager = findViewById<ViewPager>(viewPagerId)?.apply {
            adapter = EIPagerAdapter(supportFragmentManager, object: EIPagerAdapter.EIPagerProvider {
                // Without the FRAGMENTS_EXTRAS extra the pager has zero pages.
                override fun getCount() = fragmentsList?.size ?: 0
                override fun getFragment(position: Int) =
                    Fragment.instantiate(this@ReTabsFragmentActivity,
                    fragmentsList?.get(position)?.fragmentClass?.name ?: "",
                    fragmentsList?.get(position)?.bundle)
                override fun getTitle(position: Int) = fragmentsList?.get(position)?.title ?: ""
            })
        }
        // Fewer than maxFixedElement tabs are fixed and the rest scroll: 2 tabs gives MODE_FIXED,
        // 3 gives MODE_SCROLLABLE. A missing list counts as 0, so it is fixed.
        tabLayout?.tabMode = if ((fragmentsList?.size ?: 0) < maxFixedElement) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        // This runs after the adapter is set, so the tab labels come from getTitle. If the layout
        // has no view with viewPagerId, viewPager is null here.
        tabLayout?.setupWithViewPager(viewPager)
    }

    /**
     * Returns null when no pager was found in the layout.
     */
    fun getAdapter(): EIPagerAdapter? = viewPager?.adapter as EIPagerAdapter?

}
