/*
 * Turns a flat paged list of block items (block headers and footers, list-link headers, content
 * cells, generic modules, DFP and Taboola ads) into RecyclerView rows. getItemViewType maps each
 * item to one of the integer view-type constants, and getViewHolder builds the holder for that
 * type. bindViewHolder then fills the holder by testing the item's class again, so the two
 * mappings must stay in step or its casts fail. Clicks raised by holders reach this adapter
 * through the holder listener interfaces it implements. They are forwarded to a weakly held
 * Listener and dropped once that listener has been collected.
 */
package com.e_i.presse.view;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.businessmodel.ElectionPortalConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.repository.content.object.BlocAutoRedacItem;
import com.e_i.presse.repository.content.object.BlockFooterItem;
import com.e_i.presse.repository.content.object.BlockHeaderItem;
import com.e_i.presse.repository.content.object.BlockListLinkHeaderItem;
import com.e_i.presse.repository.content.object.ContentItem;
import com.e_i.presse.repository.content.object.DfpAdItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.ListLinkHeaderItem;
import com.e_i.presse.repository.content.object.TaboolaAdItem;
import com.e_i.presse.view.contentlist.ContentListAdapterListenerBase;
import com.e_i.presse.view.contentlist.viewholder.AdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.BlockFooterViewHolder;
import com.e_i.presse.view.contentlist.viewholder.BlockHeaderViewHolderBase;
import com.e_i.presse.view.contentlist.viewholder.BlockTitleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellAlternateViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellBaseViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellFolderHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellHeaderViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ContentCellRegularViewHolder;
import com.e_i.presse.view.contentlist.viewholder.DfpAdViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ListLinkViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ReadMoreViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacMultiViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacSingleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.blocautoredac.BlocAutoRedacViewHolderBase;
import com.e_i.presse.view.contentlist.viewholder.election.ElectionBlocAutoRedacViewHolder;
import com.e_i.presse.view.taboola.TaboolaViewHolder;
import com.e_i.presse.view.utils.ContentUtils;

import java.lang.ref.WeakReference;

public abstract class ListByBlockAdapterBase<L extends ListByBlockAdapterBase.Listener> extends PagedListWithLoaderAdapterBase<ItemBase> implements ContentCellRegularViewHolder.Listener, ContentCellFolderHeaderViewHolder.Listener, ContentCellBaseViewHolder.Listener, BlocAutoRedacViewHolderBase.Listener, TaboolaHelper.Listener, ListLinkViewHolder.Listener {

    /**
     * View types are chained by +1, so they are distinct consecutive ints from 0 to 11; inserting
     * a constant in the middle shifts every later value, and the protected ones are visible to
     * subclasses.
     */
    protected static final int BLOCK_HEADER_TYPE = 0;
    protected static final int BLOCK_VIEW_MORE_TYPE = BLOCK_HEADER_TYPE + 1;
    private static final int CONTENT_HEADER_TYPE = BLOCK_VIEW_MORE_TYPE + 1;
    private static final int CONTENT_FOLDER_HEADER_TYPE = CONTENT_HEADER_TYPE + 1;
    protected static final int CONTENT_REGULAR_TYPE = CONTENT_FOLDER_HEADER_TYPE + 1;
    protected static final int CONTENT_ALTERNATE_TYPE = CONTENT_REGULAR_TYPE + 1;
    private static final int DFP_AD_TYPE = CONTENT_ALTERNATE_TYPE + 1;
    private static final int TABOOLA_AD_TYPE = DFP_AD_TYPE + 1;
    protected static final int SIMPLE_GENERIC_MODULE = TABOOLA_AD_TYPE + 1;
    protected static final int DOUBLE_GENERIC_MODULE = SIMPLE_GENERIC_MODULE + 1;
    protected static final int ELECTION_STYLED_GENERIC_MODULE = DOUBLE_GENERIC_MODULE + 1;
    protected static final int ONLY_LISTLINK_TYPE = ELECTION_STYLED_GENERIC_MODULE + 1;

    private final DfpAdLoaderHelper dfpAdLoaderHelper;
    private final TaboolaLoaderHelper taboolaLoaderHelper;
    /**
     * Held weakly so the adapter does not keep the listener alive; every forwarder below checks
     * get() for null before calling it.
     */
    protected final WeakReference<L> listenerReference;

