package com.e_i.presse.view.onboarding.frontpages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.layout.FrontPageLayout;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

import java.lang.ref.WeakReference;

/**
 * Grid of the available front pages, one of which can be selected.
 */
class FrontPageSelectionAdapter extends ListAdapter<FrontPageLayout, FrontPageSelectionAdapter.FrontPageViewHolder> {

    private static final DiffUtil.ItemCallback<FrontPageLayout> DIFF_CALLBACK = new DiffUtil.ItemCallback<FrontPageLayout>() {
        @Override
        public boolean areItemsTheSame(@NonNull FrontPageLayout oldItem, @NonNull FrontPageLayout newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull FrontPageLayout oldItem, @NonNull FrontPageLayout newItem) {
            return oldItem.equals(newItem) && oldItem.getTitle().equals(newItem.getTitle());
        }
    };

    private final WeakReference<FrontPageSelectionAdapterListener> listener;
    private int selectedItemPosition = RecyclerView.NO_POSITION;

    public FrontPageSelectionAdapter(FrontPageSelectionAdapterListener listener) {
        super(DIFF_CALLBACK);
        this.listener = new WeakReference<>(listener);
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /**
     * Selects the front page at the given position (a position out of the list clears the selection).
     */
    public void setSelectedItem(int position) {
        int previousPosition = selectedItemPosition;
        selectedItemPosition = (position >= 0 && position < getItemCount()) ? position : RecyclerView.NO_POSITION;
        if (previousPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(previousPosition);
        }
        if (selectedItemPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedItemPosition);
        }
        if (listener.get() != null) {
            listener.get().userHasClickedOnPosition(selectedItemPosition != RecyclerView.NO_POSITION);
        }
    }

    private void userHasClickedOnPosition(int position) {
        setSelectedItem(position == selectedItemPosition ? RecyclerView.NO_POSITION : position);
    }

    @NonNull
    @Override
    public FrontPageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FrontPageViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.subtown_list_item));
    }

    @Override
    public void onBindViewHolder(@NonNull FrontPageViewHolder holder, int position) {
        holder.bind(getItem(position), position == selectedItemPosition);
    }

    class FrontPageViewHolder extends RecyclerView.ViewHolder {
        private final CustomTextView titleTextView;

        FrontPageViewHolder(@NonNull android.view.View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.title_textview);
            itemView.setOnClickListener(view -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    userHasClickedOnPosition(position);
                }
            });
        }

        void bind(FrontPageLayout frontPageLayout, boolean isSelected) {
            titleTextView.setText(frontPageLayout.getTitle());
            itemView.setSelected(isSelected);
            titleTextView.setSelected(isSelected);
        }
    }
}
