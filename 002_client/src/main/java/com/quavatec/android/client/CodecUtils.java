package com.quavatec.android.client;

import android.util.Log;

public class CodecUtils {

    public native static byte[] encode(byte []source);
    public native static byte[] decode(byte []source);
    
    public native static byte[] encodeWithEncrypt(byte []source, byte encrypt);
    public native static byte[] decodeWithEncrypt(byte []source, byte encrypt);
    
    public native static byte crccompute(byte []source);
    
    public native static String stringFromJNI();

    static {
    	Log.i("tag", "初始化本地jni代码");
        System.loadLibrary("ScienerCore");
    }
}
