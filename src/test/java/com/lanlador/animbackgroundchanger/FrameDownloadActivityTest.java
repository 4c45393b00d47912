/*
 * Runs the frame download screens against a local HTTP server that serves a copy of the stub data,
 * covering the category list, the nested frame list each category opens for a result, the download
 * sheet, and the path handed back through both lists. Each test gets its own copy, so deleting a
 * served file or adding a folder affects only that test; the server starts before every test and
 * stops after it. The open helper waits for either rows or the reload button, so every screen a
 * helper returns has finished loading.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import server.ApiServer;
import unnamed.FrameSet;

public class FrameDownloadActivityTest extends AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Writable copy of stubs/server/data that the server serves.
     */
    private File data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        data = temp.newFolder("data");
        Path from = Paths.get("stubs/server/data");
        // Files.walk visits each folder before its contents, so a folder is created before the
        // files in it are copied; relativize keeps the same layout under data.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(file, to);
                }
            }
        }
        server = ApiServer.start(8089, data);
    }

    @After
    public void stopServer() {
        // Covers a setup that failed before the server started.
        if (server != null) {
            server.stop(0);
        }
    }

    /** The category list as the app opens it: start(..) from a screen, for a result or not. */
    private FrameDownloadActivity openCategories(boolean forResult) throws Exception {
        // A plain AppCompatActivity launches the list with an empty FrameSet and -1; its recorded
        // intent is read back whichever start was used.
        AppCompatActivity caller = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        if (forResult) {
            FrameDownloadActivity.startForResult(caller, new FrameSet(), -1);
        } else {
            FrameDownloadActivity.start(caller, new FrameSet(), -1);
        }
        return open(shadowOf(caller).getNextStartedActivity());
    }

    private static FrameDownloadActivity open(Intent intent) throws Exception {
        FrameDownloadActivity activity = Robolectric.buildActivity(FrameDownloadActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_frames);
        // Loading ends either with rows or with the reload button shown after a server failure.
        waitUntil(() -> list.getChildCount() > 0 || activity.findViewById(R.id.btn_reload).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Taps the category at that position and opens the nested list it starts. */
    private static FrameDownloadActivity openCategory(FrameDownloadActivity categories, int position) throws Exception {
        item(categories, position).performClick();
        // A category tap starts the nested list for a result, which is how a downloaded path
        // travels back.
        return open(shadowOf(categories).getNextStartedActivityForResult().intent);
    }

    private static View item(Activity activity, int position) {
        // getChildAt returns null past the laid-out rows, which the reload test waits on.
        return ((RecyclerView) activity.findViewById(R.id.list_frames)).getChildAt(position);
    }

    private static String title(View item) {
        return ((TextView) item.findViewById(R.id.txt_item_title)).getText().toString();
    }

    /**
     * True when the colour is one of the entries of the mdcolor_900 array resource, found by a
     * linear scan.
     */
    private static boolean isMdColor900(int color) {
        for (int shade : RuntimeEnvironment.getApplication().getResources().getIntArray(R.array.mdcolor_900)) {
            if (shade == color) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void categoriesOpenTheirFramesWithTitlePreviewAndColouredCard() throws Exception {
        FrameDownloadActivity categories = openCategories(false);
        assertEquals(2, ((RecyclerView) categories.findViewById(R.id.list_frames)).getChildCount());
        View cool = item(categories, 0);
        assertEquals("Cool", title(cool));
        assertTrue(isMdColor900(((ColorDrawable) cool.getBackground()).getColor()));
        ImageView preview = cool.findViewById(R.id.frame_image);
        waitUntil(() -> preview.getDrawable() != null);
        assertNotNull(preview.getDrawable());

        // Frames inside a category use a white card and a palette colour for the title, where
        // categories colour the card itself.
        FrameDownloadActivity frames = openCategory(categories, 1);
        assertEquals("orange", title(item(frames, 0)));
        assertEquals("red", title(item(frames, 1)));
        assertEquals(0xFFFFFFFF, ((ColorDrawable) item(frames, 0).getBackground()).getColor());
        assertTrue(isMdColor900(((TextView) item(frames, 0).findViewById(R.id.txt_item_title)).getCurrentTextColor()));
    }

    @Test
    public void downloadExtractsTheFrameMarksItAndReturnsItsPathThroughTheLists() throws Exception {
        FrameDownloadActivity categories = openCategories(true);
        FrameDownloadActivity frames = openCategory(categories, 0);
        // Tapping a frame opens a sheet with its credit and a download button; the progress bar
        // shows as soon as downloading starts.
        item(frames, 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Placeholder", ((TextView) sheet.findViewById(R.id.txt_credit)).getText().toString());
        sheet.findViewById(R.id.btn_dwd).performClick();
        ProgressBar progress = sheet.findViewById(R.id.progressbar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The frame list closes itself once the frame has been extracted.
        waitUntil(frames::isFinishing);

        assertEquals("File downloaded", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
        assertEquals(100, progress.getProgress());
        String path = new File(FrameExtractTask.getFramesDir(frames), "blue.png").getPath();
        assertTrue(new File(path).exists());
        // The downloaded lib.file is gone from the temp folder after extraction.
        assertFalse(new File(AppUtils.getPictureDir(frames, AppUtils.TEMP_DIR), "lib.file").exists());
        Intent result = shadowOf(frames).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(frames).getResultCode());
        assertEquals(path, result.getStringExtra(FrameDownloadActivity.ARG_RESULT));

        // Passing the frame list's result to the category list makes that list finish with the
        // same path.
        shadowOf(categories).receiveResult(frames.getIntent(), Activity.RESULT_OK, result);
        assertTrue(categories.isFinishing());
        assertEquals(path, shadowOf(categories).getResultIntent().getStringExtra(FrameDownloadActivity.ARG_RESULT));

        // Reopening the frame list marks only the downloaded first frame with view_red, and
        // tapping it again only shows a toast.
        FrameDownloadActivity again = open(frames.getIntent());
        assertEquals(View.VISIBLE, item(again, 0).findViewById(R.id.view_red).getVisibility());
        assertEquals(View.GONE, item(again, 1).findViewById(R.id.view_red).getVisibility());
        item(again, 0).performClick();
        assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsReloadWhichRetriesAndAFailedDownloadIsToasted() throws Exception {
        // With the server down before the screen opens, the list stays empty and reload is shown.
        server.stop(0);
        FrameDownloadActivity categories = openCategories(false);
        View reload = categories.findViewById(R.id.btn_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(0, ((RecyclerView) categories.findViewById(R.id.list_frames)).getChildCount());

        // Restarted on the same data, reload fetches again and then hides itself.
        server = ApiServer.start(8089, data);
        reload.performClick();
        waitUntil(() -> item(categories, 0) != null);
        assertEquals(View.GONE, reload.getVisibility());

        FrameDownloadActivity frames = openCategory(categories, 0);
        // Deleting green.png from the served copy makes the second frame's download fail with a
        // 404, reported by a toast as the sheet closes; the next tap builds a new sheet.
        assertTrue(new File(data, "categories/Cool/green.png").delete());
        item(frames, 1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_dwd).performClick();
        waitUntil(() -> !sheet.isShowing());
        assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
        item(frames, 1).performClick();
        assertNotEquals(sheet, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // downloaded, but a folder stands where the frame is extracted to
        assertTrue(new File(FrameExtractTask.getFramesDir(frames), "blue.png").mkdirs());
        // A folder at blue.png's path makes extraction fail after a good download, and the toast
        // shows the error's null message.
        item(frames, 0).performClick();
        Dialog blue = ShadowDialog.getLatestDialog();
        blue.findViewById(R.id.btn_dwd).performClick();
        waitUntil(() -> !blue.isShowing());
        assertEquals("Download error: null", ShadowToast.getTextOfLatestToast());
    }
}
