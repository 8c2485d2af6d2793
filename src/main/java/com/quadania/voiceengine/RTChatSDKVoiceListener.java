package com.quadania.voiceengine;

/**
 * RTChatSDK语音回调接口
 */
public interface RTChatSDKVoiceListener {
    /**
     * RTChatSDK回调
     */
    void rtchatsdkListener(final int cmdType, final int error, final String dataPtr, final int dataSize);
}
