/*
 * Connects the display settings screens to the zoom and theme repositories. Both screens observe
 * the LiveData exposed here and call the setters to store a choice. The Factory takes the
 * repositories from the application so that the ViewModel can receive them.
 */
package com.e_i.presse.view.common.displaysettings

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.e_i.presse.BaseApplication
import com.e_i.presse.helpers.analytics.AnalyticsHelper
import com.e_i.presse.repository.ThemeRepository
import com.e_i.presse.repository.ZoomRepository

class DisplaySettingsDialogViewModel private constructor(
        private val zoomRepository: ZoomRepository,
        private val themeRepository: ThemeRepository): ViewModel() {

    val zoomLevel: LiveData<Float>

    val theme: LiveData<Int>

    /**
     * The repositories' LiveData are exposed unchanged, so observers also see changes made
     * elsewhere through those repositories.
     */
    init {
        this.zoomLevel = zoomRepository.getZoom()
        this.theme = themeRepository.theme
    }

    fun setZoomLevel(zoomLevel: Float) {
        zoomRepository.setZoom(zoomLevel)
    }

    /**
     * Besides storing the theme, records the change for analytics with the new value.
     */
    fun setTheme(theme: Int) {
        themeRepository.setTheme(theme)
        AnalyticsHelper.tagUserChangeThemeSetting(theme)
    }

    fun tagScreen() {
        AnalyticsHelper.Menu.tagDisplaySettingScreen()
    }

    /**
     * create ignores modelClass and always builds a DisplaySettingsDialogViewModel, cast to T
     * without a check.
     */
    class Factory(baseApplication: BaseApplication): ViewModelProvider.NewInstanceFactory() {

        private val zoomRepository: ZoomRepository = baseApplication.zoomRepository

        private val themeRepository: ThemeRepository = baseApplication.themeRepository

        override fun <T : ViewModel> create(modelClass: Class<T>): T {

            return DisplaySettingsDialogViewModel(zoomRepository, themeRepository) as T
        }
    }
}
