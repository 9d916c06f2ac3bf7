/*
 * Handles the local side of an SDP exchange for one RTCMember. When WebRTC reports a created
 * description, the observer rewrites it through RTCHelper.preferISAC, keeps it in localSDP and
 * sets it as the local description, with itself as the observer. The onSetSuccess that follows
 * sends the stored description to the peer through PeerClient's manager. Both steps run on the
 * supplied executor and are skipped when the executor is null or shut down. Failures are only
 * logged.
 */
package com.beldevel.rtcConnection;

import android.util.Log;

import com.beldevel.peerclient.PeerClient;

import java.util.concurrent.ScheduledExecutorService;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class LocalOfferSDPObserver implements SdpObserver {

    private final static String TAG = "LocalOfferSDPObserver";
    private final RTCMember mRTCMember;
    private final PeerClient mPeerClient;

    private ScheduledExecutorService executor;
    /**
     * Written by onCreateSuccess and read by sendLocalDescription, so it must hold the rewritten
     * description before onSetSuccess runs.
     */
    private SessionDescription localSDP;

    public LocalOfferSDPObserver(RTCMember rtcmember, PeerClient peerClient, ScheduledExecutorService eventLooper) {
        mRTCMember = rtcmember;
        mPeerClient = peerClient;
        executor = eventLooper;
    }

    private void sendLocalDescription() {
        String message = "------ sendLocalDescription(): " +
                mRTCMember.getPeerId() +
                " sdp: type " + localSDP.type  +
                " sdp: description " + localSDP.description + " ------";
        mPeerClient.getManager().sendDescription(mRTCMember.getPeerId(), localSDP);
    }

    @Override
    public void onCreateFailure(String s) {
        Log.w(TAG, "COULD NOT CREATE DESCRIPTION: " + s);
    }

    @Override
    public void onCreateSuccess(SessionDescription description) {
        String message = "onCreateSuccess " + description.type;
        // Stored before anything is scheduled, so sendLocalDescription later sends the
        // ISAC-preferred text rather than the description WebRTC created.
        SessionDescription sdp = localSDP = new SessionDescription(description.type, RTCHelper.preferISAC(description.description));

        if (executor != null && !executor.isShutdown()) {

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mRTCMember != null && mRTCMember.getPeerConnection() != null) {
                        // Holds the member's lock so this setLocalDescription does not interleave
                        // with other code synchronized on the same member.
                        synchronized (mRTCMember) {
                            String message = "----- set SDP" + "" + sdp.type + " " + sdp.description + " ------";
                            // Passing this observer means a successful set comes back to
                            // onSetSuccess, which then sends the description.
                            mRTCMember.getPeerConnection().setLocalDescription(LocalOfferSDPObserver.this, sdp);
                        }
                    } else {
                        Log.e(TAG, "onCreateSuccess : mRTCMember or mRTCMember.getPeerConnection is null " + mRTCMember.getPeerId());
                    }}});
        } else {
            message = "onCreateSuccess : excutor is shutdown " + mRTCMember.getPeerId();
        }
    }

    @Override
    public void onSetSuccess() {
        // Runs after any setLocalDescription that used this observer. The send is queued on the
        // executor rather than run in the callback itself.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendLocalDescription();
                } });
        } else {
            String message = "onSetSuccess : executor is shutdown " + mRTCMember.getPeerId();
        }
    }

    @Override
    public void onSetFailure(String s) {
        Log.w(TAG, "COULD NOT SET DESCRIPTION: " + s);
    }
}
