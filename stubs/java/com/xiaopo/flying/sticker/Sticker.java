/* Stand-in for the StickerView library's Sticker: a drawable placed on a StickerView by a
   matrix, with horizontal and vertical flip flags kept apart from that matrix. */
package com.xiaopo.flying.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public abstract class Sticker {

    private final Matrix matrix = new Matrix();
    boolean flippedHorizontally;
    boolean flippedVertically;

    /** The sticker's drawable. */
    public abstract Drawable getDrawable();

    /** Sets the matrix placing the sticker in the view. */
    public Sticker setMatrix(Matrix matrix) {
        this.matrix.set(matrix);
        return this;
    }

    /** Whether the sticker is flipped horizontally. */
    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    /** Whether the sticker is flipped vertically. */
    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    /** Whether the sticker is locked in place: the view does not drag a locked one. */
    public boolean isLocked() {
        // Always false in this stub; the library's sticker keeps a locked flag that setLocked
        // changes.
        return false;
    }

    /** The matrix placing the sticker in the view (flips not included). */
    public Matrix getMatrix() {
        return matrix;
    }

    int width() {
        return getDrawable().getIntrinsicWidth();
    }

    int height() {
        return getDrawable().getIntrinsicHeight();
    }

    /** The full transform from sticker to view: flips about the sticker's centre, then the matrix. */
    Matrix transform() {
        Matrix m = new Matrix();
        m.setScale(flippedHorizontally ? -1 : 1, flippedVertically ? -1 : 1, width() / 2f, height() / 2f);
        m.postConcat(matrix);
        return m;
    }

    void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(transform());
        getDrawable().setBounds(0, 0, width(), height());
        getDrawable().draw(canvas);
        canvas.restore();
    }

    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        float[] point = {x, y};
        if (!transform().invert(inverse)) {
            return false;
        }
        inverse.mapPoints(point);
        return new RectF(0, 0, width(), height()).contains(point[0], point[1]);
    }
}
