package com.calrinia.iosphonex.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * File helpers.
 */
public class FileUtils {

    /**
     * Asks the media scanner to scan the path again, so a deleted or new file is dropped from or
     * added to the media store.
     */
    public static void notifyMediaScannerService(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
