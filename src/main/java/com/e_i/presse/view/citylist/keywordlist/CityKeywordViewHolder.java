/*
 * Fills one keyword row. The name is always shown. The section appears only when the entry is
 * flagged, and otherwise the field is set to an empty string, so a recycled row does not keep a
 * section from its previous binding.
 */
package com.e_i.presse.view.citylist.keywordlist;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.view.common.CustomTextView;

class CityKeywordViewHolder extends RecyclerView.ViewHolder {
    private CustomTextView keywordSectionTextView;
    private CustomTextView keywordNameTextView;

    public CityKeywordViewHolder(View itemView) {
        super(itemView);
        keywordSectionTextView = itemView.findViewById(R.id.keyword_section_textview);
        keywordNameTextView = itemView.findViewById(R.id.keyword_name_textview);
    }

    public void OnBindViewHolder(KeywordWithSection keyword) {
        keywordNameTextView.setText(keyword.getKeyword().getName());
        String sectionName = "";
        if (keyword.isShouldSectionNameBeDisplayed()) {
            sectionName = keyword.getKeyword().getSection();
        }
        keywordSectionTextView.setText(sectionName);
    }
}
