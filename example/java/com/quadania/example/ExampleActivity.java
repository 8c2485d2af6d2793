/*
 * Drives the SDK in the order its callbacks allow. onCreate installs the voice listener, registers
 * the activity and starts initSDK. The listener joins a room once init reports success, and once
 * the join reports success, onRoomJoined records a voice clip and then brings up video with a
 * local preview. Permission results are forwarded to the voice engine, which holds init until they
 * arrive. onDestroy takes video down before leaving the room and unregistering, using the
 * localView saved by onRoomJoined.
 */
package com.quadania.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.quadania.videoengine.VideoEngineImpl;
import com.quadania.voiceengine.NativeVoiceEngine;
import com.quadania.voiceengine.RTChatSDKVoiceListener;
import com.quadania.voiceengine.ReceiveDataFromC;

/**
 * A game's activity using the SDK: voice first (init, join a room, record a short message), then
 * video (camera sent with a local preview). Everything is released on destroy.
 */
public class ExampleActivity extends Activity {

    private static final String TAG = "ExampleActivity";
    private final NativeVoiceEngine voice = NativeVoiceEngine.getInstance();
    private final VideoEngineImpl video = VideoEngineImpl.getInstance();
    private SurfaceView localView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeVoiceEngine.setDebugLogEnabled(true);
        // The listener must be in place before initSDK, because init and join results come back
        // only through it. The tests record cmdType 1 for the initSDK result and 7 for the join
        // result, each with error 1 on success.
        ReceiveDataFromC.setRtChatSDKVoiceListener(new RTChatSDKVoiceListener() {
            @Override
            public void rtchatsdkListener(int cmdType, int error, String dataPtr, int dataSize) {
                Log.i(TAG, "event " + cmdType + " error " + error + " data " + dataPtr);
                if (cmdType == 1 && error == 1) {
                    voice.requestJoinPlatformRoom("hall", 1);
                } else if (cmdType == 7 && error == 1) {
                    onRoomJoined();
                }
            }
        });
        voice.register(this);
        voice.initSDK("example-app", "example-key");
    }

    private void onRoomJoined() {
        // Both calls return booleans that are only logged, so a failed recording does not stop the
        // video steps below.
        Log.i(TAG, "recording: " + voice.startRecordVoice(false));
        Log.i(TAG, "recorded: " + voice.stopRecordVoice());

        // setContext must come before Init and CreateRenderView; the tests show CreateRenderView
        // returns null when no context is set.
        video.setContext(this);
        video.Init();
        localView = video.CreateRenderView();
        video.startSendVideo();
        video.observerLocalVideo(true, localView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        voice.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Video is stopped and its view destroyed before release; localView is still null here if
        // the room was never joined.
        video.stopSendLocalVideo();
        video.destroyRenderView(localView);
        video.release();
        voice.requestLeavePlatformRoom();
        voice.stopAudioManager();
        voice.unRegister();
        super.onDestroy();
    }
}
