/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: a plain View that shows
 * nothing until filled. A load answers later on the main looper: "no fill" unless a test switched
 * fills on (AdRequest.setTestFill), then the view takes the banner's height and a plain grey face.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private static final int ERROR_NO_FILL = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener = new AdListener() {
    };
    private String adUnitId;
    private AdSize adSize;
    private Runnable pendingResult;
    private boolean paused;
    private boolean filled;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** Loads a banner; the listener hears the result later (held back while paused). */
    public void loadAd(AdRequest request) {
        // No check here; the SDK throws IllegalStateException if the ad size or unit id was not
        // set before loading.
        handler.removeCallbacksAndMessages(null);
        pendingResult = new Runnable() {
            @Override
            public void run() {
                pendingResult = null;
                filled = AdRequest.testFill;
                setBackgroundColor(filled ? Color.LTGRAY : Color.TRANSPARENT);
                requestLayout();
                if (filled) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        };
        if (!paused) {
            handler.post(pendingResult);
        }
    }

    /** Resume: a result held back by pause is delivered now. */
    public void resume() {
        if (paused && pendingResult != null) {
            handler.post(pendingResult);
        }
        paused = false;
    }

    /** Pause. */
    public void pause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    /** Destroy: drops any pending result and the banner. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        pendingResult = null;
        filled = false;
        setBackgroundColor(Color.TRANSPARENT);
        requestLayout();
    }

    /** A click on a filled banner takes the user to the ad. */
    @Override
    public boolean performClick() {
        if (filled) {
            listener.onAdLeftApplication();
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = filled ? Math.round(adSize.heightDp * getResources().getDisplayMetrics().density) : 0;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }
}
