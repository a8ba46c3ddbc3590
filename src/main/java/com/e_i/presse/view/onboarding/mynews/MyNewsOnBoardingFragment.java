/*
 * Shows a fixed set of topic keywords as toggleable chips inside a flexbox and tracks which ones
 * the user picks. On validation, the picks become a custom page layout that is saved through the
 * view model, and then a listener is notified. The view is built in onCreateView from the layout
 * named by getFragmentLayout, and the view model is created in onActivityCreated; the validate
 * handler only runs on a later click, once both exist. The listener is held weakly, so the
 * fragment does not keep its host alive.
 */
package com.e_i.presse.view.onboarding.mynews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.e_i.presse.ApplicationData;
import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.businessmodel.editorial.layout.KeywordBlockLayout;
import com.e_i.presse.businessmodel.editorial.layout.ScreenLayout;
import com.e_i.presse.view.FragmentBase;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The selection list should be put in a RecyclerView and completely restructured.
 *
 * FIXME This fragment is not internationalized.
 */
public class MyNewsOnBoardingFragment extends FragmentBase {

    /**
     * Told after the custom page has been handed to the view model, so the host can move on.
     */
    public interface FragmentListener {
        void userHasClickedOnValidate();
    }

    MyNewsOnBoardingViewModel viewModel;
    WeakReference<FragmentListener> listenerWeakReference;
    /**
     * Kept in tap order, so the blocks of the saved page follow the order in which the keywords
     * were selected.
     */
    List<Keyword> selectedKeywords = new ArrayList<>();

    public MyNewsOnBoardingFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MyNewsOnBoardingViewModel.Factory factory = new MyNewsOnBoardingViewModel.Factory(BaseApplication.getApplication());
        viewModel = new ViewModelProvider(this, factory).get(MyNewsOnBoardingViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout; a null view skips all wiring.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            final List<Keyword> keywords = OnBoardingHelper.getOnBoardingKeywords();
            final FlexboxLayout flexboxLayout = v.findViewById(R.id.my_news_selection_list);
            final TextView validateButton = v.findViewById(R.id.validate_button);
            // One chip per keyword; an inflated item that is not a TextView is skipped and gets no
            // listener.
            for (int i = 0; i < keywords.size(); ++i) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.my_news_onboarding_item, flexboxLayout, false);
                if (view instanceof TextView) {
                    final TextView tv = (TextView) view;
                    final Keyword k = keywords.get(i);
                    tv.setText(k.getName());
                    tv.setOnClickListener(clickedView -> {
                        // Toggles membership: tapping A, then B, then A leaves [B]. contains and
                        // remove match the same Keyword objects because the helper always returns
                        // the same cached list.
                        boolean isSelected = !selectedKeywords.contains(k);
                        if (isSelected) {
                            selectedKeywords.add(k);
                        } else {
                            selectedKeywords.remove(k);
                        }
                        // Validation is possible only while at least one keyword is selected.
                        validateButton.setEnabled(!selectedKeywords.isEmpty());
                        clickedView.setSelected(isSelected);
                    });
                    flexboxLayout.addView(tv);
                }
            }
            validateButton.setOnClickListener(view -> {
                // Each selected keyword becomes a default-type block that uses its name, its
                // relative URL and the app-wide content count per block.
                List blockLayouts = new ArrayList<>();
                for (Keyword k : selectedKeywords) {
                    blockLayouts.add(new KeywordBlockLayout(k.getName(), k.getRelativeUrl(), ApplicationData.getNumberOfContentsInBlocks(), BlockType.DEFAULT));
                }
                viewModel.setUserCustomPage(new ScreenLayout(blockLayouts));
                // The listener may never have been set or may already have been collected, so both
                // cases are checked before the call.
                if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                    listenerWeakReference.get().userHasClickedOnValidate();
                }
            });
        }

        return v;
    }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_my_news_selection;
    }

    /**
     * Only a weak reference is kept, so the caller must hold a strong reference to the listener
     * for it to be notified.
     */
    public void setListenerWeakReference(FragmentListener listenerWeakReference) {
        this.listenerWeakReference = new WeakReference<>(listenerWeakReference);
    }

    @Override
    public boolean shouldFragmentChangeStatusBarState() {
        return false;
    }
}
