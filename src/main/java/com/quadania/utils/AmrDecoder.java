/*
 * JNI entry points for decoding with the native amr-codec library, which is loaded when the class
 * is first initialized.
 */
package com.quadania.utils;

/**
 * 解码 gsm_amr 时使用
 */
public class AmrDecoder {

    static {
        System.loadLibrary("amr-codec");
    }

    public static native void init();

    public static native int decode(byte[] buf, short[] out);

    public static native void exit();

}
