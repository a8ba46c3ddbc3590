package com.e_i.presse.helpers.dfpads;

import android.view.View;

import com.google.android.gms.ads.AdListener;

import java.lang.ref.WeakReference;

/**
 * Ad listener that keeps a weak reference to the ad view it listens to.
 */
public class AdListenerBase extends AdListener {

    public WeakReference<View> adViewWeakReference;

    public AdListenerBase() {
        super();
    }
}
