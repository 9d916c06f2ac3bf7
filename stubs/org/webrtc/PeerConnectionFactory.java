// Stand-in for WebRTC's PeerConnectionFactory (org.webrtc, not served here; its native code cannot
// load on the JVM): the global initialisation PeerClient runs and the factory of the stand-in
// PeerConnections (loopback TCP).
package org.webrtc;

import android.content.Context;

import java.util.List;

public class PeerConnectionFactory {

    private static volatile boolean initialized;

    public static void initialize(InitializationOptions options) {
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    private PeerConnectionFactory() {
    }

    /**
     * The ice servers are ignored here, unlike WebRTC, which uses them to gather candidates.
     */
    public PeerConnection createPeerConnection(List<PeerConnection.IceServer> iceServers, PeerConnection.Observer observer) {
        if (!initialized) {
            throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
        }
        return new PeerConnection(observer);
    }

    public static class Builder {
        private Builder() {
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory();
        }
    }

    public static class InitializationOptions {
        private InitializationOptions() {
        }

        public static Builder builder(Context context) {
            return new Builder();
        }

        public static class Builder {
            private Builder() {
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }
}
