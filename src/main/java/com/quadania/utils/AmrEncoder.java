/*
 * JNI entry points for encoding with the native amr-codec library, plus a list of mode names. The
 * library loads in a static initializer on the class's first use.
 */
package com.quadania.utils;

public class AmrEncoder {

    //amr编码
    public static native void init(int mode);
    public static native int encode(int mode,short[] buf, byte[] out);
    public static native void reset();
    public static native void exit();

    public enum Mode {
        MR475,
        MR515,
        MR59,
        MR67,
        MR74,
        MR795,
        MR102,
        MR122,
        MRDTX,
        N_MODES
    }

    static {
        System.loadLibrary("amr-codec");
    }
}
