package com.quavatec.android.client.service;

import android.util.Log;

public class Mylog {

    private static boolean DEBUG = true;

    public static void i(String TAG, String msg, boolean isDetail) {
        if(DEBUG && isDetail) Log.i(TAG, msg);
    }
    public static void e(String TAG, String msg, boolean isDetail) {
        if(DEBUG && isDetail) Log.e(TAG, msg);
    }
    public static void w(String TAG, String msg, boolean isDetail) {
        if(DEBUG && isDetail) Log.w(TAG, msg);
    }
    public static void d(String TAG, String msg, boolean isDetail) {
        isDetail = false;
        if(DEBUG && isDetail) Log.d(TAG, msg);
    }
}
