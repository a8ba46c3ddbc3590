// Stand-in for Taboola's com.taboola.android.TBLClassicUnit (the Taboola SDK is not served here).
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A native Taboola unit. The stand-in has no recommendations to serve: fetchContent ends as the
 * SDK ends a request with nothing to show, with the listener's onAdReceiveFail on the main thread,
 * and the view stays empty.
 */
public class TBLClassicUnit extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TBLClassicPage page;
    private final String placement;
    private final String mode;
    private final int placementType;
    private TBLClassicListener listener;
    private final Map<String, String> unitExtraProperties = new HashMap<>();
    private boolean destroyed;

    TBLClassicUnit(Context context, TBLClassicPage page, String placement, String mode, int placementType, TBLClassicListener listener) {
        super(context);
        this.page = page;
        this.placement = placement;
        this.mode = mode;
        this.placementType = placementType;
        this.listener = listener;
    }

    public void setUnitExtraProperties(Map<String, String> properties) {
        unitExtraProperties.putAll(properties);
    }

    public void fetchContent() {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TBLClassicListener current = listener;
                if (!destroyed && current != null) {
                    current.onAdReceiveFail("No items to show for placement " + placement);
                }
            }
        });
    }

    public void onDestroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
