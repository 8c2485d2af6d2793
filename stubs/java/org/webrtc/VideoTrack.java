// Stand-in for the customized WebRTC Java layer: a video track handle from the native engine, with
// the one renderer that would draw its frames.
package org.webrtc;

public class VideoTrack {

    private static final String TAG = "VideoTrack";
    final long nativeTrack;
    VideoRenderer renderer;
    boolean enabled = true;

    public VideoTrack(long nativeTrack) {
        this.nativeTrack = nativeTrack;
    }

    public void addRenderer(VideoRenderer renderer) {
        Logging.d(TAG, "addRenderer " + nativeTrack + " " + renderer.callbacks);
        this.renderer = renderer;
    }

    public void removeRenderer() {
        Logging.d(TAG, "removeRenderer " + nativeTrack);
        renderer = null;
    }

    /**
     * WebRTC also sets the native track's state; this only keeps the flag.
     */
    public void setEnabled(boolean enabled) {
        Logging.d(TAG, "setEnabled " + nativeTrack + " " + enabled);
        this.enabled = enabled;
    }
}
