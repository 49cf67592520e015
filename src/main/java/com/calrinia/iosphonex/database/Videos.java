/*
 * Holds one list entry for a video screen, either a video file with an id, name, path, length and
 * play time, or an entry that carries only a type and a ViewGroup. The constructor used decides
 * which fields are filled, and the rest stay null or zero until their setters are called.
 */
package com.calrinia.iosphonex.database;

import android.view.ViewGroup;

import java.util.Date;

public class Videos {
    private ViewGroup viewGroup;
    /**
     * type is the only field that both constructors set.
     */
    private int type;
    private int id;
    private String nameVideo;
    private String filePath;
    private long lengthTime;
    private Date timePlayVideo;

    /**
     * Builds a video-file entry, and the ViewGroup stays null.
     */
    public Videos(int id, String nameVideo, String filePath, long lengthTime, Date timePlayVideo, int type) {
        this.id = id;
        this.nameVideo = nameVideo;
        this.filePath = filePath;
        this.lengthTime = lengthTime;
        this.timePlayVideo = timePlayVideo;
        this.type = type;
    }

    /**
     * Builds an entry that only wraps a ViewGroup, so name, path and date stay null while id and
     * length stay zero.
     */
    public Videos(int type, ViewGroup viewGroup) {
        this.type = type;
        this.viewGroup = viewGroup;
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getNameVideo() {
        return nameVideo;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setNameVideo(String nameVideo) {
        this.nameVideo = nameVideo;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getLengthTime() {
        return lengthTime;
    }

    public void setLengthTime(long lengthTime) {
        this.lengthTime = lengthTime;
    }

    public Date getTimePlayVideo() {
        return timePlayVideo;
    }

    public void setTimePlayVideo(Date timePlayVideo) {
        this.timePlayVideo = timePlayVideo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
