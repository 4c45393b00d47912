/*
 * Runs the app's start under Robolectric. startApp builds the splash activity and polls until it
 * has started another activity. It then checks that the intent targets MainActivity, that the
 * splash is finishing and that frames and fonts are already extracted, and builds MainActivity
 * from that same intent. One test runs against a local stub server and saves a screenshot, one
 * runs with no server at all, and one clicks the main screen's buttons and checks each intent they
 * send.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import com.lanlador.animbackgroundchanger.utills.FontExtractTask;
import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import server.ApiServer;
import unnamed.AdPrefs;

/**
 * The app's start as Android runs it: the application, then the launcher activity, which lands on
 * the main screen. Also the README's start command: it writes the screen it ends on to
 * target/screens/main.png.
 */
public class AppStartTest extends AppTestBase {

    private static MainActivity startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // peekNextStartedActivity leaves the intent queued, so polling does not consume it;
        // getNextStartedActivity on the next line then removes it.
        waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertTrue(FrameExtractTask.isExtracted(app));
        assertTrue(FontExtractTask.isExtracted(app));
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void startsOnTheMainScreen() throws Exception {
        // The stub server answers from files under stubs/server/data on port 8089. The finally
        // block stops it even when an assertion fails, so a later test can bind the port again.
        HttpServer server = ApiServer.start(8089, new File("stubs/server/data"));
        try {
            MainActivity main = startApp();
            waitUntil(() -> !AdPrefs.getInstance().isRandomDigitChanged());
            // waitUntil gives up silently after its rounds, so the condition is asserted again
            // here to make a timeout fail the test.
            assertFalse(AdPrefs.getInstance().isRandomDigitChanged()); // the init response was saved
            // The token is compared with the four-letter text null, not with a null reference.
            assertNotEquals("null", AdPrefs.getInstance().getToken());

            View screen = main.getWindow().getDecorView();
            // createBitmap throws on a zero width or height, so this relies on setup having laid
            // out the decor view.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new android.graphics.Canvas(shot));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withTheServerDownItStillStartsAndExtractsOnlyOnce() throws Exception {
        startApp();
        // No server runs in this test, so no init response arrives and the flag keeps its starting
        // value.
        assertTrue(AdPrefs.getInstance().isRandomDigitChanged()); // nothing was saved
        File frame = new File(FrameExtractTask.getFramesDir(RuntimeEnvironment.getApplication()), "frame_1.png");
        // After this frame is deleted, the second startApp still finds isExtracted true and does
        // not write the file again.
        assertTrue(frame.delete());
        startApp();
        assertFalse(frame.exists()); // the second start did not extract again
    }

    @Test
    public void theMainScreenOpensEachScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] lists = {R.id.btn_album, R.id.btn_stickers, R.id.btn_texts};
        SavedListActivity.ListType[] types = SavedListActivity.ListType.values();
        // lists and types are parallel arrays: the i-th button must open the list for the i-th
        // ListType constant, so the button order here must match the enum's declaration order.
        for (int i = 0; i < lists.length; i++) {
            main.findViewById(lists[i]).performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            assertEquals(SavedListActivity.class.getName(), list.getComponent().getClassName());
            assertEquals(types[i], list.getSerializableExtra("arglist"));
        }
        int[] pickers = {R.id.btn_erase, R.id.btn_change};
        CropActivity.CropMode[] modes = {CropActivity.CropMode.EDIT, CropActivity.CropMode.BACKGROUNDEDIT};
        for (int i = 0; i < pickers.length; i++) {
            main.findViewById(pickers[i]).performClick();
            // Each picker starts a chooser for a result. The test feeds back RESULT_OK with a
            // content Uri and expects the crop screen to receive that Uri as a string under
            // argimg, with the matching mode under argclass.
            Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
            shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            Intent crop = shadowOf(main).getNextStartedActivity();
            assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
            assertEquals("content://media/external/images/media/7", crop.getStringExtra("argimg"));
            assertEquals(modes[i], crop.getSerializableExtra("argclass"));
        }
    }
}
