package com.beldevel.rtcConnection;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SDP rewriting for the local descriptions.
 */
public class RTCHelper {

    /**
     * Matches a whole line, so the SDP is split on CRLF first. The group is the payload type.
     */
    private static final Pattern ISAC_RTPMAP = Pattern.compile("^a=rtpmap:(\\d+) ISAC/16000$");

    /**
     * Puts the payload type of the ISAC/16000 codec first in the m=audio line, so it is the preferred
     * audio codec. A description without an audio line or without ISAC comes back unchanged.
     */
    public static String preferISAC(String sdp) {
        String[] lines = sdp.split("\r\n");
        int audioLine = -1;
        String isacPayload = null;
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = ISAC_RTPMAP.matcher(lines[i]);
            // With several m=audio lines or ISAC rtpmaps, the last of each is used.
            if (lines[i].startsWith("m=audio ")) {
                audioLine = i;
            } else if (matcher.matches()) {
                isacPayload = matcher.group(1);
            }
        }
        if (audioLine == -1 || isacPayload == null) {
            return sdp;
        }
        // "m=audio <port> <proto> <payload types...>"
        String[] parts = lines[audioLine].split(" ");
        // Example: "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104" with ISAC at 103 becomes "m=audio 9
        // UDP/TLS/RTP/SAVPF 103 111 104".
        StringBuilder line = new StringBuilder(parts[0] + " " + parts[1] + " " + parts[2] + " " + isacPayload);
        for (int i = 3; i < parts.length; i++) {
            if (!parts[i].equals(isacPayload)) {
                line.append(' ').append(parts[i]);
            }
        }
        lines[audioLine] = line.toString();
        // The result always ends with CRLF.
        return String.join("\r\n", lines) + "\r\n";
    }
}
