/*
 * Drives local and remote video over a WebRTC PeerConnection from one singleton that owns the
 * factory, the connection, the camera or screen capturer and the renderers.
 * createPeerConnectionFactory builds the factory and the connection at once. createPeerConnection
 * or startSendLocalVideo then builds the capturer, source, track and local stream on first use and
 * starts sending. onActivityResult swaps the camera track for a screen track and switchCamera
 * swaps back, with currentVideoSourceStatus recording the live source. reportError passes at most
 * one error to the listener until setup clears its flag, and close tears everything down on the
 * executor.
 */
package com.quadania.videoengine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.util.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.Logging;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * Singleton. Work posted to the single-threaded executor runs in submission order. switchCamera,
 * onActivityResult, enableLocalView, startSendLocalVideo and the factory setup run on the caller's
 * thread instead.
 */
public class RTChatVideoClient  {

    private static final String TAG = "RTChatVideoClient";

    //////////////////////////////////////////////////////////////////
    //Factory Method
    private static final RTChatVideoClient instance = new RTChatVideoClient();

    public static RTChatVideoClient getInstance(){
        return instance;
    }
    //////////////////////////////////////////////////////////////////

    public interface RTChatVideoEvents {
        void onInitSuccess();

        void onConnectionClosed();

        void onConnectionError(final String errorMessage);
    }

    /**
     * Receives stream events for the connection made during factory setup and hands each one to
     * the executor.
     */
    private final PCObserver pcObserver = new PCObserver();
    private final ScheduledExecutorService executor;

    /**
     * Cleared at the end of closeInternal, after onConnectionClosed, so errors reported later
     * reach no listener.
     */
    private RTChatVideoEvents events;

    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;

    /**
     * Latched by the first reportError task. While it is set, send setup, camera switching, format
     * changes and new remote streams all stop early; only factory setup clears it.
     */
    private boolean isError;
    /**
     * Shared by the camera and screen capturers. stopVideoSource and startVideoSource test it, so
     * repeated calls do nothing.
     */
    private boolean videoCapturerStopped;

    /**
     * Kept from the last camera capturer creation so switchCamera can list devices again; it is
     * null until a camera has been opened.
     */
    private CameraEnumerator enumerator;
    private boolean videoSendStopped;                //开启关闭视频流
    private boolean screencaptureEnabled = false;

    private MediaStream mediaStream;

    private VideoCapturer cameraCapturer;

    private VideoCapturer screenCapturer;

    private VideoRenderer.Callbacks localRender;     //本地视频显示组件
    private VideoRenderer.Callbacks remoteRender;    //远程视频显示组件

    private boolean localRenderVideo;
    /**
     * The wanted enabled state for remote video. It is applied to the current remote track and to
     * any track that arrives later in onAddStream.
     */
    private boolean remoteRenderVideo;

    ///////////////////////////////////////////////////////
    //  remote
    private VideoTrack remoteVideoTrack;

    ////////////////////////////////////////////////////////
    //  local
    private VideoTrack localCameraTrack;

    private VideoTrack localScreenTrack;

    private VideoSource cameraSource;

    private VideoSource screenSource;

    /**
     * Read from the factory on the first send and reused by every later startCapture and restart.
     * changeCaptureFormat does not update these.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoFps;

    private static final String CAMERA_TRACK_ID = "CTIDv0";
    private static final String SCREEN_TRACK_ID = "STIDv0";

    enum enVideoSource{
        kVideoSourceNull,
        kVideoSourceFrontCamera,
        kVideoSourceBackCamera,
        kVideoSourceScreen,
    }

    /**
     * onActivityResult ignores results that carry any other request code.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1001;
    /**
     * Static, so a granted permission survives close and a new factory setup; createScreenCapturer
     * reads both fields.
     */
    private static int mediaProjectionPermissionResultCode;
    private static Intent mediaProjectionPermissionResultData;

    /**
     * Not reset by factory setup. Because it starts at the front camera, switchCamera(true)
     * returns at once until another source has been recorded.
     */
    private enVideoSource currentVideoSourceStatus = enVideoSource.kVideoSourceFrontCamera;

