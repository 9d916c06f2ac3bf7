// Stand-in for WebRTC's MediaConstraints (org.webrtc, not served here; its native code cannot load
// on the JVM): the mandatory and optional key/value lists PeerClientConfig fills.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public final List<KeyValuePair> mandatory = new ArrayList<>();
    public final List<KeyValuePair> optional = new ArrayList<>();

    public static class KeyValuePair {
        /**
         * Keeps neither key nor value, unlike WebRTC's.
         */
        public KeyValuePair(String key, String value) {
        }
    }
}
