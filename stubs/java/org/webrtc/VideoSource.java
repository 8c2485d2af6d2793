// Stand-in for the customized WebRTC Java layer: a video source handle from the native engine.
package org.webrtc;

public class VideoSource {

    private static final String TAG = "VideoSource";
    final long nativeSource;

    public VideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    public void adaptOutputFormat(int width, int height, int fps) {
        Logging.d(TAG, "adaptOutputFormat " + width + "x" + height + "@" + fps);
    }

    /**
     * Only logs; WebRTC frees the native source here.
     */
    public void dispose() {
        Logging.d(TAG, "dispose " + nativeSource);
    }
}
