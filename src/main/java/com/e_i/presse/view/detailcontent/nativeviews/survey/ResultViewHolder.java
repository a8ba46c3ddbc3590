/*
 * Binds a survey result row: a progress bar filled to the option's percentage, the option
 * description, and a formatted percentage label. Both text views are scaled by the zoom level.
 * OptionsAdapter builds it through newInstance when the adapter is in result mode.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

class ResultViewHolder extends RecyclerView.ViewHolder {

    private ProgressBar progressBar;
    private CustomTextView titleTextView;
    private CustomTextView percentageTextView;

    private ResultViewHolder(View itemView) {
        super(itemView);
        this.progressBar = itemView.findViewById(R.id.background_progressbar);
        this.titleTextView = itemView.findViewById(R.id.option_textview);
        this.percentageTextView = itemView.findViewById(R.id.option_percentage_textview);
    }

    public void bind(OptionItem optionItem, float zoomLevel) {
        // The raw percentage is the progress value, so it is read against whatever maximum the bar
        // has.
        this.progressBar.setProgress(optionItem.percentage);
        this.titleTextView.setText(optionItem.option.getDescription());
        // The localized string resource is the format pattern, and the integer percentage is its
        // only argument; String.format uses the default locale.
        String percentageText = String.format(this.itemView.getContext().getString(R.string.contentdetailsurvey_label_percentage_option), optionItem.percentage);
        this.percentageTextView.setText(percentageText);
        // Zoom is applied after the text is set, on both labels but not on the bar.
        this.titleTextView.setTextSizeWithZoom(zoomLevel);
        this.percentageTextView.setTextSizeWithZoom(zoomLevel);
    }

    public static ResultViewHolder newInstance(ViewGroup viewGroup) {
        View inflaterView = ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.survey_result_item_layout);
        return new ResultViewHolder(inflaterView);
    }
}
