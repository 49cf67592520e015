package com.calrinia.iosphonex.database;

import android.content.Context;

/**
 * Reads the custom background stored as Base64 text by BackgroundActivity. The text lives in
 * DatabaseManager's single wallpaper row; "" means nothing is stored.
 */
public class FileUtils {

    public static String readWallpaper(Context context, boolean blur) {
        if (blur) {
            return DatabaseManager.getInstance(context).getWallpaperBlur();
        }
        return DatabaseManager.getInstance(context).getWallpaper();
    }
}
