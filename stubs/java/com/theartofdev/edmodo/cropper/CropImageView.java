/* Stand-in for Android-Image-Cropper's CropImageView: shows a bitmap turned by a multiple of 90 degrees and fitted
   to the view, with a crop rectangle whose edges and corners follow the finger. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class CropImageView extends FrameLayout {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchRadius;
    private Bitmap bitmap;
    private int degrees;
    // The crop rectangle in the unrotated bitmap's pixels
    private final RectF cropRect = new RectF();
    private boolean moveLeft, moveTop, moveRight, moveBottom;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchRadius = 24 * getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    /** Shows the bitmap unrotated, with the crop rectangle over all of it. */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        degrees = 0;
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /** The bitmap as it was set, unrotated. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The rotation now shown, 0, 90, 180 or 270 clockwise. */
    public int getRotatedDegrees() {
        return degrees;
    }

    /** Turns the image (and the crop rectangle with it) by a multiple of 90 degrees, clockwise when positive. */
    public void rotateImage(int degrees) {
        this.degrees = ((this.degrees + degrees) % 360 + 360) % 360;
        invalidate();
    }

    /** The crop rectangle in the unrotated bitmap's pixels. */
    public Rect getCropRect() {
        Rect rect = new Rect();
        cropRect.round(rect);
        return rect;
    }

    /** The part of the bitmap inside the crop rectangle, turned as shown; null before a bitmap is set. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        Rect rect = getCropRect();
        Matrix rotation = new Matrix();
        rotation.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height(), rotation, true);
    }

    /** Bitmap pixels to view: rotated, then scaled to fit the view and centred. */
    private Matrix imageMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        float scale = Math.min(getWidth() / bounds.width(), getHeight() / bounds.height());
        matrix.postTranslate(-bounds.left, -bounds.top);
        matrix.postScale(scale, scale);
        matrix.postTranslate((getWidth() - bounds.width() * scale) / 2, (getHeight() - bounds.height() * scale) / 2);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = imageMatrix();
        canvas.drawBitmap(bitmap, matrix, null);
        RectF shown = new RectF();
        matrix.mapRect(shown, cropRect);
        canvas.save();
        canvas.clipOutRect(shown);
        canvas.drawColor(0x99000000);
        canvas.restore();
        canvas.drawRect(shown, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        Matrix matrix = imageMatrix();
        RectF shown = new RectF();
        matrix.mapRect(shown, cropRect);
        float x = event.getX();
        float y = event.getY();
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            boolean acrossY = y > shown.top - touchRadius && y < shown.bottom + touchRadius;
            boolean acrossX = x > shown.left - touchRadius && x < shown.right + touchRadius;
            moveLeft = acrossY && Math.abs(x - shown.left) < touchRadius;
            moveRight = acrossY && !moveLeft && Math.abs(x - shown.right) < touchRadius;
            moveTop = acrossX && Math.abs(y - shown.top) < touchRadius;
            moveBottom = acrossX && !moveTop && Math.abs(y - shown.bottom) < touchRadius;
            // Unlike the library, a touch inside the rectangle away from its edges does not move
            // the rectangle; such a touch is not taken.
            return moveLeft || moveRight || moveTop || moveBottom;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
            float min = 2 * touchRadius;
            if (moveLeft) {
                shown.left = Math.max(image.left, Math.min(x, shown.right - min));
            }
            if (moveRight) {
                shown.right = Math.min(image.right, Math.max(x, shown.left + min));
            }
            if (moveTop) {
                shown.top = Math.max(image.top, Math.min(y, shown.bottom - min));
            }
            if (moveBottom) {
                shown.bottom = Math.min(image.bottom, Math.max(y, shown.top + min));
            }
            Matrix inverse = new Matrix();
            matrix.invert(inverse);
            inverse.mapRect(cropRect, shown);
            cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            invalidate();
        }
        return true;
    }
}
