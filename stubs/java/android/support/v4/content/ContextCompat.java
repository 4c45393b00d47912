/* Stand-in for the Android support library's ContextCompat (support-compat): colours through the Context. */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        // Needs API 23 here.
        return context.getColor(id);
    }
}
