/*
 * Shows one banner ad in the activity's ad_added_parent RelativeLayout, loading from Google or
 * Facebook first as AdPrefs.isDefaultAd picks and trying the other network once if the first
 * fails. Loading starts only when ads are active, no banner has been added yet and the cached init
 * response enables banners. A successful load goes through addAdView, which inserts the view plus
 * an "Ad" label and reports onAdReady; a final failure or a disabled state reports onAdHidden. A
 * click, or leaving the app through the ad, turns ads off in AdPrefs, which onResume and hideAd
 * then act on.
 */
package unnamed;

import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.MyApp;
import com.lanlador.smart.background.changer.R;

public class BannerAd {

    private com.google.android.gms.ads.AdView googleAdView;
    private com.facebook.ads.AdView facebookAdView;
    private AppCompatActivity activity;
    /**
     * Guards against adding a second banner. It is set after a successful add, and also by
     * notifyAdFailed when a listener is registered.
     */
    private boolean adAdded = false;

    private AdStateListener listener;

    private RelativeLayout adContainer;

    /**
     * onAdReady fires after a banner is added; onAdHidden fires when no banner will be shown,
     * either because ads are disabled or because both networks failed.
     */
    public interface AdStateListener {
        void onAdReady();

        void onAdHidden();
    }

