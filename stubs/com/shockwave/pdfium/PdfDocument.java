// Stand-in for com.shockwave.pdfium.PdfDocument (PdfiumAndroid), which no registry serves here:
// an open PDF document, kept as an Apache PDFBox document.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.util.HashSet;
import java.util.Set;

public class PdfDocument {

    final PDDocument document;
    final PDFRenderer renderer;
    final ParcelFileDescriptor parcelFileDescriptor;
    final Set<Integer> openedPages = new HashSet<>();

    PdfDocument(PDDocument document, ParcelFileDescriptor parcelFileDescriptor) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        this.parcelFileDescriptor = parcelFileDescriptor;
    }
}
