// Stand-in for WebRTC's SdpObserver (org.webrtc, not served here): the results of creating and
// setting a session description.
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription description);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
