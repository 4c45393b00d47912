/*
 * A screen for cropping an image passed by path, either by hand in CropImageView or by OpenCV
 * GrabCut background removal in AutoCropTask. onCreate loads the image behind the helper progress
 * dialog. If OpenCV fails to start, it shows only the plain Next button. Next exports the manual
 * crop. The numbered buttons run GrabCut with 0 to 5 iterations and show the result in a bottom
 * sheet, and the confirm button exports that result plus a resized manual crop as the shader.
 * onFinished saves through ImageExporter, then openEditor starts the screen chosen by CropMode and
 * finishes this one.
 */
package com.lanlador.animbackgroundchanger;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.utills.ImageExporter;
import com.lanlador.smart.background.changer.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

import unnamed.BannerAd;

public class CropActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup bottomSheet;

    private ViewGroup autoCropPanel;

    private CropImageView cropImageView;

    /**
     * Holds the bitmap being exported. onSaved recycles it on success and always clears it.
     */
    private Bitmap outputBitmap;

    /**
     * Holds the latest GrabCut result, or the manual crop when GrabCut produced nothing.
     * img_crop_true exports it.
     */
    private Bitmap autoCropResult;

    private ImageView resultImage;

    private View rootView;

    private BottomSheetBehavior bottomSheetBehavior;

    private BannerAd bannerAd;

    /**
     * Replaced in onCreate by the argimg extra before setupDialog loads it.
     */
    private String imagePath = "";

    /**
     * Cleared in onCreate when OpenCV initialisation fails. setupAutoCrop reads it.
     */
    private boolean autoCropSupported = true;

    /**
     * Only the most recent task is kept. startAutoCrop and the dialog's cancel button cancel it.
     */
    private AutoCropTask autoCropTask;

    static {
        // Loads the OpenCV native library when the class initialises, before any Mat is created.
        System.loadLibrary("opencv_java3");
    }

    /**
     * The extra keys argimg and argclass must match those read in onCreate and getCropMode.
     */
    public static void start(Activity activity, String str, CropMode cropMode) {
        Intent intent = new Intent(activity, CropActivity.class);
        intent.putExtra("argimg", str);
        intent.putExtra("argclass", cropMode);
        activity.startActivity(intent);
    }

    protected enum CropMode {
        EDIT,
        BACKGROUNDEDIT
    }

    /**
     * Exports bitmap once requestPermission reports the permission granted. shaderBitmap is
     * non-null only for auto-crop results.
     */
    private void onFinished(final Bitmap bitmap, final Bitmap shaderBitmap) {
        outputBitmap = bitmap;
        if (outputBitmap == null) {
            showSnackBar(rootView, "Image does not appear", 0);
            return;
        }
        requestPermission(new PermissionCallback() {
            public void onGranted() {
                ImageExporter exporter = ImageExporter.create(CropActivity.this.getContext(), outputBitmap, new ImageExporter.ImageSaveListener() {
                    private String shaderPath;

                    protected void onStart() {
                        super.onStart();
                    }

                    protected void onPrepare() {
                        this.shaderPath = null;
                        if (shaderBitmap != null) {
                            // The fixed name means each export overwrites the previous shader file
                            // in the cache directory.
                            File file = new File(CropActivity.this.getCacheDir(), "shader.png");
                            if (file.exists()) {
                                file.delete();
                            }
                            try {
                                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                                    shaderBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                                    fileOutputStream.flush();
                                }
                                // Set only after the PNG is fully written. If writing fails, the
                                // editor receives a null mask path.
                                this.shaderPath = file.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        super.onPrepare();
                    }

                    protected void onSaved(String str) {
                        super.onSaved(str);
                        CropActivity.this.helper.dismiss();
                        try {
                            // kept when the export failed: it is still shown and may be confirmed again
                            if (str != null && !(outputBitmap == null || outputBitmap.isRecycled())) {
                                outputBitmap.recycle();
                            }
                        } catch (Exception e) {
                            // recycling is best effort
                        }
                        outputBitmap = null;
                        // A null path means the export produced no file, so this screen stays
                        // open.
                        if (str != null) {
                            CropActivity.this.openEditor(str, this.shaderPath);
                        }
                    }
                });
                exporter.setShowProgress(false);
                // BACKGROUNDEDIT saves under a freshly generated superimpose name. EDIT overwrites
                // the same crop.png in the temp directory each time.
                if (getCropMode().equals(CropMode.BACKGROUNDEDIT)) {
                    exporter.setSaveDir(AppUtils.SUPERIMPOSE_DIR);
                    exporter.setOutput(AppUtils.newSuperimposeName(), Bitmap.CompressFormat.PNG, 90);
                } else if (getCropMode().equals(CropMode.EDIT)) {
                    exporter.setDirectory(AppUtils.TEMP_DIR);
                    exporter.setOutput("crop.png", Bitmap.CompressFormat.PNG, 90);
                }
                exporter.execute(new Void[0]);
            }
        });
    }

    private CropMode getCropMode() {
        // Callers call equals on this result, so the intent must carry argclass as start() sets
        // it.
        return (CropMode) getIntent().getSerializableExtra("argclass");
    }

    private void openEditor(String path, String maskPath) {
        if (getCropMode().equals(CropMode.BACKGROUNDEDIT)) {
            BackgroundEditActivity.start(getContext(), path);
        } else if (getCropMode().equals(CropMode.EDIT)) {
            String pathUri = "file://" + path;
            String maskUri = maskPath != null ? "file://" + maskPath : null;
            EditActivity.start(getContext(), pathUri, maskUri);
        }
        // Finishing drops this screen from the back stack, so going back from the editor skips it.
        finish();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        // The screen stays on while images load and process.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before setupAutoCrop, which reads autoCropSupported to choose between the
        // auto-crop panel and the plain Next button.
        if (!OpenCVLoader.initDebug()) {
            this.autoCropSupported = false;
            Toast.makeText(this, "Auto Background Does Not Supported to your device", Toast.LENGTH_SHORT).show();
        }
        // Must be assigned before setupAutoCrop, which shows or hides this panel.
        this.autoCropPanel = getView(R.id.parent_auto_c);
        setupAutoCrop();
        this.imagePath = getIntent().getStringExtra("argimg");
        this.bottomSheet = getView(R.id.bottom_sheet);
        this.bottomSheetBehavior = BottomSheetBehavior.from(this.bottomSheet);
        this.resultImage = getView(R.id.img_result_bottom_sheet);
        this.cropImageView = getView(R.id.cropImageView);
        this.rootView = getView(R.id.root_view);
        getView(R.id.control_next).setOnClickListener(this);
        getView(R.id.control_back).setOnClickListener(this);
        getView(R.id.img_left_rotate).setOnClickListener(this);
        getView(R.id.img_right_rotate).setOnClickListener(this);
        // Shows the progress dialog and starts loading. imageLoadListener dismisses the dialog
        // when loading ends.
        setupDialog();
        setupBannerAd();
    }

    /**
     * With OpenCV available, Next is hidden and the auto-crop panel takes over, including a
     * manual-export path through its confirm button. Without OpenCV, none of the panel's buttons
     * get a listener.
     */
    private void setupAutoCrop() {
        if (this.autoCropSupported) {
            getView(R.id.control_next).setVisibility(View.GONE);
            this.autoCropPanel.setVisibility(View.VISIBLE);
            getView(R.id.btn_0).setOnClickListener(this);
            getView(R.id.btn_1).setOnClickListener(this);
            getView(R.id.btn_2).setOnClickListener(this);
            getView(R.id.btn_3).setOnClickListener(this);
            getView(R.id.btn_4).setOnClickListener(this);
            getView(R.id.btn_5).setOnClickListener(this);
            getView(R.id.img_crop_close).setOnClickListener(this);
            getView(R.id.img_crop_true).setOnClickListener(this);
            return;
        }
        getView(R.id.control_next).setVisibility(View.VISIBLE);
        this.autoCropPanel.setVisibility(View.GONE);
    }

    /**
     * Fits bitmap inside maxWidth by maxHeight while keeping its aspect ratio, using the smaller
     * of the two scale factors. For example, 1200x800 into 600x600 gives min(0.5, 0.75) = 0.5, so
     * the result is 600x400. If both factors exceed 1, the image is enlarged.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, float maxWidth, float maxHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = maxWidth / ((float) width);
        float heightScale = maxHeight / ((float) height);
        if (scale >= heightScale) {
            scale = heightScale;
        }
        int scaledWidth = Math.round(((float) width) * scale);
        int scaledHeight = Math.round(scale * ((float) height));
        Bitmap result = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Drawing onto a fresh bitmap guarantees an ARGB_8888 result whatever the source config.
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false), 0.0f, 0.0f, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public void onImageLoadFailed() {
        super.onImageLoadFailed();
        finish();
        showToast(this, "Image did not load", Toast.LENGTH_LONG);
    }

    public void onClick(View view) {
        if (view.getId() == R.id.control_next) {
            // The dialog cannot be dismissed while the export runs. onSaved dismisses it.
            this.helper.setCancelable(false);
            this.helper.setCanceledOnTouchOutside(false);
            this.helper.showLayout(R.layout.dialog_bottom_sheet);
            // A manual crop carries no shader, so the editor gets no mask.
            onFinished(this.cropImageView.getCroppedImage(), null);
        } else if (view.getId() == R.id.control_back) {
            onBackPressed();
        } else if (view.getId() == R.id.img_left_rotate) {
            this.cropImageView.rotateImage(-90);
        } else if (view.getId() == R.id.img_right_rotate) {
            this.cropImageView.rotateImage(90);
        } else if (view.getId() == R.id.btn_0) {
            startAutoCrop(0, getString(R.string.iter_0));
        } else if (view.getId() == R.id.btn_1) {
            startAutoCrop(1, getString(R.string.iter_1));
        } else if (view.getId() == R.id.btn_2) {
            startAutoCrop(2, getString(R.string.iter_2));
        } else if (view.getId() == R.id.btn_3) {
            startAutoCrop(3, getString(R.string.iter_3));
        } else if (view.getId() == R.id.btn_4) {
            startAutoCrop(4, getString(R.string.iter_4));
        } else if (view.getId() == R.id.btn_5) {
            startAutoCrop(5, getString(R.string.iter_5));
        } else if (view.getId() == R.id.img_crop_close) {
            if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
        } else if (view.getId() == R.id.img_crop_true) {
            this.helper.setCancelable(false);
            this.helper.setCanceledOnTouchOutside(false);
            this.helper.showLayout(R.layout.dialog_bottom_sheet);
            // Does nothing until an auto-crop run has set autoCropResult.
            if (this.autoCropResult != null) {
                // The shader is the manual crop resized to fit the auto-crop result's size, so the
                // two line up in the editor.
                onFinished(this.autoCropResult, scaleBitmap(this.cropImageView.getCroppedImage(), (float) this.autoCropResult.getWidth(), (float) this.autoCropResult.getHeight()));
            }
        }
    }

    private void startAutoCrop(int iterations, String str) {
        this.helper.setCancelable(false);
        this.helper.setCanceledOnTouchOutside(false);
        this.helper.showLayout(R.layout.dialog_bottom_sheet);
        // The crop rectangle is read now and converted to OpenCV's (x, y, width, height) form for
        // the task.
        Rect cropRect = this.cropImageView.getCropRect();
        // Cancelling through the dialog stops the task. AsyncTask then calls onCancelled instead
        // of onPostExecute.
        this.helper.showCancelButton(str, new Runnable() {
            public void run() {
                if (CropActivity.this.autoCropTask != null) {
                    CropActivity.this.autoCropTask.cancel(true);
                }
            }
        });
        if (this.autoCropTask != null && !this.autoCropTask.isCancelled()) {
            this.autoCropTask.cancel(true);
        }
        // The task receives the view's bitmap, its rotation in degrees and the crop rectangle.
        // onPostExecute applies the rotation to the result.
        this.autoCropTask = new AutoCropTask(this.cropImageView.getBitmap(), this.cropImageView.getRotatedDegrees(), new org.opencv.core.Rect(cropRect.left, cropRect.top, cropRect.width(), cropRect.height()), iterations);
        this.autoCropTask.execute(new Void[0]);
    }

    private void setupDialog() {
        this.helper.setCancelable(false);
        this.helper.setCanceledOnTouchOutside(false);
        this.helper.showLayout(R.layout.dialog_bottom_sheet);
        loadImage();
    }

    private void setupBannerAd() {
        this.bannerAd = new BannerAd(this);
        this.bannerAd.showAd();
    }

    protected void onPause() {
        super.onPause();
        if (this.bannerAd != null) {
            this.bannerAd.pause();
        }
    }

    protected void onResume() {
        super.onResume();
        if (this.bannerAd != null) {
            this.bannerAd.onResume();
        }
    }

    /**
     * Runs after onResume each time, so the banner is hidden after every resume.
     */
    protected void onPostResume() {
        super.onPostResume();
        if (this.bannerAd != null) {
            this.bannerAd.hideAd();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.bannerAd != null) {
            this.bannerAd.destroy();
        }
    }

    /**
     * Runs GrabCut initialised from rect and turns the pixels labelled probable foreground into an
     * opaque mask. applyMask then keeps only those pixels of bitmap and cuts the result to rect.
     */
    private Bitmap grabCutMask(Bitmap bitmap, org.opencv.core.Rect rect, int iterations) {
        // grabCut needs a rectangle that is smaller than the whole image
        if (rect.x == 0 && rect.y == 0 && rect.width == bitmap.getWidth() && rect.height == bitmap.getHeight()) {
            // Shrinks a rectangle that covers the whole image by one pixel. For example, 800x600
            // at (0,0) becomes x 1, width 799.
            rect.x++;
            rect.width--;
        }
        Mat source = new Mat();
        Utils.bitmapToMat(bitmap, source);
        // grabCut takes an 8-bit 3-channel image, so the alpha channel is dropped first.
        Imgproc.cvtColor(source, source, Imgproc.COLOR_RGBA2RGB);
        Mat backgroundModel = new Mat();
        Mat foregroundModel = new Mat();
        Mat mask = new Mat();
        // A one-element Mat holding GC_PR_FGD, used as the comparison value. The compare writes
        // 255 where a label equals it and 0 elsewhere.
        Mat probableForeground = new Mat(1, 1, CvType.CV_8UC1, new Scalar(Imgproc.GC_PR_FGD));
        try {
            Imgproc.grabCut(source, mask, rect, backgroundModel, foregroundModel, iterations, Imgproc.GC_INIT_WITH_RECT);
        } finally {
            source.release();
        }
        // keep only the pixels marked as probable foreground
        Core.compare(mask, probableForeground, mask, Core.CMP_EQ);
        probableForeground.release();
        backgroundModel.release();
        foregroundModel.release();
        Bitmap fill = Bitmap.createBitmap(mask.width(), mask.height(), Bitmap.Config.ARGB_8888);
        // Any opaque colour would do: only this fill's alpha matters for the DST_IN draw in
        // applyMask.
        fill.eraseColor(Color.RED);
        Mat fillMat = new Mat();
        Utils.bitmapToMat(fill, fillMat);
        Mat result = new Mat();
        Core.add(result, Scalar.all(0.0d), result);
        // Where the mask is 255 the opaque red pixel is copied. Elsewhere the newly allocated
        // result stays zero, which means transparent.
        fillMat.copyTo(result, mask);
        fillMat.release();
        mask.release();
        Bitmap maskBitmap = Bitmap.createBitmap(result.width(), result.height(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(result, maskBitmap);
        result.release();
        // rect has been adjusted in place, so the crop in applyMask uses the shrunk rectangle.
        return applyMask(bitmap, maskBitmap, rect);
    }

    /**
     * Draws bitmap, then draws the mask with DST_IN, which keeps the destination only where the
     * mask is opaque. The masked image is then cut to rect.
     */
    private Bitmap applyMask(Bitmap bitmap, Bitmap mask, org.opencv.core.Rect rect) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Bitmap scaledSource = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        Bitmap scaledMask = Bitmap.createScaledBitmap(mask, scaledSource.getWidth(), scaledSource.getHeight(), false);
        canvas.drawBitmap(scaledSource, 0.0f, 0.0f, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(scaledMask, 0.0f, 0.0f, paint);
        scaledMask.recycle();
        // rect must lie inside bitmap, or createBitmap throws IllegalArgumentException.
        // doInBackground catches that and retries smaller.
        Bitmap cropped = Bitmap.createBitmap(output, rect.x, rect.y, rect.width, rect.height);
        output.recycle();
        return cropped;
    }

    /**
     * Runs grabCutMask off the main thread. Whenever it throws an Exception, the task shrinks the
     * bitmap and crop rectangle and tries again. This repeats until GrabCut succeeds, the task is
     * cancelled, or shrinking itself fails.
     */
    private class AutoCropTask extends AsyncTask<Void, Void, Bitmap> {
        private org.opencv.core.Rect cropRect;
        /**
         * The GrabCut iteration count, 0 to 5 according to the button pressed.
         */
        private int mode;
        private int rotation;
        private Bitmap sourceBitmap;

        protected AutoCropTask(Bitmap bitmap, int rotation, org.opencv.core.Rect rect, int mode) {
            this.sourceBitmap = bitmap;
            this.cropRect = rect;
            this.rotation = rotation;
            this.mode = mode;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the dialog again in case an earlier step dismissed it.
            if (CropActivity.this.helper != null) {
                CropActivity.this.helper.show();
            }
        }

        protected Bitmap doInBackground(Void... voids) {
            Bitmap bitmap = null;
            while (bitmap == null && !isCancelled()) {
                try {
                    bitmap = CropActivity.this.grabCutMask(this.sourceBitmap, this.cropRect, this.mode);
                    // Stops without retrying once cancelled. A cancelled task's result never
                    // reaches onPostExecute.
                    if (isCancelled()) {
                        break;
                    }
                } catch (Exception e) {
                    try {
                        if (!isCancelled()) {
                            // shrink the image and the crop rectangle, then try again
                            int width = this.sourceBitmap.getWidth();
                            int height = this.sourceBitmap.getHeight();
                            // The longer side (the width of a square) loses 100 px and cropRect
                            // scales by the same factors. Example: 1200x800 becomes 1100x733, so
                            // x 120 becomes 110.
                            this.sourceBitmap = CropActivity.this.scaleBitmap(this.sourceBitmap, width >= height ? (float) (width - 100) : (float) width, width < height ? (float) (height - 100) : (float) height);
                            // The new size comes from the scaled bitmap itself, so the rectangle
                            // follows whatever rounding scaleBitmap applied.
                            float newWidth = (float) this.sourceBitmap.getWidth();
                            float newHeight = (float) this.sourceBitmap.getHeight();
                            float oldWidth = (float) width;
                            float scaleX = newWidth / oldWidth;
                            float oldHeight = (float) height;
                            float scaleY = newHeight / oldHeight;
                            this.cropRect.x = Math.round(scaleX * ((float) this.cropRect.x));
                            this.cropRect.y = Math.round(scaleY * ((float) this.cropRect.y));
                            this.cropRect.width = Math.round(scaleX * ((float) this.cropRect.width));
                            this.cropRect.height = Math.round(scaleY * ((float) this.cropRect.height));
                            // Retries GrabCut with the smaller image.
                            continue;
                        } else {
                            break;
                        }
                    } catch (Exception e2) {
                        // doInBackground runs on a worker thread, so the toast is posted to the
                        // main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            public void run() {
                                BaseActivity.showToast(CropActivity.this.getContext(), "Sorry, This Image Can not Auto Crop", Toast.LENGTH_LONG);
                            }
                        });
                        // bitmap is still null here, so onPostExecute falls back to the manual
                        // crop.
                        return bitmap;
                    }
                }
            }
            return bitmap;
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the main thread, and only when the task was not cancelled. It expands the bottom
         * sheet to show the result.
         */
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            CropActivity.this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            Matrix matrix = new Matrix();
            matrix.postRotate((float) this.rotation);
            if (bitmap != null) {
                // Rotates the result by the view's rotation, so it matches what the user sees.
                CropActivity.this.autoCropResult = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            // If this run failed but an earlier one succeeded, the earlier result is kept.
            // Otherwise the manual crop is used.
            if (CropActivity.this.autoCropResult == null) {
                CropActivity.this.autoCropResult = CropActivity.this.cropImageView.getCroppedImage();
            }
            CropActivity.this.resultImage.setImageBitmap(CropActivity.this.autoCropResult);
            if (CropActivity.this.helper != null && CropActivity.this.helper.isShowing()) {
                CropActivity.this.helper.dismiss();
            }
        }
    }

    private void loadImage() {
        try {
            if (!new File(this.imagePath).isFile()) {
                this.imageLoader.loadImage(this.imagePath, this.imageLoadListener);
                return;
            }
            this.imageLoader.loadImage("file://" + this.imagePath, this.imageLoadListener);
        } catch (Exception e) {
            // Finishes the screen and shows a toast, then passes the exception text to
            // refreshStatic.
            onImageLoadFailed();
            refreshStatic("Err", "" + e);
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Receives the outcome of loadImage and dismisses the dialog that setupDialog opened.
     */
    private SimpleImageLoadingListener imageLoadListener = new SimpleImageLoadingListener() {
        public void onLoadingComplete(String str, View view, Bitmap bitmap) {
            super.onLoadingComplete(str, view, bitmap);
            CropActivity.this.helper.dismiss();
            // On success, the loaded bitmap becomes the crop view's image.
            CropActivity.this.cropImageView.setImageBitmap(bitmap);
        }

        public void onLoadingFailed(String str, View view, FailReason loadFailReason) {
            super.onLoadingFailed(str, view, loadFailReason);
            CropActivity.this.helper.dismiss();
            // On failure, the screen closes with a toast.
            CropActivity.this.onImageLoadFailed();
        }

        public void onLoadingStarted(String str, View view) {
            super.onLoadingStarted(str, view);
        }

    };
}
