/*
 * Kiosk helpers that size a grid from the thumbnail and container widths in dp, and check that a
 * downloaded product's file exists.
 */
package com.e_i.presse.view.kiosk;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.e_i.presse.R;
import com.e_i.presse.businessmodel.newspaper.DownloadedProductBase;
import com.e_i.presse.core.utils.StringUtils;

import java.io.File;

public class KioskUtils {

  public static int calculateLayoutManagerSpan(Context context, View displayedView) {
    float density = context.getResources().getDisplayMetrics().density;
    // Thumbnail width in dp plus 16 dp of spacing; for example, 200 px at density 2 gives 116.
    int thumbnailWidth = (int) (context.getResources().getDimensionPixelOffset(R.dimen.library_edition_image_max_width)
        / density + 16);

    // Largeur de l'écran par défaut, celle de la vue si elle a déjà été mesurée.
    int actualContainerWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels / density);
    if (displayedView != null && displayedView.getMeasuredWidth() != 0) {
      actualContainerWidth = (int) (displayedView.getMeasuredWidth() / density);
    }

    // Example: a 360 dp container with 116 dp cells gives 3 columns; max keeps at least 1 when the
    // container is narrower than one cell.
    return Math.max(1, actualContainerWidth / thumbnailWidth);
  }

  public static boolean isDownloadedProductInStorage(DownloadedProductBase downloadedProduct) {
    // A null product or an empty path returns false without touching storage.
    return downloadedProduct != null && !StringUtils.isEmpty(downloadedProduct.filePath)
        && new File(downloadedProduct.filePath).exists();
  }
}
