// Stand-in for the customized WebRTC Java layer: a renderer wraps the callbacks that would draw
// the frames of the track it is added to.
package org.webrtc;

public class VideoRenderer {

    public interface Callbacks {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
