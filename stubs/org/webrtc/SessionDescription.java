// Stand-in for WebRTC's SessionDescription (org.webrtc, not served here): an offer or answer and
// its SDP text. The stand-in PeerConnection writes the loopback address it listens on into it.
package org.webrtc;

import java.util.Locale;

public class SessionDescription {

    public enum Type {
        /**
         * This stub has no PRANSWER, so "pranswer" throws IllegalArgumentException.
         */
        OFFER, ANSWER;

        /** "offer" or "answer", as signalling carries it. */
        public String canonicalForm() {
            return name().toLowerCase(Locale.US);
        }

        public static Type fromCanonicalForm(String canonical) {
            return valueOf(canonical.toUpperCase(Locale.US));
        }
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
