/*
 * Extends the native detail adapter with a survey row. The row's holder type is chosen here, and
 * vote events from that row go to a weakly held listener. getSpecificViewType marks survey items
 * with SURVEY_TYPE, and getSpecificViewHolder turns that type, plus types 0 and 6, into concrete
 * holders. All other types fall back to the default native holder.
 */
package com.e_i.presse.view.detailcontent.nativeviews.survey;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.editorial.content.survey.SurveyOption;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.detailcontent.nativeviews.NativeAdapter;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeMetadataViewHolder;

import java.lang.ref.WeakReference;

class SurveyAdapter extends NativeAdapter implements NativeHeaderViewHolder.Listener, SurveyViewHolder.Listener {

    public interface Listener extends NativeAdapter.Listener {
        void userHasClickedOnVoteForSurvey(SurveyOption option, int position);
    }

    /**
     * The type returned for survey items in getSpecificViewType and mapped to SurveyViewHolder in
     * getSpecificViewHolder.
     */
    private static final int SURVEY_TYPE = 10;

    /**
     * Kept separately from the listener given to the superclass, because only this Listener type
     * declares the vote callback.
     */
    private WeakReference<Listener> listenerWeakReference;

    public SurveyAdapter(SurveyAdapter.Listener listener, DfpAdLoaderHelper dfpHelper, TaboolaLoaderHelper taboolaLoaderHelper, NativeAdapter.Provider provider) {
        super(listener, dfpHelper, taboolaLoaderHelper, provider);
        // The same listener object goes both to the superclass and to this reference.
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    @Override
    public RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup parent, int viewType) {
        // Type 0 yields a survey header holder that reports to this adapter, and type 6 yields a
        // metadata holder; every other value, including -1, yields the default holder.
        switch (viewType) {
            case 0:
                return SurveyHeaderViewHolder.newInstance(parent, this);
            case SURVEY_TYPE:
                return SurveyViewHolder.newInstance(parent, this);
            case 6:
                return NativeMetadataViewHolder.newInstance(parent);
            default:
                return NativeDefaultViewHolder.newInstance(parent);
        }
    }

    @Override
    public void userHasClickedOnVoteForSurvey(SurveyOption option, int position) {
        // The vote is dropped without notice if the listener has been collected.
        if (this.listenerWeakReference.get() != null)
            this.listenerWeakReference.get().userHasClickedOnVoteForSurvey(option, position);
    }

    @Override
    public int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem nativeItem, int position) {
        if (nativeItem instanceof SurveyDetailFragmentViewModel.SurveyItem) {
            return SURVEY_TYPE;
        }
        // -1 marks an item with no survey-specific type.
        return -1;
    }
}
