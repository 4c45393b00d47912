/*
 * Background task that unpacks the bundled font zip into files/fonts through
 * FrameExtractTask.extractAsset, which also records the success flag.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Unzips the fonts bundled in assets/fonts.zip into the fonts folder, once.
 */
public class FontExtractTask extends AsyncTask<Void, Void, Void> {
    private static final String PREFS = "extract";
    private static final String ASSET = "fonts.zip";

    private final Context context;

    public FontExtractTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static File getFontsDir(Context context) {
        return new File(context.getFilesDir(), "fonts");
    }

    /**
     * The flag shares the "extract" preferences file with the frames but is keyed by the asset
     * name, so the two flags stay separate.
     */
    public static boolean isExtracted(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ASSET, false);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FrameExtractTask.extractAsset(context, ASSET, getFontsDir(context));
        return null;
    }
}
