/*
 * Creates and versions the SQLite database named by DatabaseConstant, which holds one table of
 * ids, each with a wallpaper text column and a blurred-wallpaper text column.
 */
package com.calrinia.iosphonex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseOpenHelper extends SQLiteOpenHelper {
    public DatabaseOpenHelper(Context context) {
        super(context, DatabaseConstant.DB_NAME, null, DatabaseConstant.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_data(_id INT, wallpaper TEXT, wallpaper_blur TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, up or down the number, drops the table with all its rows and then
        // rebuilds it empty through onCreate.
        db.execSQL("DROP TABLE IF EXISTS tbl_data");
        onCreate(db);
    }
}
