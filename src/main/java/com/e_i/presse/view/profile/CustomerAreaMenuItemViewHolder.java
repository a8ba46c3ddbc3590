/*
 * Binds one WebMenu to a row that shows its title and, when the layout has an icon view, an icon
 * looked up by name among the app's drawables. The drawable name comes from the menu's style
 * string. When the style is missing or names no drawable, the image is cleared, so a recycled row
 * does not keep an earlier icon. The second-level holder subclass reuses this binding with its own
 * layout.
 */
package com.e_i.presse.view.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.menu.WebMenu;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;

public class CustomerAreaMenuItemViewHolder extends RecyclerView.ViewHolder {
    protected TextView titleTextView;
    /**
     * Null when the inflated layout has no view with that id; bind checks for null before using
     * it.
     */
    private ImageView menuImageView;

    private static final String PREFIX_ICON_VALUE = "ico-";
    private static final String DEFAULT_PREFIX_ICON_VALUE = "ic_";

    public CustomerAreaMenuItemViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.menu_title_textview);
        menuImageView = itemView.findViewById(R.id.menu_icon_imageview);
    }

    public void bind(final WebMenu webMenu) {
        if (webMenu != null) {
            titleTextView.setText(webMenu.getTitle());
            if (menuImageView != null) {
                if (!StringUtils.isEmpty(webMenu.getStyle()) && webMenu.getStyle().contains(PREFIX_ICON_VALUE)) {
                    // Each "ico-" in the style becomes "ic_", so the style "ico-user" looks up the
                    // drawable "ic_user"; getIdentifier returns 0 when no drawable has that name.
                    String baseName = webMenu.getStyle().replace(PREFIX_ICON_VALUE, DEFAULT_PREFIX_ICON_VALUE);
                    int resId = itemView.getContext().getResources().getIdentifier(baseName, "drawable", itemView.getContext().getPackageName());
                    if(resId != 0){
                        menuImageView.setImageDrawable(ResourcesCompat.getDrawable(itemView.getResources(), resId, itemView.getContext().getTheme()));
                    } else {
                        menuImageView.setImageDrawable(null);
                    }
                } else {
                    menuImageView.setImageDrawable(null);
                }
                // The content description is set to the title even when no icon was found.
                menuImageView.setContentDescription(webMenu.getTitle());
            }
        }
    }

    public static CustomerAreaMenuItemViewHolder newInstance(ViewGroup parent) {
        return new CustomerAreaMenuItemViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.customer_area_item_layout));
    }

}
