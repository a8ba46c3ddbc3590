/*
 * Holds the app and user identifiers as bytes decoded from hex, plus a weak reference to an
 * Android Context, and asks the native layer for a token built from them.
 */
package com.evdarix.foundation;

import android.content.Context;

import java.lang.ref.WeakReference;

public class FoundationContext {

    private final byte[] mApp;
    private final byte[] mUsr;
    private WeakReference<Context> mContextRef;

    public FoundationContext(Context appContext, String app, String usr) {
        // Weak, so getContext returns null once the Context has been collected.
        mContextRef = new WeakReference<>(appContext);
        mApp = HexBin.decode(app);
        mUsr = HexBin.decode(usr);
    }

    public String getToken() {
        byte[] puToken = new byte[16];
        CLayer.mlu_get_token(puToken, mApp, mUsr);
        return HexBin.encode(puToken);
    }

    public byte[] getApp() {
        return mApp;
    }

    public Context getContext() {
        return mContextRef.get();
    }

    public byte[] getUsr() {
        return mUsr;
    }
}
