/*
 * Binds a ContentLight item into a list cell: title, headline, date, image, content-type icon,
 * subscriber-only indicator, preview text on tablets and a read-later toggle. The constructor
 * finds its views through getter methods, two of which are public so subclasses can point them
 * elsewhere or at 0. bind chooses fonts and the election headline override, then calls the public
 * set* methods, which color text by HistoryState. A read-later click flips the button's selected
 * state, retints it and passes the adapter position to a weakly held Listener.
 */
package com.e_i.presse.view.contentlist.viewholder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.BaseApplication;
import com.e_i.presse.R;
import com.e_i.presse.businessmodel.ElectionPortalConfiguration;
import com.e_i.presse.businessmodel.editorial.content.ContentLight;
import com.e_i.presse.core.extensions.DrawableExtensionKt;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.contenthistory.HistoryState;
import com.e_i.presse.repository.content.object.ItemBase;
import com.e_i.presse.utils.ImageUtils;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.utils.ContentUtils;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.e_i.presse.view.utils.TypefaceUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

public class ContentCellBaseViewHolder extends RecyclerView.ViewHolder {
    protected final CustomTextView titleTextView;
    protected final CustomTextView headlineTextView;
    protected final CustomTextView dateTextView;
    protected final ImageView imageView;
    private final ImageView contentTypeImageView;
    private final View contentRestrictedIndicatorView;
    protected final CustomTextView previewTextView;
    protected final ImageView readLaterImageView;
    private final View contentReadView;
    /**
     * Read once from the is_tablet boolean resource; preview text is styled and filled only when
     * this is true and the preview view exists.
     */
    protected final boolean isTablet;

    /**
     * When non-null, setHeadlineTextView shows this election title and icon in place of the
     * content headline. bind reassigns it only when a configuration is passed, so with a null
     * configuration it keeps the value from this holder's previous bind.
     */
    protected String electionHeadlineOverride = null;

    protected boolean isRestricted;

    private WeakReference<ContentCellBaseViewHolder.Listener> listenerWeakReference;

    public ContentCellBaseViewHolder(View itemView, final Listener listener) {
        super(itemView);

        // These lookups call overridable getters from the constructor, so subclass overrides run
        // before the subclass constructor body and must return constants.
        this.titleTextView = itemView.findViewById(getTitleTextViewId());
        this.headlineTextView = itemView.findViewById(getHeadlineTextViewId());
        this.dateTextView = itemView.findViewById(getDateTextViewId());
        this.imageView = itemView.findViewById(getImageViewId());
        this.contentTypeImageView = itemView.findViewById(getContentTypeImageViewId());
        // Guarded on a 0 id so that case leaves the field null; the other lookups pass their ids
        // straight to findViewById.
        this.contentRestrictedIndicatorView = getContentRestrictedIndicatorViewId() != 0 ? itemView.findViewById(getContentRestrictedIndicatorViewId()) : null;
        this.isTablet = itemView.getResources().getBoolean(R.bool.is_tablet);
        this.previewTextView = itemView.findViewById(getPreviewTextViewId());
        this.readLaterImageView = itemView.findViewById(getReadLaterViewId());
        this.contentReadView = itemView.findViewById(getContentReadViewId());
        this.listenerWeakReference = new WeakReference<>(listener);
    }

    /**
     * Does nothing when the view was not found. Otherwise a 0 resource id hides the icon with
     * GONE, and any other id shows it and loads that drawable.
     */
    private void setContentTypeImageView(int id) {
        if (contentTypeImageView != null) {
            if (id != 0) {
                contentTypeImageView.setVisibility(View.VISIBLE);
                ImageLoadingUtils.loadImageFromResource(contentTypeImageView, id);
            } else {
                contentTypeImageView.setVisibility(View.GONE);
            }
        }
    }

