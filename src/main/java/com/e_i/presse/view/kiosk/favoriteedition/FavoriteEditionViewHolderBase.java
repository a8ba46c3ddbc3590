/*
 * Shared title handling for header and edition rows: the constructor looks up the title view once,
 * and bind styles it by row kind. Headers get the medium text color, 11sp and upper-case text in
 * the app locale, while edition rows get the regular color and 15sp. An empty title leaves the
 * view as it was.
 */
package com.e_i.presse.view.kiosk.favoriteedition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.ei.EIApplication;

class FavoriteEditionViewHolderBase extends RecyclerView.ViewHolder {

    private TextView titletextView;

    public FavoriteEditionViewHolderBase(View itemView) {
        super(itemView);
        this.titletextView = itemView.findViewById(R.id.title_textview);
    }

    public void bind(String title, boolean isHeader) {
        if (!StringUtils.isEmpty(title)) {
            titletextView.setTextColor(itemView.getContext().getResources().getColor(isHeader ? R.color.text_medium : R.color.text));
            titletextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isHeader ? 11 : 15);
            titletextView.setText(isHeader ? title.toUpperCase(EIApplication.getLocale()) : title);
        }
    }

}
