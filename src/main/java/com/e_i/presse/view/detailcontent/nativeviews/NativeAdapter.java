/*
 * Turns an article detail, held as a list of NativeItem values, into RecyclerView rows.
 * ListAdapter diffs new lists with DIFF_CALLBACK. getItemViewType maps each known item class to a
 * view type, onCreateViewHolder builds the matching holder, and onBindViewHolder fills it.
 * Subclasses handle header, metadata and any other item through the two abstract methods. Ad rows
 * are filled from DfpAdLoaderHelper or TaboolaLoaderHelper. Click callbacks from the holders, and
 * the DFP load event, are passed on to a Listener that is held only weakly, as is the Provider
 * that supplies the available ad width.
 */
package com.e_i.presse.view.detailcontent.nativeviews;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.businessmodel.editorial.content.ContentBase;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.menu.MenuListContent;
import com.e_i.presse.helpers.dfpads.AdListenerBase;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.DfpAdViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeCommentViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeDefaultViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeHeaderViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeKeywordViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeRelatedContentViewHolder;
import com.e_i.presse.view.detailcontent.nativeviews.viewholders.NativeStandFirstViewHolder;
import com.e_i.presse.view.taboola.TaboolaViewHolder;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.taboola.android.TBLClassicUnit;

import java.lang.ref.WeakReference;

public abstract class NativeAdapter extends ListAdapter<NativeContentDetailFragmentViewModel.NativeItem, RecyclerView.ViewHolder> implements NativeHeaderViewHolder.Listener, NativeRelatedContentViewHolder.Listener, NativeKeywordViewHolder.Listener, NativeCommentViewHolder.Listener, TaboolaHelper.Listener {
    /**
     * View type ids. Subclass view types must not reuse these values, or the switch in
     * onCreateViewHolder would catch them first.
     */
    private final static int KEYWORD_TYPE = 1;
    private final static int COMMENT_TYPE = 2;
    private final static int RELATED_CONTENT_TYPE = 3;
    private final static int TABOOLA_TYPE = 4;
    private final static int AD_TYPE = 5;
    private final static int STANDFIRST_TYPE = 7;

    /**
     * Exposed to subclasses because getItemViewType returns them while onCreateViewHolder has no
     * case for them, so getSpecificViewHolder must build these holders.
     */
    protected final static int HEADER_TYPE = 0;
    protected final static int METADATA_TYPE = 6;

    /**
     * Passed to every default holder on bind and changed through setZoomLevel.
     */
    protected float zoomLevel = 1f;
    protected final DfpAdLoaderHelper adLoaderHelper;
    private final TaboolaLoaderHelper taboolaLoaderHelper;
    /**
     * Weak references keep the adapter from holding the listener and provider alive. Listener
     * calls are skipped once the reference is cleared.
     */
    private final WeakReference<Listener> listenerWeakReference;
    private final WeakReference<Provider> providerWeakReference;

    protected ContentBase content;

    /**
     * Null until a Taboola item with index 0 has been bound; after that it holds the unit bound
     * for that item.
     */
    private TBLClassicUnit firstTaboolaUnit;

    public NativeAdapter(Listener listener, DfpAdLoaderHelper adLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, Provider provider) {

        super(DIFF_CALLBACK);
        this.adLoaderHelper = adLoaderHelper;
        this.taboolaLoaderHelper = taboolaLoaderHelper;
        listenerWeakReference = new WeakReference<>(listener);
        providerWeakReference = new WeakReference<>(provider);
    }

    /**
     * Called only for items that match none of the built-in classes. The type returned must not
     * clash with the constants above.
     */
    public abstract int getSpecificViewType(NativeContentDetailFragmentViewModel.NativeItem item, int position);
    public abstract RecyclerView.ViewHolder getSpecificViewHolder(ViewGroup viewGroup, int viewType);


    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins. Unmatched items fall through to the
        // subclass.
        NativeContentDetailFragmentViewModel.NativeItem nativeItem = getItem(position);

