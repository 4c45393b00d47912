package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.List;

/**
 * An image view that edits a bitmap: it keeps the original and a mutable work copy with its canvas
 * (the work copy is the result), fits it in the view and, in zoom mode, pans and pinch-zooms it.
 */
public abstract class ImageDrawView extends ImageView {
    protected Bitmap workBitmap;
    protected Canvas workCanvas;
    protected Bitmap shaderBitmap;
    public Bitmap resultBitmap;
    /**
     * 30dp converted to px for this screen.
     */
    protected float detectBrushSize = dpToPx(30.0F);
    protected boolean touching = false;
    protected boolean zoomMode = false;
    protected ScaleGestureDetector scaleDetector;
    protected PointF focusPoint = new PointF();
    private Bitmap originalBitmap;
    private String shaderUrl, url;
    private Matrix drawMatrix = new Matrix();
    private Matrix defaultMatrix = new Matrix();

    public ImageDrawView(Context context) {
        this(context, null);
    }

    public ImageDrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageDrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Only the MATRIX scale type applies setImageMatrix; any other type ignores it.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scales about the fingers' focus, so the point under the fingers stays in place.
                drawMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(drawMatrix);
                return true;
            }
        });
    }

    /** Starts editing the bitmap: the work copy begins as the original, fitted in the view. */
    public void setBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        // A mutable ARGB_8888 copy that a canvas can draw on; the original bitmap stays untouched.
        workBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        workCanvas = new Canvas(workBitmap);
        // The same object as workBitmap, not a copy, so edits show up in the result at once.
        resultBitmap = workBitmap;
        setImageBitmap(workBitmap);
        // Does nothing until the view has a size; onSizeChanged fits it then.
        fit();
    }

    /** Redraws the work bitmap from the given one (in place, so the work canvas stays valid). */
    protected void resetBitmap(Bitmap bitmap) {
        // Cleared first so transparent areas of the given bitmap don't keep the old pixels. The
        // given bitmap is drawn unscaled at 0,0.
        workBitmap.eraseColor(Color.TRANSPARENT);
        workCanvas.drawBitmap(bitmap, 0, 0, null);
    }

    /** Zoom mode on: touches pan and pinch-zoom the image. Off: touches edit it. */
    public void setZoomMode(boolean zoomMode) {
        this.zoomMode = zoomMode;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change resets the zoom and pan to the fitted view.
        fit();
    }

    private void fit() {
        if (workBitmap == null || getWidth() == 0 || getHeight() == 0) return;
        // A uniform scale, centred. A 2000x1000 bitmap in a 1000x1000 view gets scale 0.5 and sits
        // 500 px tall, 250 px from the top.
        defaultMatrix.setRectToRect(new RectF(getSrcRect()), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        drawMatrix.set(defaultMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The focus is the centre of the fingers that stay down; moving it pans the image.
        int skip = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i == skip) continue;
            x += event.getX(i);
            y += event.getY(i);
            count++;
        }
        // count is at least 1: POINTER_UP always leaves at least one other finger in the event.
        x /= count;
        y /= count;
        // Only moves pan the image. Down and up just move the focus, so adding or lifting a finger
        // doesn't make the image jump.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            drawMatrix.postTranslate(x - focusPoint.x, y - focusPoint.y);
            setImageMatrix(drawMatrix);
        }
        focusPoint.set(x, y);
        return true;
    }

    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** Bitmap pixels per view pixel at the current zoom. */
    public float getApplayScale() {
        // A 2000 px wide bitmap fitted to a 1000 px wide view has scale 0.5, so this returns 2.
        return 1 / scaleOf(getImageMatrix());
    }

    /** Bitmap pixels per view pixel when the bitmap is fitted in the view. */
    public float getDefaultMatrixApplayScale() {
        return 1 / scaleOf(defaultMatrix);
    }

    /**
     * MSCALE_X is the scale only because these matrices hold nothing but uniform scale and
     * translation.
     */
    private float scaleOf(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public Rect getSrcRect() {
        // Null until setBitmap has been called.
        return workBitmap == null ? null : new Rect(0, 0, workBitmap.getWidth(), workBitmap.getHeight());
    }

    public float getBitmapWidth() {
        // Valid only after setBitmap.
        return originalBitmap.getWidth();
    }

    public float getBitmapHeight() {
        return originalBitmap.getHeight();
    }

    public Bitmap getOriginalbitmap() {
        return originalBitmap;
    }

    public Bitmap getShaderBitmap() {
        return shaderBitmap;
    }

    public String getShaderUrl() {
        return shaderUrl;
    }

    public void setShaderUrl(String shaderUrl) {
        this.shaderUrl = shaderUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    protected abstract PointF[] getStartAndEndPoint();

    public abstract List<EndpointPath> getAutoRemoveDetectPaths();

    public abstract EndpointPath getAutoRemoveDetectPath();

    public abstract Paint getAutoRemoveDetectPaint();

    public abstract Paint getFingerPaint();

    public abstract Paint getWhitePaint();

    public abstract ToolMode getMode();
}
