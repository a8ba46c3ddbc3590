package com.e_i.presse.view.libramemoria

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.e_i.presse.view.ViewPagerAdapter

class LibraMemoriaViewPagerAdapter(
    private val editionRelativeUrlBase: String?,
    private val listener: Listener,
    fragmentManager: FragmentManager
) :
    ViewPagerAdapter(fragmentManager),
    ObituariesFragment.Listener,
    FuneralsFragment.Listener {

    // region PROPERTIES
    private val OBITUARIES_TITLE = "Avis de décès"
    private val FUNERALS_TITLE = "Obsèques"
    // endregion PROPERTIES


    // region OVERRIDES
    override fun getPageTitle(position: Int): CharSequence = if (position == 0) OBITUARIES_TITLE else FUNERALS_TITLE

    override fun getCount(): Int = 2

    override fun getItem(position: Int): Fragment {
        val fragment: LibraMemoriaFragmentBase =
            if (position == 0)
                ObituariesFragment().apply { obituariesListener = this@LibraMemoriaViewPagerAdapter }
            else
                FuneralsFragment().apply { funeralsListener = this@LibraMemoriaViewPagerAdapter }

        fragment.editionRelativeUrlBase = this.editionRelativeUrlBase
        return fragment
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // a page restored by the fragment manager is not made by getItem: its listener is set here
        val fragment = super.instantiateItem(container, position)
        (fragment as? ObituariesFragment)?.obituariesListener = this
        (fragment as? FuneralsFragment)?.funeralsListener = this
        return fragment
    }
    // endregion OVERRIDES


    // region OBITUARIES LISTENER OVERRIDE
    override fun userHasClickedOnGoToFunerals() {
        listener.userHasClickedOnGoToFunerals()
    }
    // endregion OBITUARIES LISTENER OVERRIDE


    // region FUNERALS LISTENER OVERRIDE
    override fun userHasClickedOnGoToObituaries() {
        listener.userHasClickedOnGoToObituaries()
    }
    // endregion FUNERALS LISTENER OVERRIDE


    // region INTERFACES
    interface Listener {
        fun userHasClickedOnGoToFunerals()
        fun userHasClickedOnGoToObituaries()
    }
    // endregion INTERFACES
}
