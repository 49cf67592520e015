package com.calrinia.iosphonex.datamodel;

/**
 * One page of PictureActivity's pager: the screenshot's file path and file name.
 */
public class ScreenShotsPagerObj {
    private String pathImage;
    private String nameImage;

    public ScreenShotsPagerObj(String pathImage, String nameImage) {
        this.pathImage = pathImage;
        this.nameImage = nameImage;
    }

    public String getPathImage() {
        return pathImage;
    }

    public String getNameImage() {
        return nameImage;
    }
}
