/*
 * Binds one EditionElement to a kiosk row: title, edition image, publication date and a group of
 * download widgets. These are the progress text, the bar, the cancel and update buttons, an
 * optional gradient and an optional read-corner badge. bind chooses one display state, checking
 * shouldBeUpdated first, then isDownloaded, then the download status. Taps on the image, cancel
 * and update buttons go with getAdapterPosition to a weakly held EditionViewHolderListener.
 * gradientView and the read-corner views are null-checked because they may be absent from the
 * inflated layout.
 */
package com.e_i.presse.view.kiosk.viewholders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.extensions.TextExtensionsKt;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;
import com.e_i.presse.view.utils.DateToStringUtils;
import com.e_i.presse.view.utils.ImageLoadingUtils;
import com.ei.utils.StringUtils;

import java.lang.ref.WeakReference;

/**
 * ViewHolder displaying an edition.
 */
public class EditionViewHolder extends RecyclerView.ViewHolder {

    private CustomTextView textView;
    private CustomTextView dateTextView;
    private View gradientView;

    protected ImageView caption;
    protected ImageView updateButton;
    protected ImageView cancelButton;
    protected TextView progressTextView;
    protected ProgressBar progressBar;
    /**
     * Weak so the holder does not keep the listener alive; protected so subclasses can also report
     * through it.
     */
    protected final WeakReference<EditionViewHolderListener> listenerReference;
    private ImageView readCornerImageView;
    private TextView readCornerTextView;

