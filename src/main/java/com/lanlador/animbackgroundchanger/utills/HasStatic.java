package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;

/**
 * Keeps the keys that the app derives from its own package name: the key of its zips and the token
 * of its native calls.
 */
public class HasStatic {
    private static String zipKey;
    private static String nativeToken;

    /**
     * Both values come from the package name. The token is its hashCode in hex: "ab" hashes to
     * 3105, so the token is "c21". A negative hash gives 8 hex digits.
     */
    public static void refresh(Context context) {
        zipKey = context.getPackageName();
        nativeToken = Integer.toHexString(zipKey.hashCode());
    }

    public static String getZipKey(Context context) {
        if (zipKey == null) {
            refresh(context);
        }
        return zipKey;
    }

    public static String getNativeToken(Context context) {
        if (nativeToken == null) {
            refresh(context);
        }
        return nativeToken;
    }
}
