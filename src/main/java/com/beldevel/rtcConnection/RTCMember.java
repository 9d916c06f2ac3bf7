package com.beldevel.rtcConnection;

import android.util.Log;

import com.beldevel.peerclient.PeerClient;
import com.beldevel.swarm.Swarm;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Metrics;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * One remote peer: its PeerConnection and data channel. Messages are JSON objects with an int
 * "type" and a "resource"; a SATISFY message carries the chunk's "size" and is followed by the
 * chunk in binary slices of Constants.MAX_SLICE_SIZE, which are put together with IncomingContent
 * and stored through the DownloadManager. Outgoing SATISFY messages and slices go out one by one,
 * Constants.NEXT_SLICE_DELAY_FOR_ANDROID apart, so two chunks never interleave.
 */
public class RTCMember implements DataChannel.Observer {

    private static final String TAG = RTCMember.class.getSimpleName();

    private final String peerId;
    private final PeerConnectionsManager peerConnectionsManager;
    private final PeerClient peerClient;
    private final PeerConnection peerConnection;
    /**
     * Volatile, since it is set from offer() or the connection's callback and read on other
     * threads.
     */
    private volatile DataChannel dataChannel;
    /** Resources this peer announced (have or downloading). */
    private final Set<String> announced = ConcurrentHashMap.newKeySet();
    private final IncomingContent incomingContent = new IncomingContent();
    /**
     * The queue and sending are only touched under this object's lock.
     */
    private final Queue<DataChannel.Buffer> outgoing = new ArrayDeque<>();
    private boolean sending;
    /**
     * The incoming fields are only used from onMessage, on the channel's reading thread.
     */
    private String incomingResource;
    private long incomingSize;
    private long incomingReceived;

    RTCMember(String peerId, PeerConnectionsManager peerConnectionsManager, PeerClient peerClient) {
        this.peerId = peerId;
        this.peerConnectionsManager = peerConnectionsManager;
        this.peerClient = peerClient;
        // The answering side gets the channel that the offering side created.
        peerConnection = peerConnectionsManager.getFactory().createPeerConnection(
                peerConnectionsManager.getIceServers(), channel -> {
                    // Only the answering side gets here; the offering side sets its channel in
                    // offer().
                    dataChannel = channel;
                    channel.registerObserver(this);
                });
    }

    public String getPeerId() {
        return peerId;
    }

    public PeerConnection getPeerConnection() {
        return peerConnection;
    }

    /** Creates the data channel and the offer; LocalOfferSDPObserver sets and sends it. */
    void offer() {
        // The channel is created before the offer so that the offer includes it.
        dataChannel = peerConnection.createDataChannel(Constants.DATA_CHANNEL_NAME, new DataChannel.Init());
        dataChannel.registerObserver(this);
        peerConnection.createOffer(new LocalOfferSDPObserver(this, peerClient, peerConnectionsManager.getExecutor()),
                peerClient.getMediaConstraints());
    }

    /** Sets the remote offer or answer; an offer is answered through the manager. */
    void setRemoteDescription(SessionDescription description) {
        // Only a remote offer is answered; for an answer the observer does nothing more.
        peerConnection.setRemoteDescription(new RemoteSDPObserver(description.type == SessionDescription.Type.OFFER), description);
    }

    boolean hasAnnounced(String resource) {
        return announced.contains(resource);
    }

    boolean isOpen() {
        // Read once into a local, since another thread can replace the field.
        DataChannel channel = dataChannel;
        return channel != null && channel.state() == DataChannel.State.OPEN;
    }

    public void send(int type, String resource) {
        DataChannel channel = dataChannel;
        // With no channel yet, the message is dropped.
        if (channel != null) {
            channel.send(text(message(type, resource)));
        }
    }

    /** Queues the SATISFY message and the chunk's slices. */
    public synchronized void satisfy(String resource, byte[] data) {
        // Example: 40000 bytes with MAX_SLICE_SIZE 16000 queue the header, then slices of 16000,
        // 16000 and 8000.
        JsonObject header = message(Constants.SATISFY, resource);
        header.addProperty("size", data.length);
        outgoing.add(text(header));
        for (int offset = 0; offset < data.length; offset += Constants.MAX_SLICE_SIZE) {
            // The slices wrap data without copying, so data must stay unchanged until all of them
            // are sent.
            outgoing.add(new DataChannel.Buffer(
                    ByteBuffer.wrap(data, offset, Math.min(Constants.MAX_SLICE_SIZE, data.length - offset)), true));
        }
        // Only one send loop runs at a time. A chunk queued during a send waits behind the current
        // one, so chunks never interleave.
        if (!sending) {
            sending = true;
            sendNext();
        }
    }

