package com.e_i.presse.view.contentlist.election;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.repository.content.object.ElectionContentItem;
import com.e_i.presse.repository.content.object.ElectionContentModel;
import com.e_i.presse.repository.content.object.ElectionLinkToPortalItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.view.contentlist.ContentListAdapter;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionABModelViewHolder;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionCModelViewHolder;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionLinkToPortalViewHolder;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionNoImageABModelViewHolder;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionNoImageCModelViewHolder;

import java.lang.ref.WeakReference;

/**
 * Content list of an election keyword: a link to the election portal on top, then the contents in the election styles.
 */
public class ElectionContentListAdapter extends ContentListAdapter {

    private static final int LINK_TO_PORTAL_TYPE = 201;
    private static final int AB_CONTENT_MODEL = 202;
    private static final int AB_CONTENT_MODEL_NO_IMAGE = 203;
    private static final int C_CONTENT_MODEL = 204;
    private static final int C_CONTENT_MODEL_NO_IMAGE = 205;

    public interface Listener {
        void userHasClickedOnGoToElectionPortal();
    }

    private final WeakReference<Listener> electionListenerReference;

    public ElectionContentListAdapter(DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, ContentListAdapter.Listener listener, Provider provider, Listener electionListener) {
        super(dfpAdLoaderHelper, taboolaLoaderHelper, listener, provider);
        this.electionListenerReference = new WeakReference<>(electionListener);
    }

    @Override
    public int getItemViewType(int position, ItemBase value) {
        if (value instanceof ElectionLinkToPortalItem) {
            return LINK_TO_PORTAL_TYPE;
        } else if (value instanceof ElectionContentItem) {
            ElectionContentItem item = (ElectionContentItem) value;
            if (item.getModel() == ElectionContentModel.C) {
                return item.getHasImage() ? C_CONTENT_MODEL : C_CONTENT_MODEL_NO_IMAGE;
            }
            return item.getHasImage() ? AB_CONTENT_MODEL : AB_CONTENT_MODEL_NO_IMAGE;
        }
        return super.getItemViewType(position, value);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case LINK_TO_PORTAL_TYPE:
                return ElectionLinkToPortalViewHolder.Companion.newInstance(parent, electionListenerReference.get());
            case AB_CONTENT_MODEL:
                return ElectionABModelViewHolder.Companion.newInstance(parent, this);
            case AB_CONTENT_MODEL_NO_IMAGE:
                return ElectionNoImageABModelViewHolder.Companion.newInstance(parent, this);
            case C_CONTENT_MODEL:
                return ElectionCModelViewHolder.Companion.newInstance(parent, this);
            case C_CONTENT_MODEL_NO_IMAGE:
                return ElectionNoImageCModelViewHolder.Companion.newInstance(parent, this);
            default:
                return super.getViewHolder(parent, viewType);
        }
    }

    @Override
    public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, ItemBase item) {
        if (holder instanceof ElectionLinkToPortalViewHolder) {
            ((ElectionLinkToPortalViewHolder) holder).bind(electionPortalConfiguration != null ? electionPortalConfiguration.getTitle() : "");
        } else {
            super.bindViewHolder(holder, position, item);
        }
    }
}