    public void bind(ContentLight content, HistoryState contentHistoryState, ItemBase itemBase, @Nullable ElectionPortalConfiguration electionPortalConfiguration) {
        // A null content leaves every view exactly as the previous bind left it.
        if (content != null) {

            if (electionPortalConfiguration != null) {
                // The test is given both the main keyword and the full keyword list of the
                // content.
                if (electionPortalConfiguration.mustHandleAsElectionStyledContent(content.getMainKeyword(), content.getKeywords())) {
                    electionHeadlineOverride = electionPortalConfiguration.getTitle();
                } else {
                    electionHeadlineOverride = null;
                }
            }

            // brand and event content use other fonts
            if (ContentUtils.isBrandContent(content.getMainKeyword()) || ContentUtils.isEvent(content.getMainKeyword())) {
                headlineTextView.setTypeface(TypefaceUtils.loadLiberationSansBold(itemView.getContext()));
                titleTextView.setTypeface(TypefaceUtils.loadLiberationSansRegular(itemView.getContext()));

                if (isTablet && previewTextView != null) {
                    previewTextView.setTypeface(TypefaceUtils.loadLiberationSansRegular(itemView.getContext()));
                }
            } else {
                headlineTextView.setTypeface(TypefaceUtils.loadFranklinMedium(itemView.getContext()));
                titleTextView.setTypeface(getTitleFont());

                if (isTablet && previewTextView != null) {
                    previewTextView.setTypeface(TypefaceUtils.loadFranklinRegular(itemView.getContext()));
                }
            }

            // Must be stored before the indicator below reads it; INVISIBLE keeps the indicator's
            // space in the layout.
            this.isRestricted = content.isRestrictedContent();
            // Titles and headlines that StringUtils reports as empty are passed on as "", and a
            // missing image gives "" for both its URL and its caption.
            setTitleTextView(StringUtils.isEmpty(content.getTitle()) ? "" : content.getTitle(), contentHistoryState);
            setHeadlineTextView(StringUtils.isEmpty(content.getHeadline()) ? "" : content.getHeadline(), contentHistoryState);
            setDateTextView(content.getDate(), contentHistoryState);
            setImageView(content.getImage() != null ? content.getImage().getUrl() : "", contentHistoryState);
            setImageViewDescription(content.getImage() != null ? content.getImage().getCaption() : "");
            setContentTypeImageView(ContentUtils.getMultimediaContentIcon(content));
            if (contentRestrictedIndicatorView != null) {
                contentRestrictedIndicatorView.setVisibility(isRestricted ? View.VISIBLE : View.INVISIBLE);
            }

            if (isTablet && previewTextView != null) {
                setPreviewTextView(content.getText(), contentHistoryState);
            }

            // The selected state mirrors whether read-later storage already holds this content,
            // and the tint must be applied after it because the color depends on isSelected.
            readLaterImageView.setSelected(BaseApplication.getApplication().getReadLaterHelper().contentAlreadyAddedInStorage(content));
            setReadLaterImageViewColor();
            // Replaced on every bind. getAdapterPosition is read at click time, so it reflects the
            // holder's current place and can be RecyclerView.NO_POSITION (-1) while the adapter is
            // changing.
            readLaterImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listenerWeakReference != null && listenerWeakReference.get() != null) {
                        // The holder flips and retints its own button before notifying; nothing in
                        // this class writes to read-later storage.
                        readLaterImageView.setSelected(!readLaterImageView.isSelected());

                        setReadLaterImageViewColor();

                        listenerWeakReference.get().userHasClickedOnReadLaterButton(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The color is reset only when a date string exists; for a null date the text is cleared but
     * keeps its previous color. For example, an UPDATED item dated "5 min" is formatted into
     * content_list_label_updatedtime and colored main, while any other state stays nobel_grey.
     */
    public void setDateTextView(Date date, HistoryState contentHistoryState) {
        String dateString = "";
        if (date != null) {
            dateString = DateToStringUtils.getDateStringWithRelativeTimeFromNow(date);
        }
        int colorId = R.color.nobel_grey;
        if (!StringUtils.isEmpty(dateString)) {
            if (contentHistoryState == HistoryState.UPDATED) {
                dateString = String.format(dateTextView.getContext().getString(R.string.content_list_label_updatedtime), dateString);
                colorId = R.color.main;
            }
            dateTextView.setTextColor(ContextCompat.getColor(dateTextView.getContext(), colorId));
        }
        dateTextView.setText(dateString);
    }

    public void setHeadlineTextView(String headline, HistoryState contentHistoryState) {
        // Both branches set the drawable, padding and gravity, so a recycled cell never keeps the
        // election icon after the override is cleared.
        if (electionHeadlineOverride != null) {
            headlineTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(headlineTextView.getContext(), R.drawable.ic_election_france), null, null, null);
            headlineTextView.setCompoundDrawablePadding((int) headlineTextView.getContext().getResources().getDimension(R.dimen.normal_padding_70));
            headlineTextView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            headline = electionHeadlineOverride;
        } else {
            headlineTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            headlineTextView.setCompoundDrawablePadding(0);
            headlineTextView.setGravity(Gravity.LEFT);
        }
        if (!StringUtils.isEmpty(headline)) {
            headlineTextView.setVisibility(View.VISIBLE);
            headlineTextView.setText(headline);
        } else {
            // INVISIBLE rather than GONE keeps the headline's space, so rows stay aligned.
            headlineTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageView(String imageUrl, HistoryState contentHistoryState) {
        // A non-empty URL loads the small-display variant, center-cropped over a placeholder; an
        // empty URL shows the placeholder stretched with FIT_XY.
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoadingUtils.loadImageFromUrl(imageView, ImageUtils.getUrlForSmallDisplay(imageUrl), R.drawable.sh_placeholder, ImageView.ScaleType.CENTER_CROP);
        } else {
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.sh_placeholder);
        }

        // The read overlay is shown only for READ; any other state, including null, hides it.
        if (contentReadView != null) {
            if (contentHistoryState == HistoryState.READ) {
                contentReadView.setVisibility(View.VISIBLE);
            } else {
                contentReadView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setImageViewDescription(String imageCaption) {
        // An empty caption leaves the previous content description in place.
        if (!StringUtils.isEmpty(imageCaption)) {
            imageView.setContentDescription(imageCaption);
        }
    }

    public void setPreviewTextView(String text, HistoryState contentHistoryState) {
        if (!StringUtils.isEmpty(text)) {
            previewTextView.setText(text);
            previewTextView.setVisibility(View.VISIBLE);
            // Read items use the lighter nobel_grey and unread ones use dim_grey; empty text hides
            // the view with GONE.
            int colorId = contentHistoryState == HistoryState.READ ? R.color.nobel_grey : R.color.dim_grey;
            previewTextView.setTextColor(ContextCompat.getColor(previewTextView.getContext(), colorId));
        } else {
            previewTextView.setVisibility(View.GONE);
        }
    }

    public void setReadLaterImageViewColor() {
        if (readLaterImageView.getDrawable() != null && getContext() != null) {
            // A selected button is tinted dark_grey, an unselected one nobel_grey.
            int colorId = readLaterImageView.isSelected() ? R.color.dark_grey : R.color.nobel_grey;
            DrawableExtensionKt._tint(readLaterImageView.getDrawable(), getContext(), colorId);
        }
    }

    public void setTitleTextView(String title, HistoryState contentHistoryState) {
        titleTextView.setText(title);
        // Read titles are greyed to nobel_grey; every other state uses nero_grey.
        int colorId = contentHistoryState == HistoryState.READ ? R.color.nobel_grey : R.color.nero_grey;
        titleTextView.setTextColor(ContextCompat.getColor(titleTextView.getContext(), colorId));
    }

    /**
     * These getters are private, so subclasses cannot change these ids; only
     * getContentTypeImageViewId and getImageViewId are open to overriding.
     */
    private int getContentReadViewId() {
        return R.id.foreground_view;
    }

    private int getContentRestrictedIndicatorViewId() {
        return R.id.item_reserved_to_subscribers;
    }

    private int getDateTextViewId() {
        return R.id.item_time;
    }

    private int getHeadlineTextViewId() {
        return R.id.item_headline;
    }

    private int getPreviewTextViewId() {
        return R.id.item_preview;
    }

    private int getReadLaterViewId() {
        return R.id.read_later_button;
    }

    private int getTitleTextViewId() {
        return R.id.item_title;
    }

    public static ContentCellBaseViewHolder newInstance(ViewGroup parent, Listener listener) {
        View view = ViewUtils.INSTANCE.inflateView(parent, R.layout.content_list_in_block_item_layout);
        return new ContentCellBaseViewHolder(view, listener);
    }

    public int getContentTypeImageViewId() {
        return R.id.item_content_type_image;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public int getImageViewId() {
        return R.id.item_image;
    }

    /**
     * Used only for content that is neither brand nor event; subclasses may override it to change
     * the title font.
     */
    public Typeface getTitleFont() {
        return TypefaceUtils.loadMetropolisSemiBold(getContext());
    }

    public interface Listener {
        void userHasClickedOnReadLaterButton(int position);
    }
}
