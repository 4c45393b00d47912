package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text drawn in a fill colour over an outline of the stroke colour. The text size set is the
 * largest used: when the text does not fit the view at that size it shrinks until it does.
 */
public class AutoResizeTextView extends TextView {

    /**
     * In px. The shrinking stops here even if the text still doesn't fit.
     */
    private static final float MIN_TEXT_SIZE = 8;

    private int color;
    /**
     * White outline by default. No outline is drawn until setStroke gives a width above 0.
     */
    private int strokeColor = Color.WHITE;
    private float stroke;
    private float maxTextSize;

    public AutoResizeTextView(Context context) {
        super(context);
        init();
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The size from XML or the theme, already in px, is the starting maximum.
        maxTextSize = getTextSize();
        color = getCurrentTextColor();
    }

    public void setColor(int color) {
        this.color = color;
        setTextColor(color);
    }

    public int getColor() {
        return color;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        invalidate();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStroke(int width) {
        stroke = width;
        invalidate();
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Stored in px so it compares directly with measured sizes: 20sp at a scaled density of 2
        // is 40 px.
        maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        // fitText calls TextView's setTextSize, not this one, so maxTextSize keeps the size asked
        // for.
        fitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitText();
    }

    /** Sets the largest text size, up to the one asked for, at which every word and line fits. */
    private void fitText() {
        if (maxTextSize == 0) {
            return; // TextView's constructor sets the text before this view's size is known
        }
        float size = maxTextSize;
        // Compound padding includes any drawables, so this is the space the text actually gets.
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // Before the view has a size, the maximum size is applied unchecked.
        if (width > 0 && height > 0) {
            // Steps of 1 px: starting at 40 px, it takes at most 32 steps to reach the floor of 8.
            while (size > MIN_TEXT_SIZE && !fits(size, width, height)) {
                size--;
            }
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(float size, int width, int height) {
        // A copy, so measuring never changes the paint the text is drawn with.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        CharSequence text = getText();
        // A word wider than the view would be broken mid-word by the layout, so it counts as not
        // fitting.
        for (String word : text.toString().split("\\s+")) {
            if (paint.measureText(word) > width) {
                return false;
            }
        }
        // StaticLayout.Builder needs API 23. The spacing and padding match the view's, so the
        // measured height matches what is drawn.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width)
                .setLineSpacing(getLineSpacingExtra(), getLineSpacingMultiplier())
                .setIncludePad(getIncludeFontPadding())
                .build();
        return layout.getHeight() <= height;
    }

    /** Draws the outline first, then the fill over it. */
    @Override
    protected void onDraw(Canvas canvas) {
        if (stroke > 0) {
            if (getLayout() == null) {
                onPreDraw(); // makes the layout a new text size dropped, as super.onDraw would
            }
            TextPaint paint = getPaint();
            // This is the same paint super.onDraw uses, so its style goes back to FILL afterwards.
            paint.setStyle(Paint.Style.STROKE);
            // Round joins keep sharp glyph corners from poking out of the outline.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(stroke);
            paint.setColor(strokeColor);
            canvas.save();
            // The layout's coordinates start inside the padding.
            canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
            getLayout().draw(canvas);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
        }
        super.onDraw(canvas);
    }
}
