/*
 * Drives the erase editor through Robolectric as a user would: each test launches it with
 * EditActivity.start, waits for the image to load, then draws with synthetic touches and clicks
 * toolbar buttons, checking edited pixels, saved files, toasts, started screens and panel
 * positions. The helpers share the current controller, activity and drawing view through fields,
 * so open must run before stroke, after, alpha or left, and a later open replaces them. A view
 * point maps to a bitmap pixel by subtracting the 17 px left inset from x and dividing both
 * coordinates by 2.86, so view (160, 57) is bitmap (50, 20).
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.views.EraserView;
import com.lanlador.animbackgroundchanger.views.TextAndImageButton;
import com.lanlador.animbackgroundchanger.views.ToolMode;
import com.lanlador.smart.background.changer.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.function.Consumer;

/** The erase editor on a blue 100x100 image, fitted in its 320x286 view at (17, 0), 2.86 view px per pixel. */
public class EditActivityTest extends AppTestBase {
    /**
     * Screen that launches the editor; the intents it records are read back rather than run.
     */
    private BaseActivity caller;
    /**
     * The external folder where saved edits are expected; tests count and decode its files.
     */
    private File image, superimpose;
    private ActivityController<EditActivity> controller;
    private EditActivity activity;
    private EraserView view;

    /**
     * External write permission lets saves reach the superimpose folder; the test image is a solid
     * blue 100x100 PNG in the caller's private files.
     */
    @Before
    public void files() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        caller = Robolectric.buildActivity(BaseActivity.class).setup().get();
        image = writePng(caller.getFilesDir(), "photo.png", 100, 100, Color.BLUE);
        superimpose = new File(Environment.getExternalStorageDirectory(), AppUtils.SUPERIMPOSE_DIR);
    }

    /**
     * Returns the intent EditActivity.start would launch, so each test opens the editor with
     * exactly the extras the app builds.
     */
    private Intent start(String url, String shader) {
        EditActivity.start(caller, url, shader);
        return shadowOf(caller).getNextStartedActivity();
    }

    /**
     * Waits for either outcome of loading, the activity finishing after a failed load or the view
     * holding its result bitmap, so callers must check which one happened.
     */
    private void open(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(EditActivity.class, intent).setup();
        activity = controller.get();
        view = activity.findViewById(R.id.drawing_view);
        waitUntil(() -> activity.isFinishing() || view.resultBitmap != null);
    }

    /** Clicks, then waits while the loading sheet shows (a save or a replay); returns the last message. */
    private String after(int id) throws Exception {
        activity.findViewById(id).performClick();
        // The returned toast is the latest one overall, so a click that shows none returns an
        // older message.
        waitUntil(() -> !activity.getLoadingDialog().isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /** Through the given brush points (the brush is 49 px above the finger), ending at the last. */
    private void stroke(float... xy) throws Exception {
        // Sends DOWN at the first point and MOVE at each later one; when i reaches n the index is
        // clamped to n - 2, so the last point goes out once more as a MOVE before UP. A single
        // point (160, 57) becomes DOWN, MOVE, UP at view (160, 106), a tap. At least one x, y pair
        // is needed, since an empty array would read index -2.
        int n = xy.length;
        for (int i = 0; i <= n; i += 2) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[Math.min(i, n - 2)], xy[Math.min(i, n - 2) + 1] + 49);
        }
        touch(view, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1] + 49);
        // Strokes that end in a fill or an extract show the loading sheet, so the next assertion
        // waits for it to close.
        waitUntil(() -> !activity.getLoadingDialog().isShowing());
    }

    private static void touch(View target, int action, float x, float y) {
        // Down time, event time and meta state are all 0; the event is recycled once it has been
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Around bitmap (30,30)-(70,70). */
    private void lasso() throws Exception {
        // View x 103 and 217 minus the 17 px inset give 86 and 200, which divided by 2.86 are
        // about 30 and 70; y 86 and 200 map the same way, and the last point closes the square at
        // its start.
        stroke(103, 86, 217, 86, 217, 200, 103, 200, 103, 86);
    }

    /**
     * Alpha of one pixel of the edited bitmap: 0 is erased, 255 untouched.
     */
    private int alpha(int x, int y) {
        return Color.alpha(view.resultBitmap.getPixel(x, y));
    }

    /**
     * Reads the saved file's centre pixel (50, 50), which the row-50 stroke used by the tests
     * passes through.
     */
    private static int alpha(File png) {
        return Color.alpha(BitmapFactory.decodeFile(png.getPath()).getPixel(50, 50));
    }

    /** Left edge of a panel once it has slid: 0 shown, the parent's width (320) hidden. */
    private int left(int panel) {
        // Advances the main looper by a second so the slide animation finishes before the position
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(panel).getLeft();
    }

    @Test
    public void opensTheImageAndItsShaderOrClosesWithAToast() throws Exception {
        // The shader is a 50x50 red PNG, read from the view only after switching to repaire.
        open(start(image.getPath(), writePng(caller.getFilesDir(), "shader.png", 50, 50, Color.RED).getPath()));
        assertEquals(Color.BLUE, view.resultBitmap.getPixel(50, 50));
        after(R.id.control_repaire);
        assertEquals(Color.RED, view.getShaderBitmap().getPixel(50, 50));

        // A missing file closes the editor, which the wait in open accepts through isFinishing.
        open(start(new File(caller.getFilesDir(), "gone.png").getPath(), null));
        assertTrue(activity.isFinishing());
        assertEquals("Image Does Not Load", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doneSavesTheEditIntoTheGalleryOnceAndAsksForAnEditFirst() throws Exception {
        open(start(image.getPath(), null));
        // Done before any stroke saves nothing and only asks for an edit.
        assertEquals("Please, Edit", after(R.id.control_done));
        // View y 143 over 2.86 is bitmap row 50, and x 20 to 300 spans about columns 1 to 99, so
        // the stroke crosses the centre pixel the file checks read.
        stroke(20, 143, 300, 143);
        assertEquals("Image Has Been Successfully Saved.", after(R.id.control_done));
        // The folder holds exactly one file here, from the first save.
        File[] saved = superimpose.listFiles();
        assertEquals(0, alpha(saved[0]));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        // A second done with no new edit is refused; the later count of 2 shows it wrote no file.
        assertEquals("Aleready Save this image", after(R.id.control_done));

        open(start(image.getPath(), image.getPath())); // with a shader, an unedited image may be saved
        assertEquals("Image Has Been Successfully Saved.", after(R.id.control_done));
        assertEquals(2, superimpose.listFiles().length);
    }

    @Test
    public void nextSavesAndOpensTheBackgroundEditorWithTheCutOut() throws Exception {
        open(start(image.getPath(), null));
        stroke(20, 143, 300, 143);
        // Next saves as done does, then passes the saved cut-out to the background editor in the
        // argsticker extra and closes.
        after(R.id.control_next);
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BackgroundEditActivity.class.getName(), next.getComponent().getClassName());
        File sticker = new File(next.getStringExtra("argsticker"));
        assertEquals(superimpose, sticker.getParentFile());
        assertEquals(0, alpha(sticker));
    }

    @Test
    public void startedForAResultItSavesIntoTheTempFolderAndReturnsTheIndex() throws Exception {
        EditActivity.startForResult(caller, "file://" + image.getPath(), 3, 902);
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        open(intent);
        // Opened for a result, the save controls are hidden and update returns the edit instead.
        assertEquals(View.GONE, activity.findViewById(R.id.saveparent).getVisibility());
        stroke(20, 143, 300, 143);
        after(R.id.control_update);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("argindex", -1));
        File updated = new File(result.getStringExtra("argupdate"));
        // The updated file goes to the app's temp picture folder, not the superimpose folder.
        assertEquals(AppUtils.getPictureDir(activity, AppUtils.TEMP_DIR), updated.getParentFile());
        assertEquals(0, alpha(updated));
        // Clearing the recorded intents makes the null check below cover only the second update.
        shadowOf(activity).clearNextStartedActivities();
        after(R.id.control_update); // again, unedited: the same file comes back, no other screen opens
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(updated.getPath(), shadowOf(activity).getResultIntent().getStringExtra("argupdate"));

        // Reopens the same intent as a fresh editor with nothing drawn.
        open(intent); // no edit: closes without a result
        after(R.id.control_update);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A load or a save that ends after the editor has gone. */
    @Test
    public void lateResultsFindNoHostAndAreDropped() throws Exception {
        ImageLoader.getInstance().pause(); // the image is still loading when the screen goes
        controller = Robolectric.buildActivity(EditActivity.class, start(image.getPath(), null)).setup();
        view = controller.get().findViewById(R.id.drawing_view);
        // Destroying while the load is paused leaves a pending load whose completion finds no
        // host; the wait ends once the loader no longer tracks the view, and the test passes if
        // nothing throws.
        controller.pause().stop().destroy();
        ImageLoader.getInstance().resume();
        waitUntil(() -> ImageLoader.getInstance().getLoadingUriForView(view) == null);

        open(start(image.getPath(), null));
        stroke(20, 143, 300, 143);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // written at once, reported once the screen is gone
        activity.findViewById(R.id.control_done).performClick();
        // The save has already written its file; its report reaches the main looper only after
        // destroy, where idle delivers it, leaving exactly one file.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, superimpose.listFiles().length);
    }

    @Test
    public void backClosesAnOpenPanelFirstThenAsksAndYesCloses() throws Exception {
        // Created, started and resumed without waiting for the load, so back has no panel to close
        // and goes straight to the confirm dialog.
        Robolectric.buildActivity(EditActivity.class, start(image.getPath(), null)).create().start().resume().get().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // still loading: nothing to close

        open(start(image.getPath(), null));
        after(R.id.control_extract);
        lasso();
        assertEquals(0, left(R.id.extract_control));
        // The lasso opens the extract panel and a guide dialog; back must close only the panel, so
        // that guide stays the latest dialog.
        AlertDialog guide = ShadowAlertDialog.getLatestAlertDialog();
        activity.onBackPressed();
        assertEquals(320, left(R.id.extract_control));
        assertTrue(guide == ShadowAlertDialog.getLatestAlertDialog());

        // The toolbar back raises a confirm dialog; the activity stays open until its positive
        // button is clicked and the looper runs.
        after(R.id.control_back);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(activity.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void toolsBarsPanelsAndPatternPreviewActAsWired() throws Exception {
        open(start(image.getPath(), null));
        SeekBar brush = activity.findViewById(R.id.brush_size_control);
        // Each row holds a button, the drawing mode expected after it and the brush bar's expected
        // visibility; zoom follows repaire and still expects repaire, so the order of the rows
        // matters.
        Object[][] tools = {{R.id.control_repaire, ToolMode.repaire, View.VISIBLE}, {R.id.control_zoom, ToolMode.repaire, View.VISIBLE},
                {R.id.control_auto, ToolMode.auto, View.GONE}, {R.id.control_extract, ToolMode.extract, View.GONE},
                {R.id.control_auto_remove, ToolMode.autoremove, View.GONE}, {R.id.control_erase, ToolMode.eraser, View.VISIBLE}};
        for (Object[] tool : tools) {
            TextAndImageButton button = activity.findViewById((int) tool[0]);
            after(button.getId());
            assertTrue(button.isSelected());
            // The header shows the label of the selected button.
            assertEquals(button.getText(), ((TextView) activity.findViewById(R.id.txt_header_name)).getText().toString());
            assertEquals(tool[1], view.getMode());
            assertEquals(tool[2], brush.getVisibility());
        }

        // a 100 px brush, offset 0: the stroke clears rows 50..84 (17 pixels below where it starts by default)
        brush.setProgress(99);
        // At offset 0 the brush sits at the finger, view y 143 + 49 = 192, bitmap row 192 / 2.86 =
        // 67; a 100 view px brush spans about 35 rows, 67 ± 17.5, so row 80 is cleared and row 45
        // is not.
        SeekBar offset = activity.findViewById(R.id.brush_offset_control);
        offset.setProgress(0);
        stroke(20, 143, 300, 143);
        assertEquals(0, alpha(50, 80));
        assertEquals(255, alpha(50, 45));
        // Back to 49, the offset the stroke helper assumes, for the strokes that follow.
        offset.setProgress(49);

        // the preview shows the next pattern; tapping it puts that one behind the image
        Bitmap shown = render(activity.findViewById(R.id.canvas_replace)::draw);
        // The preview was drawn into a 32x32 bitmap before the tap, so only that corner of the new
        // background is compared.
        after(R.id.canvas_replace);
        assertTrue(shown.sameAs(render(activity.findViewById(R.id.parent_edit).getBackground()::draw)));

        after(R.id.control_extract);
        lasso();
        // Extracting in leaves pixel (50, 40), inside the lasso and above the rows the brush
        // cleared, transparent.
        after(R.id.cons_extractin_tool);
        assertEquals(0, alpha(50, 40));
        after(R.id.cons_done_extract);
        assertEquals(320, left(R.id.extract_control));

        // auto: a tap clears the connected colour and opens the tolerance panel; letting go of the bar sets it
        after(R.id.control_auto);
        // The single point is bitmap (50, 20), a spot no earlier stroke reached.
        stroke(160, 57);
        assertEquals(0, alpha(50, 20));
        assertEquals(0, left(R.id.offset_control));
        SeekBar tolerance = activity.findViewById(R.id.tollerence_seek_control);
        // Pressing and releasing near the bar's left end gives a low value; the release is what
        // writes it into the last undo entry.
        touch(tolerance, MotionEvent.ACTION_DOWN, 5, 5);
        touch(tolerance, MotionEvent.ACTION_UP, 5, 5);
        assertTrue(tolerance.getProgress() < 25);
        assertEquals(tolerance.getProgress(), view.getUndoPath().peekLast().tolerance);
        after(R.id.cons_done_tool);
        assertEquals(320, left(R.id.offset_control));

        // auto remove: the first outline opens its panel; done fills from it and turns to zoom; cancel closes
        after(R.id.control_auto_remove);
        // The outline runs from bitmap (15, 7) right to (85, 7) and down to (85, 94).
        stroke(60, 20, 260, 20, 260, 270);
        assertEquals(0, left(R.id.auto_control));
        after(R.id.auto_control_done);
        assertTrue(activity.findViewById(R.id.control_zoom).isSelected());
        // Cancel closes the panel and reselects auto remove, although done had moved the selection
        // to zoom.
        after(R.id.auto_control_cancel);
        assertEquals(320, left(R.id.auto_control));
        assertTrue(activity.findViewById(R.id.control_auto_remove).isSelected());
    }

    /**
     * Draws through the given callback into a fresh 32x32 ARGB bitmap, enough for sameAs to
     * compare one corner.
     */
    private static Bitmap render(Consumer<Canvas> drawer) {
        Bitmap bitmap = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        drawer.accept(new Canvas(bitmap));
        return bitmap;
    }
}
