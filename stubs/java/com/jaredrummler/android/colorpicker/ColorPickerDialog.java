/* Stand-in for the ColorPicker library's ColorPickerDialog and its Builder: a DialogFragment
   showing a grid of colour swatches (the preset colour, its shades if asked for, then a fixed palette).
   Tapping a swatch reports its colour to the listener (ColorPickerDialogListener) under the dialog's id and closes the dialog;
   closing reports the id. Both dialog types show the same swatches. */
package com.jaredrummler.android.colorpicker;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's custom dialog type, which offers a freely chosen colour, this stub builds
 * only a grid of plain 48 dp views, five per row, from the arguments that Builder.create stores; a
 * pick reports the colour and then dismisses the dialog, so onDialogDismissed follows
 * onColorSelected.
 */
public class ColorPickerDialog extends DialogFragment {

    private static final int[] PALETTE = {0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5, 0xFF2196F3,
            0xFF009688, 0xFF4CAF50, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E, 0xFF000000, 0xFFFFFFFF};

    private ColorPickerDialogListener listener;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickerDialogListener(ColorPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int color = getArguments().getInt("color");
        List<Integer> swatches = new ArrayList<>();
        swatches.add(color);
        if (getArguments().getBoolean("shades")) {
            for (float mix : new float[]{-0.4f, -0.2f, 0.2f, 0.4f}) {
                swatches.add(shade(color, mix));
            }
        }
        for (int swatch : PALETTE) {
            swatches.add(swatch);
        }
        GridLayout grid = new GridLayout(inflater.getContext());
        grid.setColumnCount(5);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        for (final int swatch : swatches) {
            View view = new View(inflater.getContext());
            view.setBackgroundColor(swatch);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(swatch);
                }
            });
            grid.addView(view, size, size);
        }
        return grid;
    }

    /** Mixes the colour towards black (mix below 0) or white (above 0); alpha stays. */
    private static int shade(int color, float mix) {
        int target = mix < 0 ? 0 : 255;
        float amount = Math.abs(mix);
        return Color.argb(Color.alpha(color),
                Math.round(Color.red(color) + (target - Color.red(color)) * amount),
                Math.round(Color.green(color) + (target - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (target - Color.blue(color)) * amount));
    }

    private void pick(int color) {
        // No alpha slider is drawn, unlike the library when the flag is set: the flag only decides
        // whether the picked colour keeps its alpha or is forced opaque.
        if (!getArguments().getBoolean("alpha")) {
            color |= 0xFF000000;
        }
        if (listener != null) {
            listener.onColorSelected(getArguments().getInt("id"), color);
        }
        dismiss();
    }

    @Override
    public void dismiss() {
        int dialogId = getArguments().getInt("id");
        super.dismiss();
        if (listener != null) {
            listener.onDialogDismissed(dialogId);
        }
    }

    public static class Builder {

        private boolean showAlphaSlider;
        private int dialogId;
        private int color = Color.BLACK;
        private boolean showColorShades = true;

        /** The dialog type (custom or presets); both show the same swatches here. */
        public Builder setDialogType(int dialogType) {
            return this;
        }

        public Builder setShowAlphaSlider(boolean showAlphaSlider) {
            this.showAlphaSlider = showAlphaSlider;
            return this;
        }

        public Builder setDialogId(int dialogId) {
            this.dialogId = dialogId;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setShowColorShades(boolean showColorShades) {
            this.showColorShades = showColorShades;
            return this;
        }

        public ColorPickerDialog create() {
            Bundle args = new Bundle();
            args.putBoolean("alpha", showAlphaSlider);
            args.putInt("id", dialogId);
            args.putInt("color", color);
            args.putBoolean("shades", showColorShades);
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setArguments(args);
            return dialog;
        }
    }
}
