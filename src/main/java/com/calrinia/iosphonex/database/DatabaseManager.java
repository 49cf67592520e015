/*
 * Keeps two wallpaper strings, plain and blurred, in one row of tbl_data whose _id is fixed at
 * 123, opened through DatabaseOpenHelper. initWallpaper must create that row first: the update
 * methods only change an existing row, and the getters return an empty string when the row is
 * missing. The write methods store their handle in the database field, which CloseDB closes, while
 * the getters open a separate readable handle on each call.
 */
package com.calrinia.iosphonex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.util.Log;

public class DatabaseManager {
    /**
     * Every read and write targets this one row id.
     */
    private static final int DATA_ID = 123;
    private DatabaseOpenHelper databaseHelper;
    private SQLiteDatabase database;

    private static DatabaseManager instance;

    /**
     * Builds the singleton on the first call; Contexts passed to later calls are ignored.
     */
    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        databaseHelper = new DatabaseOpenHelper(context);
    }

    /**
     * Inserts the row with empty strings; insertOrThrow raises an SQLException on failure instead
     * of returning -1.
     */
    public void initWallpaper() {
        database = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseConstant.CL_ID, DATA_ID);
        contentValues.put(DatabaseConstant.CL_WALLPAPER, "");
        contentValues.put(DatabaseConstant.CL_WALLPAPER_BLUR, "");
        database.insertOrThrow(DatabaseConstant.TB_DATA, null, contentValues);
    }

    /**
     * Returns the wallpaper column of row 123, or an empty string when no row matches.
     */
    public String getWallpaper() {
        Log.d("BACKGROUND", "Image get");
        String query = "SELECT  * FROM " + DatabaseConstant.TB_DATA + " WHERE " + DatabaseConstant.CL_ID + " =? ";
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(DATA_ID)});
        // moveToFirst is false when no row exists, and the cursor is closed on both paths.
        if (cursor.moveToFirst()) {
            String wallpaper = cursor.getString(cursor.getColumnIndex(DatabaseConstant.CL_WALLPAPER));
            cursor.close();
            return wallpaper;

        }
        cursor.close();
        Log.d("BACKGROUND", "Fail");
        return "";
    }

    public String getWallpaperBlur() {
        Log.d("BACKGROUND", "Image getblur");
        String query = "SELECT  * FROM " + DatabaseConstant.TB_DATA + " WHERE " + DatabaseConstant.CL_ID + " =? ";
        Cursor cursor = databaseHelper.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(DATA_ID)});
        if (cursor.moveToFirst()) {
            String wallpaperBlur = cursor.getString(cursor.getColumnIndex(DatabaseConstant.CL_WALLPAPER_BLUR));
            cursor.close();
            return wallpaperBlur;

        }
        cursor.close();
        Log.d("BACKGROUND", "Fail");
        return "";
    }

    /**
     * Replaces only the wallpaper column. If row 123 does not exist, the update matches nothing
     * and nothing is stored. Only a read-only database error is caught and logged; other SQLite
     * errors propagate to the caller.
     */
    public void updateWallpaper(String wallpaper) {
        // wallpaper.length() throws NullPointerException when wallpaper is null.
        Log.d("BACKGROUND", "Image update " + wallpaper.length());
        database = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseConstant.CL_WALLPAPER, wallpaper);
        try {
            database.update(DatabaseConstant.TB_DATA, contentValues, DatabaseConstant.CL_ID + " =?", new String[]{String.valueOf(DATA_ID)});
            Log.d("BACKGROUND", "OK");
        } catch (SQLiteReadOnlyDatabaseException e) {
            Log.e("BACKGROUND", "Image " + e.toString());
        }
    }

    /**
     * Same as updateWallpaper but for the blurred column only; it logs no length, so a null
     * argument is stored rather than dereferenced.
     */
    public void updateWallpaperBlur(String wallpaperBlur) {
        Log.d("BACKGROUND", "Image update blur");
        database = databaseHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(DatabaseConstant.CL_WALLPAPER_BLUR, wallpaperBlur);
        try {
            database.update(DatabaseConstant.TB_DATA, contentValues, DatabaseConstant.CL_ID + " =?", new String[]{String.valueOf(DATA_ID)});
            Log.d("BACKGROUND", "OK");
        } catch (SQLiteReadOnlyDatabaseException e) {
            Log.e("BACKGROUND", "Image blur " + e.toString());
        }
    }

    /**
     * Closes only the last writable handle stored by initWallpaper or an update method; the
     * handles the getters open are not tracked here.
     */
    public void CloseDB() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
