/*
 * Preloads a full-screen ad from Google or Facebook, in the order AdPrefs.isDefaultAd picks, and
 * shows whichever is ready when showThen is called. loadIfEnabled must run first. It starts a load
 * only when ads are active and the cached init response enables full-screen ads, and on a load
 * failure it switches once to the other network. showThen runs the callback at once when nothing
 * is shown, otherwise once the ad is closed, and then schedules a reload of the same network three
 * minutes later. destroy releases the Facebook ad and cancels that pending reload.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.MyApp;

import java.util.concurrent.TimeUnit;

public class InterstitialAdLoader {

    private com.facebook.ads.InterstitialAd facebookInterstitial;
    private com.google.android.gms.ads.InterstitialAd googleInterstitial;
    private Context context;

    /**
     * 3 minutes, which TimeUnit turns into 180,000 ms for the delayed reload.
     */
    private final int delayMinutes = 3;
    /**
     * Uses the constructing thread's looper, so the loader must be built on a thread that has a
     * Looper; delayed reloads run on that thread.
     */
    private Handler handler = new Handler();

    public InterstitialAdLoader(Context context) {
        this.context = context;
    }

    public void loadIfEnabled() {
        if (AdPrefs.getInstance().isAdActive() && AdPrefs.getInstance().getInitResponse().settings.showOnFullscreen) {
            if (AdPrefs.getInstance().isDefaultAd()) {
                createGoogleAd();
                // This listener handles only failure; a loaded ad is simply kept until showThen
                // checks isLoaded.
                googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        BaseActivity.log("googlemain", "failed " + errorCode);
                        // Cleared so this instance no longer triggers the fallback. The Facebook
                        // ad created next gets no listener, so its own failure ends the attempt.
                        googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        });
                        createFacebookAd();
                        loadFacebookAd();
                    }
                });
                loadGoogleAd();
            } else {
                createFacebookAd();
                facebookInterstitial.setAdListener(new com.facebook.ads.AbstractAdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad nativeAd, com.facebook.ads.AdError adError) {
                        super.onError(nativeAd, adError);
                        BaseActivity.log("fbemain", "failed " + adError);
                        facebookInterstitial.setAdListener(new com.facebook.ads.AbstractAdListener() {
                        });
                        createGoogleAd();
                        loadGoogleAd();
                    }
                });
                loadFacebookAd();
            }
        }
    }

    private void createGoogleAd() {
        // Each call replaces the previous Google interstitial instance.
        googleInterstitial = new com.google.android.gms.ads.InterstitialAd(context);
        googleInterstitial.setAdUnitId(MyApp.googleInterstitialId);
    }

    private void loadGoogleAd() {
        if (googleInterstitial != null)
            googleInterstitial.loadAd(buildGoogleRequest());
    }

    private void createFacebookAd() {
        facebookInterstitial = new com.facebook.ads.InterstitialAd(context, MyApp.facebookInterstitialId);
    }

    private void loadFacebookAd() {
        if (facebookInterstitial != null)
            facebookInterstitial.loadAd();
    }

    public void showThen(final LoadCallback callback) {
        // Google is preferred whenever both networks hold a loaded ad.
        if (googleInterstitial != null && googleInterstitial.isLoaded()) {
            BaseActivity.log("google", "failed");
            // Replaces the load listener, so a failure of the next reload is not followed by a
            // Facebook fallback.
            googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (handler != null) {
                        // Clears any earlier scheduled reload so that only one is pending.
                        handler.removeCallbacksAndMessages(null);
                    }
                    // reload the interstitial after a delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadGoogleAd();
                        }
                    }, TimeUnit.MINUTES.toMillis(delayMinutes));

                    // The caller continues only after the ad is dismissed.
                    callback.onFinished();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // Leaving the app from the ad turns all ads off in AdPrefs until isAdExpired
                    // re-enables them.
                    AdPrefs.getInstance().setAdActive(false);
                }
            });
            googleInterstitial.show();

        } else if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            BaseActivity.log("fb", "failed");
            facebookInterstitial.setAdListener(new com.facebook.ads.AbstractAdListener() {
                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    super.onInterstitialDismissed(ad);

                    if (handler != null) {
                        // Same single-pending-reload rule as the Google branch.
                        handler.removeCallbacksAndMessages(null);
                    }
                    // reload the interstitial after a delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFacebookAd();
                        }
                    }, TimeUnit.MINUTES.toMillis(delayMinutes));

                    callback.onFinished();
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    super.onAdClicked(ad);
                    AdPrefs.getInstance().setAdActive(false);
                }
            });
            // An ad no longer usable is loaded again and the callback runs right away; otherwise it shows.
            if (facebookInterstitial.isAdInvalidated()) {
                loadFacebookAd();
                callback.onFinished();
            } else {
                facebookInterstitial.show();
            }
        } else {
            // No ad is ready, including when loadIfEnabled never ran or ads are off, so the caller
            // continues at once.
            callback.onFinished();
        }
    }

    public void destroy() {
        // Releases the Facebook ad; for Google only the pending reload is cancelled.
        if (facebookInterstitial != null)
            facebookInterstitial.destroy();

        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    private com.google.android.gms.ads.AdRequest buildGoogleRequest() {
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        // Builds a new request for each load, with one registered test device.
        builder.addTestDevice("87DABE155FF95E16EDB64C176BA2C5E7");
        return builder.build();
    }

    /**
     * Invoked once the show attempt is over, whether or not an ad appeared.
     */
    public interface LoadCallback {
        void onFinished();
    }
}
