/*
 * Wraps a survey option together with its vote percentage so that a ListAdapter can diff option
 * lists. Two items are the same row when their options are equal, and the row is unchanged only
 * when the percentage also matches.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;

class OptionItem {

    final SurveyOption option;
    final int percentage;

    public OptionItem(SurveyOption option, int percentage) {
        this.option = option;
        this.percentage = percentage;
    }

    /**
     * Shared diff callback, passed to OptionsAdapter's ListAdapter constructor.
     */
    static DiffUtil.ItemCallback<OptionItem> CALLBACK = new DiffUtil.ItemCallback<OptionItem>() {
        @Override
        public boolean areItemsTheSame(OptionItem oldItem, OptionItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(OptionItem oldItem, OptionItem newItem) {
            // equals compares only the options, so the percentage check is what makes a row rebind
            // after vote counts change.
            return oldItem.equals(newItem) && oldItem.percentage == newItem.percentage;
        }
    };

    @Override
    public boolean equals(Object other) {

        // For null or non-OptionItem arguments, this falls to Object identity, which yields false.
        if (other == null || !(other instanceof OptionItem)) return super.equals(other);

        if (option != null)
            return option.equals(((OptionItem) other).option);

        // With a null option, only the same instance is equal.
        return super.equals(other);
    }
}
