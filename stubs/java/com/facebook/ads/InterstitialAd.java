/*
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd. A load answers
 * later on the main looper: "no fill" unless a test switched fills on (AdSettings.setTestFill); a loaded ad
 * can be shown once, and showing reports it dismissed.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AbstractAdListener listener = new AbstractAdListener() {
    };
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad; the listener hears the result later. */
    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = AdSettings.testFill;
                if (loaded) {
                    listener.onAdLoaded(InterstitialAd.this);
                } else {
                    listener.onError(InterstitialAd.this, new AdError(1001, "No fill for " + placementId));
                }
            }
        });
    }

    /** Whether the ad is no longer usable (destroyed). */
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /** Destroy. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        loaded = false;
        destroyed = true;
    }

    /** Whether an ad is loaded and not yet shown. */
    public boolean isAdLoaded() {
        return loaded;
    }

    /** Shows the loaded ad; the listener hears it dismissed afterwards. Returns whether it was shown. */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        // Nothing is displayed, and the dismissal comes straight away, where the SDK reports it
        // only after the user closes the ad.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        return true;
    }
}
