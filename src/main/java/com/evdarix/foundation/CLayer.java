package com.evdarix.foundation;

import com.evdarix.foundation.loggers.Log;

/**
 * Java side of the native DRM layer (libmlfoundation.so) that opens and reads the encrypted files of
 * a {@link Product}. The library is loaded once, when the class is first used; when it cannot be
 * loaded the failure is logged and each native method throws {@link UnsatisfiedLinkError} when called.
 */
public final class CLayer {

    private static final String TAG = "MLFoundation";

    private static final String LIBRARY_NAME = "mlfoundation";

    static {
        try {
            System.loadLibrary(LIBRARY_NAME);
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.e(TAG, "Native library " + LIBRARY_NAME + " not loaded: " + e, e);
        }
    }

    private CLayer() {
    }

    /**
     * Returns the driver decrypting the files protected by the key file {@code blob} for the given
     * application and user secrets, creating it on first use.
     */
    public static native long mlu_get_or_create_driver(String blob, byte[] app, byte[] usr);

    /** Writes the 16-byte token of the application and user secrets into {@code puToken}. */
    public static native int mlu_get_token(byte[] puToken, byte[] app, byte[] usr);

    /** Opens the encrypted file {@code fileName} through {@code driver}; returns its descriptor. */
    public static native long mlu_driver_open(long driver, String fileName);

    /** Reads at most {@code count} decrypted bytes into {@code bytes}; returns the number read, 0 at the end. */
    public static native long mlu_driver_read(long driver, long fd, byte[] bytes, long count);

    /** Closes a descriptor opened with {@link #mlu_driver_open}. */
    public static native int mlu_driver_close(long driver, long fd);

    /** Frees the drivers that no file uses any more. */
    public static native void mlu_purge_drivers_cache();
}
