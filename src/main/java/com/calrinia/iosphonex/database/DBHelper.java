/*
 * Stores screen recordings in a SQLite table, saved_recordings, through SQLiteOpenHelper. Each
 * public method opens the database, runs one query, insert, update or delete, and closes it before
 * returning. Inserts, renames and drive-flag updates notify one listener held in a static field,
 * so a listener set through any DBHelper instance is seen by all instances. Schema version 2 has
 * the is_saved_in_drive column: new databases get it from onCreate and version-1 databases get it
 * from onUpgrade.
 */
package com.calrinia.iosphonex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrinia.iosphonex.datamodel.RecordingItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "saved_recordings.db";
    private static final int DATABASE_VERSION = 2;

    /**
     * Static, so setting it through one instance replaces the listener for every instance.
     */
    public static OnDatabaseChangedListener mOnDatabaseChangedListener;

    public interface OnDatabaseChangedListener {
        void onNewDatabaseEntryAdded();

        void onDatabaseEntryRenamed();

        void onDriveFlagUpdated();
    }

    public void setOnDatabaseChangedListener(OnDatabaseChangedListener listener) {
        mOnDatabaseChangedListener = listener;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    /**
     * Reads every row with all six columns, drops rows whose file_path is null, then reverses the
     * list so the row the cursor returned last comes first. For example, cursor rows A, B (null
     * path), C give [C, A].
     */
    public List<RecordingItem> getAllItems() {
        ArrayList<RecordingItem> list = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] projection = {
                "_id",
                "recording_name",
                "file_path",
                "length",
                "time_added",
                "is_saved_in_drive"
        };

        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor c = db.query(
                "saved_recordings",  // The table to query
                projection,                             // The columns to return
                selection,                              // The columns for the WHERE clause
                selectionArgs,                          // The values for the WHERE clause
                groupBy,                                // don't group the rows
                having,                                 // don't filter by row groups
                orderBy                                 // The sort order
        );
        while (c.moveToNext()) {
            RecordingItem item = new RecordingItem();
            item.setId(c.getInt(c.getColumnIndex("_id")));
            item.setName(c.getString(c.getColumnIndex("recording_name")));
            item.setFilePath(c.getString(c.getColumnIndex("file_path")));
            item.setLength(c.getInt(c.getColumnIndex("length")));
            item.setTime(c.getLong(c.getColumnIndex("time_added")));
            item.setIsSavedInDrive(c.getInt(c.getColumnIndex("is_saved_in_drive")));
            if (item.getFilePath() != null)
                list.add(item);
        }
        Collections.reverse(list);
        c.close();
        db.close();

        return list;
    }

    /**
     * SQLite column names are case-insensitive, so _ID matches the _id column. Deleting an id that
     * does not exist changes nothing.
     */
    public void removeItemWithId(int id) {
        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = {String.valueOf(id)};
        db.delete("saved_recordings", "_ID=?", whereArgs);

        db.close();
    }

    /**
     * Counts rows whose recording_name equals name exactly and returns true for one or more
     * matches, so duplicate names still give true.
     */
    public boolean isItemExist(String name) {

        SQLiteDatabase db = getWritableDatabase();
        String[] whereArgs = {name};

        Cursor rs = db.query(
                "saved_recordings", null, "recording_name=?", whereArgs, null, null, null);

        int countValue = rs.getCount();
        rs.close();
        db.close();
        return countValue != 0;
    }

    /**
     * Counts all rows, including the ones getAllItems drops for a null file_path, so the result
     * can be larger than getAllItems().size().
     */
    public int getCount() {
        SQLiteDatabase db = getReadableDatabase();

        String[] projection = {
                "_id",
        };

        String selection = null;
        String[] selectionArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        Cursor c = db.query(
                "saved_recordings",  // The table to query
                projection,                             // The columns to return
                selection,                              // The columns for the WHERE clause
                selectionArgs,                          // The values for the WHERE clause
                groupBy,                                // don't group the rows
                having,                                 // don't filter by row groups
                orderBy                                 // The sort order
        );
        int count = c.getCount();
        c.close();
        db.close();
        return count;
    }


    /**
     * Creates the version-2 table directly, so onUpgrade does not run on a fresh install.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(
                "CREATE TABLE saved_recordings " +
                "(" +
                "_id INTEGER PRIMARY KEY," +
                "recording_name TEXT," +
                "file_path TEXT," +
                "length INTEGER " + "," +
                "time_added INTEGER " + "," +
                "is_saved_in_drive INTEGER " +
                ")");
    }

    /**
     * The only upgrade step is to version 2. It adds is_saved_in_drive with a default of 0, so
     * rows that already exist read as not saved.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(newVersion == 2){
            db.execSQL("ALTER TABLE saved_recordings ADD COLUMN is_saved_in_drive INTEGER DEFAULT 0");
        }
    }

    /**
     * Stores the name, path, length and current time in milliseconds, leaving is_saved_in_drive
     * unset. Returns the new row id, or -1 if the insert fails; the listener is notified in both
     * cases.
     */
    public long addRecording(String recordingName, String filePath, long length) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("recording_name", recordingName);
        cv.put("file_path", filePath);
        cv.put("length", length);
        cv.put("time_added", System.currentTimeMillis());

        long rowId = db.insert("saved_recordings", null, cv);

        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onNewDatabaseEntryAdded();
        }
        db.close();

        return rowId;
    }
    /**
     * Matches the row by item.getId() and changes only the name and path; the other columns and
     * the passed item object stay as they were.
     */
    public void renameItem(RecordingItem item, String recordingName, String filePath) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("recording_name", recordingName);
        cv.put("file_path", filePath);
        db.update("saved_recordings", cv,
                "_id=" + item.getId(), null);

        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onDatabaseEntryRenamed();
        }

        db.close();

    }

    /**
     * Writes savedInDrive into is_saved_in_drive for the single row with that id, storing the
     * value exactly as given.
     */
    public void updateDriveFlag(int id, int savedInDrive) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("is_saved_in_drive", savedInDrive);
        db.update("saved_recordings", cv,
                "_id=" + id, null);

        if (mOnDatabaseChangedListener != null) {
            mOnDatabaseChangedListener.onDriveFlagUpdated();
        }

        db.close();
    }

}
