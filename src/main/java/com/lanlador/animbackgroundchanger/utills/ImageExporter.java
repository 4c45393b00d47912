/*
 * Saves a bitmap off the main thread and reports the saved path to an ImageSaveListener. Callers
 * first set a directory, a file name with format and quality, and flags for overwrite, gallery
 * scan and a progress sheet. execute then runs onPreExecute, doInBackground and onPostExecute in
 * that order. The background step picks a free file name unless overwriting, writes with
 * Bitmap.compress and deletes a failed file.
 */
package com.lanlador.animbackgroundchanger.utills;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.lanlador.animbackgroundchanger.AppUtils;
import com.lanlador.smart.background.changer.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes a bitmap to a file in the background and reports the file's path (null when it failed).
 * The folder is one under the app's private pictures (setDirectory) or under external storage
 * (setSaveDir).
 */
public class ImageExporter extends AsyncTask<Void, Void, String> {

    private final Context context;
    private final Bitmap bitmap;
    private final ImageSaveListener listener;
    private File directory;
    private String fileName;
    /**
     * Defaults when setOutput is not called: PNG at quality 100.
     */
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
    private int quality = 100;
    private boolean addToGallery;
    private boolean overwrite;
    private boolean showProgress;
    private BottomSheetDialog progressDialog;

    private ImageExporter(Context context, Bitmap bitmap, ImageSaveListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        // A null listener becomes an empty one, so the callbacks below need no null checks.
        this.listener = listener != null ? listener : new ImageSaveListener() {
        };
    }

    public static ImageExporter create(Context context, Bitmap bitmap, ImageSaveListener listener) {
        return new ImageExporter(context, bitmap, listener);
    }

    /**
     * An exporter without a bitmap: only names and places a file (see getFile).
     */
    public static ImageExporter newInstance(Context context) {
        return new ImageExporter(context, null, null);
    }

    public void setDirectory(String dir) {
        directory = AppUtils.getPictureDir(context, dir);
    }

    public void setSaveDir(String dir) {
        directory = AppUtils.getExternalDir(dir);
    }

    public void setOutput(String fileName, Bitmap.CompressFormat format, int quality) {
        this.fileName = fileName;
        this.format = format;
        this.quality = quality;
    }

    /**
     * setDirectory or setSaveDir, and setOutput, must run first; after a save it names the file
     * actually written.
     */
    public File getFile() {
        return new File(directory, fileName);
    }

    public void setAddToGallery(boolean addToGallery) {
        this.addToGallery = addToGallery;
    }

    /**
     * Without overwrite, an existing file keeps its name and the bitmap goes to "name_1.png" etc.
     */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            progressDialog = new BottomSheetDialog(context);
            // Not cancelable, so the sheet stays until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.showLayout(R.layout.dialog_bottom_sheet);
        }
        listener.onStart();
    }

    @Override
    protected String doInBackground(Void... voids) {
        listener.onPrepare();
        File file = getFile();
        String name = fileName;
        int dot = name.lastIndexOf('.');
        // With "photo.png" taken, i=1 tries "photo_1.png", then "photo_2.png" and so on; a name
        // without a dot, "photo", becomes "photo_1". With overwrite the loop never runs.
        for (int i = 1; !overwrite && file.exists(); i++) {
            file = new File(directory, dot < 0 ? name + "_" + i : name.substring(0, dot) + "_" + i + name.substring(dot));
        }
        // Stores the chosen name so getFile and later calls point at the written file.
        fileName = file.getName();
        boolean saved;
        try (FileOutputStream out = new FileOutputStream(file)) {
            saved = bitmap.compress(format, quality, out);
        } catch (Exception e) {
            saved = false;
        }
        // Both a false return from compress and a thrown write land here; the partial file is
        // removed and the listener gets null.
        if (!saved) {
            file.delete();
            return null;
        }
        if (addToGallery) {
            // Lets the media store index the new file so it shows in the gallery; the scan is not
            // awaited.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        }
        return file.getPath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        listener.onSaved(path);
    }

    /**
     * onStart and onSaved run on the main thread, onPrepare in the background before the write.
     */
    public abstract static class ImageSaveListener {

        protected void onStart() {
        }

        protected void onPrepare() {
        }

        protected void onSaved(String path) {
        }
    }
}
