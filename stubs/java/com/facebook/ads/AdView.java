/*
 * Stand-in for the Facebook Audience Network SDK's banner AdView: a plain View that
 * shows nothing until filled. A load answers later on the main looper: "no fill" unless a test
 * switched fills on (AdSettings.setTestFill), then the view takes the banner's height and a plain grey face.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final AdSize adSize;
    private AbstractAdListener listener = new AbstractAdListener() {
    };
    private boolean filled;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    /** Loads a banner; the listener hears the result later. */
    public void loadAd() {
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                filled = AdSettings.testFill;
                setBackgroundColor(filled ? Color.LTGRAY : Color.TRANSPARENT);
                requestLayout();
                if (filled) {
                    listener.onAdLoaded(AdView.this);
                } else {
                    listener.onError(AdView.this, new AdError(1001, "No fill for " + placementId));
                }
            }
        });
    }

    /** Destroy: drops any pending result and the banner. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        filled = false;
        setBackgroundColor(Color.TRANSPARENT);
        requestLayout();
    }

    /** A click on a filled banner takes the user to the ad. */
    @Override
    public boolean performClick() {
        if (filled) {
            listener.onAdClicked(this);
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