    private RTChatVideoClient(){
        this.executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Runs wholly on the caller's thread: it clears capture and stream state, then builds the
     * factory and connection synchronously. videoSendStopped is set true so the next
     * createPeerConnectionInternal builds a fresh capturer and stream. Renderers, enumerator,
     * source status and the screen permission are kept.
     */
    public void createPeerConnectionFactory(final Context context,boolean enableCaptureScreen, final RTChatVideoEvents events,final EglBase.Context renderEGLContext){
        this.events = events;
        screencaptureEnabled = enableCaptureScreen;

        factory = null;
        peerConnection = null;
        videoCapturerStopped = false;
        isError = false;

        mediaStream = null;
        cameraCapturer = null;
        localRenderVideo = true;
        remoteRenderVideo = true;
        localCameraTrack = null;
        remoteVideoTrack = null;
        cameraSource = null;
        screenSource = null;
        localScreenTrack = null;
        screenCapturer = null;

        videoSendStopped = true;

        createPeerConnectionFactoryInternal(context, renderEGLContext);
    }

    /**
     * Requires mediaStream to exist. The screen track is added beside the camera track, which the
     * caller removes afterwards.
     */
    private void allocCaptureScreen(){
        //allocate screen media
        screenCapturer = createScreenCapturer();
        localScreenTrack = createScreenTrack(screenCapturer);
        mediaStream.addTrack(localScreenTrack);
    }

    /**
     * Opens the requested camera, or the fallback chosen in createCameraCapturer, and starts it at
     * the stored format. createVideoTrack overwrites cameraSource and localCameraTrack along the
     * way.
     */
    private void allocCameraDevice(boolean isFrontCamera){
        //Allocate camera
        cameraCapturer = createVideoCapturer(false,isFrontCamera);
        localCameraTrack = createVideoTrack(cameraCapturer);
        mediaStream.addTrack(localCameraTrack);
    }

    /**
     * Stops and disposes the capturer, disposes its source, then takes the track out of the stream
     * and detaches its renderer. The track is used even when the capturer was null, so mediaStream
     * and localScreenTrack must exist.
     */
    private void deallocCaptureScreen(){
        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            screenCapturer.dispose();
            screenCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (screenSource != null) {
            screenSource.dispose();
            screenSource = null;
        }

        mediaStream.removeTrack(localScreenTrack);
        localScreenTrack.removeRenderer();
    }

    /**
     * Camera counterpart of deallocCaptureScreen, with the same need for mediaStream and
     * localCameraTrack.
     */
    private void deallocCameraDevice(){

        if (cameraCapturer != null) {
            try {
                cameraCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        Log.d(TAG, "Closing camera Source.");
        if (cameraSource != null) {
            cameraSource.dispose();
            cameraSource = null;
        }

        mediaStream.removeTrack(localCameraTrack);
        localCameraTrack.removeRenderer();
    }

    /**
     * The result must be RESULT_OK for request code 1001, the screen must not already be live, and
     * a stream must already exist from createPeerConnectionInternal; otherwise nothing changes.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data , VideoRenderer.Callbacks localView) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode != CAPTURE_PERMISSION_REQUEST_CODE) {
            return;
        }

        if( currentVideoSourceStatus == enVideoSource.kVideoSourceScreen)
            return;

        if( mediaStream == null)
            return;

        // Stored before allocCaptureScreen because createScreenCapturer reads them; since
        // resultCode is RESULT_OK here, its permission check passes.
        mediaProjectionPermissionResultCode = resultCode;
        mediaProjectionPermissionResultData = data;
        localRender = localView;

        //screen capture
        allocCaptureScreen();
        // The screen track is added and the connection switched before the camera is torn down, so
        // the stream holds a video track throughout. switchCamera passes true for the reverse
        // move.
        peerConnection.switchVideoTrack(mediaStream,false);

        //dealloc camera
        deallocCameraDevice();

        // The caller's view is attached only after deallocCameraDevice has detached the camera
        // track's renderer.
        localScreenTrack.addRenderer(new VideoRenderer(localRender));

    }

    /**
     * Makes two passes over the Camera1 device list: the requested facing first, then any camera
     * that is not front facing, skipping devices whose capturer comes back null. Example: with
     * front requested and only a back camera present, the second pass returns it with status
     * kVideoSourceBackCamera. With back requested and only a front camera present, it returns
     * null.
     */
    private VideoCapturer createCameraCapturer(boolean isFrontCamera, CameraEnumerator enumerator) {

        this.enumerator = enumerator;
        final String[] deviceNames = this.enumerator.getDeviceNames();
        VideoCapturer cameraCapturer = null;

        //Try the requested facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if( isFrontCamera ){
                if (enumerator.isFrontFacing(deviceName)) {
                    Logging.d(TAG, "Creating front facing camera capturer.");
                    cameraCapturer = enumerator.createCapturer(deviceName, null);
                    if (cameraCapturer != null) {
                        currentVideoSourceStatus = enVideoSource.kVideoSourceFrontCamera;
                        return cameraCapturer;
                    }
                }
            }else{
                if (enumerator.isBackFacing(deviceName)) {
                    Logging.d(TAG, "Creating back facing camera capturer.");
                    cameraCapturer = enumerator.createCapturer(deviceName, null);
                    if (cameraCapturer != null) {
                        currentVideoSourceStatus = enVideoSource.kVideoSourceBackCamera;
                        return cameraCapturer;
                    }
                }
            }
        }

        // Requested camera not found, try any non-front camera
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                cameraCapturer = enumerator.createCapturer(deviceName, null);
                if (cameraCapturer != null) {
                    currentVideoSourceStatus = enVideoSource.kVideoSourceBackCamera;
                    return cameraCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Returns null with an error when the stored code is not RESULT_OK. Before any result has
     * arrived, the static code still holds 0, which is RESULT_CANCELED. The status moves to
     * kVideoSourceScreen here, before capture starts.
     */
    private VideoCapturer createScreenCapturer() {
        if (mediaProjectionPermissionResultCode != Activity.RESULT_OK) {
            reportError("User didn't give permission to capture the screen.");
            return null;
        }
        currentVideoSourceStatus = enVideoSource.kVideoSourceScreen;
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // Stopping the screen capturer on the way back to the camera ends the projection
                // too, after the status has moved to a camera.
                if (currentVideoSourceStatus == enVideoSource.kVideoSourceScreen)
                    reportError("User revoked permission to capture the screen.");
            }
        });
    }

