package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Define API for disk cache
 *
 */
public interface DiskCache {
    /** Returns the cache file for the given image URI */
    File getFile(String imageUri);

    /**
     * Saves image stream in disk cache.
     * Incoming image stream shouldn't be closed in this method.
     *
     * @param imageUri      Original image URI
     * @param imageStream   Image stream
     * @param listener      Listener for the copy process
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in disk cache.
     */
    boolean putStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;

    /**
     * Writes the bitmap for the URI and returns true only if it was stored. BaseDiskCache also
     * recycles the bitmap, so callers must not use it afterwards.
     */
    boolean putBitmap(String imageUri, Bitmap bitmap) throws IOException;
}
