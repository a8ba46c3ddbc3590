/*
 * Receives the adapter position of a tapped article row.
 */
package com.e_i.presse.view.timeline;

interface TimelineAdapterListener {

    void userHasClickedOnItem(int index);
}
