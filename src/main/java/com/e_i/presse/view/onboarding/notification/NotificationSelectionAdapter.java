/*
 * Shows the secondary notification channels and owns their selection flags. Each row holder
 * reports a switch toggle by position; the adapter flips that item's flag and then tells the
 * fragment, which may undo it. getSelectedModels later turns the flags into list positions for
 * saving.
 */
package com.e_i.presse.view.onboarding.notification;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class NotificationSelectionAdapter extends ListAdapter<NotificationModelSelected, NotificationCellViewHolder> implements NotificationCellViewHolderListener {

    /**
     * Rows count as the same item when the wrapped models are equal, and need rebinding when the
     * model or its selection flag differs.
     */
    private static final DiffUtil.ItemCallback<NotificationModelSelected> DIFF_CALLBACK = new DiffUtil.ItemCallback<NotificationModelSelected>() {

        @Override
        public boolean areContentsTheSame(@NonNull NotificationModelSelected oldNotificationModel, @NonNull NotificationModelSelected newNotificationModel) {
            return oldNotificationModel.getNotificationModel().equals(newNotificationModel.getNotificationModel()) &&
                    oldNotificationModel.isSelected() == newNotificationModel.isSelected();
        }

        @Override
        public boolean areItemsTheSame(@NonNull NotificationModelSelected oldNotificationModel, @NonNull NotificationModelSelected newNotificationModel) {
            return oldNotificationModel.equals(newNotificationModel);
        }
    };

    private WeakReference<NotificationSelectionAdapterListener> listener;

    public NotificationSelectionAdapter(NotificationSelectionAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Collects positions, not models: for items A selected, B not and C selected it returns [0,
     * 2].
     */
    public List<Integer> getSelectedModels() {
        List<Integer> selectedModelsPosition = new ArrayList<>();

        for(int i=0; i<getItemCount(); i++) {
            if(getItem(i).isSelected()) {
                selectedModelsPosition.add(i);
            }
        }
        return selectedModelsPosition;
    }

    @Override
    public void userHasClickedOnSwitch(int position) {
        // The flag is flipped before the listener runs, so the fragment sees the new state and can
        // reset it through deselectAll.
        getItem(position).setSelected(!getItem(position).isSelected());

        if(listener != null && listener.get() != null) {
            listener.get().userHasClickedOnItem(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationCellViewHolder holder, int position) {
        holder.onBindViewHolder(getItem(position));
    }

    @NonNull
    @Override
    public NotificationCellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing this makes each row's toggle come back to userHasClickedOnSwitch.
        return NotificationCellViewHolder.newInstance(parent, this);
    }
}
