package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;

/**
 * Cache which is used for storing files on file system.
 *
 */
public class FileDiskCache extends BaseDiskCache  {
    /**
     * @param cacheDir caching directory
     * @param reserveCacheDir null-ok; reserve directory used if primary directory is not available
     * @param fileNameGenerator {@linkplain FileNameGenerator Name generator} for cached files
     */
    public FileDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        // Only forwards to the base. cacheDir and fileNameGenerator must be non-null or
        // IllegalArgumentException is thrown, and reserveCacheDir may be null.
        super(cacheDir, reserveCacheDir, fileNameGenerator);
    }
}
