/* Stand-in for the Google Mobile Ads SDK's AdSize: a full-width banner of a height in dp. */
package com.google.android.gms.ads;

public class AdSize {

    /**
     * Always 50 dp here; the SDK's smart banner is 32, 50 or 90 dp, depending on screen height.
     */
    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