        if (nativeItem instanceof NativeContentDetailFragmentViewModel.HeaderItem) {
            return HEADER_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.MetadataItem) {
            return METADATA_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.StandFirstItem) {
            return STANDFIRST_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.KeywordItem) {
            return KEYWORD_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.CommentItem) {
            return COMMENT_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.RelatedContentItem) {
            return RELATED_CONTENT_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.TaboolaAdItem) {
            return TABOOLA_TYPE;
        } else if (nativeItem instanceof NativeContentDetailFragmentViewModel.AdItem) {
            return AD_TYPE;
        } else {
            return getSpecificViewType(nativeItem, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        NativeContentDetailFragmentViewModel.NativeItem item = getItem(position);
        // TaboolaViewHolder is only tested inside the AdViewHolder branch, so Taboola rows reach
        // it only as AdViewHolder instances. The casts on item rely on getItemViewType having
        // paired the item class with the holder type.
        if(holder instanceof AdViewHolder) {
            if(holder instanceof TaboolaViewHolder) {
                TBLClassicUnit tlUnit = taboolaLoaderHelper.getTaboolaView((NativeContentDetailFragmentViewModel.TaboolaAdItem) item, this);
                if(((NativeContentDetailFragmentViewModel.TaboolaAdItem) item).index() == 0) {
                    firstTaboolaUnit = tlUnit;
                }
                ((TaboolaViewHolder)holder).bind(tlUnit);
            } else {
                // Each bind asks the loader for an ad for this position and targeting, sized to
                // the width given by the provider. The listener makes the ad view visible once the
                // ad loads, then tells the adapter's listener.
                AdManagerAdView adView = adLoaderHelper.loadAdAtPosition(position, ((NativeContentDetailFragmentViewModel.AdItem)item).adTargeting, providerWeakReference.get().getAvailableWidth(), new AdListenerBase(){
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if(adViewWeakReference != null && adViewWeakReference.get() != null) {
                            adViewWeakReference.get().setVisibility(View.VISIBLE);
                        }
                        if(listenerWeakReference.get() != null) {
                            listenerWeakReference.get().adHasLoaded();
                        }
                    }
                });
                ((AdViewHolder)holder).bind(adView);
            }
        } else {
            ((NativeDefaultViewHolder)holder).bind(item, zoomLevel);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case KEYWORD_TYPE:
                return NativeKeywordViewHolder.newInstance(viewGroup, this);
            case COMMENT_TYPE:
                return NativeCommentViewHolder.newInstance(viewGroup, this);
            case RELATED_CONTENT_TYPE:
                return NativeRelatedContentViewHolder.newInstance(viewGroup, this);
            case TABOOLA_TYPE:
                return TaboolaViewHolder.Companion.newInstanceNoSeparator(viewGroup);
            case AD_TYPE:
                return DfpAdViewHolder.newInstanceNoSeparator(viewGroup);
            case NativeAdapter.STANDFIRST_TYPE:
                return NativeStandFirstViewHolder.newInstance(viewGroup);
            default:
                return getSpecificViewHolder(viewGroup, viewType);
        }
    }

    /**
     * A full notifyDataSetChanged is used because every default row reads zoomLevel in bind, so
     * each visible row must be bound again.
     */
    void setZoomLevel (float zoomLevel) {
        this.zoomLevel = zoomLevel;
        notifyDataSetChanged();
    }

    /**
     * Each of the click methods below forwards to the matching Listener method, and does nothing
     * if the listener has been released.
     */
    @Override
    public void userHasClickedOnComments() {
        if(listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnCommentButton();
        }
    }

    @Override
    public void userHasClickedOnHeaderImage() {
        if(listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnHeaderImage();
        }
    }

    @Override
    public void userHasClickedOnKeyword(MenuListContent menuListContent) {
        if(listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnKeyword(menuListContent);
        }
    }

    @Override
    public void userHasClickedOnReadLaterOfRelatedContent(ContentLight content) {
        if(listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnReadLaterOfRelatedContent(content);
        }
    }

    @Override
    public void userHasClickedOnRelatedContent(ContentLight relatedContent) {
        if(listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnRelatedContent(relatedContent);
        }
    }

    @Override
    public void userHasClickedOnTaboolaContent(String url, boolean isOrganic) {
        if(listenerWeakReference.get() != null) {
            listenerWeakReference.get().userHasClickedOnTaboolaContent(url, isOrganic);
        }
    }

    /**
     * Rows count as the same item when their classes match, so two keyword items are treated as
     * one row that moved or changed. Ad items never match, so a new list removes and reinserts
     * them, and binding them again requests a fresh ad.
     */
    private final static DiffUtil.ItemCallback<NativeContentDetailFragmentViewModel.NativeItem> DIFF_CALLBACK = new DiffUtil.ItemCallback<NativeContentDetailFragmentViewModel.NativeItem>() {

        @Override
        public boolean areContentsTheSame(@NonNull NativeContentDetailFragmentViewModel.NativeItem oldObject, @NonNull NativeContentDetailFragmentViewModel.NativeItem newObject) {
            // Content equality is left to each item's own areContentsTheSame.
            return oldObject.areContentsTheSame(newObject);
        }

        @Override
        public boolean areItemsTheSame(@NonNull NativeContentDetailFragmentViewModel.NativeItem oldObject, @NonNull NativeContentDetailFragmentViewModel.NativeItem newObject) {
            return oldObject.getClass() == newObject.getClass() && !(oldObject instanceof NativeContentDetailFragmentViewModel.AdItem);
        }
    };

    /**
     * Receives user actions on the article's rows, and the notice that a DFP ad has loaded.
     */
    public interface Listener {
        void userHasClickedOnHeaderImage();
        void userHasClickedOnRelatedContent(ContentLight relatedContent);
        void userHasClickedOnReadLaterOfRelatedContent(ContentLight content);
        void userHasClickedOnKeyword(MenuListContent menuListContent);
        void userHasClickedOnCommentButton();
        void userHasClickedOnTaboolaContent(String url, boolean isOrganic);
        void adHasLoaded();
    }

    /**
     * Supplies the width, read on each DFP ad bind, that the ad is sized to.
     */
    public interface Provider {
        int getAvailableWidth();
    }

    public TBLClassicUnit getFirstTaboolaUnit() {
        return firstTaboolaUnit;
    }
}
