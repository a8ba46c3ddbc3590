/*
 * Adapts a block-based headline list for a RecyclerView. It extends the shared block adapter with
 * extra item kinds: banners, gallery and magazine cells, a video block and its title, a memorial
 * block and a kiosk promo. getItemViewType maps each item class to a view type id, getViewHolder
 * builds the matching holder, and bindViewHolder fills it; anything unmatched falls through to the
 * base class. Clicks and scrolls from the holders come back here and are forwarded to the
 * Listener. The caller's positionMap is shared state: scrolls write to it and binds read from it,
 * so a horizontal cell reopens at the content the user last reached.
 */
package com.e_i.presse.view.contentlist.byblock.headline;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.businessmodel.editorial.layout.BlockType;
import com.e_i.presse.helpers.dfpads.DfpAdLoaderHelper;
import com.e_i.presse.helpers.kiosk.KioskPromoHelper;
import com.e_i.presse.helpers.nativeads.taboola.TaboolaLoaderHelper;
import com.e_i.presse.repository.content.object.BannerItem;
import com.e_i.presse.repository.content.object.CustomBlockItem;
import com.e_i.presse.repository.content.object.DigitekaHeaderItem;
import com.e_i.presse.repository.content.object.DigitekaItem;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.repository.content.object.KioskPromoItem;
import com.e_i.presse.repository.content.object.LibraMemoriaItem;
import com.e_i.presse.repository.content.object.MagazineItem;
import com.e_i.presse.repository.content.object.MediaGalleryItem;
import com.e_i.presse.view.ListByBlockAdapterBase;
import com.e_i.presse.view.contentlist.viewholder.BannerViewHolder;
import com.e_i.presse.view.contentlist.viewholder.BlockHeaderViewHolderBase;
import com.e_i.presse.view.contentlist.viewholder.BlockTitleViewHolder;
import com.e_i.presse.view.contentlist.viewholder.DigitekaBlockViewHolder;
import com.e_i.presse.view.contentlist.viewholder.LibraMemoriaViewHolder;
import com.e_i.presse.view.contentlist.viewholder.ReadMoreViewHolder;
import com.e_i.presse.view.contentlist.viewholder.custom.CustomCellViewHolder;
import com.e_i.presse.view.contentlist.viewholder.custom.GalleryCellViewHolder;
import com.e_i.presse.view.contentlist.viewholder.custom.MagazineCellViewHolder;
import com.e_i.presse.view.contentlist.viewholder.kioskpromo.KioskPromoViewHolder;

import java.util.List;

