/*
 * Tests the crop screen under Robolectric. setUp grants storage permission and writes an 80x60
 * white PNG with a red square from (30,20) to (50,40). start() opens the screen with a file path
 * or content Uri under argimg and a CropActivity.CropMode under argclass, then waits until the
 * crop view has a bitmap or the screen closes. export() presses a button and returns the intent of
 * the screen started once the activity finishes. The tests cover manual crops in edit and
 * background modes, a missing file, and the one-iteration grabCut auto crop along with its failure
 * case.
 */
package com.lanlador.animbackgroundchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetBehavior;
import android.widget.ImageView;

import com.lanlador.smart.background.changer.R;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class CropActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by setUp and the tests; setUp writes the file again before each test.
     */
    private final File image = new File(app.getFilesDir(), "photo.png");

    @Before
    public void setUp() throws Exception {
        // Granted on the application before any activity starts, so the screen can save without
        // going through the permission flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        new Canvas(bitmap).drawRect(30, 20, 50, 40, red);
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private CropActivity start(String path, CropActivity.CropMode mode) throws Exception {
        Intent intent = new Intent(app, CropActivity.class).putExtra("argimg", path).putExtra("argclass", mode);
        CropActivity activity = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        CropImageView crop = activity.findViewById(R.id.cropImageView);
        // Loading is asynchronous, and a failed load finishes the activity instead of setting a
        // bitmap, so either outcome ends the wait.
        waitUntil(() -> crop.getBitmap() != null || activity.isFinishing());
        return activity;
    }

    /** Next is hidden while OpenCV offers auto crop; its listener still is the manual export. */
    private static Intent export(CropActivity activity, int button) throws Exception {
        activity.findViewById(button).performClick();
        // The export finishes the activity when it is done; only then is the next screen's intent
        // read.
        waitUntil(activity::isFinishing);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void editModeLoadsAFileRotatesAndExportsTheCropToTheEditor() throws Exception {
        CropActivity activity = start(image.getPath(), CropActivity.CropMode.EDIT);
        // Right, right, then left: a net quarter turn of 90 degrees.
        activity.findViewById(R.id.img_right_rotate).performClick();
        activity.findViewById(R.id.img_right_rotate).performClick();
        activity.findViewById(R.id.img_left_rotate).performClick();
        assertEquals(90, ((CropImageView) activity.findViewById(R.id.cropImageView)).getRotatedDegrees());

        Intent editor = export(activity, R.id.control_next);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        File out = new File(AppUtils.getPictureDir(app, AppUtils.TEMP_DIR), "crop.png");
        assertEquals("file://" + out.getPath(), editor.getStringExtra("argurl"));
        // After the 90-degree turn the 80x60 image is 60 wide, so the rotation is applied to the
        // exported file.
        assertEquals(60, BitmapFactory.decodeFile(out.getPath()).getWidth());
    }

    @Test
    public void backgroundModeLoadsAPickedUriAndSavesANewSuperimposePng() throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The image is put into the media store with its bytes copied in, so the screen receives a
        // content Uri rather than a file path.
        Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            Files.copy(image.toPath(), out);
        }
        CropActivity activity = start(uri.toString(), CropActivity.CropMode.BACKGROUNDEDIT);

        Intent editor = export(activity, R.id.control_next);
        assertEquals(BackgroundEditActivity.class.getName(), editor.getComponent().getClassName());
        // In background mode the result goes to BackgroundEditActivity as a file path under
        // argsticker.
        File out = new File(editor.getStringExtra("argsticker"));
        assertEquals(Environment.getExternalStorageDirectory() + AppUtils.SUPERIMPOSE_DIR, out.getParent());
        assertTrue(out.getName().startsWith("sip_"));
        // (40,30) lies inside the red square, so the saved crop kept the picture.
        assertEquals(Color.RED, BitmapFactory.decodeFile(out.getPath()).getPixel(40, 30));
    }

    @Test
    public void aMissingImageClosesWithAToast() throws Exception {
        // gone.png is never written.
        CropActivity activity = start(new File(app.getFilesDir(), "gone.png").getPath(), CropActivity.CropMode.EDIT);
        assertTrue(activity.isFinishing());
        assertEquals("Image did not load", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstAutoButtonCutsTheSubjectOutAndConfirmSendsItWithTheCropAsShader() throws Exception {
        CropActivity activity = start(image.getPath(), CropActivity.CropMode.EDIT);
        ImageView result = activity.findViewById(R.id.img_result_bottom_sheet);
        activity.findViewById(R.id.btn_1).performClick(); // one grabCut iteration
        waitUntil(() -> result.getDrawable() != null);
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.bottom_sheet));
        // 3 is BottomSheetBehavior.STATE_EXPANDED: the result sheet opens once the cut is ready.
        assertEquals(3, sheet.getState());
        // grabCut's rectangle is the whole image less one column on the left
        Bitmap cut = ((BitmapDrawable) result.getDrawable()).getBitmap();
        // (39,30) lies inside the red square and is kept, while (3,3) is in the white border
        // outside the subject and comes out fully transparent.
        assertEquals(Color.RED, cut.getPixel(39, 30));
        assertEquals(0, Color.alpha(cut.getPixel(3, 3)));

        activity.findViewById(R.id.img_crop_close).performClick();
        // 5 is STATE_HIDDEN: the close button hides the sheet.
        assertEquals(5, sheet.getState());

        // img_crop_true confirms, and the cut-out with its transparent border goes to the same
        // crop.png as the manual export.
        Intent editor = export(activity, R.id.img_crop_true);
        File out = new File(AppUtils.getPictureDir(app, AppUtils.TEMP_DIR), "crop.png");
        assertEquals("file://" + out.getPath(), editor.getStringExtra("argurl"));
        assertEquals(0, Color.alpha(BitmapFactory.decodeFile(out.getPath()).getPixel(3, 3)));
        Bitmap shader = BitmapFactory.decodeFile(Uri.parse(editor.getStringExtra("argshader")).getPath());
        // argshader holds a Uri of the crop before the cut, which is still white at (3,3).
        assertEquals(Color.WHITE, shader.getPixel(3, 3));
    }

    @Test
    public void autoCropThatGrabCutRefusesOnASquareGivesUpWithAToastAndShowsTheManualCrop() throws Exception {
        // grabCut's rectangle, less the first column, is empty on a one-pixel image: it throws
        File square = writePng(app.getFilesDir(), "square.png", 1, 1, Color.RED);
        CropActivity activity = start(square.getPath(), CropActivity.CropMode.EDIT);
        ImageView result = activity.findViewById(R.id.img_result_bottom_sheet);
        activity.findViewById(R.id.btn_1).performClick();
        // On failure the result view still receives an image, the 1x1 source, so the wait ends and
        // the toast can be checked.
        waitUntil(() -> result.getDrawable() != null);
        assertEquals("Sorry, This Image Can not Auto Crop", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((BitmapDrawable) result.getDrawable()).getBitmap().getWidth());
    }
}
