/*
 * Fills the whole view with one bitmap tiled in both directions. setPattern decodes the drawable
 * into a repeating shader on the paint and asks for a redraw, and onDraw covers the canvas with
 * that paint. Until setPattern is first called, the paint has no shader, so the view is filled
 * with Paint's default black.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.lanlador.smart.background.changer.R;

/**
 * Shows one of the tiled backgrounds the editor puts behind the image.
 */
public class SheetView extends View {
    public static int[] PATTERNS = {R.drawable.sheet_pattern_0, R.drawable.sheet_pattern_1,
            R.drawable.sheet_pattern_2, R.drawable.sheet_pattern_3};
    private Paint paint = new Paint();

    public SheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPattern(int drawableRes) {
        // Each call decodes the resource into a new bitmap and replaces the previous shader.
        paint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), drawableRes),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPaint(paint);
    }
}
