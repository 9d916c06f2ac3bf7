package com.beldevel.swarm;

import com.beldevel.rtcConnection.PeerConnectionsManager;
import com.beldevel.rtcConnection.RTCMember;
import com.beldevel.storage.Chunk;
import com.beldevel.storage.Storage;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chunk exchange with the connected peers: announcements (have, downloading), requests, and
 * answers to requests. A request for a chunk that is not stored yet (a peer may ask as soon as we
 * announced that we download it) waits until the chunk is stored.
 */
public class Swarm {

    /** Message type of a request for a chunk. */
    public static final int REQUEST = 3;

    private final PeerConnectionsManager peerConnectionsManager;
    /** Requests waiting for a chunk to be stored: resource -> requesting peers. */
    private final Map<String, List<RTCMember>> waitingRequests = new HashMap<>();

    public Swarm(PeerConnectionsManager peerConnectionsManager) {
        this.peerConnectionsManager = peerConnectionsManager;
    }

    public PeerConnectionsManager getPeerConnectionsManager() {
        return peerConnectionsManager;
    }

    /** Number of peers. */
    public int size() {
        return peerConnectionsManager.getMembers().size();
    }

    public void sendDownloadingToAllPeers(String resource) {
        for (RTCMember member : peerConnectionsManager.getMembers()) {
            member.send(Constants.ONDOWNLOADING, resource);
        }
    }

    public void sendHaveToAllPeers(String resource) {
        sendHaveToAllPeers(resource, null);
    }

    /** To every peer but the one the chunk came from. */
    public void sendHaveToAllPeers(String resource, String peerId) {
        for (RTCMember member : peerConnectionsManager.getMembers()) {
            // The one-argument overload passes null, which equals no peer id, so every peer is
            // told.
            if (!member.getPeerId().equals(peerId)) {
                member.send(Constants.ONHAVE, resource);
            }
        }
    }

    public void request(String resource, RTCMember peer) {
        peer.send(REQUEST, resource);
    }

    /**
     * A peer asks for a chunk: sent now if stored, else when it is stored. Synchronized with
     * resourceInStorage, so a request cannot slip in between the storing and the answering.
     */
    public synchronized void onRequest(String resource, RTCMember peer) {
        // The store is read without its own lock; this monitor only orders requests against
        // resourceInStorage and removeResource.
        Chunk chunk = Storage.store.get(resource);
        if (chunk != null) {
            satisfy(resource, chunk, peer);
        } else {
            // A peer that asks twice before the chunk arrives is listed twice and is answered
            // twice.
            waitingRequests.computeIfAbsent(resource, r -> new ArrayList<>()).add(peer);
        }
    }

    /** The chunk is now stored: answers the requests that waited for it. */
    public synchronized void resourceInStorage(String resource) {
        // Removed before answering, so each waiting request is answered at most once; if the chunk
        // has already left the store, the waiting requests are dropped unanswered.
        List<RTCMember> waiting = waitingRequests.remove(resource);
        Chunk chunk = Storage.store.get(resource);
        if (waiting != null && chunk != null) {
            for (RTCMember peer : waiting) {
                satisfy(resource, chunk, peer);
            }
        }
    }

    /** The chunk left the storage. */
    public synchronized void removeResource(String resource) {
        // Waiting requests for this resource are dropped and never get an answer.
        waitingRequests.remove(resource);
    }

    private void satisfy(String resource, Chunk chunk, RTCMember peer) {
        peer.satisfy(resource, chunk.getContent());
        // Counted once for every answer, repeated answers included.
        Metrics.getInstance().increaseChunksSent();
    }
}
