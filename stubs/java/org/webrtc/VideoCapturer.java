// Stand-in for the customized WebRTC Java layer: what a camera or screen capturer offers.
package org.webrtc;

public interface VideoCapturer {

    interface CapturerObserver {
    }

    // Feeds the frames of a capturer into the native track source with this handle.
    class AndroidVideoTrackSourceObserver implements CapturerObserver {
        final long nativeSource;

        public AndroidVideoTrackSourceObserver(long nativeSource) {
            this.nativeSource = nativeSource;
        }
    }

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    boolean isScreencast();
}
