/*
 * Row model for one dated edition in the kiosk list, holding its download state and display data;
 * only the selection flag can change after construction. equals treats two rows as the same
 * edition when their edition key, publication date and universe all match. DIFF_CALLBACK, used by
 * RecyclerView DiffUtil, and areContentTheSame, used through ElementBase, then compare the
 * download and image fields to decide whether an existing row must be redrawn.
 */
package com.e_i.presse.view.kiosk.viewobjects;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.e_i.presse.businessmodel.newspaper.Universe;
import com.e_i.presse.core.utils.StringUtils;
import com.e_i.presse.helpers.datededitiondownload.DownloadProductStatus;

import java.util.Date;

public class EditionElement extends ElementBase {
    public final String editionKey;
    public final String text;
    public final String imageUrl;
    public final boolean isDownloaded;
    public final boolean shouldBeUpdated;
    public final DownloadProductStatus status;
    public final float downloadPercentage;
    public final Date publicationDate;
    public final boolean isRestricted;
    public final Universe universe;
    public final boolean isPdf;
    /**
     * The only mutable field, so selection can be changed on an existing instance;
     * areContentTheSame compares it, but DIFF_CALLBACK does not.
     */
    public boolean shouldBeSelected;

    public static final DiffUtil.ItemCallback<EditionElement> DIFF_CALLBACK = new DiffUtil.ItemCallback<EditionElement>() {
        @Override
        public boolean areItemsTheSame(@NonNull EditionElement oldItem, @NonNull EditionElement newItem) {
            // A change in progress or status keeps the row in place, because identity ignores
            // those fields.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull EditionElement oldItem, @NonNull EditionElement newItem) {
            // Unlike areContentTheSame, this ignores shouldBeSelected and accepts matching image
            // URLs even when they are empty.
            return oldItem.equals(newItem)
                    && oldItem.status.equals(newItem.status)
                    && oldItem.downloadPercentage == newItem.downloadPercentage
                    && oldItem.isDownloaded == newItem.isDownloaded
                    && oldItem.shouldBeUpdated == newItem.shouldBeUpdated
                    && oldItem.imageUrl.equals(newItem.imageUrl);
        }
    };

    public EditionElement(String editionKey, String text, String imageUrl, boolean isDownloaded, boolean shouldBeUpdated, DownloadProductStatus status, float downloadPercentage, Date publicationDate, boolean isRestricted, boolean shouldBeSelected, Universe universe, boolean isPdf) {
        this.editionKey = editionKey;
        this.text = text;
        this.imageUrl = imageUrl;
        this.isDownloaded = isDownloaded;
        this.shouldBeUpdated = shouldBeUpdated;
        this.status = status;
        this.downloadPercentage = downloadPercentage;
        this.publicationDate = publicationDate;
        this.isRestricted = isRestricted;
        this.shouldBeSelected = shouldBeSelected;
        this.universe = universe;
        this.isPdf = isPdf;
    }

    public EditionElement(String editionKey, String text, String imageUrl, boolean isDownloaded, boolean shouldBeUpdated, Date publicationDate, boolean isRestricted, Universe universe, boolean isPdf) {
        // Defaults for rows without download tracking: status ERROR, percentage 0 and not
        // selected.
        this(editionKey, text, imageUrl, isDownloaded, shouldBeUpdated, DownloadProductStatus.ERROR, 0, publicationDate, isRestricted, false, universe, isPdf);
    }

    @Override
    public boolean areContentTheSame(ElementBase item) {
        if (item == null || item.getClass() != this.getClass())
            return false;

        EditionElement other = (EditionElement) item;

        return equals(item)
                // do it by hand (do not relie on equals())
                && this.status == other.status
                && this.downloadPercentage == other.downloadPercentage
                && this.isDownloaded == other.isDownloaded
                && this.shouldBeUpdated == other.shouldBeUpdated
                && !StringUtils.isEmpty(this.imageUrl) && !StringUtils.isEmpty(other.imageUrl)
                && this.imageUrl.equals(other.imageUrl)
                && this.shouldBeSelected == other.shouldBeSelected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != this.getClass())
            return false;

        EditionElement other = (EditionElement) obj;

        // The same key under another date or universe is a different row.
        return this.editionKey.equals(other.editionKey)
                && this.publicationDate.equals(other.publicationDate)
                && this.universe.equals(other.universe);
    }
}