    /**
     * The camera path uses Camera1 with capture to texture on. A null capturer from either path is
     * reported as "Failed to open camera". On the screen path that follows createScreenCapturer's
     * own report, and the isError latch lets only the first reach the listener.
     */
    private VideoCapturer createVideoCapturer(boolean isScreenCapture , boolean isFrontCamera) {

        VideoCapturer videoCapturer = null;

        if (isScreenCapture) {
            videoCapturer = createScreenCapturer();
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(isFrontCamera , new Camera1Enumerator(true));
        }
        if( videoCapturer == null ){
            reportError("Failed to open camera");
            return null;
        }

        return videoCapturer;
    }

    /**
     * The connection itself already exists from factory setup; this queues only local capture and
     * sending. The exception is reported, then rethrown inside the task. execute on a scheduled
     * executor wraps the task in a future that keeps the exception, so the worker thread carries
     * on.
     */
    public void createPeerConnection(){
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createPeerConnectionInternal();
                } catch (Exception e) {
                    reportError("Failed to create peer connection: " + e.getMessage());
                    throw e;
                }
            }
        });
    }

    /**
     * Uses localCameraTrack, so it must run after createPeerConnectionInternal.
     */
    private void createLocalRenderInternal(){
        localCameraTrack.addRenderer(new VideoRenderer(localRender));
    }

    /**
     * A null view is rejected before anything is stored. The task is queued behind any earlier
     * createPeerConnection task, by which time localCameraTrack exists if capture started.
     */
    public void createLocalRender(final VideoRenderer.Callbacks localRender){
        if( localRender == null ){
            Log.e(TAG,"createLocalRender is null");
            return;
        }
        this.localRender = localRender;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                createLocalRenderInternal();
            }
        });
    }

    /**
     * Only stored; it is attached when onAddStream next sees a remote video track.
     */
    public void createRemoteRender(final VideoRenderer.Callbacks remoteRender) {
        this.remoteRender = remoteRender;
    }

    /**
     * The renderers are stored before the task is queued so that onAddStream, running on the
     * executor, can attach remoteRender.
     */
    public void createPeerConnection(final EglBase.Context renderEGLContext, final VideoRenderer.Callbacks localRender, final VideoRenderer.Callbacks remoteRender){
        this.localRender = localRender;
        this.remoteRender = remoteRender;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    createPeerConnectionInternal();
                } catch (Exception e) {
                    reportError("Failed to create peer connection: " + e.getMessage());
                    throw e;
                }
            }
        });
    }

    /**
     * Runs on the executor after the work already queued, and returns when it is done. Not to be
     * called from onConnectionError, which runs on the executor: it would wait on itself.
     */
    public void close(){
        try {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    closeInternal();
                }
            }).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * If Android globals fail to initialize, the error goes straight to the listener on the
     * caller's thread, bypassing reportError. isError stays false, factory stays null, and
     * createPeerConnectionInternal later stops at its factory check.
     */
    private void createPeerConnectionFactoryInternal(Context context,EglBase.Context renderEGLContext){
        isError = false;

        if (!PeerConnectionFactory.initializeAndroidGlobals(context)) {
            events.onConnectionError("Failed to initializeAndroidGlobals");
            return;
        }

        factory = new PeerConnectionFactory();
        // The same EGL context is given for both hardware encoding and decoding.
        factory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);

        // The connection is made now, with pcObserver receiving its stream events, before any
        // local stream exists.
        peerConnection = factory.createPeerConnection(pcObserver);

        events.onInitSuccess();

    }

    /**
     * videoSendStopped being true means no local stream has been built since setup or close, and
     * only then are the capturer, track and stream created. Later calls skip that step and ask the
     * connection to send the existing stream again.
     */
    private void createPeerConnectionInternal(){
        if( videoSendStopped ){
            // When screen capture was enabled at setup, the screen capturer takes the
            // cameraCapturer slot and is wrapped as the camera track.
            cameraCapturer = createVideoCapturer(screencaptureEnabled ,true);
            if (cameraCapturer == null || factory == null || isError) {
                return;
            }
            // These are read before createVideoTrack, which starts capture with them.
            videoWidth = factory.getVideoWidth();
            videoHeight = factory.getVideoHeight();
            videoFps = factory.getVideoFps();
            Logging.d(TAG, "Capturing format: " + videoWidth + "x" + videoHeight + "@" + videoFps);
            mediaStream = factory.createLocalMediaStream("ARDAMS");
            mediaStream.addTrack(createVideoTrack(cameraCapturer));
            videoSendStopped = false;
        }
        if( peerConnection != null )
            peerConnection.startSendLocalVideo(mediaStream);
    }

    /**
     * Releases the connection first, then each capturer before its source, then the factory that
     * created them. videoSendStopped returns to true so a later send rebuilds the stream. events
     * is dropped only after onConnectionClosed has been called.
     */
    private void closeInternal() {
        Log.d(TAG, "Closing peer connection.");

        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        }
        Log.d(TAG, "Stopping capture.");
        if (cameraCapturer != null) {
            try {
                cameraCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            cameraCapturer.dispose();
            cameraCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (cameraSource != null) {
            cameraSource.dispose();
            cameraSource = null;
        }

        if (screenCapturer != null) {
            try {
                screenCapturer.stopCapture();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            videoCapturerStopped = true;
            screenCapturer.dispose();
            screenCapturer = null;
        }
        Log.d(TAG, "Closing video source.");
        if (screenSource != null) {
            screenSource.dispose();
            screenSource = null;
        }

        localRender = null;
        remoteRender = null;

        Log.d(TAG, "Closing peer connection factory.");
        if (factory != null) {
            factory.dispose();
            factory = null;
        }

        videoSendStopped = true;

        Log.d(TAG, "Closing peer connection done.");
        if (events != null)
            events.onConnectionClosed();
        events = null;
    }

    /**
     * The view is stored at once but not attached to the current track. The flag is applied on the
     * executor, where onAddStream also reads it.
     */
    public void enableRemoteView(final boolean enable,final VideoRenderer.Callbacks remoteRender){
        this.remoteRender = remoteRender;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                remoteRenderVideo = enable;
                if( remoteVideoTrack != null ){
                    remoteVideoTrack.setEnabled(remoteRenderVideo);
                }
            }
        });
    }

    /**
     * localRender must be a SurfaceViewRenderer, or the cast throws ClassCastException. With no
     * local view set, it does nothing.
     */
    public void enableBeautify(boolean enabled){
        if( localRender != null ){
            SurfaceViewRenderer viewRenderer = (SurfaceViewRenderer)localRender;
            viewRenderer.enableBeautify(enabled);
        }
    }

    /**
     * Acts only once a camera track exists. Enabling wraps localView in a new VideoRenderer on
     * every call; disabling detaches the track's renderer.
     */
    public void enableLocalView(boolean enable, final VideoRenderer.Callbacks localView){

        if( localCameraTrack != null ){
            if( enable ){
                localRender = localView;
                localCameraTrack.addRenderer(new VideoRenderer(localRender));
            }else{
                localCameraTrack.removeRenderer();
            }
        }

    }

    /**
     * Stops only the camera capturer, and the flag check makes repeat calls no-ops. The capturer
     * is kept so startVideoSource can restart it at the stored width, height and frame rate.
     */
    public void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cameraCapturer != null && !videoCapturerStopped) {
                    Log.d(TAG, "Stop video source.");
                    try {
                        cameraCapturer.stopCapture();
                    } catch (InterruptedException e) {
                    }
                    videoCapturerStopped = true;
                }
            }
        });
    }

    public void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (cameraCapturer != null && videoCapturerStopped) {
                    Log.d(TAG, "Restart video source.");
                    cameraCapturer.startCapture(videoWidth, videoHeight, videoFps);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    /**
     * Logs at once on the calling thread but calls the listener from the executor, so executor
     * tasks can call it without waiting. The isError check and set both run on that one thread, so
     * only the first queued error is delivered.
     */
    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isError && events != null) {
                    events.onConnectionError(errorMessage);
                    isError = true;
                }
            }
        });
    }

    /**
     * Also stores the new source and track in cameraSource and localCameraTrack, replacing earlier
     * ones. Capture starts with videoWidth, videoHeight and videoFps, which must already be set.
     * Every camera track uses the one ID CAMERA_TRACK_ID.
     */
    private VideoTrack createVideoTrack(VideoCapturer capturer) {
        cameraSource = factory.createVideoSource(capturer);
        capturer.startCapture(videoWidth, videoHeight, videoFps);

        localCameraTrack = factory.createVideoTrack(CAMERA_TRACK_ID, cameraSource);
        return localCameraTrack;
    }

    /**
     * Screen capture runs at a fixed 10 fps whatever videoFps holds: with a factory rate of 15,
     * the camera captures at 15 and the screen at 10.
     */
    private VideoTrack createScreenTrack(VideoCapturer capturer) {
        screenSource = factory.createVideoSource(capturer);
        capturer.startCapture(videoWidth, videoHeight, 10);

        localScreenTrack = factory.createVideoTrack(SCREEN_TRACK_ID, screenSource);
        return localScreenTrack;
    }

    /**
     * Runs on the executor. A null capturer fails the instanceof test and returns at the first
     * check. The null handler argument means the outcome of the switch is not reported back.
     */
    private void switchCameraInternal(String devicename){
        if( !(cameraCapturer instanceof  CameraVideoCapturer)){
            Log.d(TAG,"Will not switch camera, video caputurer is not a camera");
            return;
        }

        if (isError || cameraCapturer == null ) {
            Log.e(TAG, "Failed to switch camera. Video: . Error : " + isError);
            return;
        }
        Log.d(TAG, "Switch camera");
        CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) cameraCapturer;

        cameraVideoCapturer.switchCamera(null,devicename);
    }

    /**
     * Has two paths. From the screen, it opens a camera, moves the connection to it, releases the
     * screen and re-attaches the local view. Between cameras, it only queues device switches on
     * the existing capturer.
     */
    public void switchCamera(boolean isFront){
        if( currentVideoSourceStatus == enVideoSource.kVideoSourceScreen ){
            // Runs before deallocCaptureScreen because createCameraCapturer inside it already
            // moves the status off kVideoSourceScreen. Stopping the screen capturer below is then
            // not taken for a revoked permission.
            allocCameraDevice(isFront);
            peerConnection.switchVideoTrack(mediaStream,true);

            //dealloc screen
            deallocCaptureScreen();
            // The new camera is capturing, though deallocCaptureScreen marked the shared flag stopped.
            videoCapturerStopped = false;

            //ready to rendering
            localCameraTrack.addRenderer(new VideoRenderer(localRender));
            if( isFront ){
                currentVideoSourceStatus = enVideoSource.kVideoSourceFrontCamera;
            }else{
                currentVideoSourceStatus = enVideoSource.kVideoSourceBackCamera;
            }
            return;
        }

        // Example: with status kVideoSourceFrontCamera and isFront true, it returns here with
        // nothing queued.
        if ( (isFront && currentVideoSourceStatus == enVideoSource.kVideoSourceFrontCamera) || (!isFront && currentVideoSourceStatus == enVideoSource.kVideoSourceBackCamera) ) {
            return;
        }
        // No camera capturer has been created yet, so there is nothing to switch.
        if (enumerator == null)
            return;

        String []deviceNames = enumerator.getDeviceNames();
        Logging.d(TAG, "Looking for front facing cameras.");
        // The loop does not stop at the first match: each device of the requested facing gets its
        // own queued switchCameraInternal, run in list order. The status is updated on this thread
        // at once, before any switch has run. If no device matches, the status stays as it was.
        for (final String deviceName : deviceNames) {
            if( isFront ){
                if (enumerator.isFrontFacing(deviceName)) {
                    Logging.d(TAG, "Creating front facing camera capturer.");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            switchCameraInternal(deviceName);
                        }
                    });
                    currentVideoSourceStatus = enVideoSource.kVideoSourceFrontCamera;
                }
            }else{
                if (enumerator.isBackFacing(deviceName)) {
                    Logging.d(TAG, "Creating front facing camera capturer.");
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            switchCameraInternal(deviceName);
                        }
                    });
                    currentVideoSourceStatus = enVideoSource.kVideoSourceBackCamera;
                }
            }
        }
    }

    /**
     * Like the send and receive calls below, this passes straight through and does nothing while
     * peerConnection is null, that is, before factory setup or after close.
     */
    public void setSomeOneView(String username){
        if( peerConnection != null )
            peerConnection.setSomeOneView(username);
    }

    /**
     * Does the work of createPeerConnection synchronously, without its exception reporting.
     */
    public void startSendLocalVideo(){
        createPeerConnectionInternal();
    }

    public void stopSendLocalVideo(){
        if( peerConnection != null )
            peerConnection.stopSendLocalVideo();
    }

    /**
     * The view is stored for onAddStream to attach when a remote video track arrives.
     */
    public void startRecevieRemoteVideo(VideoRenderer.Callbacks remoteView){
        remoteRender = remoteView;
        if( peerConnection != null )
            peerConnection.startReceviceRemoteVideo();
    }

    public void stopReceviceRemoteVideo(){
        if( peerConnection != null )
            peerConnection.stopReceviceRemoteVideo();
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                changeCaptureFormatInternal(width, height, framerate);
            }
        });
    }

    private void changeCaptureFormatInternal(int width, int height, int framerate) {
        if (isError || cameraCapturer == null ) {
            Log.e(TAG, "Failed to change capture format. Video: . Error : " + isError);
            return;
        }
        Log.d(TAG, "changeCaptureFormat: " + width + "x" + height + "@" + framerate);
        // adaptOutputFormat makes the source scale, crop or drop frames to the requested format
        // without restarting capture. videoWidth, videoHeight and videoFps stay unchanged.
        cameraSource.adaptOutputFormat(width, height, framerate);
    }

    ///////////////////////////
    private class PCObserver implements PeerConnection.Observer {
        /**
         * Handled on the executor and ignored once the connection is gone or an error is latched.
         * More than one video track counts as an error. Exactly one becomes remoteVideoTrack,
         * takes the current remoteRenderVideo setting and gets remoteRender attached. A stream
         * with no video track is ignored.
         */
        @Override
        public void onAddStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (peerConnection == null || isError) {
                        return;
                    }
                    if (stream.videoTracks.size() > 1) {
                        reportError("Weird-looking stream: " + stream);
                        return;
                    }
                    if (stream.videoTracks.size() == 1) {
                        remoteVideoTrack = stream.videoTracks.get(0);
                        remoteVideoTrack.setEnabled(remoteRenderVideo);
                        remoteVideoTrack.addRenderer(new VideoRenderer(remoteRender));
                    }
                }
            });
        }

        /**
         * Only forgets the track, so enableRemoteView no longer touches it; no renderer is
         * detached here.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onAddTrack(final MediaStream[] mediaStreams) {

        }
    }
}
