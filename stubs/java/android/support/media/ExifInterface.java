/*
 * Stand-in for the Android support library's ExifInterface (com.android.support:exifinterface, only
 * on Google's Maven repository), which Picasso 2.71828 calls for every file:// and content:// load.
 * Delegates to the platform class.
 */
package android.support.media;

import java.io.IOException;
import java.io.InputStream;

public class ExifInterface {
    public static final String TAG_ORIENTATION = "Orientation";
    public static final int ORIENTATION_UNDEFINED = 0;
    public static final int ORIENTATION_NORMAL = 1;

    private final android.media.ExifInterface delegate;

    public ExifInterface(String filename) throws IOException {
        delegate = new android.media.ExifInterface(filename);
    }

    public ExifInterface(InputStream in) throws IOException {
        // This platform constructor needs API 24; the support class has no such limit.
        delegate = new android.media.ExifInterface(in);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return delegate.getAttributeInt(tag, defaultValue);
    }

    public String getAttribute(String tag) {
        return delegate.getAttribute(tag);
    }
}
