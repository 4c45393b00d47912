/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd (obfuscated n). A load answers
 * later on the main looper: "no fill" unless a test switched fills on (g.setTestFill); a loaded ad
 * can be shown once, and showing reports it dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class n implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AbstractAdListener listener = new AbstractAdListener() {
    };
    private boolean loaded;
    private boolean destroyed;

    public n(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(AbstractAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener hears the result later. */
    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = g.testFill;
                if (loaded) {
                    listener.a(n.this);
                } else {
                    listener.onError(n.this, new AdError(1001, "No fill for " + placementId));
                }
            }
        });
    }

    /** Whether the ad is no longer usable (destroyed). */
    public boolean b() {
        return destroyed;
    }

    /** Destroy. */
    public void c() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        destroyed = true;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean d() {
        return loaded;
    }

    /** Shows the loaded ad; the listener hears it dismissed afterwards. Returns whether it was shown. */
    public boolean e() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.d(n.this);
            }
        });
        return true;
    }
}