    /**
     * One pool instance is handed to every folder header holder this adapter creates, so they
     * share recycled views instead of each keeping its own.
     */
    private final RecyclerView.RecycledViewPool sharedPool = new RecyclerView.RecycledViewPool();

    /**
     * Null until setElectionPortalConfiguration is called; bindViewHolder passes whatever is
     * current to content cells.
     */
    protected ElectionPortalConfiguration electionPortalConfiguration;

    /**
     * The listener goes both to the superclass and into a weak reference here. The provider is
     * only weakly held, and its width is read again on every DFP ad bind.
     */
    public ListByBlockAdapterBase(DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, L listener, Provider provider) {
        super(listener,ContentUtils.DIFF_CALLBACK);

        this.dfpAdLoaderHelper = dfpAdLoaderHelper;
        this.taboolaLoaderHelper = taboolaLoaderHelper;

        listenerReference = new WeakReference<>(listener);
        providerWeakReference = new WeakReference<>(provider);
    }


    /**
     * Subclasses choose the block header layout; bindViewHolder casts the result to
     * BlockHeaderViewHolderBase or else BlockTitleViewHolder, so it must be one of those.
     */
    public abstract RecyclerView.ViewHolder createBlockHeaderViewHolder(ViewGroup parent);

    /**
     * Same contract for footers: the holder returned must be a BlockFooterViewHolder or a
     * ReadMoreViewHolder for bindViewHolder's cast.
     */
    public abstract RecyclerView.ViewHolder createBlockFooterViewHolder(ViewGroup parent);

    /**
     * Declared after the methods but assigned in the constructor like the other final fields.
     */
    private final WeakReference<Provider> providerWeakReference;


    /**
     * Example: for [BlockHeaderItem, A, B], A at position 1 follows a block header and gets a
     * header type, while B at position 2 follows a content item and gets the regular or alternate
     * type.
     */
    public int getContentViewType(int position, ContentItem contentItem){
        // The first content of a block (or of the list) is shown as a header cell
        if (position != 0 && !(getItem(position - 1) instanceof BlockHeaderItem) && !(getItem(position - 1) instanceof ListLinkHeaderItem)) {
            // Only a content that is not first in its block can use the alternate layout; any
            // other display style falls back to regular.
            if (contentItem.content.getDisplayStyle() == ContentLight.DisplayStyle.ALTERNATE) {
                return CONTENT_ALTERNATE_TYPE;
            } else {
                return CONTENT_REGULAR_TYPE;
            }
        } else {
            // A first content that carries a folder gets the folder header cell, which lists
            // folder items and reports clicks with a positionInBlock.
            if (contentItem.content.getFolder() != null) {
                return CONTENT_FOLDER_HEADER_TYPE;
            } else {
                return CONTENT_HEADER_TYPE;
            }
        }
    }

