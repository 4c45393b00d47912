/* Stand-in for the Facebook Audience Network SDK's AbstractAdListener: every callback does nothing unless overridden. */
package com.facebook.ads;

public abstract class AbstractAdListener {

    public void onError(Ad ad, AdError error) {
    }

    /** The ad loaded. */
    public void onAdLoaded(Ad ad) {
    }

    /** The user clicked the banner and went to the ad. */
    public void onAdClicked(Ad ad) {
    }

    /** The interstitial was dismissed. */
    public void onInterstitialDismissed(Ad ad) {
    }
}