    public EditionViewHolder(final View view, final EditionViewHolderListener listener) {
        super(view);
        this.listenerReference = new WeakReference<>(listener);
        this.textView = (CustomTextView) itemView.findViewById(R.id.edition_title_textview);
        this.caption = (ImageView) itemView.findViewById(R.id.edition_imageview);
        this.dateTextView = (CustomTextView) itemView.findViewById(R.id.edition_date_textview);
        this.gradientView = itemView.findViewById(R.id.gradient_view);

        this.updateButton = itemView.findViewById(R.id.downloading_update_imageview);
        this.cancelButton = view.findViewById(R.id.downloading_cancel_imageview);
        this.progressTextView = view.findViewById(R.id.downloading_textview);
        this.progressBar = view.findViewById(R.id.downloading_progressbar);

        // Gives each inflated row's progress bar its own generated id, instead of the id shared by
        // every row built from the same layout, so the bars are distinguishable within one view
        // hierarchy.
        this.progressBar.setId(View.generateViewId());

        this.readCornerImageView = view.findViewById(R.id.iv_read_corner);
        this.readCornerTextView = view.findViewById(R.id.tv_read_corner);

        caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(listenerReference.get() != null) {
                    // The position may be RecyclerView.NO_POSITION (-1) if the row is being
                    // removed, and listeners receive it unchecked.
                    listenerReference.get().userHasClickedOnDownloadButton(getAdapterPosition());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnCancelButton(getAdapterPosition());
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnUpdateButton(getAdapterPosition());
                }
            }
        });
    }

    /**
     * Shows or hides the progress text, bar and cancel button together, plus the gradient when
     * present. Callers that need a different mix adjust single views afterwards.
     */
    private void setVisibilityOfDownloadingElements(final int visibility) {
        this.progressTextView.setVisibility(visibility);
        this.progressBar.setVisibility(visibility);
        this.cancelButton.setVisibility(visibility);
        if(this.gradientView != null) {
            this.gradientView.setVisibility(visibility);
        }
    }

    public void bind(final EditionElement element) {
        if(element != null) {
            if(element.isRestricted) {
                TextExtensionsKt._setImageBeforeText(this.textView, R.drawable.ic_subscribe, element.text, true);
            } else {
                this.textView.setText(element.text);
            }

            ImageLoadingUtils.loadImageFromUrl(this.caption, element.imageUrl, R.drawable.sh_placeholder, ImageView.ScaleType.FIT_XY);
            this.caption.setContentDescription(element.text);
            this.dateTextView.setText(StringUtils.capitalizeFirstLetter(DateToStringUtils.getDateWithDayNameNoYearUtcFormat(element.publicationDate)));

            // The update button and read corner are reset to hidden on every bind because holders
            // are recycled. The branches below turn on only what their state needs.
            this.updateButton.setVisibility(View.GONE);
            if (this.readCornerImageView != null && this.readCornerTextView != null) {
                this.readCornerImageView.setVisibility(View.GONE);
                this.readCornerTextView.setVisibility(View.GONE);
            }

            // Needing an update takes priority over being downloaded. An element with both flags
            // shows the to-update label, an empty bar and the update button, with no cancel
            // button.
            if (element.shouldBeUpdated) {
                this.progressTextView.setText(this.itemView.getContext().getString(R.string.kiosk_label_toupdate));
                this.progressBar.setProgress(0);
                this.setVisibilityOfDownloadingElements(View.VISIBLE);
                this.cancelButton.setVisibility(View.GONE);
                this.updateButton.setVisibility(View.VISIBLE);
            } else if (element.isDownloaded) {
                this.handleDownloadComplete();
            } else {
                // Any status not listed below falls into default, which hides the download widgets
                // and resets the text and bar to 0%.
                switch (element.status) {
                    default:
                        this.setVisibilityOfDownloadingElements(View.GONE);
                        this.progressTextView.setText("0%");
                        this.progressBar.setProgress(0);
                        break;
                    case STARTING:
                        this.progressTextView.setText("0%");
                        this.progressBar.setProgress(0);
                        this.setVisibilityOfDownloadingElements(View.VISIBLE);
                        break;
                    // THUMBNAIL_LOADED and UNPACKING only show the widgets and keep whatever text
                    // and progress they already hold.
                    case THUMBNAIL_LOADED:
                        this.setVisibilityOfDownloadingElements(View.VISIBLE);
                        break;
                    case LOADING:
                        this.setVisibilityOfDownloadingElements(View.VISIBLE);
                        // The bar and the label use the same int cast of downloadPercentage, so
                        // they always agree; for 42 the bar sits at 42 and the label reads 42%.
                        this.progressBar.setProgress((int) element.downloadPercentage);
                        this.progressTextView.setText((int) element.downloadPercentage + "%");
                        break;
                    case UNPACKING:
                        this.setVisibilityOfDownloadingElements(View.VISIBLE);
                        break;
                    case SUCCESS:
                        this.handleSuccess();
                        break;
                }
            }
        }
    }

    /**
     * Used for an already downloaded edition: shows a full bar with no text and no cancel button,
     * and hides the gradient. When both read-corner views exist, it swaps the bar for them. The
     * progress text's visibility is left as it was.
     */
    public void handleDownloadComplete() {
        this.progressTextView.setText("");
        this.progressBar.setProgress(100);
        this.progressBar.setVisibility(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        if(this.gradientView != null) {
            this.gradientView.setVisibility(View.GONE);
        }
        if (this.readCornerImageView != null && this.readCornerTextView != null) {
            this.readCornerImageView.setVisibility(View.VISIBLE);
            this.readCornerTextView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike handleDownloadComplete, this first makes all download widgets visible and then hides
     * cancel and gradient again. The net difference is that the empty progress text ends up
     * visible.
     */
    public void handleSuccess() {
        this.progressTextView.setText("");
        this.progressBar.setProgress(100);
        this.setVisibilityOfDownloadingElements(View.VISIBLE);
        this.cancelButton.setVisibility(View.GONE);
        if(this.gradientView != null) {
            this.gradientView.setVisibility(View.GONE);
        }
        if (this.readCornerImageView != null && this.readCornerTextView != null) {
            this.readCornerImageView.setVisibility(View.VISIBLE);
            this.readCornerTextView.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public static EditionViewHolder newInstance(final ViewGroup parent, final EditionViewHolderListener listener) {
        // The layout must contain every view looked up in the constructor except gradient_view and
        // the read-corner views, which may be missing.
        return new EditionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_edition_list_item_layout), listener);
    }

    public interface EditionViewHolderListener {
        void userHasClickedOnCancelButton(int position);
        void userHasClickedOnDownloadButton(int position);
        void userHasClickedOnUpdateButton(int position);
    }


}
