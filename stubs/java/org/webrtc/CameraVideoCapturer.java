// Stand-in for the customized WebRTC Java layer: a capturer that can move to another camera.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    void switchCamera(Object switchEventsHandler, String deviceName);
}
