/*
 * Draws an icon above a label itself, without child views. The constructor reads android:text and
 * android:src, sets up a centred 12sp text paint and starts unselected. setSelection switches that
 * paint between white and yellow, and onDraw tints the icon with the same colour, so the icon and
 * the label always change colour together. Either part may be absent and is then skipped.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanlador.smart.background.changer.R;

/**
 * A tool button: an icon over a label (android:src and android:text); the selected tool is marked.
 */
public class TextAndImageButton extends View {
    private CharSequence text;
    private Drawable icon;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextAndImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextAndImageButton);
        text = a.getText(R.styleable.TextAndImageButton_android_text);
        icon = a.getDrawable(R.styleable.TextAndImageButton_android_src);
        if (icon != null) {
            icon = icon.mutate(); // its own tint: the drawable's state is shared with the other tool buttons
        }
        a.recycle();
        textPaint.setTextAlign(Paint.Align.CENTER);
        // applyDimension turns 12 scaled pixels into raw pixels for this display, so the label
        // follows the user's font size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        setSelection(false);
    }

    public void setSelection(boolean selected) {
        setSelected(selected);
        textPaint.setColor(selected ? Color.YELLOW : Color.WHITE);
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A bottom band one and a half text sizes tall is kept for the label. The icon gets a
        // square of side min(width, textTop) at the top, centred horizontally. For a 100 by 120
        // pixel button with 24 pixel text, textTop is 84, so the icon spans 8 to 92 across and 0
        // to 84 down.
        float textTop = getHeight() - textPaint.getTextSize() * 1.5F;
        if (icon != null) {
            int size = (int) Math.min(getWidth(), textTop);
            int left = (getWidth() - size) / 2;
            icon.setBounds(left, 0, left + size, size);
            icon.setTint(textPaint.getColor());
            icon.draw(canvas);
        }
        if (text != null) {
            // The baseline sits half a text size above the bottom edge, inside the reserved band;
            // with the example numbers it is at 108.
            canvas.drawText(text.toString(), getWidth() / 2F, getHeight() - textPaint.getTextSize() / 2, textPaint);
        }
    }
}
