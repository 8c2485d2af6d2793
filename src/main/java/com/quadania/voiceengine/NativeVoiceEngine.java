/*
 * Java side of the native rtchatsdk voice library, used as one shared instance. register stores
 * the activity and registers it with the native layer and GameVoiceManager. initSDK then saves the
 * app id and key and initialises natively at once below API 23, or after the runtime permission
 * check, finishing in onRequestPermissionsResult if the user had to be asked. The native layer
 * calls back through deliverParamsToMainThread, which moves to the UI thread and returns the data
 * through deliverParamsFromMainThread. The audio routing helpers combine the system AudioManager,
 * reached through the stored activity, with an RTChatAudioManager started on one callback.
 */
package com.quadania.voiceengine;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.Keep;

import com.lw.RecordImage.GameVoiceManager;
import com.quadania.utils.LogUtil;
import com.quadania.utils.PermissionUtil;

import java.util.Set;

public class NativeVoiceEngine {

    private static final String TAG = "NativeVoiceEngine";
    private static final int REQUEST_PERMISSION = 1101;
    private RTChatAudioManager audioManager = null;
    /**
     * Static and null until register runs; most methods that read it return early while it is
     * null.
     */
    private static Activity activity;
    /**
     * MODE_INVALID (-2) marks "nothing saved yet" for setAudioPlayMode and "choose by brand" in
     * SetPlayoutSpeaker.
     */
    private static int lastAudioMode = AudioManager.MODE_INVALID;
    private static RTChatAudioManager.AudioDevice lastAudioDevice = RTChatAudioManager.AudioDevice.EARPIECE;
    static {
        // Loads the library when the class is first initialised, before any native method can be
        // called; a missing library makes that initialisation fail.
        System.loadLibrary("rtchatsdk");
    }

    /**
     * A null activity is ignored, leaving the previous one in place. Must run before initSDK,
     * whose permission path needs the activity.
     */
    public void register(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        registerPrivate(activity);
        GameVoiceManager.GetIntance().init(activity);
    }

    private static final NativeVoiceEngine instance = new NativeVoiceEngine();
    public static NativeVoiceEngine getInstance() {
        return instance;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        LogUtil.init(enabled);
    }