    /**
     * The election check runs first, so it wins whatever the size: the first content's theme must
     * equal "E". Otherwise 3 contents give DOUBLE, and 1 or 0 contents give SIMPLE.
     */
    public int getGenericModuleViewType(BlocAutoRedacItem blocAutoRedacItem){
        if (blocAutoRedacItem.getContent().size()>0 && blocAutoRedacItem.getContent().get(0)!=null && blocAutoRedacItem.getContent().get(0).getTheme()!=null && blocAutoRedacItem.getContent().get(0).getTheme().equals("E")) {
            return ELECTION_STYLED_GENERIC_MODULE;
        } else if (blocAutoRedacItem.getContent().size() > 1) {
            return DOUBLE_GENERIC_MODULE;
        } else {
            return SIMPLE_GENERIC_MODULE;
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type not listed, including an unknown one, falls through to the regular content
        // cell.
        switch (viewType) {
            case BLOCK_HEADER_TYPE:
                return createBlockHeaderViewHolder(parent);
            case BLOCK_VIEW_MORE_TYPE:
                return createBlockFooterViewHolder(parent);
            case CONTENT_HEADER_TYPE:
                // Passing this makes the adapter the holder's click listener, which is how the
                // forwarders below are reached.
                return ContentCellHeaderViewHolder.Companion.newInstance(parent, this);
            case CONTENT_FOLDER_HEADER_TYPE:
                return ContentCellFolderHeaderViewHolder.Companion.newInstance(parent, this, sharedPool);
            case ONLY_LISTLINK_TYPE:
                return ListLinkViewHolder.Companion.newInstance(parent,this);
            case SIMPLE_GENERIC_MODULE:
                return BlocAutoRedacSingleViewHolder.Companion.newInstance(parent,this);
            case DOUBLE_GENERIC_MODULE:
                return BlocAutoRedacMultiViewHolder.Companion.newInstance(parent,this);
            case ELECTION_STYLED_GENERIC_MODULE:
                return ElectionBlocAutoRedacViewHolder.Companion.newInstance(parent,this);
            case CONTENT_ALTERNATE_TYPE:
                return ContentCellAlternateViewHolder.Companion.newInstance(parent, this);
            case DFP_AD_TYPE:
                return DfpAdViewHolder.newInstance(parent);
            case TABOOLA_AD_TYPE:
                return TaboolaViewHolder.Companion.newInstance(parent);
            case CONTENT_REGULAR_TYPE:
            default:
                return ContentCellRegularViewHolder.Companion.newInstance(parent, this);
        }
    }

    /**
     * Each forwarder resolves the weak listener and does nothing if it is gone; a generic-module
     * CTA click is renamed to userHasClickedOnGenericModule.
     */
    @Override
    public void handleCtaClick(String blocTitle, String category, String ctaUrl, int position) {
        if(listenerReference.get()!=null) {
            listenerReference.get().userHasClickedOnGenericModule(blocTitle, category, ctaUrl,position);
        }
    }

    /**
     * Folder clicks carry both the adapter position and the position inside the folder's block.
     */
    @Override
    public void userHasClickedOnFolderContent(int position, int positionInBlock) {
        if(listenerReference.get()!=null) {
            listenerReference.get().userHasClickedOnFolderContent(position, positionInBlock);
        }
    }

    @Override
    public void userHasClickedOnFolderReadLater(int position, int positionInBlock) {
        if(listenerReference.get()!=null) {
            listenerReference.get().userHasClickedOnFolderReadLater(position, positionInBlock);
        }
    }

    @Override
    public void userHasClickedOnFolderReadMore(int position) {
        if(listenerReference.get()!=null) {
            listenerReference.get().userHasClickedOnFolderReadMore(position);
        }
    }

    @Override
    public void userHasClickedOnListLink(int position, int positionInBlock) {
        if(listenerReference.get()!=null) {
            listenerReference.get().userHasClickedOnListLink(position,positionInBlock);
        }
    }

    @Override
    public void userHasClickedOnReadLaterButton(int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnReadLaterButton(position);
        }
    }

    @Override
    public void userHasClickedOnTaboolaContent(String url, boolean organic) {
        if(listenerReference.get()!=null) {
            listenerReference.get().userHasClickedOnTaboolaContent(url,organic);
        }
    }


