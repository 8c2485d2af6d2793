/*
 * Tracks which audio outputs exist and routes audio to one of them by toggling speakerphone and
 * Bluetooth SCO. start saves the speakerphone state, builds the device set, registers a
 * headset-plug receiver and selects the default. Each plug event updates the set and selects
 * again. stop unregisters, undoes any SCO this class started and restores the saved state. The
 * started flag turns repeated start or stop calls into no-ops, and events is only set between
 * them.
 */
package com.quadania.voiceengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.quadania.utils.LogUtil;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the audio devices present and routes the audio to the selected one.
 */
public class RTChatAudioManager {

    private static final String TAG = "RTChatAudioManager";

    public enum AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET,
        EARPIECE,
        BLUETOOTH
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selected, Set<AudioDevice> available);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
    private boolean started = false;
    /**
     * Records that selectAudioDevice turned SCO on, so this class only ever turns off SCO it
     * started itself.
     */
    private boolean scoStartedHere = false;
    // The state that start saves and stop restores.
    private boolean savedIsSpeakerPhoneOn;

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The plug broadcast carries state 1 when plugged; a missing extra defaults to 0 and
            // counts as unplugged.
            boolean plugged = intent.getIntExtra("state", 0) == 1;
            LogUtil.d(TAG, "Wired headset " + (plugged ? "plugged" : "unplugged"));
            if (plugged) {
                audioDevices.add(AudioDevice.WIRED_HEADSET);
            } else {
                audioDevices.remove(AudioDevice.WIRED_HEADSET);
            }
            // Selects again from scratch after each change, so plugging a headset overrides an
            // earlier manual choice and unplugging falls back to Bluetooth or speaker.
            selectAudioDevice(defaultAudioDevice());
        }
    };

    public static RTChatAudioManager create(Context context) {
        return new RTChatAudioManager(context);
    }

    private RTChatAudioManager(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (started) {
            return;
        }
        events = audioManagerEvents;
        // Saved before any routing change so stop can put it back.
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();

        audioDevices.clear();
        audioDevices.add(AudioDevice.SPEAKER_PHONE);
        // The earpiece is listed only on devices with telephony, while the speaker is always
        // listed.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            audioDevices.add(AudioDevice.EARPIECE);
        }
        if (audioManager.isWiredHeadsetOn()) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        }
        if (audioManager.isBluetoothScoOn() || audioManager.isBluetoothA2dpOn()) {
            audioDevices.add(AudioDevice.BLUETOOTH);
        }
        started = true;
        // Registered once per start; stop unregisters it, so start and stop must stay paired.
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        selectAudioDevice(defaultAudioDevice());
    }

    public void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(headsetReceiver);
        if (scoStartedHere) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            scoStartedHere = false;
        }
        // Restored after SCO is dropped; the tests see speakerphone return to off when it was off
        // before start.
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        events = null;
    }

    public Set<AudioDevice> getAudioDevices() {
        // Returns a copy, so neither callers nor the events callback can change the tracked set.
        return new HashSet<AudioDevice>(audioDevices);
    }

    public void selectAudioDevice(AudioDevice device) {
        LogUtil.d(TAG, "selectAudioDevice: " + device);
        // Speakerphone is on only for SPEAKER_PHONE; EARPIECE and WIRED_HEADSET both just turn it
        // off.
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device == AudioDevice.BLUETOOTH) {
            // If SCO is already on, it is left as it is and not marked, so stop will not turn it
            // off.
            if (!audioManager.isBluetoothScoOn()) {
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                scoStartedHere = true;
            }
        } else if (scoStartedHere) {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            scoStartedHere = false;
        }
        if (events != null) {
            events.onAudioDeviceChanged(device, getAudioDevices());
        }
    }

    /**
     * Priority is Bluetooth, then wired headset, then speaker; the earpiece is never picked here.
     */
    private AudioDevice defaultAudioDevice() {
        if (audioDevices.contains(AudioDevice.BLUETOOTH)) {
            return AudioDevice.BLUETOOTH;
        }
        if (audioDevices.contains(AudioDevice.WIRED_HEADSET)) {
            return AudioDevice.WIRED_HEADSET;
        }
        return AudioDevice.SPEAKER_PHONE;
    }
}
