/*
 * Adapts a paged list of mixed `ItemBase` entries (articles, link headers, ads, modules, entities)
 * to `RecyclerView` rows. `getItemViewType` picks a view type from the item's class and, for
 * articles, its position. `getViewHolder` builds the holder for that type, and `bindViewHolder`
 * casts the holder back by item class, so the two must stay paired. Row clicks and holder
 * callbacks are relayed to a weakly held `Listener`. DFP and Taboola rows are filled through the
 * two loader helpers, and DFP ads are sized by the `Provider`'s width.
 */
package com.e_i.presse.view.contentlist;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.content.blocautoredac.BlocAutoRedacContent;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.repository.content.object.BlocAutoRedacItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.DfpAdItem;
import com.e_i.presse.repository.content.object.EntityItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.LibraMemoriaItem;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.repository.content.object.TaboolaAdItem;
import com.e_i.presse.view.PagedListWithLoaderAdapterBase;
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellFolderHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;
import com.e_i.presse.view.contentlist.viewholder.DfpAdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.EntityViewHolder;
import com.e_i.presse.view.contentlist.viewholder.LibraMemoriaViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ListLinkViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacMultiViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacSingleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacViewHolderBase;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionBlocAutoRedacViewHolder;
import com.e_i.presse.view.taboola.TaboolaViewHolder;
import com.e_i.presse.view.utils.ContentUtils;

import java.lang.ref.WeakReference;

/**
 * Implements each holder's listener interface so it can pass itself into the holders it creates
 * and act as the single relay between them and the screen's listener.
 */
