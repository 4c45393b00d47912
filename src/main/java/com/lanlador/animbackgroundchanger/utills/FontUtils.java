/*
 * Creates a Typeface straight from a font file on disk, such as one in the fonts folder.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.graphics.Typeface;

import java.io.File;

/**
 * Loads the fonts unpacked by FontExtractTask.
 */
public class FontUtils {

    public static Typeface loadTypeface(Context context, File fontFile) {
        return Typeface.createFromFile(fontFile);
    }
}
