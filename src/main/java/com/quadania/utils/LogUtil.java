/*
 * Routes all logging through android.util.Log under the single tag RTChatSDK, with the caller's
 * tag folded into the message text. Debug, verbose and info messages print only after init(true);
 * warnings and errors always print. startMethod and endMethod time a span through one shared
 * static timestamp.
 */
package com.quadania.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    private static final String TAG = "RTChatSDK";

    private static boolean enableLog = false;

    public static void init(boolean enable) {
        enableLog = enable;
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, formatOutput(tag, msg));
    }

    public static void d(String tag, String msg) {
        if (enableLog) {
            Log.d(TAG, formatOutput(tag, msg));
        }
    }

    public static void v(String tag, String msg) {
        if (enableLog) {
            Log.v(TAG, formatOutput(tag, msg));
        }
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, formatOutput(tag, msg));
    }

    public static void i(String tag, String msg) {
        if (enableLog) {
            Log.i(TAG, formatOutput(tag, msg));
        }
    }

    /**
     * An empty or null tag leaves the message bare; tag "Net" with msg "up" gives "[Net]\tup".
     */
    private static String formatOutput(String tag,String msg){
        if( TextUtils.isEmpty(tag) )return msg;
        return "[" + tag + "]\t" + msg;
    }

    /**
     * One timestamp for the whole process, so a second startMethod before endMethod replaces the
     * first.
     */
    private static long time = 0;

    public static void startMethod(){
        time = System.currentTimeMillis();
    }

    public static void endMethod(String tag,String msg){
        if (enableLog) {
            // Elapsed milliseconds are appended straight after msg: "load " and 42 ms give "load
            // 42".
            Log.d(TAG, formatOutput(tag, msg + (System.currentTimeMillis() - time)) + "");
        }
    }

}
