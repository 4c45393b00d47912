/* Stand-in for the Android support library's ActivityCompat: runtime permissions through the Activity's own methods. */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support class, no fallback for platforms lacking Activity.requestPermissions.
        activity.requestPermissions(permissions, requestCode);
    }
}
