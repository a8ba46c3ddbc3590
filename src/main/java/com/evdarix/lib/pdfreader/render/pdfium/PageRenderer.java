/*
 * Contract for drawing a page of a file into a bitmap; failures are thrown.
 */
package com.evdarix.lib.pdfreader.render.pdfium;

import android.graphics.Bitmap;

import java.io.File;

public interface PageRenderer {

    void run(File file, int pageIndex, int startX, int startY, int width, int height, Bitmap bitmap) throws Exception;

}
