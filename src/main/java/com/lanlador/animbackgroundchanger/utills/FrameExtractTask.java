/*
 * Background task that unpacks the bundled frame zip into files/frames. Its static extractAsset,
 * also used for fonts, does the copy, the unzip and the bookkeeping.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Unzips the frames bundled in assets/frames.zip into the frames folder, once.
 */
public class FrameExtractTask extends AsyncTask<Void, Void, Void> {
    private static final String PREFS = "extract";
    private static final String ASSET = "frames.zip";

    private final Context context;

    public FrameExtractTask(Context context) {
        this.context = context.getApplicationContext();
    }

    public static File getFramesDir(Context context) {
        return new File(context.getFilesDir(), "frames");
    }

    public static boolean isExtracted(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(ASSET, false);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        extractAsset(context, ASSET, getFramesDir(context));
        return null;
    }

    /**
     * Copies the asset zip to the cache, extracts it into the folder and remembers that it did.
     */
    static void extractAsset(Context context, String asset, File folder) {
        // The zip is copied out of assets to a real file because ZipExtractor works on a File; it
        // goes into the cache and is deleted in finally whether or not extraction worked.
        File zip = new File(context.getCacheDir(), asset);
        try (InputStream in = context.getAssets().open(asset);
             FileOutputStream out = new FileOutputStream(zip)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            folder.mkdirs();
            new ZipExtractor().extractZip(zip, folder.getPath(), HasStatic.getZipKey(context));
            // Reached only when both the copy and the unzip succeed, so after any exception
            // isExtracted stays false; commit writes before returning, here on the background
            // thread.
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(asset, true).commit();
        } catch (Exception e) {
            Log.e("Extract", asset, e);
        } finally {
            zip.delete();
        }
    }
}
