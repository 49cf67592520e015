package com.calrinia.iosphonex.database;

/**
 * One saved screenshot in the gallery grid: its file path and file name.
 */
public class ScreenShotObj {
    private String path;
    private String nameImage;

    public ScreenShotObj(String path, String nameImage) {
        this.path = path;
        this.nameImage = nameImage;
    }

    public String getPath() {
        return path;
    }

    public String getNameImage() {
        return nameImage;
    }
}
