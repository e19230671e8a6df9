/*
 * Stand-in for the vendor's native codec library, loaded by CodecUtils as "LockCore". It is our
 * own code, not the vendor's algorithm:
 *  - encode/decode: reversible byte scramble ((b ^ 0x5A) + index) used for stored passwords;
 *  - encodeWithEncrypt/decodeWithEncrypt: XOR with (encrypt byte + index), used for frame data;
 *  - crccompute: CRC-8 (polynomial 0x07, initial value 0) over the bytes;
 *  - stringFromJNI: names this library.
 */
#include <jni.h>

static jbyteArray transform(JNIEnv *env, jbyteArray src, int mode, jbyte key) {
    jsize n = (*env)->GetArrayLength(env, src);
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyteArray result = (*env)->NewByteArray(env, n);
    jbyte *out = (*env)->GetByteArrayElements(env, result, NULL);
    for (jsize i = 0; i < n; i++) {
        unsigned char b = (unsigned char) in[i];
        switch (mode) {
        case 0: out[i] = (jbyte) ((b ^ 0x5A) + i); break;
        case 1: out[i] = (jbyte) ((unsigned char) (b - i) ^ 0x5A); break;
        default: out[i] = (jbyte) (b ^ (unsigned char) (key + i)); break;
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, result, out, 0);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_quavatec_android_client_CodecUtils_encode(JNIEnv *env, jclass c, jbyteArray s) {
    return transform(env, s, 0, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_quavatec_android_client_CodecUtils_decode(JNIEnv *env, jclass c, jbyteArray s) {
    return transform(env, s, 1, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_quavatec_android_client_CodecUtils_encodeWithEncrypt(JNIEnv *env, jclass c, jbyteArray s, jbyte e) {
    return transform(env, s, 2, e);
}

JNIEXPORT jbyteArray JNICALL Java_com_quavatec_android_client_CodecUtils_decodeWithEncrypt(JNIEnv *env, jclass c, jbyteArray s, jbyte e) {
    return transform(env, s, 2, e);
}

JNIEXPORT jbyte JNICALL Java_com_quavatec_android_client_CodecUtils_crccompute(JNIEnv *env, jclass c, jbyteArray s) {
    jsize n = (*env)->GetArrayLength(env, s);
    jbyte *in = (*env)->GetByteArrayElements(env, s, NULL);
    unsigned char crc = 0;
    for (jsize i = 0; i < n; i++) {
        crc ^= (unsigned char) in[i];
        for (int bit = 0; bit < 8; bit++) {
            crc = (crc & 0x80) ? (unsigned char) ((crc << 1) ^ 0x07) : (unsigned char) (crc << 1);
        }
    }
    (*env)->ReleaseByteArrayElements(env, s, in, JNI_ABORT);
    return (jbyte) crc;
}

JNIEXPORT jstring JNICALL Java_com_quavatec_android_client_CodecUtils_stringFromJNI(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "LockCore stand-in");
}
