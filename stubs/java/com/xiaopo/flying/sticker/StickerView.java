/* Stand-in for the StickerView library's StickerView: a FrameLayout holding stickers drawn over its children,
   clipped to a boundary; a touch selects the top sticker under it and dragging moves it. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StickerView extends FrameLayout {

    /** Sticker operations reported to the app. */
    public interface OnStickerOperationListener {
        /** A sticker was added. */
        void onStickerAdded(Sticker sticker);

        /** A sticker was deleted. */
        void onStickerDeleted(Sticker sticker);

        /** A sticker was tapped (touched and released without moving). */
        void onStickerClicked(Sticker sticker);

        /** A sticker was dragged and released. */
        void onStickerDragFinished(Sticker sticker);

        /** A sticker was flipped. */
        void onStickerFlipped(Sticker sticker);

        /** A sticker replaced the current one. */
        void onStickerReplaced(Sticker sticker);

        /** A touch fell on no sticker, so none is selected now. */
        void onNoStickerTouched();

        /** A touch selected a sticker; true when it already was the current one. */
        void onStickerTouchedDown(boolean isCurrentSticker);
    }

    // Stickers may be added off the main thread (the app restores them in an AsyncTask)
    private final List<Sticker> stickers = new CopyOnWriteArrayList<>();
    private final RectF boundary = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean wholeView;
    private Sticker current;
    private OnStickerOperationListener listener;
    private float lastX, lastY;
    private boolean moved;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        borderPaint.setColor(Color.WHITE);
    }

    public StickerView setOnStickerOperationListener(OnStickerOperationListener listener) {
        this.listener = listener;
        return this;
    }

    /** Limits where stickers are drawn to this rectangle of the view. */
    public void setBoundary(RectF boundary) {
        wholeView = false;
        this.boundary.set(boundary);
        invalidate();
    }

    public RectF getBoundary() {
        return boundary;
    }

    /** Makes the boundary the whole view, now and when the view's size changes. */
    public void resetBoundary() {
        wholeView = true;
        boundary.set(0, 0, getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (wholeView) {
            boundary.set(0, 0, w, h);
        }
    }

    public Sticker getCurrentSticker() {
        return current;
    }

    public int getCurrentStickerIndex() {
        return stickers.indexOf(current);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    /** The sticker at this index, bottom first. */
    public Sticker getSticker(int index) {
        return stickers.get(index);
    }

    /** Adds the sticker centred in the boundary, shrunk to fit it if larger, and selects it. */
    public StickerView addSticker(Sticker sticker) {
        RectF area = boundary.isEmpty() ? new RectF(0, 0, getWidth(), getHeight()) : boundary;
        float scale = Math.min(1f, Math.min(area.width() / sticker.width(), area.height() / sticker.height()));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(area.centerX() - sticker.width() * scale / 2, area.centerY() - sticker.height() * scale / 2);
        return addSticker(sticker, matrix, false, false);
    }

    /** Adds the sticker placed by this matrix and flipped as given, and selects it. */
    public StickerView addSticker(Sticker sticker, Matrix matrix, boolean flippedHorizontally, boolean flippedVertically) {
        sticker.setMatrix(matrix);
        sticker.flippedHorizontally = flippedHorizontally;
        sticker.flippedVertically = flippedVertically;
        stickers.add(sticker);
        current = sticker;
        postInvalidate();
        if (listener != null) {
            listener.onStickerAdded(sticker);
        }
        return this;
    }

    /**
     * Puts the sticker in the current one's place: same position, flips and layer, scaled to the
     * current one's width. False when no sticker is selected.
     */
    public boolean replace(Sticker sticker) {
        int index = stickers.indexOf(current);
        if (index < 0) {
            return false;
        }
        Matrix matrix = new Matrix(current.getMatrix());
        matrix.preScale((float) current.width() / sticker.width(), (float) current.width() / sticker.width());
        sticker.setMatrix(matrix);
        sticker.flippedHorizontally = current.flippedHorizontally;
        sticker.flippedVertically = current.flippedVertically;
        stickers.set(index, sticker);
        current = sticker;
        invalidate();
        if (listener != null) {
            listener.onStickerReplaced(sticker);
        }
        return true;
    }

    /** Flips the current sticker: 0 horizontally, 1 vertically. */
    public void flipCurrentSticker(int direction) {
        if (current == null) {
            return;
        }
        // The library reads direction as bit flags (1 horizontal, 2 vertical, both allowed); this
        // stub flips horizontally only for 0.
        if (direction == 0) {
            current.flippedHorizontally = !current.flippedHorizontally;
        } else {
            current.flippedVertically = !current.flippedVertically;
        }
        invalidate();
        if (listener != null) {
            listener.onStickerFlipped(current);
        }
    }

    /** Deletes the current sticker; false when none is selected. */
    public boolean removeCurrentSticker() {
        Sticker removed = current;
        if (removed == null || !stickers.remove(removed)) {
            return false;
        }
        current = null;
        invalidate();
        if (listener != null) {
            listener.onStickerDeleted(removed);
        }
        return true;
    }

    /** Removes every sticker. */
    public void removeAllStickers() {
        stickers.clear();
        current = null;
        postInvalidate();
    }

    /** The stickers alone, without the selection border, on a transparent bitmap the size of the view. */
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        drawStickers(new Canvas(bitmap), false);
        return bitmap;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawStickers(canvas, true);
    }

    private void drawStickers(Canvas canvas, boolean border) {
        canvas.save();
        canvas.clipRect(boundary);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (border && current != null) {
            float[] corners = {0, 0, current.width(), 0, current.width(), current.height(), 0, current.height()};
            current.transform().mapPoints(corners);
            for (int n = 0; n < 8; n += 2) {
                canvas.drawLine(corners[n], corners[n + 1], corners[(n + 2) % 8], corners[(n + 3) % 8], borderPaint);
            }
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Only one-finger dragging here; the library also zooms and rotates with two fingers and
        // shows corner icons.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Sticker touched = null;
                for (int n = stickers.size() - 1; n >= 0 && touched == null; n--) {
                    if (stickers.get(n).contains(x, y)) {
                        touched = stickers.get(n);
                    }
                }
                boolean wasCurrent = touched != null && touched == current;
                current = touched;
                moved = false;
                invalidate();
                if (listener != null) {
                    if (touched == null) {
                        listener.onNoStickerTouched();
                    } else {
                        listener.onStickerTouchedDown(wasCurrent);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null && !current.isLocked()) {
                    current.getMatrix().postTranslate(x - lastX, y - lastY);
                    // Any move counts as a drag here; the library ignores movement within the
                    // touch slop and still reports a click.
                    moved = true;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null && listener != null) {
                    if (moved) {
                        listener.onStickerDragFinished(current);
                    } else {
                        listener.onStickerClicked(current);
                    }
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }
}
