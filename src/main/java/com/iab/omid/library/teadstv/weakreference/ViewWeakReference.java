/*
 * Weak reference to an Android View, so holding it does not keep the View alive.
 */
package com.iab.omid.library.teadstv.weakreference;

import android.view.View;

import java.lang.ref.WeakReference;

public class ViewWeakReference extends WeakReference<View> {

    public ViewWeakReference(View referent) {
        super(referent);
    }

}
