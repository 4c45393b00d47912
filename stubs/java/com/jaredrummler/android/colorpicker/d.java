/* Stand-in for the ColorPicker library's ColorPickerDialogListener (obfuscated "d"): hears the colour picked
   in a colour-picker dialog and the dialog's closing, each with the dialog's id. */
package com.jaredrummler.android.colorpicker;

public interface d {

    /** A colour was picked. */
    void a(int dialogId, int color);

    /** The dialog closed. */
    void a(int dialogId);
}