    private synchronized void sendNext() {
        DataChannel.Buffer next = outgoing.poll();
        ScheduledExecutorService executor = peerConnectionsManager.getExecutor();
        // An empty queue ends the loop. A closed channel or shut-down executor drops everything
        // still queued, later chunks included.
        if (next == null || !isOpen() || executor.isShutdown()) {
            outgoing.clear();
            sending = false;
            return;
        }
        dataChannel.send(next);
        // The next piece goes out after the delay, on the executor.
        executor.schedule(this::sendNext, Constants.NEXT_SLICE_DELAY_FOR_ANDROID, TimeUnit.MILLISECONDS);
    }

    void close() {
        // The member leaves the manager's map only in onStateChange, when the channel reports
        // CLOSED.
        peerConnection.close();
    }

    @Override
    public void onStateChange() {
        // Only CLOSED removes the member; a CLOSING channel stays in the map but is not open.
        if (dataChannel.state() == DataChannel.State.CLOSED) {
            peerConnectionsManager.removeMember(this);
        }
        // The swarm size goes to Metrics on every state change.
        Metrics.getInstance().setSwarmSize(peerConnectionsManager.swarmSize());
    }

    /** Runs on the channel's reading thread, so slices are handled in the order they came. */
    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        // The bytes are copied out, so nothing keeps the buffer after this call.
        byte[] bytes = new byte[buffer.data.remaining()];
        buffer.data.get(bytes);
        if (buffer.binary) {
            onSlice(bytes);
            return;
        }
        // A text message must be a JSON object with "type" and "resource"; anything else throws
        // here.
        JsonObject message = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
        String resource = message.get("resource").getAsString();
        switch (message.get("type").getAsInt()) {
            case Constants.ONHAVE: // also ONDOWNLOADING
                announced.add(resource);
                break;
            case Swarm.REQUEST:
                peerConnectionsManager.getSwarm().onRequest(resource, this);
                break;
            case Constants.SATISFY:
                // A new SATISFY restarts the count at 0 for its resource.
                incomingResource = resource;
                incomingSize = message.get("size").getAsLong();
                incomingReceived = 0;
                break;
            default:
                Log.w(TAG, "unknown message from " + peerId + ": " + message);
        }
    }

    private void onSlice(byte[] slice) {
        // Slices that come with no SATISFY pending are dropped.
        if (incomingResource == null) {
            return;
        }
        incomingContent.addSlice(incomingResource, slice);
        incomingReceived += slice.length;
        // Example: size 40000 completes on the third slice, since 16000 + 16000 + 8000 = 40000. A
        // size of 0 completes on the first slice.
        if (incomingReceived >= incomingSize) {
            String resource = incomingResource;
            // Cleared before storing, so slices arriving after completion are dropped.
            incomingResource = null;
            peerConnectionsManager.getDownloadManager().addChunkToStorage(resource, peerId, incomingContent.getContent(resource));
        }
    }

    private static JsonObject message(int type, String resource) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("resource", resource);
        return message;
    }

    private static DataChannel.Buffer text(JsonObject message) {
        return new DataChannel.Buffer(ByteBuffer.wrap(message.toString().getBytes(StandardCharsets.UTF_8)), false);
    }

    /**
     * For a remote offer: once it is set, creates the answer, sets it, and sends it to the peer
     * through the manager. For a remote answer there is nothing more to do.
     */
    private class RemoteSDPObserver implements SdpObserver {
        private final boolean answering;
        private SessionDescription answer;

        RemoteSDPObserver(boolean answering) {
            this.answering = answering;
        }

        @Override
        public void onCreateSuccess(SessionDescription description) {
            // Only reached when answering, through createAnswer; the answer is kept for
            // onSetSuccess.
            answer = description;
            peerConnection.setLocalDescription(this, description);
        }

        @Override
        public void onSetSuccess() {
            // For a remote answer, the exchange is complete.
            if (!answering) {
                return;
            }
            // When answering this runs twice: after the remote offer is set, the answer is
            // created; after the local answer is set, it is sent.
            if (answer == null) {
                peerConnection.createAnswer(this, peerClient.getMediaConstraints());
            } else {
                peerClient.getManager().sendDescription(peerId, answer);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            Log.w(TAG, "could not create the answer for " + peerId + ": " + error);
        }

        @Override
        public void onSetFailure(String error) {
            Log.w(TAG, "could not set a description for " + peerId + ": " + error);
        }
    }
}
