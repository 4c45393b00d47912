/* Stand-in for the ColorPicker library's ColorPickerDialogListener: hears the colour picked
   in a colour-picker dialog and the dialog's closing, each with the dialog's id. */
package com.jaredrummler.android.colorpicker;

public interface ColorPickerDialogListener {

    /** A colour was picked. */
    void onColorSelected(int dialogId, int color);

    /** The dialog closed. */
    void onDialogDismissed(int dialogId);
}
