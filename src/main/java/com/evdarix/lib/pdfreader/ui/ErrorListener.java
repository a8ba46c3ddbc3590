package com.evdarix.lib.pdfreader.ui;

import androidx.annotation.NonNull;

/**
 * Notified when a PDF page could not be opened or rendered.
 */
public interface ErrorListener {

    void onPdfError(@NonNull Exception exception);
}
