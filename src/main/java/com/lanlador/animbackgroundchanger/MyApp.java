package com.lanlador.animbackgroundchanger;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.Random;

import unnamed.AdConfigResponse;
import unnamed.AdPrefs;

/**
 * Holds the ad unit ids of the saved init response and a random number that is new in every process.
 */
public class MyApp extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Drawn once when the class loads, so every process gets a new value in 0 to Integer.MAX_VALUE
     * - 1. APIcallUtill saves it with the init response to tell whether this process already
     * fetched it.
     */
    public static int randomDigit = new Random().nextInt(Integer.MAX_VALUE);

    public static String googleBannerId;
    public static String googleInterstitialId;
    public static String facebookBannerId;
    public static String facebookInterstitialId;

    private SharedPreferences adPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loaded before the listener is registered, so the ids come from the saved response even
        // if no new one is ever saved.
        loadAdIds();
        // AdPrefs keeps its values in the "ahr" file; a newly saved init response brings new ids
        adPreferences = getSharedPreferences("ahr", MODE_PRIVATE);
        adPreferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the same file leave the ids as they are.
        if ("initresponse".equals(key)) {
            loadAdIds();
        }
    }

    /**
     * Copies the ids out of the saved init response into the static fields.
     */
    private void loadAdIds() {
        AdConfigResponse.AdConfig settings = new AdPrefs(this).getInitResponse().settings;
        googleBannerId = settings.googleBannerId;
        googleInterstitialId = settings.googleInterstitialId;
        facebookBannerId = settings.facebookBannerId;
        facebookInterstitialId = settings.facebookInterstitialId;
    }
}