class HeadlineAdapter extends ListByBlockAdapterBase<HeadlineAdapter.Listener> implements CustomCellViewHolder.Listener,
        BlockHeaderViewHolderBase.Listener, BannerViewHolder.Listener, LibraMemoriaViewHolder.Listener, KioskPromoViewHolder.Listener {
    /**
     * These view type ids must stay distinct from each other and from the ids the base class
     * returns. getViewHolder tests them before delegating, so a clash would build the wrong
     * holder. getItemViewType and getViewHolder must agree on every id.
     */
    private static final int BANNER_TYPE = 35;
    private static final int MEDIA_GALLERY_TYPE = 99;
    private static final int MAGAZINE_TYPE = 98;
    private static final int DIGITEKA_TYPE = 97;
    private static final int DIGITEKA_HEADER_TYPE = 96;
    private static final int LIBRA_MEMORIA_TYPE = 100;
    private static final int KIOSK_PROMO_TYPE = 101;
    /**
     * Gallery and magazine holders receive this one pool, so their inner lists can reuse item
     * views across cells.
     */
    private final RecyclerView.RecycledViewPool customCellSharedPool = new RecyclerView.RecycledViewPool();
    /**
     * Holds the last promo data set through setKioskPromoData, and is read whenever a promo item
     * binds; it stays null until that call.
     */
    private KioskPromoHelper.KioskPromoData kioskPromoData;
    /**
     * Only the most recently created promo holder is kept, so that new promo data can be pushed to
     * it without a rebind.
     */
    private KioskPromoViewHolder kioskPromoViewHolder;
    /**
     * Maps a block position to the content position last scrolled to inside that block.
     */
    private final SparseIntArray positionMap;

    public HeadlineAdapter(DfpAdLoaderHelper dfpAdLoaderHelper, TaboolaLoaderHelper taboolaLoaderHelper, HeadlineAdapter.Listener listener, ListByBlockAdapterBase.Provider provider, SparseIntArray positionMap) {
        super(dfpAdLoaderHelper, taboolaLoaderHelper, listener, provider);
        this.positionMap = positionMap;
    }


    /**
     * Every block header uses the title holder, and every block footer uses the read-more holder
     * below.
     */
    @Override
    public RecyclerView.ViewHolder createBlockHeaderViewHolder(ViewGroup parent) {
        return BlockTitleViewHolder.Companion.newInstance(parent);
    }

    @Override
    public RecyclerView.ViewHolder createBlockFooterViewHolder(ViewGroup parent) {
        return ReadMoreViewHolder.Companion.newInstance(parent);
    }

    /**
     * Custom cell holders get this adapter as their listener, which routes their callbacks through
     * the overrides further down.
     */
    @Override
    public RecyclerView.ViewHolder getViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == MEDIA_GALLERY_TYPE) {
            return GalleryCellViewHolder.Companion.newInstance(parent, this, customCellSharedPool);
        } else if (viewType == MAGAZINE_TYPE) {
            return MagazineCellViewHolder.Companion.newInstance(parent, this, customCellSharedPool);
        } else if (viewType == BANNER_TYPE) {
            return BannerViewHolder.newInstance(parent, this);
        } else if (viewType == DIGITEKA_TYPE) {
            return DigitekaBlockViewHolder.newInstance(parent);
        } else if (viewType == DIGITEKA_HEADER_TYPE) {
            return BlockTitleViewHolder.Companion.newInstance(parent);
        } else if (viewType == LIBRA_MEMORIA_TYPE) {
            return LibraMemoriaViewHolder.Companion.newInstance(parent, this);
        } else if (viewType == KIOSK_PROMO_TYPE) {
            // Creating another promo holder replaces this reference, so any earlier instance no
            // longer receives updates from setKioskPromoData.
            kioskPromoViewHolder = KioskPromoViewHolder.Companion.newInstance(parent, this);
            return kioskPromoViewHolder;
        }


        return super.getViewHolder(parent, viewType);
    }

    public void setKioskPromoData(@NonNull KioskPromoHelper.KioskPromoData kioskPromoData){
        // The check compares references, so passing the same instance again does nothing, while an
        // equal but different object rebinds.
        if(this.kioskPromoData != kioskPromoData) {
            this.kioskPromoData = kioskPromoData;

            // If no promo holder exists yet, the data is only stored and is applied when a promo
            // item binds.
            if (kioskPromoViewHolder != null) {
                kioskPromoViewHolder.bind(kioskPromoData);
            }
        }
    }

    @Override
    public void bindViewHolder(@NonNull RecyclerView.ViewHolder holder, int blockPosition, ItemBase item) {
        // The value -1 means no saved position. SparseIntArray.get returns 0 for a missing key, so
        // a saved 0 is also treated as -1. For example, block 3 saved at 2 gives 2, while block 5
        // with nothing saved gives 0 and therefore -1.
        int contentPosition = -1;
        if(positionMap != null && positionMap.get(blockPosition) > 0) {
            contentPosition = positionMap.get(blockPosition);
        }

        if (item instanceof CustomBlockItem) {
            List<ContentLight> contentLights = ((CustomBlockItem) item).contentLights;
            // A null list returns before binding, so the recycled holder keeps whatever it showed
            // before.
            if (contentLights == null) {
                return;
            }
            ((CustomCellViewHolder) holder).bind(contentLights, contentPosition);
        } else if (item instanceof BannerItem) {
            ((BannerViewHolder) holder).bind(((BannerItem) item).electionConfiguration);
        }else if (item instanceof LibraMemoriaItem){
            ((LibraMemoriaViewHolder) holder).bind((LibraMemoriaItem) item);
        }else if(item instanceof DigitekaHeaderItem){
            ((BlockTitleViewHolder) holder).bind(holder.itemView.getContext().getString(R.string.contentblock_label_digiteka), BlockType.DEFAULT);
        }else if (item instanceof KioskPromoItem){
            ((KioskPromoViewHolder) holder).bind(this.kioskPromoData);
        } else {
            super.bindViewHolder(holder, blockPosition, item);
        }
    }


    /**
     * The first matching instanceof check wins, and any item that matches none of them gets the
     * base class's type.
     */
    @Override
    public int getItemViewType(int blockPosition, ItemBase item) {

        if (item instanceof BannerItem) {
            return BANNER_TYPE;
        } else if (item instanceof MediaGalleryItem) {
            return MEDIA_GALLERY_TYPE;
        } else if (item instanceof MagazineItem) {
            return MAGAZINE_TYPE;
        } else if (item instanceof DigitekaItem) {
            return DIGITEKA_TYPE;
        }else if (item instanceof DigitekaHeaderItem) {
            return DIGITEKA_HEADER_TYPE;
        }else if (item instanceof  LibraMemoriaItem) {
            return LIBRA_MEMORIA_TYPE;
        }else if (item instanceof KioskPromoItem) {
            return KIOSK_PROMO_TYPE;
        }

        return super.getItemViewType(blockPosition, item);
    }



    /*
    * View HOLDER LISTENER
    * */

    public interface Listener extends ListByBlockAdapterBase.Listener {
        /**
         * Reports a tap on one content of a custom cell, giving its index inside the cell and the
         * cell's block position.
         */
        void userHasClickedOnCustomContent(int contentPosition, int blockPosition);

        void userHasClickedOnCustomReadLater(int contentPosition, int blockPosition);

        void userHasClickedOnElectionBanner();

        /**
         * Reports a horizontal scroll inside a custom cell; the adapter has already saved the
         * position in positionMap before this is called.
         */
        void userHasScrolled(int contentPosition, int blockPosition);

        void userHasClickedOnGoToLibra(String linkUrl);

        /**
         * The promo callbacks carry the index reported by the promo holder, or the kiosk link
         * string for the go-to-kiosk action.
         */
        void userHasClickedOnKioskPromoItemCancelButton(int position);

        void userHasClickedOnKioskPromoProduct(int position);

        void userHasClickedOnKioskPromoGoToKiosk(String kioskLink);

        void userHasScrolledKioskPromo();
    }



    /**
     * Each override below forwards only while listenerReference yields a listener; otherwise the
     * event is dropped silently.
     */
    @Override
    public void userHasClickedOnCustomCellContent(int contentPosition, int blockPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnCustomContent(contentPosition, blockPosition);
        }
    }

    /**
     * This no-argument scroll callback is routed to userHasScrolledKioskPromo.
     */
    @Override
    public void userHasScrolled() {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasScrolledKioskPromo();
        }
    }

    /**
     * The position is recorded only when a listener is present, and before forwarding, so a later
     * bind of this block reads the new value.
     */
    @Override
    public void userHasScrolled(int contentPosition, int blockPosition) {
        if (listenerReference.get() != null) {
            positionMap.put(blockPosition, contentPosition);
            listenerReference.get().userHasScrolled(contentPosition, blockPosition);
        }
    }

    @Override
    public void userHasClickedOnCustomCellReadLater(int contentPosition, int blockPosition) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnCustomReadLater(contentPosition, blockPosition);
        }
    }

    /**
     * The banner holder's subscribe button is reported as a click on the election banner.
     */
    @Override
    public void userHasClickedOnSubscribeButton() {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnElectionBanner();
        }
    }

    @Override
    public void userHasClickedOnGoToLibra(@NonNull String linkUrl) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnGoToLibra(linkUrl);
        }
    }

    /**
     * Forwards the product index from the promo holder without changing it.
     */
    @Override
    public void userHasClickedOnKioskPromoProduct(int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnKioskPromoProduct(position);
        }
    }

    @Override
    public void userHasClickedOnKioskPromoItemCancelButton(int position) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnKioskPromoItemCancelButton(position);
        }
    }

    @Override
    public void userHasClickedOnKioskPromoGoToKiosk(String kioskLink) {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnKioskPromoGoToKiosk(kioskLink);
        }
    }
}
