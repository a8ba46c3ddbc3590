/*
 * Lets the user pick a display theme and a text zoom level, and previews the zoom on a sample
 * text. The theme is kept only in the selected state of three image selectors, and the zoom only
 * in a five-step seek bar, so selectedTheme and zoomValue read and write those widgets directly.
 * Selector clicks go through selectedTheme, while cancel and validate are only forwarded to the
 * listener.
 */
package com.e_i.presse.view.common.displaysettings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.e_i.presse.R
import com.e_i.presse.view.common.CustomTextView

class DisplaySettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    companion object {
        /**
         * Highest seek bar index, so the bar has five positions, 0 to 4.
         */
        private const val INDEX_OF_MAX_POSITION = 4

        /**
         * Each position adds 15 percent to a 100 percent base, so position 0 gives a zoom of 1.0
         * and position 4 gives (4*15+100)/100 = 1.6.
         */
        private const val POSITION_STEP = 15f
        private const val BASE_OFFSET = 100f
    }

    var listener: Listener? = null
    lateinit var themeAutoSelector: ImageView
    lateinit var themeLightSelector: ImageView
    lateinit var themeDarkSelector: ImageView
    lateinit var textView: CustomTextView
    lateinit var seekBar: SeekBar

    init {
        View.inflate(context, R.layout.display_settings_view_layout, this)
        themeAutoSelector = rootView.findViewById(R.id.iv_theme_auto)
        themeLightSelector = rootView.findViewById(R.id.iv_theme_light)
        themeDarkSelector = rootView.findViewById(R.id.iv_theme_dark)
        themeAutoSelector.setOnClickListener(this)
        themeLightSelector.setOnClickListener(this)
        themeDarkSelector.setOnClickListener(this)
        (rootView.findViewById(R.id.tv_cancel) as TextView).setOnClickListener(this)
        (rootView.findViewById(R.id.tv_validate) as TextView).setOnClickListener(this)

        textView = rootView.findViewById(R.id.tv_example)
        seekBar = rootView.findViewById(R.id.sb_zoom_level)
        seekBar.max = INDEX_OF_MAX_POSITION
        // Every progress change, whether from the user or from the zoomValue setter, resizes the
        // sample text at once.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                textView.setTextSizeWithZoom(convertSeekBarPositionToZoomLevel(progress))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_theme_auto -> {
                selectedTheme = -1
            }

            R.id.iv_theme_light -> {
                selectedTheme = 1
            }

            R.id.iv_theme_dark -> {
                selectedTheme = 2
            }

            R.id.tv_validate -> {
                listener?.userHasClickedOnValidate()
            }

            R.id.tv_cancel -> {
                listener?.userHasClickedOnCancel()
            }
        }
    }

    /**
     * Light wins if both light and dark are selected, and with neither selected the theme reads as
     * -1 (auto). The setter leaves exactly one selector selected and maps any value other than 1
     * or 2 to auto.
     */
    var selectedTheme: Int get() = when {
        themeLightSelector.isSelected -> 1
        themeDarkSelector.isSelected -> 2
        else -> -1
    }

        set(theme) {
        when (theme) {
            1 -> {
                themeAutoSelector.isSelected = false
                themeLightSelector.isSelected = true
                themeDarkSelector.isSelected = false
            }
            2 -> {
                themeAutoSelector.isSelected = false
                themeLightSelector.isSelected = false
                themeDarkSelector.isSelected = true
            }
            else -> {
                themeAutoSelector.isSelected = true
                themeLightSelector.isSelected = false
                themeDarkSelector.isSelected = false
            }
        }
    }

    private fun convertSeekBarPositionToZoomLevel(position: Int): Float = ((position * POSITION_STEP + BASE_OFFSET).toFloat()) / 100

    /**
     * Accepts either a factor or a percent: values above 2 are taken as a percent, and smaller
     * ones are multiplied by 100 first. For 130, (130-100)/15 = 2. The result is truncated and
     * capped at 4, and zero or negative input gives 0.
     */
    private fun convertZoomLevelToSeekBarPosition(zoomInput: Float): Int {
        return if (zoomInput > 0) {
            var value = if (zoomInput > 2) zoomInput else zoomInput *100
            value -= 100
            value /= 15
            value.toInt().coerceAtMost(4)
        } else 0
    }

    /**
     * Setting moves the seek bar, whose listener then updates the preview if the position changed.
     * Reading returns the factor of the current step.
     */
    var zoomValue: Float set(zoomValue) {
        seekBar.progress = convertZoomLevelToSeekBarPosition(zoomValue)
    }

        get() = convertSeekBarPositionToZoomLevel(seekBar.progress)

    interface Listener {
        fun userHasClickedOnCancel()
        fun userHasClickedOnValidate()
    }
}
