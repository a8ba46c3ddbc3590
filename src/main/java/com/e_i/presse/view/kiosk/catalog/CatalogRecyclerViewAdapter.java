/*
 * Feeds the kiosk catalog list with three kinds of rows: a highlighted edition, a universe row
 * holding a horizontal list of editions, and an in-app promotion. It also turns clicks from their
 * view holders into calls on a single CatalogRecyclerViewAdapterListener. Rows come from the
 * ListAdapter's current list and are compared with DIFF_CALLBACK. A click arrives as positions: a
 * highlighted edition reports its row position, and a universe row reports its own row position
 * plus the index inside its nested list. The adapter looks the element up again before calling the
 * listener, and it drops the click if the weakly held listener is gone.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.kiosk.viewobjects.ElementBase;
import com.e_i.presse.view.kiosk.viewobjects.InAppPromotionElement;
import com.e_i.presse.view.kiosk.viewobjects.UniverseElement;

import java.lang.ref.WeakReference;
import java.util.List;

class CatalogRecyclerViewAdapter extends ListAdapter<ElementBase, RecyclerView.ViewHolder> implements EditionViewHolder.EditionViewHolderListener, UniverseViewHolder.Listener, InAppPromotionViewHolder.Listener {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder;
     * UNIVERSE_TYPE is reached there through the default branch.
     */
    private final static int HIGHLIGHTED_EDITION_TYPE = 0;
    private final static int UNIVERSE_TYPE = 1;
    private final static int IN_APP_PROMOTION_TYPE = 2;

    /**
     * Weak so the adapter does not keep its listener alive; get() may return null at any click
     * once the listener has been collected.
     */
    private final WeakReference<CatalogRecyclerViewAdapterListener> listenerReference;

    /**
     * Tells ListAdapter how to compare two lists: equals decides whether two elements are the same
     * row, and areContentTheSame decides whether that row must be rebound.
     */
    public static final DiffUtil.ItemCallback<ElementBase> DIFF_CALLBACK = new DiffUtil.ItemCallback<ElementBase>() {
        @Override
        public boolean areContentsTheSame(@NonNull ElementBase item1, @NonNull ElementBase item2) {
            return item1.areContentTheSame(item2);
        }

        @Override
        public boolean areItemsTheSame(@NonNull ElementBase item1, @NonNull ElementBase item2) {
            return item1.equals(item2);
        }
    };

    /**
     * Callbacks for the screen that owns the catalog; each one is reached from a view holder click
     * through the methods below.
     */
    public interface CatalogRecyclerViewAdapterListener {
        void userHasClickedOnEdition(EditionElement edition);
        void userHasClickedOnCancel(EditionElement edition);
        void userHasClickedOnModifyButton();
        void userHasClickedOnConnectionButton();
        void userHasClickedOnSubscribeButton();
        void userHasClickedOnDescriptionButton(boolean isEssential);
        void userHasClickedOnChangeOffer();
    }

    public CatalogRecyclerViewAdapter(CatalogRecyclerViewAdapterListener listener) {
        super(DIFF_CALLBACK);

        listenerReference = new WeakReference<>(listener);
    }

    /**
     * Resolves a click from a top-level edition row. The position is checked against getItemCount
     * because a holder can report a stale position or -1 (RecyclerView.NO_POSITION) after its row
     * is removed. Out-of-range positions and non-edition rows are ignored. clickOnCancel selects
     * userHasClickedOnCancel; otherwise userHasClickedOnEdition is called.
     */
    private void handleClickOnItemOfList(int positionOfItem, boolean clickOnCancel) {
        if(listenerReference.get() != null && positionOfItem >= 0 && positionOfItem < getItemCount()) {
            ElementBase element = getItem(positionOfItem);

            if(element != null && element instanceof EditionElement) {
                EditionElement edition = (EditionElement) element;

                if (clickOnCancel) {
                    listenerReference.get().userHasClickedOnCancel(edition);
                }
                else {
                    listenerReference.get().userHasClickedOnEdition(edition);
                }
            }
        }
    }


    /**
     * Resolves a click from a universe row to the edition that was tapped. positionOfItem selects
     * the catalog row. For a UniverseElement, positionOfSubItem then indexes its dated edition
     * list: row 3 with sub-item 1 reports the second edition of the universe at row 3. If the row
     * is itself an EditionElement, the sub-index is not used. A bad index, an empty or null list,
     * or a null edition drops the click.
     */
    private void handleClickOnItemOfNestedList(int positionOfItem, int positionOfSubItem, boolean clickOnCancel) {
        if(listenerReference.get() != null && positionOfItem >= 0 && positionOfItem < getItemCount()) {
            ElementBase element = getItem(positionOfItem);

            if(element != null) {
                if (element instanceof EditionElement) {
                    EditionElement edition = (EditionElement) element;

                    if (clickOnCancel) {
                        listenerReference.get().userHasClickedOnCancel(edition);
                    }
                    else {
                        listenerReference.get().userHasClickedOnEdition(edition);
                    }

                }
                else if (element instanceof UniverseElement) {
                    UniverseElement universeItem = (UniverseElement) element;
                    List<EditionElement> editionList = universeItem.getDatedEditionList();

                    if(editionList != null && !editionList.isEmpty() && positionOfSubItem >= 0 && positionOfSubItem < editionList.size()) {
                        EditionElement edition = editionList.get(positionOfSubItem);

                        if(edition != null) {
                            if (clickOnCancel) {
                                listenerReference.get().userHasClickedOnCancel(edition);
                            }
                            else {
                                listenerReference.get().userHasClickedOnEdition(edition);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     *
     * EditionViewHolder.EditionViewHolderListener implementation
     *
     */

    @Override
    public void userHasClickedOnDownloadButton(int positionOfSubItem) {
        // Download and update both end in userHasClickedOnEdition; only cancel is reported
        // separately.
        handleClickOnItemOfList(positionOfSubItem, false);
    }

    @Override
    public void userHasClickedOnCancelButton(int positionOfSubItem) {
        handleClickOnItemOfList(positionOfSubItem, true);
    }

    @Override
    public void userHasClickedOnUpdateButton(int positionOfSubItem) {
        handleClickOnItemOfList(positionOfSubItem, false);
    }


    /**
     *
     * UniverseViewHolder.Listener implementation
     *
     */

    @Override
    public void userHasClickedOnDownloadButton(int positionOfItem, int positionOfSubItem) {
        // The universe row passes its own position first and the index inside its nested list
        // second.
        handleClickOnItemOfNestedList(positionOfItem, positionOfSubItem, false);
    }

    @Override
    public void userHasClickedOnUpdateButton(int positionOfItem, int positionOfSubItem) {
        handleClickOnItemOfNestedList(positionOfItem, positionOfSubItem, false);
    }

    @Override
    public void userHasClickedOnCancelButton(int positionOfItem, int positionOfSubItem) {
        handleClickOnItemOfNestedList(positionOfItem, positionOfSubItem, true);
    }

    /**
     * The modify button on a universe row carries no position, so it is forwarded as is.
     */
    @Override
    public void userHasClickedOnModifyButton() {
        if (listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnModifyButton();
        }
    }

    /**
     *
     * RecyclerView
     *
     */

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the highlighted-edition and promotion codes builds a universe
        // row. The adapter passes itself as listener so that holder clicks come back here.
        switch (viewType) {
            case HIGHLIGHTED_EDITION_TYPE:
                return HighlightedEditionViewHolder.newInstance(parent, this);
            case IN_APP_PROMOTION_TYPE:
                return InAppPromotionViewHolder.newInstance(parent, this);
            default:
                return UniverseViewHolder.newInstance(parent, this);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Picks the layout from the element's class; a null element or one of another class falls
        // back to the base value, which is 0, the same code as HIGHLIGHTED_EDITION_TYPE.
        ElementBase viewObject = getItem(position);
        if (viewObject != null) {
            if (viewObject instanceof EditionElement) {
                return HIGHLIGHTED_EDITION_TYPE;
            }
            else if (viewObject instanceof UniverseElement) {
                return UNIVERSE_TYPE;
            }
            else if (viewObject instanceof InAppPromotionElement) {
                return IN_APP_PROMOTION_TYPE;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Binds only when the holder and element types agree, so a mismatched pair is left unbound
        // instead of being cast wrongly.
        ElementBase ElementBase = getItem(position);

        if (ElementBase != null) {
            if (holder instanceof HighlightedEditionViewHolder && ElementBase instanceof EditionElement) {
                ((HighlightedEditionViewHolder) holder).bind((EditionElement) ElementBase);

            }
            else if (holder instanceof UniverseViewHolder && ElementBase instanceof UniverseElement){
                ((UniverseViewHolder) holder).bind((UniverseElement) ElementBase);

            }
            else if (holder instanceof InAppPromotionViewHolder && ElementBase instanceof InAppPromotionElement) {
                ((InAppPromotionViewHolder) holder).bind(((InAppPromotionElement) ElementBase).isEssential, ((InAppPromotionElement) ElementBase).isConnected,((InAppPromotionElement) ElementBase).imageUrl );
            }
        }
    }

    /**
     *
     * InAppPromotionViewHolder.Listener implementation
     *
     */

    @Override
    public void userHasClickedOnConnectionButton() {
        // Connection, subscribe and change-offer clicks carry no data and are only forwarded.
        if (listenerReference != null && listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnConnectionButton();
        }
    }

    @Override
    public void userHasClickedOnSubscribeButton() {
        if (listenerReference != null && listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnSubscribeButton();
        }
    }

    @Override
    public void userHasClickedOnChangeOffer() {
        if (listenerReference != null && listenerReference.get() != null) {
            listenerReference.get().userHasClickedOnChangeOffer();
        }
    }

    @Override
    public void userHasClickedOnDescriptionButton(int position) {
        // The promotion holder reports its row position; the element is looked up here so the
        // listener receives that row's isEssential flag instead of a position.
        if (listenerReference != null && listenerReference.get() != null) {
            ElementBase item = getItem(position);
            if (item != null && item instanceof InAppPromotionElement) {
                listenerReference.get().userHasClickedOnDescriptionButton(((InAppPromotionElement)item).isEssential);
            }
        }
    }
}
