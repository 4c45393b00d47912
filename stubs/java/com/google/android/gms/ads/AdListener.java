/* Stand-in for the Google Mobile Ads SDK's AdListener: every callback does nothing unless overridden. */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }

    /** The interstitial was closed. */
    public void onAdClosed() {
    }

    /** The user clicked the banner and went to the ad. */
    public void onAdLeftApplication() {
    }
}
