/*
 * Checks the share screen: it previews the image passed in argimgfile, lists some installed apps
 * that accept an image send for one-tap sharing, and offers a chooser under more. Fake sharers are
 * registered with the package manager before the screen starts, since the list is built when it
 * opens. Shared images travel as media-store content URIs.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lanlador.smart.background.changer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class ShareActivityTest extends AppTestBase {

    private static void installSharer(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Share";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
    }

    private static ShareActivity start(File image) {
        // The File itself goes in as the argimgfile extra, not its path string.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("argimgfile", image);
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharesTheImageDirectlyToSupportedAppsOrThroughTheChooser() throws Exception {
        File image = writePng(RuntimeEnvironment.getApplication().getFilesDir(), "done.png", 40, 60, Color.BLUE);
        installSharer("com.whatsapp");
        installSharer("com.example.notes");
        installSharer("com.instagram.android");
        // Four packages are registered, one of them this app's own.
        installSharer("com.lanlador.smart.background.changer");
        ShareActivity activity = start(image);

        ImageView preview = activity.findViewById(R.id.img_share);
        waitUntil(() -> preview.getDrawable() != null);
        assertNotNull(preview.getDrawable());
        RecyclerView list = activity.findViewById(R.id.share_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Only two of the four packages get a direct row.
        assertEquals(2, list.getChildCount());

        // Row 1 sends straight to the third registered package by setting it on the intent.
        list.getChildAt(1).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.instagram.android", sent.getPackage());
        // the image gets a media-store row with its bytes, so that other apps can read it
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Color.BLUE, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getPixel(5, 5));

        // More opens a chooser aimed at the first registered package, with two further intents
        // offered alongside.
        activity.findViewById(R.id.txt_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("com.whatsapp", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(2, others.length); // notes and instagram; never this app itself

        activity.findViewById(R.id.control_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void moreWithNoOtherAppToShareWithOpensTheChooserOnThePlainShare() throws Exception {
        // No sharer is registered, so the chooser wraps the plain send intent.
        ShareActivity activity = start(writePng(RuntimeEnvironment.getApplication().getFilesDir(), "alone.png", 10, 10, Color.RED));
        activity.findViewById(R.id.txt_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void anExistingMediaRowIsReusedAndAMissingFileHidesTheDirectRow() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Inserting a row first and writing the PNG at the path the media store assigned gives the
        // image an existing row.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "gallery.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File image = writePng(new File(path).getParentFile(), new File(path).getName(), 10, 10, Color.RED);
        installSharer("com.whatsapp");
        ShareActivity activity = start(image);
        ((RecyclerView) activity.findViewById(R.id.share_list)).getChildAt(0).performClick();
        // Sharing reuses that row's URI instead of inserting another.
        assertEquals(row, shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));

        // A file that does not exist hides the direct-share list.
        ShareActivity missing = start(new File(image.getParentFile(), "gone.png"));
        assertEquals(View.GONE, missing.findViewById(R.id.share_list).getVisibility());
    }
}
