/*
 * Logs each message at error level under one fixed tag, prefixed "@@ ".
 */
package com.calrinia.iosphonex;

import android.util.Log;

public class LOG {
    public static void e(String msg) {
        msg = "@@ " + msg;
        Log.e("Control Center", msg);
    }
}
