/*
 * Stores images as files named by a FileNameGenerator, under a primary directory or, when that
 * directory cannot be created, under a reserve one. Both write paths write to a sibling file
 * ending in .tmp first. They rename it onto the final name only on success and delete it
 * otherwise, so a failed copy or compress leaves no partial data under the final name.
 * getCacheFile resolves the directory on every call, so each getFile, putStream or putBitmap may
 * create it.
 */
package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base disk cache.
 *
 */
public abstract class BaseDiskCache implements DiskCache {
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    protected final File cacheDir;
    protected final File reserveCacheDir;
    protected final FileNameGenerator fileNameGenerator;

    /**
     * Buffer size in bytes (32 KB), used both for the BufferedOutputStream and for the copy in
     * putStream.
     */
    protected int bufferSize = 32768;

    /**
     * PNG is lossless, so Bitmap.compress ignores the quality of 100 for it; the quality matters
     * only if compressFormat is changed to a lossy format.
     */
    protected Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    protected int quality = 100;

    /**
     * @param cacheDir caching directory
     * @param reserveCacheDir null-ok; reserve directory used if primary directory is not available
     * @param fileNameGenerator {@linkplain FileNameGenerator Name generator} for cached files
     */
    public BaseDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;

    }

    @Override
    public File getFile(String imageUri) {
        return getCacheFile(imageUri);
    }

    @Override
    public boolean putStream(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File imageFile = getCacheFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                // A false result from copyStream, or an exception, leaves loaded false, and the
                // finally block below then deletes the temporary file.
                loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                IoUtils.closeSilently(os);
            }
        } finally {
            // Runs even when the copy throws. The rename is tried only after a successful copy,
            // and a failed rename counts as a failed save.
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public boolean putBitmap(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = getCacheFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        // The stream is opened before the try, so a FileNotFoundException here leaves the method
        // without the cleanup below and without recycling the bitmap.
        OutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean savedSuccessfully = false;
        try {
            savedSuccessfully = bitmap.compress(compressFormat, quality, os);
        } finally {
            IoUtils.closeSilently(os);
            if (savedSuccessfully && !tmpFile.renameTo(imageFile)) {
                savedSuccessfully = false;
            }
            if (!savedSuccessfully) {
                tmpFile.delete();
            }
        }
        // The bitmap is recycled whether or not saving succeeded, so callers must not use it after
        // this method returns normally.
        bitmap.recycle();
        return savedSuccessfully;
    }


    /**
     * Returns file object (not null) for incoming parameters
     *
     * @param imageUri      Original image URI
     */
    protected File getCacheFile(String imageUri) {
        String name = fileNameGenerator.generate(imageUri);
        File dir = cacheDir;
        // Switches to the reserve directory only when the primary one is missing and cannot be
        // created. If the reserve is null or also unusable, the primary path is still returned,
        // and opening a FileOutputStream on it then throws.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }
        return new File(dir, name);
    }
}