public class ContentListAdapter extends PagedListWithLoaderAdapterBase<ItemBase>
        implements ContentCellRegularViewHolder.Listener,
        ContentCellFolderHeaderViewHolder.Listener,
        ContentCellBaseViewHolder.Listener,
        LibraMemoriaViewHolder.Listener,
        BlocAutoRedacViewHolderBase.Listener,
        EntityViewHolder.Listener,
        TaboolaHelper.Listener, ListLinkViewHolder.Listener {

    /**
     * View type ids returned by `getItemViewType` and mapped back to holders in `getViewHolder`;
     * each must stay distinct, and an id with no case there falls back to a regular cell.
     */
    private static final int CONTENT_HEADER_TYPE = 0;
    private static final int CONTENT_FOLDER_HEADER_TYPE = 1;
    private static final int CONTENT_REGULAR_TYPE = 2;
    private static final int DFP_AD_TYPE = 3;
    private static final int TABOOLA_AD_TYPE = 4;
    private static final int LIBRA_MEMORIA_TYPE = 5;
    private static final int SIMPLE_GENERIC_MODULE = 6;
    private static final int DOUBLE_GENERIC_MODULE = 7;
    private static final int ELECTION_STYLED_GENERIC_MODULE = 8;
    private static final int ENTITY_TYPE = 9;
    private static final int LISTLINK_TYPE = 10;

    private final DfpAdLoaderHelper dfpAdLoaderHelper;
    private final TaboolaLoaderHelper taboolaLoaderHelper;
    /**
     * Held weakly so the adapter does not keep the listener alive; every relay reads it and drops
     * the event when it has been cleared.
     */
    protected final WeakReference<Listener> listenerReference;
    /**
     * Only read when binding a DFP ad row, to get the width passed to the ad loader.
     */
    private final WeakReference<Provider> providerReference;
    /**
     * One pool, passed only to folder header holders, so every folder header created by this
     * adapter shares it.
     */
    private final RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();

    /**
     * Election style wins when the first content is non-null and its theme equals "E", even with
     * several contents. With two contents and first theme "E" the result is election; with two and
     * any other theme it is double; with one content, or an empty list, it is simple. The first
     * element is cast to `BlocAutoRedacContent` before reading its theme.
     */
    public int getGenericModuleViewType(BlocAutoRedacItem blocAutoRedacItem) {
        if (blocAutoRedacItem.getContent().size() > 0 && blocAutoRedacItem.getContent().get(0) != null && ((BlocAutoRedacContent) blocAutoRedacItem.getContent().get(0)).getTheme() != null && ((BlocAutoRedacContent) blocAutoRedacItem.getContent().get(0)).getTheme().equals("E")) {
            return ELECTION_STYLED_GENERIC_MODULE;
        } else if (blocAutoRedacItem.getContent().size() > 1) {
            return DOUBLE_GENERIC_MODULE;
        }
        return SIMPLE_GENERIC_MODULE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Creates a holder for the id from `getItemViewType`; holders given `this` report their
        // clicks back to this adapter.
        switch (viewType) {
            case CONTENT_HEADER_TYPE:
                return ContentCellHeaderViewHolder.Companion.newInstance(parent, this);
            case CONTENT_FOLDER_HEADER_TYPE:
                return ContentCellFolderHeaderViewHolder.Companion.newInstance(parent, this, sharedPool);
            case CONTENT_REGULAR_TYPE:
                return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
            case DFP_AD_TYPE:
                return DfpAdViewHolder.newInstance(parent);
            case TABOOLA_AD_TYPE:
                return TaboolaViewHolder.Companion.newInstance(parent);
            case LIBRA_MEMORIA_TYPE:
                return LibraMemoriaViewHolder.Companion.newInstance(parent, this);
            case SIMPLE_GENERIC_MODULE:
                // return a type with one type of content
                return BlocAutoRedacSingleViewHolder.Companion.newInstance(parent, this);
            case DOUBLE_GENERIC_MODULE:
                // return a type with several contents
                return BlocAutoRedacMultiViewHolder.Companion.newInstance(parent, this);
            case ELECTION_STYLED_GENERIC_MODULE:
                return ElectionBlocAutoRedacViewHolder.Companion.newInstance(parent, this);
            case ENTITY_TYPE:
                return EntityViewHolder.Companion.newInstance(parent, this);
            case LISTLINK_TYPE:
                return ListLinkViewHolder.Companion.newInstance(parent, this);
            default:
                return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
        }
    }

    /**
     * The generic module CTA reaches the listener under a different name,
     * `userHasClickedOnGenericModule`, with the same four arguments.
     */
    @Override
    public void handleCtaClick(String blocTitle, String label, String deepLink, int idEntity) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnGenericModule(blocTitle, label, deepLink, idEntity);
        }
    }

    /**
     * Supplies the width used for DFP ad requests at bind time.
     */
    public interface Provider {
        int getAvailableWidth();
    }

    /**
     * Adds folder, read later and page tracking callbacks to the base listener; the adapter calls
     * each one only through its relay methods or during binding.
     */
    public interface Listener extends ContentListAdapterListenerBase {
        void userHasClickedOnFolderContent(int contentIndex, int parentContentIndex);

        void userHasClickedOnFolderReadMore(int folderIndex);

        void userHasClickedOnFolderReadLater(int contentIndex, int parentContentIndex);

        void firstContentOfPageHasBeenBound(int position);

    }

    /**
     * The listener also goes to the base class together with the shared diff callback; here it is
     * kept only weakly, as is the provider.
     */
    public ContentListAdapter(DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, Listener listener, Provider provider) {
        super(listener, ContentUtils.DIFF_CALLBACK);
        this.dfpAdLoaderHelper = dfpAdLoaderHelper;
        this.taboolaLoaderHelper = taboolaLoaderHelper;
        this.listenerReference = new WeakReference<>(listener);
        this.providerReference = new WeakReference<>(provider);
    }

    /**
     * Each relay below has the same shape: forward the holder's arguments unchanged if the
     * listener is still reachable, else do nothing.
     */
    @Override
    public void userHasClickedOnFolderContent(int contentIndex, int parentContentIndex) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderContent(contentIndex, parentContentIndex);
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int contentIndex, int parentContentIndex) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderReadLater(contentIndex, parentContentIndex);
        }
    }

    /**
     * The index received here is forwarded as the listener's folder index.
     */
    @Override
    public void userHasClickedOnFolderReadMore(int contentIndex) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnFolderReadMore(contentIndex);
        }
    }

    @Override
    public void userHasClickedOnGoToLibra(@NonNull String tag) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnGoToLibra(tag);
        }
    }

    @Override
    public void userHasClickedOnLink(String url) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnLink(url);
        }
    }

    @Override
    public void userHasClickedOnListLink(int idLink, int parentContentIndex) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnListLink(idLink, parentContentIndex);
        }
    }

    /**
     * Called through `TaboolaHelper.Listener`, since this adapter is passed to `getTaboolaView`
     * when a Taboola row is bound.
     */
    @Override
    public void userHasClickedOnTaboolaContent(String urlToOpen, boolean pinned) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnTaboolaContent(urlToOpen, pinned);
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int contentIndex) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterButton(contentIndex);
        }
    }

    /**
     * Dispatches on the item's class and casts the holder without checking, relying on it having
     * been created for the view type of the same item. DFP rows ask the loader for an ad at this
     * position with the item's targeting and the provider's width; Taboola rows get their view
     * from the Taboola loader with this adapter as click listener.
     */
    @Override
    public void bindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position, ItemBase item) {
        if (item instanceof EntityItem) {
            EntityViewHolder entityViewHolder = (EntityViewHolder) holder;
            entityViewHolder.bind((EntityItem) item);
        } else if (item instanceof BlocAutoRedacItem) {
            ((BlocAutoRedacViewHolderBase) holder).bind((BlocAutoRedacItem) item);
        } else if (item instanceof ContentItem) {
            ContentItem contentItem = ((ContentItem) item);
            ContentLight content = contentItem.content;

            // Holders of the base cell type also receive the item itself; any other holder
            // reaching this branch is treated as a regular cell.
            if (holder instanceof ContentCellBaseViewHolder) {
                ((ContentCellBaseViewHolder) holder).bind(content, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content), item, electionPortalConfiguration);
            } else {
                ((ContentCellRegularViewHolder) holder).bind(content, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content), electionPortalConfiguration);
            }

            // Reports the first article of each page after the first. An item first of page 2
            // bound at position 20 calls `firstContentOfPageHasBeenBound(20)`, and it does so
            // again on every rebind of that row.
            if (listenerReference.get() != null && contentItem.getIsFirstOfPage() && contentItem.getPageNumber() > 1) {
                listenerReference.get().firstContentOfPageHasBeenBound(position);
            }

            // The position is read when the click happens, not captured at bind time, so a row
            // that has since moved reports its current adapter position.
            holder.itemView.setOnClickListener(view -> {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnContent(holder.getAdapterPosition());
                }
            });
        } else if (item instanceof ListLinkHeaderItem) {
            ((ListLinkViewHolder) holder).bind(((ListLinkHeaderItem) item).getLinks());
        } else if (item instanceof DfpAdItem) {
            ((AdViewHolder) holder).bind(dfpAdLoaderHelper.loadAdAtPosition(position, ((DfpAdItem) item).targeting, providerReference.get().getAvailableWidth()));
        } else if (item instanceof TaboolaAdItem) {
            ((TaboolaViewHolder) holder).bind(taboolaLoaderHelper.getTaboolaView(((TaboolaAdItem) item),this));
        } else if (item instanceof LibraMemoriaItem) {
            ((LibraMemoriaViewHolder) holder).bind(((LibraMemoriaItem) item));
        }
    }

    /**
     * Non-article items map by class, and any class not tested here falls through to the Taboola
     * type.
     */
    @Override
    public int getItemViewType(int position, ItemBase value) {
        if (value instanceof ContentItem) {
            // The first article row is a header: position 0, or position 1 when item 0 is a link
            // header. It becomes a folder header when its content has a folder. For example, items
            // [link header, article with folder, article] give the article at 1 the folder header
            // type and the article at 2 the regular type.
            return position == 0 || (position == 1 && getItem(0) instanceof ListLinkHeaderItem) ? ((ContentItem) value).content.getFolder() != null ? CONTENT_FOLDER_HEADER_TYPE : CONTENT_HEADER_TYPE : CONTENT_REGULAR_TYPE;
        } else if (value instanceof ListLinkHeaderItem) {
            return LISTLINK_TYPE;
        } else if (value instanceof DfpAdItem) {
            return DFP_AD_TYPE;
        } else if (value instanceof LibraMemoriaItem) {
            return LIBRA_MEMORIA_TYPE;
        } else if (value instanceof BlocAutoRedacItem) {
            return getGenericModuleViewType((BlocAutoRedacItem) value);
        } else if (value instanceof EntityItem) {
            return ENTITY_TYPE;
        } else {
            // Every item matching none of the classes above, not only Taboola items, ends here and
            // is later cast to a `TaboolaViewHolder` only if it is a `TaboolaAdItem`.
            return TABOOLA_AD_TYPE;
        }
    }
}
