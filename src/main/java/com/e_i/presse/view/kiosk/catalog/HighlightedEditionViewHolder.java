/*
 * Binds a highlighted catalog edition on top of the shared EditionViewHolder behaviour and adds a
 * download button. The button fades out while a download starts or runs, and fades back in on
 * error, success or completion. Clicks on the download button and on the inherited cancel button
 * report the holder's adapter position, which the catalog adapter resolves to an edition. The
 * button label shows whether the edition needs an update, is already downloaded, or can be
 * downloaded.
 */
package com.e_i.presse.view.kiosk.catalog;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;

import com.e_i.presse.R;
import com.e_i.presse.core.utils.ViewUtils;
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus;
import com.e_i.presse.view.common.CustomTextView;
import com.e_i.presse.view.kiosk.viewholders.EditionViewHolder;
import com.e_i.presse.view.kiosk.viewobjects.EditionElement;

/**
 * Class to manage the highlighted edition item layout.
 */
class HighlightedEditionViewHolder extends EditionViewHolder {
    private CustomTextView downloadButton;

    private HighlightedEditionViewHolder(View itemView, EditionViewHolderListener listener) {
        super(itemView, listener);

        downloadButton = itemView.findViewById(R.id.download_button);
        // Download and cancel clicks send getAdapterPosition, and the receiving adapter
        // range-checks it.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnDownloadButton(getAdapterPosition());
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listenerReference.get() != null) {
                    listenerReference.get().userHasClickedOnCancelButton(getAdapterPosition());
                }
            }
        });
    }

    //Method to manage the animation of the download button.
    private void animateButton(View view, final boolean shouldBeVisible) {
        // Fades view to fully opaque or fully transparent over 300 ms. Visibilities switch only
        // when the fade ends, so the button and the progress views swap afterwards. The end
        // handler always acts on downloadButton and hides the inherited update button in both
        // directions.
        view.animate().alpha(shouldBeVisible ? 1f : 0f).setDuration(300).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Shown state: download button visible, and progress bar, progress text and cancel
                // button gone. Hidden state is the reverse, with the download button INVISIBLE so
                // it keeps its space.
                downloadButton.setVisibility(shouldBeVisible ? View.VISIBLE : View.INVISIBLE);
                progressBar.setVisibility(shouldBeVisible ? View.GONE : View.VISIBLE);
                progressTextView.setVisibility(shouldBeVisible ? View.GONE : View.VISIBLE);
                cancelButton.setVisibility(shouldBeVisible ? View.GONE : View.VISIBLE);

                updateButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    public void bind(EditionElement editionElement) {
        super.bind(editionElement);

        // A starting or loading download fades the button out only while it is still visible, so
        // repeated binds during loading do not restart the fade. An error fades it back in, and
        // any other status leaves it as it is.
        if(editionElement.status == DownloadProductStatus.STARTING || editionElement.status == DownloadProductStatus.LOADING) {
            if(downloadButton.getVisibility() == View.VISIBLE) {
                animateButton(downloadButton, false);
            }

        }
        else if(editionElement.status == DownloadProductStatus.ERROR){
            animateButton(downloadButton, true);
        }

        // Label priority: an edition needing an update shows the update label, then a downloaded
        // edition shows read, and otherwise download is shown.
        if(editionElement.shouldBeUpdated){
            downloadButton.setText(itemView.getContext().getString(R.string.kiosk_label_toupdate));
        }
        else {
            downloadButton.setText(itemView.getContext().getString(editionElement.isDownloaded ? R.string.kiosk_button_read : R.string.common_accessibility_download));
        }
    }

    @Override
    public void handleSuccess() {
        // Visibility is also set at once, so the button is shown while it fades in and not only
        // after the fade ends.
        animateButton(downloadButton, true);
        downloadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleDownloadComplete() {
        animateButton(downloadButton, true);
    }

    public static HighlightedEditionViewHolder newInstance(ViewGroup parent, EditionViewHolderListener listener) {
        return new HighlightedEditionViewHolder(ViewUtils.INSTANCE.inflateView(parent, R.layout.kiosk_catalog_header_item_layout), listener);
    }
}
