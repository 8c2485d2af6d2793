/*
 * Static entry point for native callbacks: GetData logs each call and forwards it to the single
 * registered listener, or logs a warning and drops it when none is set.
 */
package com.quadania.voiceengine;

import com.quadania.utils.LogUtil;

/**
 * C到JAVA数据接口类，该类用于接收C回调过来的参数
 */

public class ReceiveDataFromC {
    static  private  String TAG = "ReceiveDataFromC";
    /**
     * Holds one listener; setting another replaces it, and null stops forwarding.
     */
    static  RTChatSDKVoiceListener rtChatSDKVoiceListener;

    public static RTChatSDKVoiceListener getRtChatSDKVoiceListener() {
        return rtChatSDKVoiceListener;
    }

    public static void setRtChatSDKVoiceListener(RTChatSDKVoiceListener rtChatSDKVoiceListener) {
        ReceiveDataFromC.rtChatSDKVoiceListener = rtChatSDKVoiceListener;
    }

    public static void GetData(int cmdType,int error,String dataPtr,int dataSize){
        LogUtil.d(TAG, "GetData all：cmdType:" + cmdType + " error:" + error + " dataPtr:" + dataPtr + " dataSize" + dataSize);
        if (rtChatSDKVoiceListener == null) {
            LogUtil.w(TAG, "回调为空，请先设置回调:");
        } else {
            rtChatSDKVoiceListener.rtchatsdkListener(cmdType,error,dataPtr,dataSize);
        }
    }
}
