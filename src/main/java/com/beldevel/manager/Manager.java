/*
 * Keeps one WebSocket to the signalling server for each Manager. On open it records the peer id
 * with the PeerConnectionsManager and sends a join for the stream's room. While the executor runs,
 * incoming text messages are parsed and handled on it: a "peers" list makes the
 * PeerConnectionsManager offer connections, and relayed offers and answers are passed to it by
 * sender id. Our own descriptions go out through sendDescription, and Metrics follows whether the
 * socket is connected.
 */
package com.beldevel.manager;

import android.util.Log;

import com.beldevel.peerclient.PeerClientConfig;
import com.beldevel.rtcConnection.PeerConnectionsManager;
import com.beldevel.tools.Constants;
import com.beldevel.tools.Metrics;
import com.beldevel.tools.Utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.ScheduledExecutorService;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.webrtc.SessionDescription;

/**
 * The connection to the manager (signalling) server at config.getManagerUrl(): joins the room of
 * the stream as a new peer id, offers a connection to each peer already there (at most
 * Constants.MAX_LEECHERS), and relays offers and answers. Messages are handled on the executor.
 */
public class Manager {

    private static final String TAG = Manager.class.getSimpleName();

    private final PeerConnectionsManager peerConnectionsManager;
    private final String peerId;
    private final String room;
    private final WebSocket webSocket;

    /**
     * The socket starts connecting as soon as the Manager is built, and messages are handled on
     * the given executor.
     */
    public Manager(PeerClientConfig config, PeerConnectionsManager peerConnectionsManager, ScheduledExecutorService executor) {
        this.peerConnectionsManager = peerConnectionsManager;
        // Each Manager gets a fresh peer id, and the room is the stream URL without its query, so
        // "a/b.m3u8?t=1" and "a/b.m3u8?t=2" both join room "a/b.m3u8".
        peerId = Utils.createPeerId();
        // Peers of the same stream share a room.
        room = config.getUrl().split("\\?")[0];
        Request request = new Request.Builder().url(config.getManagerUrl()).build();
        // OkHttp calls this listener on its own thread, while handle() runs on the executor.
        webSocket = peerConnectionsManager.getOkHttpClient().newWebSocket(request, new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                Metrics.getInstance().setConnectedToManager(true);
                // The peer id is recorded before the join is sent, so it is already set when the
                // server replies.
                peerConnectionsManager.setCurrentPeerId(peerId);
                JsonObject join = new JsonObject();
                join.addProperty("type", "join");
                join.addProperty("peerId", peerId);
                join.addProperty("room", room);
                webSocket.send(join.toString());
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // A shut-down executor rejects new tasks, so messages that arrive after shutdown
                // are dropped.
                if (!executor.isShutdown()) {
                    executor.execute(() -> handle(JsonParser.parseString(text).getAsJsonObject()));
                }
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                Metrics.getInstance().setConnectedToManager(false);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                // A failure ends the socket without onClosed, so the connected flag is cleared
                // here as well.
                Log.e(TAG, "manager connection failed: " + t);
                Metrics.getInstance().setConnectedToManager(false);
            }
        });
    }

    private void handle(JsonObject message) {
        // Messages whose type is not peers, offer or answer are ignored.
        String type = message.get("type").getAsString();
        if ("peers".equals(type)) {
            int offered = 0;
            for (JsonElement peer : message.getAsJsonArray("peers")) {
                // The count is checked before it grows: with a limit of 3, the first three ids are
                // offered, and at the fourth 3 >= 3 stops the loop.
                if (offered++ >= Constants.MAX_LEECHERS) {
                    break;
                }
                peerConnectionsManager.connectTo(peer.getAsString());
            }
        } else if ("offer".equals(type) || "answer".equals(type)) {
            // The message type doubles as the canonical SDP type, "offer" or "answer".
            peerConnectionsManager.onRemoteDescription(message.get("from").getAsString(),
                    new SessionDescription(SessionDescription.Type.fromCanonicalForm(type), message.get("sdp").getAsString()));
        }
    }

    /** Sends our offer or answer to a peer. */
    public void sendDescription(String to, SessionDescription description) {
        JsonObject message = new JsonObject();
        // Uses the same fields that handle() reads, so the other peer's Manager can parse it.
        message.addProperty("type", description.type.canonicalForm());
        message.addProperty("from", peerId);
        message.addProperty("to", to);
        message.addProperty("sdp", description.description);
        webSocket.send(message.toString());
    }

    public void end() {
        // 1000 is the WebSocket normal-closure code, and the flag is cleared at once rather than
        // waiting for onClosed.
        webSocket.close(1000, null);
        Metrics.getInstance().setConnectedToManager(false);
    }
}
