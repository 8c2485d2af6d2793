/*
 * Tests NativeVoiceEngine through its static singleton, with events captured as
 * cmdType:error:data:size strings by a listener set on ReceiveDataFromC in setUp. Init is gated
 * twice: by the activity held after register, and by four permissions, which are requested with
 * code 1101 when missing and checked again when the result is forwarded. Joining a room starts the
 * RTChatAudioManager, and leaving or tearDown stops it. tearDown also unregisters and clears the
 * listener, since both are static and would leak into the next test.
 */
package com.quadania.voiceengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NativeVoiceEngineTest {

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    /**
     * 0 is PackageManager.PERMISSION_GRANTED, one entry per permission in PERMISSIONS.
     */
    private static final int[] ALL_GRANTED = {0, 0, 0, 0};

    private final NativeVoiceEngine engine = NativeVoiceEngine.getInstance();
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    private AudioManager audio;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        ReceiveDataFromC.setRtChatSDKVoiceListener(new RTChatSDKVoiceListener() {
            @Override
            public void rtchatsdkListener(int cmdType, int error, String dataPtr, int dataSize) {
                events.add(cmdType + ":" + error + ":" + dataPtr + ":" + dataSize);
            }
        });
    }

    @After
    public void tearDown() {
        engine.stopAudioManager();
        engine.unRegister();
        ReceiveDataFromC.setRtChatSDKVoiceListener(null);
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void registerAndInit() {
        // Grants all four before init, so initSDK runs at once without a permission request.
        grant(PERMISSIONS);
        engine.register(activity);
        engine.initSDK("app", "key");
    }

    @Test
    public void registerKeepsTheActivityAndIgnoresNull() {
        grant(PERMISSIONS);
        engine.register(activity);
        engine.unRegister();
        engine.register(null);
        engine.initSDK("app", "key");
        engine.register(activity);
        engine.initSDK("app", "key");
        // The activity stays kept, but null never reached the engine, which refuses until registered.
        assertEquals("[1:0:app:3, 1:1:app:3]", events.toString());
    }

    @Test
    public void initWithPermissionsGrantedRunsAtOnce() {
        registerAndInit();
        // Event 1 with error 1 is a successful init: data is the app id, and size is its length,
        // 3.
        assertEquals("[1:1:app:3]", events.toString());
        assertEquals(0, engine.requestJoinPlatformRoom("g", 1));
    }

    @Test
    public void initWaitsForTheRequestedPermissions() {
        grant(Manifest.permission.CAMERA);
        engine.register(activity);
        engine.initSDK("app", "key");
        // Nothing is reported yet, because init waits for the result of the request.
        assertTrue(events.isEmpty());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1101, request.requestCode);
        // Only the three missing permissions are requested, since the camera was already granted.
        assertArrayEquals(new String[] {PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]},
                request.requestedPermissions);

        grant(PERMISSIONS);
        // The forwarded result, with code 1101 and all entries granted, completes the deferred
        // init.
        engine.onRequestPermissionsResult(1101, request.requestedPermissions, new int[] {0, 0, 0});
        assertEquals("[1:1:app:3]", events.toString());
    }

    @Test
    public void deniedOrEmptyPermissionResultsGiveNoInit() {
        engine.register(activity);
        engine.initSDK("app", "key");
        engine.onRequestPermissionsResult(1101, PERMISSIONS,
                new int[] {0, PackageManager.PERMISSION_DENIED, 0, 0});
        engine.onRequestPermissionsResult(1101, new String[0], new int[0]);
        // A foreign request code is ignored without a warning, so only the denial and the empty
        // result log one, which makes two.
        engine.onRequestPermissionsResult(42, PERMISSIONS, ALL_GRANTED);
        assertTrue(events.isEmpty());
        int warnings = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RTChatSDK")) {
            if (item.msg.equals("[NativeVoiceEngine]\t请求权限不足，无法进行初始化")) {
                warnings++;
            }
        }
        assertEquals(2, warnings);
    }

    @Test
    public void nativeInitAsksCheckPermissionsForAllFour() {
        grant(PERMISSIONS[0], PERMISSIONS[1], PERMISSIONS[2]);
        engine.register(activity);
        engine.initSDK("app", "key");
        // The app forwards a grant while the camera is still missing: the engine's own check refuses.
        engine.onRequestPermissionsResult(1101, PERMISSIONS, ALL_GRANTED);
        assertEquals("[1:0:app:3]", events.toString());
        // After a refused init, joins fail with -1.
        assertEquals(-1, engine.requestJoinPlatformRoom("g", 1));
    }

    @Test
    public void voiceCallsReachTheEngine() throws Exception {
        // Before register and init, calls fail with false or -1.
        assertFalse(engine.startRecordVoice(false));
        assertEquals(-1, engine.setUserInfo("id", "nick"));
        registerAndInit();
        engine.customRoomServerAddr("127.0.0.1:9000");
        assertEquals(0, engine.setUserInfo("id", "nick"));
        assertEquals(0, engine.requestJoinPlatformRoom("hall", 5));
        assertTrue(engine.startRecordVoice(false));
        // A second start while recording is refused; stop then succeeds, after which there is
        // nothing to cancel.
        assertFalse(engine.startRecordVoice(false));
        assertTrue(engine.stopRecordVoice());
        assertFalse(engine.cancelRecordedVoice());

        assertFalse(engine.startPlayLocalVoice("/no/such/voice.amr"));
        File voice = File.createTempFile("voice", ".amr");
        // Playing needs an existing file; an empty temp file is enough for start and stop to
        // succeed.
        assertTrue(engine.startPlayLocalVoice(voice.getPath()));
        assertTrue(engine.stopPlayLocalVoice());
        voice.delete();

        assertEquals(0, engine.requestLeavePlatformRoom());
        assertEquals(-1, engine.requestLeavePlatformRoom());
        // The join data is "hall:5", the room name and number joined by a colon, and its size 6 is
        // that string's length; leaving gives 8 with empty data, error 1 the first time and 0 the
        // second.
        assertEquals("[1:1:app:3, 7:1:hall:5:6, 8:1::0, 8:0::0]", events.toString());
    }

    @Test
    public void joinEventStartsTheAudioManagerAndReachesTheListener() {
        registerAndInit();
        assertFalse(audio.isSpeakerphoneOn());
        engine.requestJoinPlatformRoom("hall", 5);
        assertEquals("[1:1:app:3, 7:1:hall:5:6]", events.toString());
        // Joining started the audio manager, which selects the speaker when no headset or
        // Bluetooth is present.
        assertTrue(audio.isSpeakerphoneOn());

        // With the listener cleared, the leave event is dropped and only a log line records it.
        ReceiveDataFromC.setRtChatSDKVoiceListener(null);
        engine.requestLeavePlatformRoom();
        assertEquals(2, events.size());
        assertEquals("[ReceiveDataFromC]\t回调为空，请先设置回调:",
                ShadowLog.getLogsForTag("RTChatSDK").get(ShadowLog.getLogsForTag("RTChatSDK").size() - 1).msg);
    }

    @Test
    public void failedJoinLeavesTheAudioManagerStopped() {
        engine.register(activity);
        // Registered but not initialised, the join fails, still reports event 7 with error 0, and
        // does not start the audio manager.
        assertEquals(-1, engine.requestJoinPlatformRoom("hall", 5));
        assertEquals("[7:0:hall:5:6]", events.toString());
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void beforeRegisterNothingHappens() throws Exception {
        // Clears the static activity field by reflection to reach the state before any register,
        // since a previous test may leave one kept.
        Field kept = NativeVoiceEngine.class.getDeclaredField("activity");
        kept.setAccessible(true);
        kept.set(null, null);
        grant(PERMISSIONS);
        engine.initSDK("app", "key");
        assertFalse(engine.SetPlayoutSpeaker(true, -2));
        assertTrue(events.isEmpty());
    }

    @Test
    public void setPlayoutSpeakerPicksTheModeByBrand() {
        engine.register(activity);
        // An explicit mode is set as given, and the speaker follows the flag.
        assertTrue(engine.SetPlayoutSpeaker(true, AudioManager.MODE_RINGTONE));
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());

        ShadowBuild.setBrand("samsung");
        // With -2 the mode is picked from the build's brand: this brand gets MODE_IN_CALL with the
        // speaker on and MODE_NORMAL with it off, while the other brand gets
        // MODE_IN_COMMUNICATION.
        engine.SetPlayoutSpeaker(true, -2);
        assertEquals(AudioManager.MODE_IN_CALL, audio.getMode());
        engine.SetPlayoutSpeaker(false, -2);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertFalse(audio.isSpeakerphoneOn());

        ShadowBuild.setBrand("google");
        engine.SetPlayoutSpeaker(true, -2);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    }

    @Test
    public void setPlayoutSpeakerFollowsTheDevicesPresent() {
        // Telephony makes the earpiece available, so the audio manager lists earpiece and speaker.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        engine.register(activity);
        engine.startAudioManager();
        // Earpiece and speaker alone: the loudspeaker flag decides.
        engine.SetPlayoutSpeaker(false, -2);
        assertFalse(audio.isSpeakerphoneOn());
        engine.SetPlayoutSpeaker(true, -2);
        assertTrue(audio.isSpeakerphoneOn());
        engine.stopAudioManager();

        // With A2DP on, start lists Bluetooth, and SetPlayoutSpeaker(true) then routes over SCO
        // instead of the speaker; stop turns SCO off because the manager started it.
        audio.setBluetoothA2dpOn(true);
        engine.startAudioManager();
        engine.SetPlayoutSpeaker(true, -2);
        assertFalse(audio.isSpeakerphoneOn());
        assertTrue(audio.isBluetoothScoOn());
        engine.stopAudioManager();
        assertFalse(audio.isBluetoothScoOn());
        audio.setBluetoothA2dpOn(false);
    }

    @Test
    public void setAudioPlayModeSavesThenRestores() {
        engine.register(activity);
        audio.setMode(AudioManager.MODE_RINGTONE);
        // Mode 0 saves the current mode and sets normal; a later non-zero call restores the saved
        // mode instead of applying its argument.
        NativeVoiceEngine.setAudioPlayMode(0);
        assertEquals(0, audio.getMode());
        NativeVoiceEngine.setAudioPlayMode(AudioManager.MODE_IN_COMMUNICATION);
        assertEquals(AudioManager.MODE_RINGTONE, audio.getMode());
    }

    @Test
    public void audioManagerFollowsTheHeadsetPlug() {
        final List<String> changes = new ArrayList<String>();
        RTChatAudioManager manager = RTChatAudioManager.create(activity);
        manager.start(new RTChatAudioManager.AudioManagerEvents() {
            @Override
            public void onAudioDeviceChanged(RTChatAudioManager.AudioDevice selected,
                                             Set<RTChatAudioManager.AudioDevice> available) {
                changes.add(selected + " " + available.size());
            }
        });
        // Broadcasts are delivered on the main looper, so it is idled after each send before
        // checking.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getAudioDevices().contains(RTChatAudioManager.AudioDevice.WIRED_HEADSET));
        assertFalse(audio.isSpeakerphoneOn());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(audio.isSpeakerphoneOn());
        // The device count goes 1, 2, 1, because without telephony only the speaker is listed
        // until the headset is added.
        assertEquals("[SPEAKER_PHONE 1, WIRED_HEADSET 2, SPEAKER_PHONE 1]", changes.toString());

        manager.stop();
        // stop restores the speakerphone state saved at start, which was off.
        assertFalse(audio.isSpeakerphoneOn());
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // After stop the receiver is gone, so a new plug event adds no change.
        assertEquals(3, changes.size());
    }
}
