/*
 * Callback asking the implementer to scroll its content back to the top.
 */
package com.e_i.presse.view.common;

public interface ScrollToTopInterface {
    void scrollFragmentToTop();
}
