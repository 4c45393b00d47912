/*
 * Stand-in for the Facebook Audience Network SDK's AdSettings. No ad server answers
 * here: nothing is filled unless a test calls setTestFill(true) (the one fill switch of this SDK's
 * stand-ins).
 */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {

    static boolean testFill;

    private static final Set<String> testDevices = new HashSet<>();

    /** Adds a test device hash. */
    public static void addTestDevice(String deviceIdHash) {
        // Only stored; in the SDK, listing a device hash makes that device get test ads.
        testDevices.add(deviceIdHash);
    }

    /** Whether banners and interstitials loaded from now on are filled (tests only). */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }
}
