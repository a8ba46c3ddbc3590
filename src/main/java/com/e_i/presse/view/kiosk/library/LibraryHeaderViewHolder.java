/*
 * Binds a month header row in the library list, showing the month name and year of the date it is
 * given, with the first letter capitalized; the adapter creates it through newInstance for each
 * HeaderElement row.
 */
package com.e_i.presse.view.kiosk.library;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.ei.utils.StringUtils;

import java.util.Date;

public class LibraryHeaderViewHolder extends RecyclerView.ViewHolder {

    private CustomTextView titleTextView;

    public LibraryHeaderViewHolder(View itemView) {
        super(itemView);

        titleTextView = itemView.findViewById(R.id.title_textview);
    }

    public static LibraryHeaderViewHolder newInstance(ViewGroup viewGroup) {
        return new LibraryHeaderViewHolder(ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.library_header_item_layout));
    }

    /**
     * The date is the publication date of the first edition in that month group.
     */
    public void bind(Date date) {
        titleTextView.setText(StringUtils.capitalizeFirstLetter(DateToStringUtils.getMonthNameAndYear(date)));
    }
}
