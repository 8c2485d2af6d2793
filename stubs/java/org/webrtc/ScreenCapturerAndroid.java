// Stand-in for the customized WebRTC Java layer: a screen capturer over a MediaProjection grant.
// The screen is a device and not rebuilt here: it only keeps its capture state.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {

    private static final String TAG = "ScreenCapturerAndroid";
    private final Intent mediaProjectionPermissionResultData;
    private final MediaProjection.Callback mediaProjectionCallback;
    boolean capturing;

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData,
                                 MediaProjection.Callback mediaProjectionCallback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
        this.mediaProjectionCallback = mediaProjectionCallback;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Logging.d(TAG, "Capturing the screen at " + width + "x" + height + "@" + framerate);
        capturing = true;
    }

    @Override
    public void stopCapture() {
        Logging.d(TAG, "Screen capture stopped");
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
