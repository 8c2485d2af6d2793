/*
 * Exercises the video stack under Robolectric through three layers: the VideoEngineImpl singleton,
 * the RTChatVideoClient it drives, and NativeVideoEngine on top. The WebRTC classes used here log
 * what they do, so most checks count log lines by tag and prefix instead of inspecting objects.
 * Work queued on the client's executor finishes on another thread, so those checks use await,
 * while calls that complete inline are counted at once. setUp gives the engine a fresh activity
 * and tearDown releases it, because the singleton survives across tests.
 */
package com.quadania.videoengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.EglBase;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SurfaceViewRenderer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class VideoEngineTest {

    /**
     * Camera ids as registered by addCameras; the camera log lines name cameras by these ids.
     */
    private static final int FRONT = 1;
    private static final int BACK = 0;

    private final VideoEngineImpl engine = VideoEngineImpl.getInstance();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        engine.setContext(activity);
    }

    @After
    public void tearDown() {
        engine.release();
    }

    private static void addCameras() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(BACK, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(FRONT, front);
    }

    private static int count(String tag, String message) {
        int n = 0;
        // Copies the log list first, because executor threads may append to it while it is being
        // read.
        for (ShadowLog.LogItem item : new ArrayList<ShadowLog.LogItem>(ShadowLog.getLogsForTag(tag))) {
            if (item.msg.startsWith(message)) {
                n++;
            }
        }
        return n;
    }

    /** Waits, at most five seconds, for work on the client's executor to log a line. */
    private static void await(String tag, String message, int times) throws InterruptedException {
        // 500 tries of 10 ms give the five-second bound; the final assert fails, with the message,
        // if the count is still short or has overshot.
        for (int i = 0; i < 500 && count(tag, message) < times; i++) {
            Thread.sleep(10);
        }
        assertEquals(message, times, count(tag, message));
    }

    /** Collects the events of a client driven directly. */
    private static class Events implements RTChatVideoClient.RTChatVideoEvents {
        final List<String> received = new ArrayList<String>();

        public synchronized void onInitSuccess() {
            received.add("init");
        }

        public synchronized void onConnectionClosed() {
            received.add("closed");
        }

        public synchronized void onConnectionError(String errorMessage) {
            received.add(errorMessage);
        }

        synchronized String all() {
            return received.toString();
        }
    }

    @Test
    public void initBuildsTheFactoryOnce() {
        addCameras();
        // Init returns 1 both times, and the second call must reuse the existing client so that
        // the track started by startSendVideo is still there for the preview.
        assertEquals(1, engine.Init());
        SurfaceView view = engine.CreateRenderView();
        engine.startSendVideo();
        assertEquals(1, engine.Init());
        // A rebuilt client would have dropped the camera track, and the preview with it.
        engine.observerLocalVideo(true, view);
        assertEquals(1, count("VideoTrack", "addRenderer"));
    }

    @Test
    public void renderViewsNeedAContext() {
        engine.setContext(null);
        // Without a context no view is made, and null comes back.
        assertNull(engine.CreateRenderView());
        engine.setContext(activity);
        engine.Init();
        SurfaceView view = engine.CreateRenderView();
        assertTrue(view instanceof SurfaceViewRenderer);
        engine.destroyRenderView(view);
        assertEquals(1, count("SurfaceViewRenderer", "release"));
    }

    @Test
    public void sendVideoOpensTheFrontCameraAtTheEngineFormat() {
        addCameras();
        engine.Init();
        engine.startSendVideo();
        // The front camera is the default, opened at 640x480 and 15 fps, the same values
        // factoryReportsItsCaptureFormat reads from the factory.
        assertEquals(1, count("Camera1Enumerator", "Opening camera " + FRONT + " at 640x480@15"));
        engine.stopSendLocalVideo();
        engine.release();
        // Exactly one release follows stop and release, so the camera is not released twice.
        assertEquals(1, count("Camera1Enumerator", "Releasing camera " + FRONT));
    }

    @Test
    public void noCameraReportsOneError() throws InterruptedException {
        Events events = new Events();
        RTChatVideoClient client = RTChatVideoClient.getInstance();
        // Driven directly with no cameras registered, so opening a camera fails.
        client.createPeerConnectionFactory(activity, false, events, EglBase.create().getEglBaseContext());
        client.startSendLocalVideo();
        client.startSendLocalVideo();
        // Two starts log the error twice, but the final event list shows onConnectionError
        // delivered only once.
        await("RTChatVideoClient", "Peerconnection error: Failed to open camera", 2);
        // With no camera open, a format change also fails and logs that.
        client.changeCaptureFormat(320, 240, 10);
        await("RTChatVideoClient", "Failed to change capture format", 1);
        client.close();
        assertEquals("[init, Failed to open camera, closed]", events.all());
    }

    @Test
    public void localPreviewFollowsTheFlag() {
        addCameras();
        engine.Init();
        SurfaceView view = engine.CreateRenderView();
        engine.observerLocalVideo(true, view);
        // Before startSendVideo there is no local track, so the preview request adds nothing.
        assertEquals(0, count("VideoTrack", "addRenderer"));
        engine.startSendVideo();
        engine.observerLocalVideo(true, view);
        assertEquals(1, count("VideoTrack", "addRenderer"));
        engine.observerLocalVideo(false, view);
        assertEquals(1, count("VideoTrack", "removeRenderer"));
    }

    @Test
    public void switchCameraMovesToTheOtherFacing() throws InterruptedException {
        addCameras();
        engine.Init();
        engine.startSendVideo();
        // After both calls the back camera ends up open, with exactly one front open and one front
        // release seen.
        engine.switchCamera(true);
        engine.switchCamera(false);
        await("Camera1Enumerator", "Opening camera " + BACK, 1);
        assertEquals(1, count("Camera1Enumerator", "Opening camera " + FRONT));
        assertEquals(1, count("Camera1Enumerator", "Releasing camera " + FRONT));
    }

    @Test
    public void remoteStreamGetsTheRemoteRenderer() throws InterruptedException {
        engine.Init();
        SurfaceView view = engine.CreateRenderView();
        // The resulting addRenderer happens asynchronously, so it is awaited.
        engine.SwitchSomeOneView("");
        engine.SwitchSomeOneView("bob");
        engine.startObserverRemoteVideo(view);
        await("VideoTrack", "addRenderer", 1);
        // The second VideoTrack line must end with the view's toString, which ties the renderer to
        // the view passed in.
        assertTrue(ShadowLog.getLogsForTag("VideoTrack").get(1).msg.endsWith(" " + view));
        engine.stopObserverRemoteVideo();
    }

    @Test
    public void screenShareReplacesTheCameraAndBack() throws InterruptedException {
        addCameras();
        engine.Init();
        SurfaceView view = engine.CreateRenderView();
        engine.startSendVideo();
        engine.startScreenCapture(activity);
        // startScreenCapture asks for capture through an activity started for result with code
        // 1001; the results below are fed back by hand.
        assertEquals(1001, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A cancelled result and a result for another request code both leave the camera running.
        engine.onActivityResult(1001, Activity.RESULT_CANCELED, null, view);
        engine.onActivityResult(1002, Activity.RESULT_OK, new Intent(), view);
        assertEquals(0, count("ScreenCapturerAndroid", "Capturing the screen"));

        engine.onActivityResult(1001, Activity.RESULT_OK, new Intent(), view);
        // Screen capture runs at 640x480 and 10 fps, and the front camera is released to make way
        // for it.
        assertEquals(1, count("ScreenCapturerAndroid", "Capturing the screen at 640x480@10"));
        assertEquals(1, count("Camera1Enumerator", "Releasing camera " + FRONT));

        // Switching camera while the screen is shared opens the back camera and stops screen
        // capture.
        engine.switchCamera(false);
        assertEquals(1, count("Camera1Enumerator", "Opening camera " + BACK));
        assertEquals(1, count("ScreenCapturerAndroid", "Screen capture stopped"));
        // The camera that replaced the screen runs, so it can be paused.
        RTChatVideoClient.getInstance().stopVideoSource();
        await("Camera1Enumerator", "Releasing camera " + BACK, 1);
    }

    @Test
    public void beautifyReachesTheLocalRenderer() {
        addCameras();
        engine.Init();
        SurfaceView view = engine.CreateRenderView();
        engine.startSendVideo();
        engine.observerLocalVideo(true, view);
        engine.enableBeautify(true);
        // enableBeautify sets a static flag that persists across tests, so the test turns it off
        // again at the end.
        assertTrue(VideoEngineImpl.enableBeautify);
        assertEquals(1, count("SurfaceViewRenderer", "enableBeautify true"));
        engine.enableBeautify(false);
    }

    @Test
    public void releaseClosesAndALaterInitBuildsAnew() {
        addCameras();
        engine.Init();
        engine.startSendVideo();
        engine.release();
        assertEquals(1, count("Camera1Enumerator", "Releasing camera " + FRONT));
        assertEquals(1, count("VideoSource", "dispose"));
        // After release, startSendVideo without Init opens nothing; only the call after the new
        // Init does, for two front opens in all.
        engine.startSendVideo();
        engine.Init();
        engine.startSendVideo();
        assertEquals(2, count("Camera1Enumerator", "Opening camera " + FRONT));
    }

    @Test
    public void clientBuildsItsConnectionOnItsExecutor() throws InterruptedException {
        addCameras();
        Events events = new Events();
        RTChatVideoClient client = RTChatVideoClient.getInstance();
        SurfaceViewRenderer local = new SurfaceViewRenderer(activity);
        SurfaceViewRenderer remote = new SurfaceViewRenderer(activity);
        client.createPeerConnectionFactory(activity, false, events, EglBase.create().getEglBaseContext());
        client.createPeerConnection(null, local, remote);
        // createPeerConnection opens the front camera on the executor, so its log line is awaited.
        await("Camera1Enumerator", "Opening camera " + FRONT, 1);
        client.createLocalRender(local);
        await("VideoTrack", "addRenderer", 1);
        assertTrue(ShadowLog.getLogsForTag("VideoTrack").get(0).msg.endsWith(" " + local));
        // Creating the local renderer reuses the camera opened by createPeerConnection instead of
        // opening it again.
        assertEquals(1, count("Camera1Enumerator", "Opening camera " + FRONT));
        client.createRemoteRender(remote);
        client.enableRemoteView(false, remote);
        client.startRecevieRemoteVideo(remote);
        await("VideoTrack", "setEnabled", 1);
        // The remote track's setEnabled line must carry false, so the earlier
        // enableRemoteView(false) still applies after startRecevieRemoteVideo.
        assertTrue(ShadowLog.getLogsForTag("VideoTrack").get(1).msg.endsWith(" false"));

        client.stopVideoSource();
        await("Camera1Enumerator", "Releasing camera " + FRONT, 1);
        client.startVideoSource();
        // stopVideoSource releases and startVideoSource reopens the same front camera, for two
        // opens in total.
        await("Camera1Enumerator", "Opening camera " + FRONT, 2);
        client.changeCaptureFormat(320, 240, 10);
        // The format change is applied to the video source's output, at 320x240 and 10 fps.
        await("VideoSource", "adaptOutputFormat 320x240@10", 1);
        client.close();
        // A clean run reports only init and closed, with no error in between.
        assertEquals("[init, closed]", events.all());
    }

    @Test
    public void clientCreatesTheConnectionWithoutRenderers() throws InterruptedException {
        addCameras();
        Events events = new Events();
        RTChatVideoClient client = RTChatVideoClient.getInstance();
        client.createPeerConnectionFactory(activity, false, events, EglBase.create().getEglBaseContext());
        client.createPeerConnection();
        await("Camera1Enumerator", "Opening camera " + FRONT, 1);
        client.createLocalRender(null);
        // A null renderer is refused with a log line.
        assertEquals(1, count("RTChatVideoClient", "createLocalRender is null"));
        client.close();
    }

    @Test
    public void closeWaitsForQueuedWork() throws Exception {
        addCameras();
        RTChatVideoClient client = RTChatVideoClient.getInstance();
        client.createPeerConnectionFactory(activity, false, new Events(), EglBase.create().getEglBaseContext());
        // Keeps the executor busy, as a slow task would, while more work is queued behind it.
        Field executor = RTChatVideoClient.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ((Executor) executor.get(client)).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        client.createPeerConnection();
        client.close();
        // close ran while the sleep and createPeerConnection were still queued; one open and one
        // release show that the queued work ran before close finished.
        assertEquals(1, count("Camera1Enumerator", "Opening camera " + FRONT));
        assertEquals(1, count("Camera1Enumerator", "Releasing camera " + FRONT));
    }

    @Test
    public void nativeEngineDrivesTheVideoEngine() throws InterruptedException {
        addCameras();
        engine.Init();
        NativeVideoEngine nativeEngine = NativeVideoEngine.getInstance();
        SurfaceView view = nativeEngine.createRenderView();
        assertTrue(view instanceof SurfaceViewRenderer);
        // Each NativeVideoEngine call returns 0 on success and acts on the engine set up by
        // engine.Init.
        assertEquals(0, nativeEngine.startSendVideo());
        assertEquals(0, nativeEngine.observerLocalVideoWindow(true, view));
        assertEquals(0, nativeEngine.enableBeautify(true));
        assertEquals(1, count("SurfaceViewRenderer", "enableBeautify true"));
        // Takes a Camera facing constant; here it opens camera 0, the back one, on the executor.
        assertEquals(0, nativeEngine.switchCamera(Camera.CameraInfo.CAMERA_FACING_BACK));
        await("Camera1Enumerator", "Opening camera " + BACK, 1);
        assertEquals(0, nativeEngine.observerSomeOneVideo("bob"));
        assertEquals(0, nativeEngine.startObserverRemoteVideo(view));
        // Two addRenderer lines are expected, one for the local preview and one for the remote
        // view.
        await("VideoTrack", "addRenderer", 2);
        assertEquals(0, nativeEngine.stopObserverRemoteVideo());
        assertEquals(0, nativeEngine.stopSendVideo());
        nativeEngine.destroyRenderView(view);
        assertEquals(1, count("SurfaceViewRenderer", "release"));
        engine.enableBeautify(false);
    }

    @Test
    public void factoryReportsItsCaptureFormat() {
        // initializeAndroidGlobals returns true for a context and false for null.
        assertTrue(PeerConnectionFactory.initializeAndroidGlobals(activity));
        assertFalse(PeerConnectionFactory.initializeAndroidGlobals(null));
        PeerConnectionFactory factory = new PeerConnectionFactory();
        factory.threadsCallbacks();
        // These static values match the 640x480 at 15 fps the engine opens the camera at.
        assertEquals(640, PeerConnectionFactory.videoWidth);
        assertEquals(480, PeerConnectionFactory.videoHeight);
        assertEquals(15, PeerConnectionFactory.videoFps);
        factory.dispose();
    }
}
