/*
 * A base click listener that remembers the position it was created for, so a subclass's onClick
 * can read it through getIndex.
 */
package com.e_i.presse.view.detailcontent;

import android.view.View;

public abstract class CustomClickListener implements View.OnClickListener {
    private int index;

    public CustomClickListener(int position) {
        index = position;
    }

    public int getIndex() {
        return index;
    }
}
