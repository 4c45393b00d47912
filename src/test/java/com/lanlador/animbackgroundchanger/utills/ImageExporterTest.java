/*
 * Tests ImageExporter, which writes a Bitmap to a file and reports through ImageSaveListener. The
 * listener records every callback into events, noting whether onStart and onPrepare ran on the
 * main looper; save runs the exporter, waits for three new events and returns the third, the path
 * given to onSaved. A new exporter is built for each save, with its folder and output name set
 * before execute.
 */
package com.lanlador.animbackgroundchanger.utills;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.lanlador.animbackgroundchanger.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageExporterTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared by every exporter in a test; save reads only the entries added after its own call.
     */
    private final List<String> events = new ArrayList<>();

    private ImageExporter exporter(Bitmap bitmap) {
        return ImageExporter.create(context, bitmap, new ImageExporter.ImageSaveListener() {
            @Override
            protected void onStart() {
                events.add("start on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            protected void onPrepare() {
                events.add("prepare on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            protected void onSaved(String path) {
                events.add(path);
            }
        });
    }

    private String save(ImageExporter exporter) throws Exception {
        int count = events.size();
        exporter.execute();
        // Three events per save, start, prepare and saved path; count offsets into the shared list
        // so earlier saves are ignored.
        waitUntil(() -> events.size() == count + 3);
        return events.get(count + 2);
    }

    @Test
    public void writesTheImageIntoTheFolderItWasGiven() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ImageExporter exporter = exporter(bitmap);
        exporter.setDirectory("/stickers");
        exporter.setOutput("a.png", Bitmap.CompressFormat.PNG, 90);
        String path = save(exporter);

        // setDirectory("/stickers") is expected to resolve under the app's private Pictures folder
        // from getDir, giving stickers/a.png there.
        File expected = new File(context.getDir(Environment.DIRECTORY_PICTURES, Context.MODE_PRIVATE), "stickers/a.png");
        assertEquals(expected.getPath(), path);
        // onStart must run on the main thread and onPrepare off it, and the saved path comes last.
        assertEquals(List.of("start on main true", "prepare on main false", path), events);
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(4, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(1, 1));

        // the name is taken: without overwrite a new name, with it the same file
        exporter = exporter(bitmap);
        exporter.setDirectory("/stickers");
        exporter.setOutput("a.png", Bitmap.CompressFormat.PNG, 90);
        // A second save of a.png without overwrite is expected to be renamed a_1.png beside it;
        // with setOverwrite(true) the first path is reused.
        assertEquals(new File(expected.getParent(), "a_1.png").getPath(), save(exporter));
        exporter = exporter(bitmap);
        exporter.setOverwrite(true);
        exporter.setDirectory("/stickers");
        exporter.setOutput("a.png", Bitmap.CompressFormat.PNG, 90);
        assertEquals(path, save(exporter));

        // external storage, scanned into the gallery
        exporter = exporter(bitmap);
        // setSaveDir resolves against external storage instead of the private folder; with
        // setAddToGallery the written path must be among those handed to the media scanner.
        exporter.setSaveDir("/abchanger/superimpose");
        exporter.setAddToGallery(true);
        exporter.setOutput("b.png", Bitmap.CompressFormat.PNG, 90);
        path = save(exporter);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "abchanger/superimpose/b.png").getPath(), path);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
    }

    @Test
    public void aFailedWriteReportsNullAndLeavesNoFile() throws Exception {
        // A recycled bitmap cannot be compressed, so the save is expected to fail, report null to
        // onSaved and leave no file behind.
        Bitmap recycled = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        recycled.recycle();
        ImageExporter exporter = exporter(recycled);
        exporter.setDirectory("/stickers");
        exporter.setOutput("c.png", Bitmap.CompressFormat.PNG, 90);
        assertNull(save(exporter));
        assertFalse(exporter.getFile().exists());
    }
}
