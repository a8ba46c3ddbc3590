/*
 * Shows a live's start date and location in one list row. The constructor looks up a label view
 * and a value view for each of the two fields. bind runs the base binding first, then fills these
 * views from a PlaceAndTimeItem and hides any pair whose value is missing. handleZoomLevelChange
 * rescales all four texts after the base zoom handling.
 */
package com.e_i.presse.view.detailcontent.nativeviews.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.utils.DateToStringUtils;

class LivePlaceAndTimeViewHolder extends NativeDefaultViewHolder {

    /**
     * dateTextView and liveLocationTextView receive the values; startDateTextView and
     * locationTextView get no text here and only follow the visibility of their values.
     */
    private CustomTextView dateTextView;
    private CustomTextView startDateTextView;
    private CustomTextView locationTextView;
    private CustomTextView liveLocationTextView;

    private LivePlaceAndTimeViewHolder(@NonNull View itemView) {
        super(itemView);

        dateTextView = itemView.findViewById(R.id.live_start_date_textview);
        startDateTextView = itemView.findViewById(R.id.start_date_textview);
        locationTextView = itemView.findViewById(R.id.location_textview);
        liveLocationTextView = itemView.findViewById(R.id.live_place_textview);
    }

    @Override
    public void bind(NativeContentDetailFragmentViewModel.NativeItem nativeItem, float zoomLevel) {
        super.bind(nativeItem, zoomLevel);
        // Items of any other type get only the base binding.
        if (nativeItem instanceof LiveDetailFragmentViewModel.PlaceAndTimeItem) {
            LiveDetailFragmentViewModel.PlaceAndTimeItem item = (LiveDetailFragmentViewModel.PlaceAndTimeItem) nativeItem;

            // A null start date hides the label and the value together.
            startDateTextView.setVisibility(item.startDate != null ? View.VISIBLE : View.GONE);
            dateTextView.setVisibility(item.startDate != null ? View.VISIBLE : View.GONE);
            dateTextView.setText(DateToStringUtils.getDateWithMonthDayAndHour(item.startDate));

            // Location is hidden when it is null or empty, as StringUtils.isEmpty decides, and
            // shown otherwise.
            locationTextView.setVisibility(StringUtils.isEmpty(item.location) ? View.GONE : View.VISIBLE);
            liveLocationTextView.setVisibility(StringUtils.isEmpty(item.location) ? View.GONE : View.VISIBLE);
            liveLocationTextView.setText(item.location);
        }
    }

    @Override
    public void handleZoomLevelChange(float zoomLevel) {
        super.handleZoomLevelChange(zoomLevel);
        startDateTextView.setTextSizeWithZoom(zoomLevel);
        dateTextView.setTextSizeWithZoom(zoomLevel);
        liveLocationTextView.setTextSizeWithZoom(zoomLevel);
        locationTextView.setTextSizeWithZoom(zoomLevel);
    }

    /**
     * Each call inflates the live place-and-time layout into a new holder.
     */
    public static RecyclerView.ViewHolder newInstance(ViewGroup parent) {
        return new LivePlaceAndTimeViewHolder(
                ViewUtils.INSTANCE.inflateView(parent, R.layout.live_place_time_layout));
    }
}
