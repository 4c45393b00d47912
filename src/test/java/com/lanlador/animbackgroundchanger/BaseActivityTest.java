/*
 * Exercises BaseActivity's storage-permission flow and image picker through ShareActivity, which
 * is given a placeholder image file so that it can start. requestPermission takes a callback, and
 * the test counts its runs in granted, so each step can check whether the callback ran once, not
 * at all, or again. The permission test walks the flow in order: first request, refusal with a
 * rationale, second request, refusal for good, settings screen and return. Each later step depends
 * on the state the earlier ones left.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The storage-permission flow and the image picker of every screen, on the share screen. */
public class BaseActivityTest extends AppTestBase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private ActivityController<ShareActivity> controller;
    private BaseActivity activity;
    /**
     * Counts the runs of the callback passed by request(); it starts at 0 in each test because
     * JUnit makes a new instance per test.
     */
    private int granted;

    @Before
    public void setUp() {
        // ShareActivity is given a File under argimgfile; none.png is never written.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("argimgfile", new File("none.png"));
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        activity = controller.get();
    }

    private void request() {
        activity.requestPermission(() -> granted++);
    }

    private static void answer(int button) {
        // Takes the latest alert dialog, which must be showing, presses the button and idles the
        // main looper so the click's posted work runs.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionRunsTheCallbackAtOnce() {
        // With the permission already held, the callback runs at once and no request is made.
        shadowOf(activity).grantPermissions(STORAGE);
        request();
        assertEquals(1, granted);
    }

    @Test
    public void deniedPermissionIsAskedThenExplainedThenSentToTheSettings() {
        request();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // 100 is the request code of the runtime permission request.
        assertEquals(100, asked.requestCode);
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        assertEquals(0, granted);

        // refused without "don't ask again": the rationale dialog asks once more
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        answer(DialogInterface.BUTTON_POSITIVE);
        // A new request object shows that the rationale's positive button asked a second time.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A grant arriving in the result runs the callback that was waiting.
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted);

        // refused for good: a later request sends the user to the app's settings
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        activity.onRequestPermissionsResult(100, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // With no rationale to show, a refusal only shows this toast; the callback count stays at
        // 1.
        assertEquals("Unable to get Permission", ShadowToast.getTextOfLatestToast());
        // Clears the queue of started activities before the next request.
        shadowOf(activity).clearNextStartedActivities();
        request();
        // After a refusal for good, a new request shows a dialog whose positive button opens the
        // app's details settings with request 101.
        answer(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(101, settings.requestCode);
        // As on a device, the activity is paused and stopped while settings is open, and the
        // result arrives before the restart. The grant made there runs the callback once, and the
        // resume that follows must not run it again.
        controller.pause().stop();
        shadowOf(activity).grantPermissions(STORAGE);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        controller.restart().start().resume();
        assertEquals(2, granted); // once, not again on the resume
    }

    @Test
    public void imagePickerOpensAChooserForImagesOnceAllowed() {
        shadowOf(activity).grantPermissions(STORAGE);
        activity.openImagePicker();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(901, pick.requestCode);
        Intent target = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        activity.openImagePicker();
        target = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(target);
        assertEquals(Intent.ACTION_PICK, target.getAction());
    }
}
