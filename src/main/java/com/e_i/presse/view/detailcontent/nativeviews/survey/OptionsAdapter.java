/*
 * Shows a survey's options as a diffed list, either as tappable option rows or, in result mode, as
 * percentage result rows. It tracks one selected position, and each tap updates that selection
 * before forwarding the position to a weakly held listener. The selection, the mode, the zoom
 * level and clickability all persist across list submissions and are applied on every bind.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

class OptionsAdapter extends ListAdapter<OptionItem, RecyclerView.ViewHolder> implements OptionViewHolder.Listener {

    public interface Listener {
        void userHasClickedOnOption(int position);
    }

    private static final int OPTION_TYPE = 0;
    private static final int RESULT_TYPE = 1;

    private float zoomLevel = 1.0f;
    /**
     * -1 means no option is selected.
     */
    private int selectedItemPosition = -1;
    private boolean resultMode = false;
    private boolean isClickable = true;

    private final WeakReference<Listener> listenerReference;

    public OptionsAdapter(Listener listener) {
        super(OptionItem.CALLBACK);
        this.listenerReference = new WeakReference<>(listener);
    }

    /**
     * Rebinds only the old and new rows so their selected states redraw. For example, moving from
     * 2 to 4 notifies 2 and then 4. The old row is skipped when nothing was selected before.
     */
    private void setSelectedItem(int position) {
        int previousSelectedItem = this.selectedItemPosition;
        this.selectedItemPosition = position;
        if (previousSelectedItem != -1) notifyItemChanged(previousSelectedItem);
        notifyItemChanged(this.selectedItemPosition);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResultViewHolder) {
            ResultViewHolder resultViewHolder = (ResultViewHolder) holder;
            resultViewHolder.bind(getItem(position), this.zoomLevel);
        } else {
            OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
            optionViewHolder.bind(getItem(position), position == this.selectedItemPosition, this.zoomLevel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        // Any type other than RESULT_TYPE gets an option holder, including OPTION_TYPE.
        switch (type) {
            case RESULT_TYPE:
                return ResultViewHolder.newInstance(viewGroup);
            default:
                return OptionViewHolder.newInstance(viewGroup, this);
        }
    }

    /**
     * Switching mode changes the view type of every row, so the whole list must rebind. Setting
     * the same mode again triggers no refresh.
     */
    public void setResultMode(boolean viewOptions) {
        if (this.resultMode != viewOptions) {
            this.resultMode = viewOptions;
            notifyDataSetChanged();
        }
    }

    /**
     * Always rebinds everything, even when the zoom value is unchanged.
     */
    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
        notifyDataSetChanged();
    }

    @Override
    public void userHasClickedOnOption(int position) {
        // When the adapter is not clickable or the listener is gone, the tap is ignored entirely,
        // with no selection change and no callback.
        if (this.listenerReference.get() != null && isClickable) {
            setSelectedItem(position);
            this.listenerReference.get().userHasClickedOnOption(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every row shares a single view type chosen by the mode, never by position.
        return this.resultMode ? RESULT_TYPE : OPTION_TYPE;
    }

    public int getSelectedItem() {
        return this.selectedItemPosition;
    }

    public void setClickable(boolean clickable) {
        this.isClickable = clickable;
    }
}
