// Stand-in for com.shockwave.pdfium.PdfiumCore (PdfiumAndroid), which no registry serves here.
// Opens documents and renders pages with Apache PDFBox (java.awt, headless) instead of the native
// pdfium library, then copies the pixels into the android Bitmap.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    private static final Object lock = new Object();

    public PdfiumCore(Context context) {
    }

    /**
     * Opens the PDF read from {@code fd}. The descriptor is closed by {@link #closeDocument}.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        synchronized (lock) {
            // the stream is not closed here: that would close fd, which belongs to the document
            FileInputStream in = new FileInputStream(fd.getFileDescriptor());
            PDDocument document = PDDocument.load(in, MemoryUsageSetting.setupMainMemoryOnly());
            return new PdfDocument(document, fd);
        }
    }

    /**
     * Opens the page {@code pageIndex} (0-based) for rendering; returns its index.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            int count = doc.document.getNumberOfPages();
            if (pageIndex < 0 || pageIndex >= count) {
                throw new IllegalArgumentException("Page " + pageIndex + " out of 0.." + (count - 1));
            }
            doc.openedPages.add(pageIndex);
            return pageIndex;
        }
    }

    /**
     * Renders the opened page {@code pageIndex} scaled to {@code drawSizeX} x {@code drawSizeY} pixels,
     * its top left corner at ({@code startX}, {@code startY}) of {@code bitmap}; the part of the page
     * outside the bitmap is not drawn and the bitmap pixels outside the page are left as they are.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex,
                                 int startX, int startY, int drawSizeX, int drawSizeY) {
        synchronized (lock) {
            if (!doc.openedPages.contains(pageIndex)) {
                throw new IllegalStateException("Page " + pageIndex + " is not opened");
            }
            int left = Math.max(0, startX);
            int top = Math.max(0, startY);
            int right = Math.min(bitmap.getWidth(), startX + drawSizeX);
            int bottom = Math.min(bitmap.getHeight(), startY + drawSizeY);
            int width = right - left;
            int height = bottom - top;
            if (width <= 0 || height <= 0) {
                return;
            }

            PDPage page = doc.document.getPage(pageIndex);
            PDRectangle cropBox = page.getCropBox();
            int rotation = ((page.getRotation() % 360) + 360) % 360;
            boolean quarterTurn = rotation == 90 || rotation == 270;
            float pageWidth = quarterTurn ? cropBox.getHeight() : cropBox.getWidth();
            float pageHeight = quarterTurn ? cropBox.getWidth() : cropBox.getHeight();

            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D graphics = image.createGraphics();
            try {
                graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
                graphics.setBackground(Color.WHITE);
                graphics.clearRect(0, 0, width, height);
                graphics.translate(startX - left, startY - top);
                doc.renderer.renderPageToGraphics(pageIndex, graphics,
                        drawSizeX / pageWidth, drawSizeY / pageHeight);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot render page " + pageIndex, e);
            } finally {
                graphics.dispose();
            }

            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            bitmap.setPixels(pixels, 0, width, left, top, width, height);
        }
    }

    /**
     * Closes the document and the descriptor it was read from.
     */
    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            try {
                doc.document.close();
            } catch (IOException ignored) {
            }
            try {
                doc.parcelFileDescriptor.close();
            } catch (IOException ignored) {
            }
            doc.openedPages.clear();
        }
    }
}