    /**
     * The credentials are saved before branching because the permission path reads them later.
     * Below API 23 no runtime permission request is needed, so native init runs directly.
     */
    public void initSDK(String appId, String key) {
        this.appId = appId;
        this.key = key;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            initSDKPrivate(appId, key);
        } else {
            requestPermissions();
        }
    }

    /**
     * Creates and starts the manager once, using the registered activity; repeat calls keep the
     * running instance. Device change events are ignored, and SetPlayoutSpeaker reads the device
     * set when it is called instead.
     */
    public void startAudioManager() {
        if (audioManager == null) {
            audioManager = RTChatAudioManager.create(activity);
            LogUtil.d(TAG, "Starting the audio manager...");
            audioManager.start(new RTChatAudioManager.AudioManagerEvents() {
                @Override
                public void onAudioDeviceChanged(RTChatAudioManager.AudioDevice newAudioDevice, Set<RTChatAudioManager.AudioDevice> availableAudioDevices) {

                }
            });
        }
    }

    /**
     * Nulling the field lets the next startAudioManager create a fresh manager and makes
     * SetPlayoutSpeaker fall back to plain speakerphone switching.
     */
    public void stopAudioManager() {
        if (audioManager != null) {
            audioManager.stop();
            audioManager = null;
        }
    }

    private native int initSDKPrivate(String appId, String key);
    private native void registerPrivate(Context context);
    public native void setParams(String msgType, String value);
    public native boolean cancelRecordedVoice();
    public native boolean startRecordVoice(boolean bContinue);
    public native boolean stopRecordVoice();
    public native boolean startPlayLocalVoice(String file);
    public native boolean stopPlayLocalVoice();
    public native int setUserInfo(String openID, String nickName);
    public native boolean setSendVoice(boolean bEnable);
    public native int setLouderSpeaker(boolean bEnable);
    // 自定义房间服务器地址
    public native void customRoomServerAddr(String srvAddr);
    // 请求加入厅、房间
    public native int requestJoinPlatformRoom(String groupID, int roomID);
    // 请求离开厅、房间
    public native int requestLeavePlatformRoom();

    public native void unRegister();
    public native int setVoiceChangeParm(int parm);
    public native int observerSomeoneVideo(String someOne, boolean ignore, Object configs);
    public native int adjustSpeakerVolume(float fVolume);
    /**
     * Returns false only when no activity is registered. With audioMode MODE_INVALID (-2), Samsung
     * devices get MODE_IN_CALL for the loudspeaker and MODE_NORMAL otherwise; other brands get
     * MODE_IN_COMMUNICATION.
     */
    public boolean SetPlayoutSpeaker(boolean loudspeakerOn, int audioMode) {
        AudioManager _audioManager = null;
        if (activity != null) {
            _audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if(null == _audioManager) {
            LogUtil.e(TAG, "Get audio Manager failed, Don't change audio routing");
            return false;
        }

        if(AudioManager.MODE_INVALID!=audioMode) {
            _audioManager.setMode(audioMode);
        } else {
            if(android.os.Build.BRAND.equals("Samsung")
                    || android.os.Build.BRAND.equals("samsung")) {
                if(loudspeakerOn) {
                    _audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    _audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            } else {
                _audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            }
        }

        // With the manager running, routing follows the detected devices: a wired headset or
        // Bluetooth turns speakerphone off, and Bluetooth is selected when present. loudspeakerOn
        // applies only when exactly the earpiece and speaker are present. For example, with
        // earpiece, speaker and wired headset the set has size 3, so speakerphone stays off
        // whatever loudspeakerOn says.
        if (audioManager != null) {
            Set<RTChatAudioManager.AudioDevice> audioDevices = audioManager.getAudioDevices();
            if (audioDevices.contains(RTChatAudioManager.AudioDevice.WIRED_HEADSET) || audioDevices.contains(RTChatAudioManager.AudioDevice.BLUETOOTH)) {
                _audioManager.setSpeakerphoneOn(false);
                if (audioDevices.contains(RTChatAudioManager.AudioDevice.BLUETOOTH))
                {
                    audioManager.selectAudioDevice(RTChatAudioManager.AudioDevice.BLUETOOTH);
                }
            }
            if (audioDevices.size() == 2 && audioDevices.contains(RTChatAudioManager.AudioDevice.EARPIECE) && audioDevices.contains(RTChatAudioManager.AudioDevice.SPEAKER_PHONE)) {
                _audioManager.setSpeakerphoneOn(loudspeakerOn);
                if (loudspeakerOn)
                {
                    audioManager.selectAudioDevice(RTChatAudioManager.AudioDevice.SPEAKER_PHONE);

                } else {

                    audioManager.selectAudioDevice(RTChatAudioManager.AudioDevice.EARPIECE);
                }
            }

        } else {
            // Without the manager, the flag is applied to the system speakerphone directly.
            _audioManager.setSpeakerphoneOn(loudspeakerOn);
        }
        return true;
    }

    public static void setAudioPlayMode(int audioMode) {
        AudioManager _audioManager= null;
        if(null != activity) {
            _audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        }
        if(null == _audioManager) {
            LogUtil.e(TAG, "Get audio Manager failed, Don't change audio routing");
            return;
        }

        // MODE_NORMAL (0), or the first call, saves the current mode and then applies the argument.
        // Any other call restores the saved mode and ignores the argument. For example, if the
        // device is in mode 0, a first call with 3 saves 0 and sets 3, and a second call with 3
        // restores 0.
        if(AudioManager.MODE_NORMAL==audioMode || lastAudioMode==AudioManager.MODE_INVALID) {
            lastAudioMode =_audioManager.getMode();
            _audioManager.setMode(audioMode);
        } else {

            _audioManager.setMode(lastAudioMode);
        }
    }



    /**
     * Does nothing without an activity. If the check with request code 1101 passes, init runs now;
     * otherwise init is left to onRequestPermissionsResult for that code.
     */
    public void requestPermissions() {
        if (activity == null) {
            return;
        }

        if (PermissionUtil.checkPermissions(activity, permissionArray, REQUEST_PERMISSION)) {
            initSDKPrivate(appId, key);
        }
    }

    /**
     * The host must forward results here. hasPermission is true only with at least one result and
     * every one granted, so an empty array counts as refusal; other request codes are ignored.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean hasPermission = grantResults.length > 0;
        for (int g : grantResults) {
            if (g != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
            }
        }
        switch (requestCode) {
            case REQUEST_PERMISSION:
                if (hasPermission) {
                    initSDKPrivate(appId, key);
                } else {
                    LogUtil.w(TAG, "请求权限不足，无法进行初始化");
                }
                break;
        }
    }

    @Keep
    private static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    @Keep
    private static int checkPermissions() {
        if (activity == null) {
            return 0;
        }
        if (PermissionUtil.checkPermissions(activity, permissionArray, REQUEST_PERMISSION)) {
            return 1;
        } else {
            return 0;
        }
    }

    @Keep
    public void deliverParamsToMainThread(final int cmdType, final int errorcode, final String dataPtr, final int size) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (cmdType) {
                    case 7:
                        if (errorcode == 1) {
                            startAudioManager();
                        }
                        break;
                }
                NativeVoiceEngine.getInstance().deliverParamsFromMainThread(cmdType, errorcode, dataPtr, size);
            }
        });
    }
    public native void deliverParamsFromMainThread(int cmdType,int errorCode,String dataPtr,int size);

    private String appId;
    private String key;
    private static final String[] permissionArray = new String[] {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.CAMERA
    };
}