    /**
     * Branches on the item's class, not on the view type, and relies on getItemViewType having
     * built the matching holder. DFP ads are loaded for this position with the item's targeting
     * and the provider's width, and Taboola views come from the loader with this adapter as the
     * click listener.
     */
    @Override
    public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, ItemBase item) {
        if (item instanceof BlocAutoRedacItem) {
            ((BlocAutoRedacViewHolderBase) holder).bind((BlocAutoRedacItem) item);
        } else if (item instanceof ContentItem) {
            // The navigation history state is looked up again on every bind, so a content that has
            // been read shows its updated state when rebound.
            ContentLight content = ((ContentItem) item).content;

            // ContentCellBaseViewHolder also receives the item itself; any other content holder is
            // assumed to be a ContentCellRegularViewHolder.
            if (holder instanceof ContentCellBaseViewHolder) {
                ((ContentCellBaseViewHolder) holder).bind(content, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content),item, this.electionPortalConfiguration);
            } else {
                ((ContentCellRegularViewHolder) holder).bind(content, BaseApplication.getApplication().getNavigationHistoryHelper().getContentHistoryState(content), this.electionPortalConfiguration);
            }

            // The listener is set on every bind and reads getAdapterPosition() at click time, so
            // the reported position follows later inserts or moves rather than the position bound
            // here.
            holder.itemView.setOnClickListener(v -> {
                if(listenerReference.get()!=null) {
                    listenerReference.get().userHasClickedOnContent(holder.getAdapterPosition());
                }
            });
        } else if (item instanceof BlockHeaderItem) {
            // Subclass header holders take priority; otherwise the holder is cast to
            // BlockTitleViewHolder.
            if (holder instanceof BlockHeaderViewHolderBase) {
                ((BlockHeaderViewHolderBase) holder).bind(((BlockHeaderItem) item).getTitle(),((BlockHeaderItem) item).getType());
            } else {
                ((BlockTitleViewHolder) holder).bind(((BlockHeaderItem) item).getTitle(), ((BlockHeaderItem) item).getType());
            }
        } else if (item instanceof BlockFooterItem) {
            // Footer holders mirror the header case: BlockFooterViewHolder if possible, else
            // ReadMoreViewHolder.
            if (holder instanceof BlockFooterViewHolder) {
                ((BlockFooterViewHolder) holder).bind(((BlockFooterItem) item).getType());
            } else {
                ((ReadMoreViewHolder) holder).bind(((BlockFooterItem) item).getType());
            }

            // Any tap on a footer row is reported as read more, using the holder's current adapter
            // position.
            holder.itemView.setOnClickListener(v -> {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnReadMore(holder.getAdapterPosition());
                }
            });
        } else if (item instanceof BlockListLinkHeaderItem){
            // The last argument tells the list-link row whether it is the very first row of the
            // list; a holder of any other class is left unbound.
            if (holder instanceof ListLinkViewHolder){
                ((ListLinkViewHolder) holder).bind(((BlockListLinkHeaderItem) item).getBlockType(),((BlockListLinkHeaderItem) item).getLinks(),position==0);
            }
        } else if(item instanceof DfpAdItem) {
            ((AdViewHolder) holder).bind(dfpAdLoaderHelper.loadAdAtPosition(position, ((DfpAdItem) item).targeting, providerWeakReference.get().getAvailableWidth()));
        }  else if (item instanceof TaboolaAdItem) {
            ((TaboolaViewHolder) holder).bind(this.taboolaLoaderHelper.getTaboolaView((TaboolaAdItem) item,this));
        }
    }

    /**
     * ContentItem is tested first because its type depends on position; any class not matched
     * earlier ends up as a Taboola row.
     */
    @Override
    public int getItemViewType(int position, ItemBase item) {
        if (item instanceof ContentItem) {
            return getContentViewType(position,(ContentItem) item);
        } else if (item instanceof BlockHeaderItem) {
            return BLOCK_HEADER_TYPE;
        } else if (item instanceof BlockFooterItem) {
            return BLOCK_VIEW_MORE_TYPE;
        } else if (item instanceof BlockListLinkHeaderItem){
            return ONLY_LISTLINK_TYPE;
        }else if(item instanceof DfpAdItem) {
            return DFP_AD_TYPE;
        } else if(item instanceof BlocAutoRedacItem){
            return getGenericModuleViewType((BlocAutoRedacItem)item);
        } else {
            return TABOOLA_AD_TYPE;
        }
    }

    /**
     * Only stored for later binds; nothing is notified here, so rows already on screen keep the
     * previous value until they are rebound.
     */
    @Override
    public void setElectionPortalConfiguration(ElectionPortalConfiguration electionPortalConfiguration) {
        this.electionPortalConfiguration = electionPortalConfiguration;
    }


    /**
     * Supplies the width used when loading each DFP ad.
     */
    public interface Provider {

        int getAvailableWidth();
    }

    /**
     * Adds the footer and folder callbacks; the other callbacks this adapter calls, such as
     * content, read later, list link, Taboola and generic module clicks, come from
     * ContentListAdapterListenerBase.
     */
    public interface Listener extends ContentListAdapterListenerBase {

        void userHasClickedOnReadMore(int position);

        void userHasClickedOnFolderContent(int position, int positionInBlock);

        void userHasClickedOnFolderReadLater(int position, int positionInBlock);

        void userHasClickedOnFolderReadMore(int position);
    }
}
