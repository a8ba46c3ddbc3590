/*
 * Immutable snapshot of one step in downloading a product, created only through the static
 * factories, which fix the status and percentage and decide whether a canceller is kept. Consumers
 * read the public fields and may call cancelDownload, which forwards only when the snapshot came
 * from starting, loading or thumbnailLoaded with a non-null canceller. Equality looks only at
 * status and data.
 */
package com.e_i.presse.helpers.datededitiondownload;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.webservice.DownloadCanceller;

import java.util.Objects;

public class DownloadProduct<T extends DownloadedProductBase>
{
    @NonNull public final DownloadProductStatus status;
    @Nullable public final T data;
    @Nullable public final String message;
    public final float downloadPercentage; //0-100
    /**
     * Held only by STARTING, LOADING and THUMBNAIL_LOADED snapshots; every other factory passes
     * null here.
     */
    @Nullable private final DownloadCanceller downloadCanceller;

    private DownloadProduct(@NonNull DownloadProductStatus status,
                            @Nullable T data,
                            @Nullable String message,
                            float downloadPercentage,
                            @Nullable DownloadCanceller downloadCanceller) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.downloadPercentage = downloadPercentage;
        this.downloadCanceller = downloadCanceller;
    }

    public static<T extends DownloadedProductBase>
    DownloadProduct<T> error(String message, @Nullable T data) {
        // Errors report 0 percent and drop any canceller, so cancelling an error snapshot does
        // nothing.
        return new DownloadProduct<>(DownloadProductStatus.ERROR, data, message, 0, null);
    }

    public static<T extends DownloadedProductBase>
    DownloadProduct<T> loading(@Nullable T data, float downloadPercentage, @Nullable DownloadCanceller downloadCanceller) {
        // The percentage is stored unchecked, so callers must keep it within 0-100 themselves.
        return new DownloadProduct<>(DownloadProductStatus.LOADING, data, null, downloadPercentage,
                downloadCanceller);
    }

    public static<T extends DownloadedProductBase>
    DownloadProduct<T> starting(@Nullable T data, @Nullable DownloadCanceller downloadCanceller) {
        return new DownloadProduct<>(DownloadProductStatus.STARTING, data, null, 0, downloadCanceller);
    }

    public static<T extends DownloadedProductBase>
    DownloadProduct<T> success(@Nullable T data) {
        // SUCCESS and UNPACKING both report 100 percent, so the percentage alone cannot tell them
        // apart.
        return new DownloadProduct<>(DownloadProductStatus.SUCCESS, data, null, 100, null);
    }

    public static<T extends DownloadedProductBase>
    DownloadProduct<T> unpacking(@Nullable T data) {
        return new DownloadProduct<>(DownloadProductStatus.UNPACKING, data, null, 100, null);
    }

    public static<T extends DownloadedProductBase>
    DownloadProduct<T> thumbnailLoaded(@Nullable T data, @Nullable DownloadCanceller downloadCanceller) {
        return new DownloadProduct<>(DownloadProductStatus.THUMBNAIL_LOADED, data, null, 0,
                downloadCanceller);
    }

    /**
     * Without a canceller this call is silently ignored rather than failing.
     */
    public void cancelDownload()
    {
        if (downloadCanceller != null) {
            downloadCanceller.cancelDownload();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DownloadProduct<?> that = (DownloadProduct<?>) o;
        // Message, percentage and canceller are ignored, so LOADING snapshots at 10 and 90 percent
        // with equal data compare equal.
        return status == that.status &&
                Objects.equals(data, that.data);
    }
}
