package com.e_i.presse.view.election;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

class ElectionTownSearchViewHolder extends RecyclerView.ViewHolder {

    private final CustomTextView titleTextView;

    private ElectionTownSearchViewHolder(@NonNull View itemView) {
        super(itemView);
        this.titleTextView = itemView.findViewById(R.id.title_textview);
    }

    /**
     * Displays the town label, the part matching the user input in bold; a town already chosen is disabled.
     */
    public void bind(SearchedTown searchedTown) {
        String label = searchedTown.getLabel();
        SpannableString spannableLabel = new SpannableString(label);
        String boldText = searchedTown.getBoldText();
        if (boldText != null && !boldText.isEmpty()) {
            int start = label.indexOf(boldText);
            if (start >= 0) {
                spannableLabel.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        this.titleTextView.setText(spannableLabel);
        this.titleTextView.setEnabled(!searchedTown.isAlreadySelected());
    }

    public static ElectionTownSearchViewHolder newInstance(ViewGroup viewGroup) {
        return new ElectionTownSearchViewHolder(ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.subtown_list_item));
    }
}
