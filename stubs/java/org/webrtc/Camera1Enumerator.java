// Stand-in for the customized WebRTC Java layer: the cameras of android.hardware.Camera, named by
// their index. A capturer opens its camera and previews at the asked size; the frames go nowhere.
package org.webrtc;

import android.hardware.Camera;

public class Camera1Enumerator implements CameraEnumerator {

    private static final String TAG = "Camera1Enumerator";

    /**
     * captureToTexture is ignored; in WebRTC it chooses texture frames over byte-buffer frames.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        String[] names = new String[Camera.getNumberOfCameras()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(i);
        }
        return names;
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public boolean isBackFacing(String deviceName) {
        return facing(deviceName) == Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, Object eventsHandler) {
        return new Camera1Capturer(deviceName);
    }

    private static int facing(String deviceName) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(Integer.parseInt(deviceName), info);
        return info.facing;
    }

    private static class Camera1Capturer implements CameraVideoCapturer {
        private String deviceName;
        private Camera camera;
        private int width;
        private int height;
        private int framerate;

        Camera1Capturer(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            this.width = width;
            this.height = height;
            this.framerate = framerate;
            Logging.d(TAG, "Opening camera " + deviceName + " at " + width + "x" + height + "@" + framerate);
            camera = Camera.open(Integer.parseInt(deviceName));
            Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFpsRange(framerate * 1000, framerate * 1000);
            camera.setParameters(parameters);
            camera.startPreview();
        }

        @Override
        public void stopCapture() {
            if (camera != null) {
                Logging.d(TAG, "Releasing camera " + deviceName);
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }

        @Override
        public void dispose() {
            stopCapture();
        }

        @Override
        public boolean isScreencast() {
            return false;
        }

        @Override
        public void switchCamera(Object switchEventsHandler, String deviceName) {
            boolean capturing = camera != null;
            stopCapture();
            this.deviceName = deviceName;
            if (capturing) {
                startCapture(width, height, framerate);
            }
        }
    }
}
