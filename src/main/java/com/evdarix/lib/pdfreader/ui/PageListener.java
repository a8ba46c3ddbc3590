package com.evdarix.lib.pdfreader.ui;

/**
 * Notified when the reader is swiped to another page.
 */
public interface PageListener {

    /**
     * @param pagePosition index of the page now shown
     */
    void onPdfReaderSwipePage(int pagePosition);
}
