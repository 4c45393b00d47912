/*
 * Tests a disk cache that stores each entry under a name from HashCodeFileNameGenerator in a main
 * folder, and uses a reserve folder when the main one cannot be made. putStream copies into a
 * ".tmp" sibling, reports progress to a listener that may cancel, and renames the file into place
 * only when the copy is complete. putBitmap stores a PNG and recycles the source bitmap. Every
 * failure path must leave neither the temporary file nor the final file behind.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDiskCacheTest {
    private static final String URI = "http://host/a.png";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A null reserve means there is no fallback folder.
     */
    private FileDiskCache cache(File dir, File reserve) {
        return new FileDiskCache(dir, reserve, new HashCodeFileNameGenerator());
    }

    @Test
    public void streamIsStoredUnderTheGeneratedNameOnlyOnceComplete() throws Exception {
        final FileDiskCache cache = cache(new File(tmp.getRoot(), "cache"), null);
        final File target = cache.getFile(URI);
        // 100000 bytes with only the last set to 7, so a truncated copy would fail the array
        // compare.
        byte[] data = new byte[100000];
        data[99999] = 7;
        assertEquals(new File(tmp.getRoot(), "cache/" + new HashCodeFileNameGenerator().generate(URI)), target);

        // The listener checks on each progress call that the target does not exist yet, which
        // shows data goes to the temporary file until the end; returning true lets the copy go on.
        assertTrue(cache.putStream(URI, new ByteArrayInputStream(data), (current, total) -> {
            assertFalse(target.exists());
            return true;
        }));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // The temporary file is gone once the rename has put the data in place.
        assertFalse(new File(target.getPath() + ".tmp").exists());
    }

    @Test
    public void bitmapIsStoredAsPngAndRecycled() throws Exception {
        FileDiskCache cache = cache(new File(tmp.getRoot(), "cache"), null);
        // A 3x2 bitmap; checking width 3 and the pixel at (2, 1), its bottom-right corner, shows
        // that both size and colour survive the PNG round trip.
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);

        assertTrue(cache.putBitmap(URI, bitmap));
        // The caller's bitmap is recycled by the save, so it must not be used afterwards.
        assertTrue(bitmap.isRecycled());
        Bitmap stored = BitmapFactory.decodeFile(cache.getFile(URI).getPath());
        assertEquals(3, stored.getWidth());
        assertEquals(Color.RED, stored.getPixel(2, 1));
    }

    @Test
    public void reserveFolderIsUsedWhenTheMainOneCannotBeMade() throws Exception {
        // The main folder's parent is an ordinary file, so the main folder cannot be made and the
        // cache falls back to the reserve.
        File blocker = tmp.newFile("blocker");
        File reserve = new File(tmp.getRoot(), "reserve");
        FileDiskCache cache = cache(new File(blocker, "cache"), reserve);

        // A null progress listener is accepted.
        assertTrue(cache.putStream(URI, new ByteArrayInputStream(new byte[]{1, 2}), null));
        assertEquals(reserve, cache.getFile(URI).getParentFile());
        assertArrayEquals(new byte[]{1, 2}, Files.readAllBytes(cache.getFile(URI).toPath()));
    }

    @Test
    public void failedSavesLeaveNoFile() throws Exception {
        FileDiskCache cache = cache(new File(tmp.getRoot(), "cache"), null);
        File target = cache.getFile(URI);
        File tmpFile = new File(target.getPath() + ".tmp");

        // the listener cancels the copy
        assertFalse(cache.putStream(URI, new ByteArrayInputStream(new byte[10]), (current, total) -> false));
        // After a cancel, neither the target nor the temporary file remains.
        assertFalse(target.exists());
        assertFalse(tmpFile.exists());

        // the finished file cannot be renamed into place
        assertTrue(new File(target, "x").mkdirs());
        assertFalse(cache.putStream(URI, new ByteArrayInputStream(new byte[10]), null));
        // The folder standing at the target path is left as it was, and the temporary file is
        // still removed.
        assertTrue(target.isDirectory());
        assertFalse(tmpFile.exists());
    }
}
