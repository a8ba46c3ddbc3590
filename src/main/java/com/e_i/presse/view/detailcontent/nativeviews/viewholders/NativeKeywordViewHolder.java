/*
 * Shows an article's keywords as chips in a flex layout, at first folded down to the first keyword
 * and a "+N" chip. A tap on "+N" goes to this holder's own onClick, which replaces that chip with
 * chips for the remaining keywords. A tap on a keyword chip builds a menu entry from the keyword's
 * name and relative URL, passes it to the weakly held listener and tags the click in analytics.
 * The keyword list is kept in a field because chips are built by index from it, both at bind and
 * on unfold.
 */
package com.e_i.presse.view.detailcontent.nativeviews.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.Keyword;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.analytics.AnalyticsHelper;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.detailcontent.CustomClickListener;
import com.e_i.presse.view.detailcontent.nativeviews.NativeContentDetailFragmentViewModel;
import com.google.android.flexbox.FlexboxLayout;

import java.lang.ref.WeakReference;
import java.util.List;

public class NativeKeywordViewHolder extends NativeDefaultViewHolder implements View.OnClickListener {

    private WeakReference<Listener> listenerWeakReference;
    /**
     * Replaced on each bind of a keyword item. Chip clicks read it by index when tapped.
     */
    private List<Keyword> keywordList;
    private FlexboxLayout keywordsFlexboxLayout;

    private NativeKeywordViewHolder(View itemView, Listener listener) {
        super(itemView);

        this.listenerWeakReference = new WeakReference<>(listener);

        this.keywordsFlexboxLayout = itemView.findViewById(R.id.keyword_flexboxlayout);
    }

    public void bind(NativeContentDetailFragmentViewModel.NativeItem item, float zoomLevel) {
        super.bind(item, zoomLevel);

        if (item instanceof NativeContentDetailFragmentViewModel.KeywordItem) {

            List<Keyword> keywords = ((NativeContentDetailFragmentViewModel.KeywordItem) item).keywordList;
            // Clearing first stops chips from an earlier bind of a recycled holder from piling up.
            keywordsFlexboxLayout.removeAllViews();
            keywordList = keywords;

            if (keywords != null && keywords.size() > 0) {
                // getViewForFlexBoxLayout reads keywordList, so the field has to be set before
                // this call.
                keywordsFlexboxLayout.addView(getViewForFlexBoxLayout(0));
                if (keywords.size() > 1) {
                    // Add a "+N" item to show more keywords. When click on it, it will call the
                    // onClick method of this class

                    int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.normal_padding_120);

                    FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    CustomTextView textview = new CustomTextView(itemView.getContext());
                    // Counts the keywords not yet shown, for example four keywords give "+3".
                    textview.setText("+" + (keywords.size() - 1));
                    textview.setLayoutParams(params);
                    textview.setPadding(padding, padding, padding, padding);
                    textview.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.sh_background_main_color_medium_r2));
                    textview.setTextAppearance(textview.getContext(), R.style.content_detail_keyword_more);

                    // Sends the tap to this class's onClick, which unfolds the rest.
                    textview.setOnClickListener(this);

                    keywordsFlexboxLayout.addView(textview);
                }
            }
        }
    }

    /**
     * Builds the chip for the keyword at the given index. It returns null when the index is out of
     * range or the entry is null.
     */
    private View getViewForFlexBoxLayout(int item) {
        View view = null;
        if (keywordList != null && keywordList.size() > 0 && item < keywordList.size()) {

            if (keywordList.get(item) != null) {
                int padding = (int) itemView.getContext().getResources().getDimension(R.dimen.normal_padding_120);

                FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                CustomTextView textview = new CustomTextView(itemView.getContext());
                textview.setText(keywordList.get(item).getName());
                textview.setLayoutParams(params);
                textview.setPadding(padding, padding, padding, padding);
                textview.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.sh_border_main_color_medium_w1r2));
                textview.setTextAppearance(textview.getContext(), R.style.content_detail_keyword);


                // The index given to CustomClickListener is read back with getIndex, so each chip
                // looks up its own keyword when tapped.
                textview.setOnClickListener(new CustomClickListener(item) {
                    @Override
                    public void onClick(View v) {
                        int i = getIndex();
                        // The menu entry gets an empty first argument, then the keyword's name,
                        // two nulls and the keyword's relative URL.
                        MenuListContent menuListContent = new MenuListContent("", keywordList.get(i).getName(), null, null, keywordList.get(i).getRelativeUrl());
                        listenerWeakReference.get().userHasClickedOnKeyword(menuListContent);

                        AnalyticsHelper.tagClickOnKeyword(keywordList.get(i));
                    }
                });

                view = textview;
            }
        }
        return view;

    }

    /**
     * Unfolds the keywords. The "+N" chip is the only view that uses this holder as its click
     * listener.
     */
    @Override
    public void onClick(View view) {

        if (keywordList != null && keywordList.size() > 0) {
            // Index 1 is the "+N" chip, because after bind only the first keyword chip comes
            // before it.
            keywordsFlexboxLayout.removeViewAt(1);

            // Appends chips from the second keyword on. For example, four keywords add indices 1,
            // 2 and 3 after the first chip.
            for (int i = 1; i < keywordList.size(); i++) {
                keywordsFlexboxLayout.addView(getViewForFlexBoxLayout(i));
            }

            AnalyticsHelper.tagClickOnUnfoldKeyword();
        }
    }

    public static RecyclerView.ViewHolder newInstance(ViewGroup parent, Listener listener) {
        return new NativeKeywordViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.native_keyword_item_layout), listener);
    }

    public interface Listener {
        void userHasClickedOnKeyword(MenuListContent menuListContent);
    }

}
