package com.calrinia.iosphonex.datamodel;

import com.calrinia.iosphonex.database.ScreenShotObj;

/**
 * One page of PictureActivity's pager: the same path and name as a grid item.
 */
public class ScreenShotsPagerObj extends ScreenShotObj {

    public ScreenShotsPagerObj(String pathImage, String nameImage) {
        super(pathImage, nameImage);
    }

    public String getPathImage() {
        return getPath();
    }
}
