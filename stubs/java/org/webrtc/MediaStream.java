// Stand-in for the customized WebRTC Java layer: a stream handle from the native engine and the
// video tracks it holds.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {

    public final long nativeStream;
    public final List<VideoTrack> videoTracks = new ArrayList<VideoTrack>();

    public MediaStream(long nativeStream) {
        this.nativeStream = nativeStream;
    }

    /**
     * Only lists it; WebRTC also updates the native stream.
     */
    public boolean addTrack(VideoTrack track) {
        return videoTracks.add(track);
    }

    public boolean removeTrack(VideoTrack track) {
        return videoTracks.remove(track);
    }
}
