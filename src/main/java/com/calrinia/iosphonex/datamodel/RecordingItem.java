/*
 * A mutable holder with no logic. Each field is set on its own and nothing checks the values, so a
 * field that is never set keeps Java's default of 0 or null.
 */
package com.calrinia.iosphonex.datamodel;

/**
 * One row of the saved_recordings table, as DBHelper reads it.
 */
public class RecordingItem {
    /**
     * The row's id in saved_recordings.
     */
    private int id;
    private String name;
    /**
     * The path of the recorded file, kept as the row stores it.
     */
    private String filePath;
    private int length;
    /**
     * This is the value getTime returns.
     */
    private long time;
    private int isSavedInDrive;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * time_added, in epoch milliseconds.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsSavedInDrive(int isSavedInDrive) {
        this.isSavedInDrive = isSavedInDrive;
    }
}
