/*
 * Names the database, table and columns used for the stored wallpaper row, along with default
 * settings and three animation speed codes. Several defaults differ from Constants.DEFALT_VALUE,
 * such as DEFAULT_HIDE_IN_FULL_SCREEN (true versus false) and DEFAULT_MARGIN (50 versus 5). A
 * caller therefore gets different defaults depending on which class it reads.
 */
package com.calrinia.iosphonex.database;

public class DatabaseConstant {
    public static final String DB_NAME = "CC_DataBase.db";
    public static final int DB_VERSION = 1;

    public static final String CL_ID = "_id";

    public static final String TB_DATA = "tbl_data";
    public static final String CL_WALLPAPER = "wallpaper";
    public static final String CL_WALLPAPER_BLUR = "wallpaper_blur";


    public static final int DEFAULT_HEIGHT = 50;
    public static final int DEFAULT_WIDTH = 50;
    public static final int DEFAULT_COLOR = 50;
    public static final int DEFAULT_MARGIN = 50;
    public static final int DEFAULT_VIBRATION_STRENGTH = 50;

    public static final boolean DEFAULT_HIDE_IN_FULL_SCREEN = true;
    public static final boolean DEFAULT_VIBRATION = true;
    public static final boolean DEFAULT_SHADOW = true;

    public static final int ANIM_SMOOTH = 1;
    public static final int ANIM_NORMAL = 2;
    public static final int ANIM_QUICK = 3;

}
