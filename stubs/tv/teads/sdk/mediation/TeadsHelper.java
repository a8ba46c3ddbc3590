// Stand-in for Teads' tv.teads.sdk.mediation.TeadsHelper (the Teads SDK is not served here).
package tv.teads.sdk.mediation;

import android.util.SparseArray;

import java.lang.ref.WeakReference;

/**
 * Keeps the listeners of mediated slots; the key returned by attachListener goes in the
 * request's TeadsMediationSettings so the adapter can find its slot's listener (held weakly: the caller keeps it).
 */
public final class TeadsHelper {

    private static final SparseArray<WeakReference<TeadsAdapterListener>> listeners = new SparseArray<>();
    private static int nextKey;

    private TeadsHelper() {
    }

    /** Sets up the helper; the stand-in's registry needs no setup, and listeners already attached are kept. */
    public static void initialize() {
    }

    public static synchronized int attachListener(TeadsAdapterListener listener) {
        int key = ++nextKey;
        listeners.put(key, new WeakReference<>(listener));
        return key;
    }
}
