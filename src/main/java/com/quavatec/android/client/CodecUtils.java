/*
 * Exposes native byte-array encoding and decoding, encrypting variants keyed by a CRC byte, and
 * CRC computation. The static block loads the LockCore library before any native method runs.
 */
package com.quavatec.android.client;

import android.util.Log;

public class CodecUtils {
    static{
        Log.i("tag","初始化本地jni代码");
        System.loadLibrary("LockCore");
    }
    public static native byte[] encode(byte[] bytes);
    public static native byte[] decode(byte[] bytes);
    public static native byte[] encodeWithEncrypt(byte[] bytes,byte crcByte);
    public static native byte[] decodeWithEncrypt(byte []bytes,byte crcByte);
    public static native byte crccompute(byte[] bytes);
    public static native String stringFromJNI();
}