    public BannerAd(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setAdStateListener(AdStateListener listener) {
        this.listener = listener;
    }

    public void showAd() {
        // Looked up on each call and kept for the fallback loaders and hideAd. A layout without
        // this id leaves it null, and the later add then throws inside addAdView's catch.
        adContainer = (RelativeLayout) activity.findViewById(R.id.ad_added_parent);
        if (AdPrefs.getInstance().isAdActive() && !adAdded && AdPrefs.getInstance().getInitResponse().settings.showOnBanner) {
            if (AdPrefs.getInstance().isDefaultAd()) {
                createGoogleAd();
                googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The failed listener is swapped for an empty one before destroy, so no
                        // further callback from this view can start a second fallback.
                        googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                        });
                        googleAdView.destroy();
                        BaseActivity.log("GoogleAd", errorCode + " Error");
                        // fall back to the Facebook banner
                        loadFacebookAd(adContainer);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        BaseActivity.log("GoogleAd", "Load");
                        addAdView(googleAdView, adContainer);
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                        // Leaving the app through the ad turns ads off; isAdExpired turns them
                        // back on 12 hours later.
                        AdPrefs.getInstance().setAdActive(false);
                    }
                });
                loadGoogleRequest();
            } else {
                createFacebookAd();
                facebookAdView.setAdListener(new com.facebook.ads.AbstractAdListener() {
                    @Override
                    public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                        super.onError(ad, adError);
                        BaseActivity.log(" ", adError + "");
                        facebookAdView.setAdListener(new com.facebook.ads.AbstractAdListener() {
                        });
                        facebookAdView.destroy();
                        // fall back to the Google banner
                        loadGoogleAd(adContainer);
                    }

                    @Override
                    public void onAdLoaded(com.facebook.ads.Ad nativeAd) {
                        super.onAdLoaded(nativeAd);
                        BaseActivity.log("FbAd", "Load");
                        addAdView(facebookAdView, adContainer);
                    }

                    @Override
                    public void onAdClicked(com.facebook.ads.Ad ad) {
                        super.onAdClicked(ad);
                        AdPrefs.getInstance().setAdActive(false);
                    }
                });
                loadFacebookRequest();
            }
        } else {
            notifyAdFailed();
        }
    }

    /**
     * Fallback loader. Unlike showAd's listener, a failure here ends the chain with notifyAdFailed
     * instead of trying Google again, so each showAd makes at most two requests.
     */
    private void loadFacebookAd(final RelativeLayout container) {
        createFacebookAd();
        facebookAdView.setAdListener(new com.facebook.ads.AbstractAdListener() {
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                super.onError(ad, adError);
                BaseActivity.log("FbAd", adError + "");
                facebookAdView.setAdListener(new com.facebook.ads.AbstractAdListener() {
                });
                facebookAdView.destroy();
                notifyAdFailed();
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad nativeAd) {
                super.onAdLoaded(nativeAd);
                BaseActivity.log("FbAd", "Load");
                addAdView(facebookAdView, container);
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                super.onAdClicked(ad);
                AdPrefs.getInstance().setAdActive(false);
            }
        });
        loadFacebookRequest();
    }

    /**
     * Mirror of loadFacebookAd for Google: it is reached only after a Facebook failure, and its
     * own failure reports onAdHidden.
     */
    private void loadGoogleAd(final RelativeLayout container) {
        createGoogleAd();
        googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                BaseActivity.log("GoogleAd", errorCode + " Error");
                googleAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
                });
                googleAdView.destroy();
                notifyAdFailed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                BaseActivity.log("GoogleAd", "Load");
                addAdView(googleAdView, container);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AdPrefs.getInstance().setAdActive(false);
            }
        });
        loadGoogleRequest();
    }

    private void addAdView(View adView, ViewGroup viewGroup) {
        // Any exception while adding, such as one from a null container, is swallowed; adAdded
        // then stays false and the listener is not called.
        try {
            // Listeners from both networks can reach this point; the flag keeps only the first
            // loaded view and its label.
            if (!adAdded) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Full width with CENTER_IN_PARENT centres the banner in the container.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                viewGroup.addView(adView, params);

                // small "Ad" label drawn over the banner
                TextView tv = new TextView(adView.getContext());
                tv.setText("Ad");
                tv.setBackgroundColor(ContextCompat.getColor(adView.getContext(), R.color.overlay));
                tv.setTextColor(ContextCompat.getColor(adView.getContext(), R.color.white));
                // 1 dp of padding: 2 px at density 2, 3 px at density 3.
                int dp = (int) dpToPx(1);
                tv.setPadding(dp, dp, dp, dp);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                // Added with default params and no rules, so the label sits at the container's
                // top-left corner; because it is added after the banner, it is drawn above it.
                viewGroup.addView(tv);
                adAdded = true;
                notifyAdLoaded();
            }
        } catch (Exception e) {
        }

    }

    public float dpToPx(float dp) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        // Uses the logical density and rounds, so on a 320 dpi (density 2) screen 1 dp gives 2 px.
        float px = Math.round(dp * displayMetrics.density);
        return px;
    }

    private void createGoogleAd() {
        googleAdView = new com.google.android.gms.ads.AdView(activity);
        googleAdView.setAdUnitId(MyApp.googleBannerId);
        // SMART_BANNER lets the Google SDK size the banner to the screen width.
        googleAdView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
    }

    private void loadGoogleRequest() {
        if (googleAdView != null)
            googleAdView.loadAd(buildGoogleRequest());
    }

    private void createFacebookAd() {
        // Facebook banner with a fixed 50 dp height.
        facebookAdView = new com.facebook.ads.AdView(activity, MyApp.facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
    }

    private void loadFacebookRequest() {
        // Registered before every load, so these devices receive test ads instead of live ones.
        com.facebook.ads.AdSettings.addTestDevice("508ae567-9e4c-44fb-8cf6-f805a50bf70f");
        com.facebook.ads.AdSettings.addTestDevice("e06b6c31-d418-47af-a3e2-7f6de0d8a2b4");
        if (facebookAdView != null)
            facebookAdView.loadAd();
    }

    public void destroy() {
        try {
            // Destroys whichever views exist. Both calls share one try, so an exception from the
            // Facebook view skips the Google one.
            if (facebookAdView != null) {
                facebookAdView.destroy();
            }
            if (googleAdView != null) {
                googleAdView.destroy();
            }
        } catch (Exception e) {
        }
    }

    public void pause() {
        try {
            // Only the Google view is paused; the Facebook banner gets no pause call here.
            if (googleAdView != null) {
                googleAdView.pause();
            }
        } catch (Exception e) {
        }
    }

    public void hideAd() {
        // Hides the whole container, label included, and only once ads are turned off.
        if (!AdPrefs.getInstance().isAdActive()) {
            if (adContainer != null) adContainer.setVisibility(View.GONE);
        }
    }

    public void onResume() {
        try {
            if (googleAdView != null) {
                googleAdView.resume();
            }
            // A banner clicked while the app was away is torn down on return. With ads off, both
            // views are destroyed and hidden, but the container and label stay until hideAd runs.
            if (!AdPrefs.getInstance().isAdActive()) {
                if (googleAdView != null) {
                    googleAdView.destroy();
                    googleAdView.setVisibility(View.GONE);
                }
                if (facebookAdView != null) {
                    facebookAdView.destroy();
                    facebookAdView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
    }

    private com.google.android.gms.ads.AdRequest buildGoogleRequest() {
        // A fresh request is built for each load; the listed test devices get test ads.
        com.google.android.gms.ads.AdRequest.Builder builder = new com.google.android.gms.ads.AdRequest.Builder();
        builder.addTestDevice("87DABE155FF95E16EDB64C176BA2C5E7");
        builder.addTestDevice("908A0E6A58C0C8EC472DB2688752C30D");
        return builder.build();
    }

    private void notifyAdLoaded() {
        if (listener != null) {
            listener.onAdReady();
        }
    }

    /**
     * Reports onAdHidden. With a listener present it also sets adAdded, so a later showAd skips
     * loading and reports hidden again.
     */
    private void notifyAdFailed() {
        if (listener != null) {
            listener.onAdHidden();
            adAdded = true;
        }
    }
}
