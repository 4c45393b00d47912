/*
 * Drives the background editor under Robolectric, opened the way the app opens it. open() writes a
 * 200x120 red frame into the frames folder and a 40x40 green cut-out into the superimpose folder,
 * then starts the editor through BackgroundEditActivity.start from a plain caller activity. The
 * helpers reach views in the activity or inside dialog fragments found by tag, answer result
 * requests by request code, and drive the sticker view with raw touch events. Each test covers one
 * area: background sources, sticker sources, sticker controls and back handling, saving,
 * recreation, emoji, locking and the text maker. Much of the work is asynchronous, so the tests
 * poll with waitUntil and idle the main looper before reading view state.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lanlador.animbackgroundchanger.utills.FrameExtractTask;
import com.lanlador.smart.background.changer.R;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import unnamed.FilterPresets;
import unnamed.PhotoSticker;
import unnamed.TextStickerFragment;

public class BackgroundEditActivityTest extends AppTestBase {

    /**
     * Kept so tests can recreate the activity; after that, activity and stickers must be read
     * again through attach().
     */
    private ActivityController<BackgroundEditActivity> controller;
    private BackgroundEditActivity activity;
    private StickerView stickers;
    /**
     * The cut-out that open() writes; tests compare sticker image paths with its path.
     */
    private File sticker;

    /** A landscape first frame and a cut-out, then the editor as the app starts it. */
    private void open() throws Exception {
        // The frame is written before the editor starts; the first test expects this landscape
        // frame as the starting background, shown upright.
        File frames = FrameExtractTask.getFramesDir(RuntimeEnvironment.getApplication());
        writePng(frames, "wide.png", 200, 120, 0xFFFF0000);
        // This path is what start() hands to the editor as the first sticker.
        sticker = writePng(AppUtils.getExternalDir(AppUtils.SUPERIMPOSE_DIR), "sip_1.png", 40, 40, 0xFF00FF00);
        Activity caller = Robolectric.setupActivity(Activity.class);
        // Building the intent through start() gives the editor the same extras the app sets;
        // Robolectric then builds the real activity from that started intent.
        BackgroundEditActivity.start(caller, sticker.getPath());
        controller = Robolectric.buildActivity(BackgroundEditActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        attach();
        // Storage permission is granted after setup, so the save tests find it already held when
        // they press save.
        shadowOf(activity).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void attach() throws Exception {
        activity = controller.get();
        stickers = activity.findViewById(R.id.sticker_view);
        // The first sticker appears asynchronously, so every caller waits for at least one
        // sticker; after a recreation this also waits for the stickers to be restored.
        waitUntil(() -> stickers.getStickerCount() > 0);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private View inSheet(String tag, int id) {
        // findFragmentByTag gives null for a sheet that isn't added, and then the cast and
        // getDialog call fail, so the sheet must be open before this is called.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    private static View item(View list, int position) {
        // getChildAt counts laid-out rows only, so this works for the first visible items of a
        // list.
        return ((RecyclerView) list).getChildAt(position);
    }

    /** Waits for a background image of that height (0: none). */
    private void background(int height) throws Exception {
        ImageView shown = (ImageView) view(R.id.drawing_view);
        // A missing drawable counts as height 0, so background(0) waits for a colour-only
        // background with no image.
        waitUntil(() -> (shown.getDrawable() == null ? 0 : shown.getDrawable().getIntrinsicHeight()) == height);
        assertEquals(height, shown.getDrawable() == null ? 0 : shown.getDrawable().getIntrinsicHeight());
    }

    private int backgroundColour() {
        // The cast only holds after a colour was picked, when the background is a ColorDrawable.
        return ((ColorDrawable) view(R.id.drawing_view).getBackground()).getColor();
    }

    private PhotoSticker current() {
        return (PhotoSticker) stickers.getCurrentSticker();
    }

    /** Answers the screen last started for a result, which must be that request; gives its intent. */
    private Intent returns(int requestCode, Intent data) {
        // Takes the latest screen started for a result; checking its request code first makes sure
        // it is the screen the test meant to answer.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // Sends RESULT_OK with the given data back to the activity, as the picker, editor or
        // download screen would.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        return started.intent;
    }

    private void pickColour(int colour) {
        // The colour picker is the dialog tagged color-picker-dialog, and its swatches are the
        // children of the first view in its content area. If no swatch has the colour, nothing is
        // clicked and the later colour check fails.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("color-picker-dialog")).getDialog().findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < swatches.getChildCount(); i++) {
            if (((ColorDrawable) swatches.getChildAt(i).getBackground()).getColor() == colour) {
                swatches.getChildAt(i).performClick();
                return;
            }
        }
    }

    /** Touches the middle of the boundary, where the first sticker sits, and drags to that height. */
    private void touchSticker(float toY) {
        RectF boundary = stickers.getBoundary();
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Only DOWN uses the centre; MOVE and UP both go to toY at the same x, so the sticker
            // moves by toY minus centreY. With the 348-high boundary the centre is 174, so
            // touchSticker(100) drags up by 74, and passing the centre itself makes a plain tap.
            float y = action == MotionEvent.ACTION_DOWN ? boundary.centerY() : toY;
            stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, action, boundary.centerX(), y, 0));
        }
    }

    /**
     * Selects the first sticker by dragging it, flips it on x, lowers its opacity by one step with
     * a single left key, locks it and applies the effect at list position 3. Locking comes last
     * among the touches because a locked sticker is not dragged. The wait is there because the
     * filter is set asynchronously.
     */
    private void styleSticker() throws Exception {
        touchSticker(100);
        view(R.id.flipx).performClick();
        SeekBar alpha = (SeekBar) view(R.id.sticker_alpha_seekbar);
        alpha.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        view(R.id.btn_lock).performClick();
        item(view(R.id.list_effect), 3).performClick();
        waitUntil(() -> current().getFilter() != null);
    }

    private static void idle() {
        // Runs pending main-looper tasks so that layout and posted work finish before views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean controlsShown() {
        idle();
        // The panel counts as shown only when its bottom edge lines up with the root view's
        // height; any other position reads as hidden.
        return view(R.id.parent_sticker_control).getBottom() == view(R.id.root_view).getHeight();
    }

    @Test
    public void startsWithTheFirstFrameUprightFittedTheStickerAddedAndTheBackgroundSheet() throws Exception {
        open();
        // The 200x120 landscape frame comes back turned upright: 200 high and 120 wide.
        background(200);
        assertEquals(120, ((ImageView) view(R.id.drawing_view)).getDrawable().getIntrinsicWidth());
        // 120x200 fitted into the 320x348 canvas: 1.74 times, 209 wide, centred
        assertEquals(new RectF(55.6f, 0, 264.4f, 348), stickers.getBoundary());
        assertEquals(1, stickers.getStickerCount());
        assertEquals(sticker.getPath(), current().getImagePath());
        // The background sheet, tagged aif, is expected to be open from the start.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("aif").isAdded());
    }

    @Test
    public void backgroundComesFromAColourASheetFrameTheGalleryOrADownload() throws Exception {
        open();
        background(200);
        inSheet("aif", R.id.img_color).performClick();
        // Picking a colour removes the image, so background(0) then waits for a drawable-less
        // view.
        pickColour(0xFF4CAF50);
        background(0);
        assertEquals(0xFF4CAF50, backgroundColour());
        // With no image to fit, the boundary spans the whole 320x348 canvas.
        assertEquals(new RectF(0, 0, 320, 348), stickers.getBoundary());

        // The sheet's first item is the frame that open() wrote, so the 200-high upright frame
        // comes back.
        item(inSheet("aif", R.id.bottom_list), 0).performClick();
        background(200);

        // A 100x300 portrait image needs no turning, so it shows 300 high.
        File tall = writePng(activity.getFilesDir(), "tall.png", 100, 300, 0xFF0000FF);
        inSheet("aif", R.id.img_gallery).performClick();
        // 901 is the gallery request, and the image comes back as a file Uri in the result data.
        returns(901, new Intent().setData(Uri.fromFile(tall)));
        background(300);

        File frame = writePng(activity.getFilesDir(), "frame.png", 50, 60, 0xFF0000FF);
        inSheet("aif", R.id.img_download).performClick();
        // The download screen answers request 903 with a file path under
        // FrameDownloadActivity.ARG_RESULT; the 50x60 image is already portrait and shows 60 high.
        returns(903, new Intent().putExtra(FrameDownloadActivity.ARG_RESULT, frame.getPath()));
        background(60);
    }

    @Test
    public void stickersComeFromTheImageAndTextSheetsAndTheTextEditorAndEmojiOpensItsSheet() throws Exception {
        open();
        // A saved text sticker in the stickers picture folder fills the text sheet's list, so a
        // text tap opens the sheet instead of the text maker.
        File text = writePng(AppUtils.getPictureDir(activity, AppUtils.STICKERS_DIR), "stk_1.png", 30, 20, 0xFF0000FF);
        view(R.id.btn_image).performClick();
        DialogFragment images = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("aig");
        // The image sheet's first item is the cut-out from open(); picking it adds a second copy
        // and closes the sheet.
        item(inSheet("aig", R.id.bottom_list), 0).performClick();
        waitUntil(() -> stickers.getStickerCount() == 2);
        assertEquals(sticker.getPath(), current().getImagePath());
        assertFalse(images.isAdded());

        view(R.id.btn_text).performClick();
        item(inSheet("aih", R.id.bottom_list), 0).performClick();
        waitUntil(() -> stickers.getStickerCount() == 3);
        assertEquals(text.getPath(), current().getImagePath());
        // A second text tap reopens the sheet, and its gallery button opens the text maker.
        view(R.id.btn_text).performClick();
        inSheet("aih", R.id.img_gallery).performClick();
        ((EditText) inSheet(TextStickerFragment.TAG, R.id.edt_text)).setText("Hi");
        // Idling after typing lets posted work from the text change run before Add is pressed.
        idle();
        inSheet(TextStickerFragment.TAG, R.id.btn_add).performClick();
        waitUntil(() -> stickers.getStickerCount() == 4);
        // Only the folder is compared, because the new file's name is made by the activity.
        assertEquals(text.getParentFile(), new File(current().getImagePath()).getParentFile());

        // Emoji opens the sheet tagged aic.
        view(R.id.btn_emoji).performClick();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("aic").isAdded());
    }

    @Test
    public void aSelectedStickerShowsControlsThatFlipFadeLockFilterEditAndDeleteItAndBackClosesThemOrAsksToLeave() throws Exception {
        open();
        background(200);
        // Before any touch no sticker is selected, so the controls stay hidden.
        assertFalse(controlsShown());
        styleSticker();
        assertTrue(controlsShown());
        // flipx in styleSticker gave the horizontal flip, and flipy adds the vertical one.
        view(R.id.flipy).performClick();
        assertTrue(current().isFlippedHorizontally() && current().isFlippedVertically());
        // One left key from full opacity, 255, gives 254.
        assertEquals(254, current().getOpacity());
        assertTrue(current().isLocked());
        // Effect position 3 is expected to be the Clarendon preset.
        String clarendon = FilterPresets.getClarendonFilter(activity).getName();
        assertEquals(clarendon, current().getFilter().getName());

        File edited = writePng(activity.getFilesDir(), "edited.png", 20, 20, 0xFFFFFF00);
        view(R.id.stk_edit).performClick();
        // Edit starts request 902 with the sticker as a file URL in argurl; the reply gives the
        // new image path and the index of the sticker to replace, here 0.
        Intent edit = returns(902, new Intent().putExtra("argupdate", edited.getPath()).putExtra("argindex", 0));
        assertEquals("file://" + sticker.getPath(), edit.getStringExtra("argurl"));
        waitUntil(() -> current().getImagePath().equals(edited.getPath()));
        // The image is swapped in place: the filter survives and no sticker is added.
        assertEquals(clarendon, current().getFilter().getName());
        assertEquals(1, stickers.getStickerCount());

        assertTrue(controlsShown());
        // The first back only closes the controls; the activity keeps running.
        activity.onBackPressed();
        assertFalse(controlsShown());
        // Delete still removes the current sticker after the controls were closed.
        view(R.id.stk_delete).performClick();
        assertEquals(0, stickers.getStickerCount());
        assertFalse(activity.isFinishing());
        // With the controls closed, back asks before leaving; the positive button, once the looper
        // runs, finishes the activity.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveExportsTheBoundaryTurnedBackWithTheStickersNotifiesTheGalleryAndShares() throws Exception {
        open();
        background(200);
        // Drags the sticker from y 174 up to y 40, towards the top of the upright frame.
        touchSticker(40);
        view(R.id.btn_save).performClick();
        // Saving runs asynchronously and finishes the activity when it is done, so the wait has to
        // come before the share intent is read.
        waitUntil(activity::isFinishing);

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The export reaches the share screen as a serialized File under argimgfile.
        File png = (File) share.getSerializableExtra("argimgfile");
        assertEquals(AppUtils.getExternalDir(AppUtils.BACKGROUND_DIR), png.getParentFile());
        // The export path must be handed to the media scanner so the gallery can list it.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(png.getAbsolutePath()));
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        // The 208.8 by 348 boundary is turned back to landscape: 348 wide and 208 high.
        assertEquals(348, saved.getWidth());
        assertEquals(208, saved.getHeight());
        // the sticker dragged to the top of the upright frame is on the left of the landscape one
        assertEquals(0xFF00FF00, saved.getPixel(40, 104));
        // The far right of the export is still the red frame, so the sticker covers only the left
        // side.
        assertEquals(0xFFFF0000, saved.getPixel(300, 104));
    }

    @Test
    public void stickersAndBackgroundSurviveRecreationAndACancelledPickerRestoresThemOrSaveAsksForAChange() throws Exception {
        open();
        background(200);
        inSheet("aif", R.id.img_color).performClick();
        pickColour(0xFF4CAF50);
        background(0);
        styleSticker();
        // The sticker's string form is the snapshot compared after each recreation.
        String before = current().toString();
        // recreate() makes a new activity instance, so the activity and sticker view are read
        // again through attach().
        controller.recreate();
        attach();
        assertEquals(before, stickers.getSticker(0).toString());
        assertEquals(0xFF4CAF50, backgroundColour());

        // once restored, a cancelled picker leaves the background for the next recreation
        view(R.id.btn_bg).performClick();
        inSheet("aif", R.id.img_gallery).performClick();
        // The cancel is delivered directly rather than through returns(), since it carries no
        // data.
        activity.onActivityResult(901, Activity.RESULT_CANCELED, null);
        controller.recreate();
        attach();
        assertEquals(0xFF4CAF50, backgroundColour());

        view(R.id.btn_bg).performClick();
        inSheet("aif", R.id.img_gallery).performClick();
        // Here the activity is recreated while the picker is still open, and attach() is not used
        // yet, because the stickers are expected back only once the pending picker result arrives.
        controller.recreate();
        activity = controller.get();
        stickers = activity.findViewById(R.id.sticker_view);
        // Saving before the picker has answered shows this toast instead of saving.
        view(R.id.btn_save).performClick();
        assertEquals("Please, one minor change on sticker", ShadowToast.getTextOfLatestToast());
        // Cancelling then restores the saved stickers and colour, which attach() waits for.
        activity.onActivityResult(901, Activity.RESULT_CANCELED, null);
        attach();
        assertEquals(before, stickers.getSticker(0).toString());
        assertEquals(0xFF4CAF50, backgroundColour());
    }

    @Test
    public void aTappedEmojiBecomesATempStickerInTheSavedImage() throws Exception {
        open();
        background(200);
        view(R.id.btn_emoji).performClick();
        // Picks the first emoji of the sheet tagged aic.
        item(inSheet("aic", R.id.bottom_list), 0).performClick();
        waitUntil(() -> stickers.getStickerCount() == 2);
        // The emoji is written as a file into the temp picture folder and added from there as a
        // sticker.
        assertEquals(AppUtils.getPictureDir(activity, AppUtils.TEMP_DIR), new File(current().getImagePath()).getParentFile());
        Bitmap emoji = ((BitmapDrawable) current().getDrawable()).getBitmap();
        view(R.id.btn_save).performClick();
        waitUntil(activity::isFinishing);
        Bitmap saved = BitmapFactory.decodeFile(((File) shadowOf(activity).getNextStartedActivity().getSerializableExtra("argimgfile")).getPath());
        // between the emoji's eyes: its face colour, over the cut-out in the turned-back export
        int face = emoji.getPixel(128, 100);
        // An opaque colour other than the cut-out's green can only match if the emoji was drawn on
        // top.
        assertEquals(0xFF, Color.alpha(face));
        assertNotEquals(0xFF00FF00, face);
        // The sticker was not dragged, so this point lies near the middle of the 348x208 export.
        assertEquals(face, saved.getPixel(151, 104));
    }

    @Test
    public void aLockedStickerIsSelectedButNotDragged() throws Exception {
        open();
        background(200);
        // Passing the centre as the target makes a tap with no movement, which selects the sticker
        // without moving it.
        touchSticker(stickers.getBoundary().centerY());
        view(R.id.btn_lock).performClick();
        float[] before = new float[9];
        // The matrix values hold the sticker's position, so they are copied before and after the
        // drag.
        current().getMatrix().getValues(before);
        touchSticker(40);
        float[] after = new float[9];
        current().getMatrix().getValues(after);
        // Zero tolerance: any movement from the drag to y 40 fails the test.
        assertArrayEquals(before, after, 0);
        assertTrue(current().isLocked());
    }

    @Test
    public void theFirstTextTapWithNoSavedTextOpensTheTextMaker() throws Exception {
        open();
        view(R.id.btn_text).performClick();
        // With no saved text stickers, the text maker opens directly and the sheet tagged aih is
        // never created.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(TextStickerFragment.TAG).isAdded());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("aih"));
    }

    @Test
    public void doneInTheTextMakerHidesTheKeyboard() throws Exception {
        open();
        view(R.id.btn_text).performClick();
        // Tapping auto_resize_text is expected to bring up the soft keyboard.
        inSheet(TextStickerFragment.TAG, R.id.auto_resize_text).performClick();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // btn_hide_key must both hide the keyboard and clear the focus of the edit field.
        inSheet(TextStickerFragment.TAG, R.id.btn_hide_key).performClick();
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertFalse(inSheet(TextStickerFragment.TAG, R.id.edt_text).hasFocus());
    }
}
