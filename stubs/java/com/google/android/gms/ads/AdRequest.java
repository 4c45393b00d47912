/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest. No ad server answers here: a request is never
 * filled unless a test calls setTestFill(true) (the one fill switch of this SDK's stand-ins).
 */
package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {

    static boolean testFill;

    private final Set<String> testDevices;

    private AdRequest(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** Whether banners and interstitials loaded from now on are filled (tests only). */
    public static void setTestFill(boolean fill) {
        testFill = fill;
    }

    public static class Builder {

        private final Set<String> testDevices = new HashSet<>();

        /** Adds a test device id. */
        public Builder addTestDevice(String deviceId) {
            // Only stored; in the SDK, a device listed here is served test ads.
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(new HashSet<>(testDevices));
        }
    }
}
