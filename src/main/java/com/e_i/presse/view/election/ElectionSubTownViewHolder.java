/*
 * Row holder for one sub-town. It shows the name and disables the title when the sub-town is
 * already subscribed, so existing choices appear inactive.
 */
package com.e_i.presse.view.election;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.view.common.CustomTextView;

class ElectionSubTownViewHolder extends RecyclerView.ViewHolder {

    private CustomTextView titleTextView;

    public ElectionSubTownViewHolder(@NonNull View itemView) {
        super(itemView);
        this.titleTextView = itemView.findViewById(R.id.title_textview);
    }

    public void bind(ElectionSubTownFragmentViewModel.SubTownItem township) {
        this.titleTextView.setText(township.electionSubTown.getName());
        this.titleTextView.setEnabled(!township.isSelected);
    }

    public static ElectionSubTownViewHolder newInstance(ViewGroup viewGroup) {
        return new ElectionSubTownViewHolder(ViewUtils.INSTANCE.inflateView(viewGroup, R.layout.subtown_list_item));
    }
}
