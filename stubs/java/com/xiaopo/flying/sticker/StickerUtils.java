/* Stand-in for the StickerView library's StickerUtils: tells the media scanner about a saved file. */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class StickerUtils {

    /** Makes the saved file show up in the system gallery. */
    public static void notifySystemGallery(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }
}
