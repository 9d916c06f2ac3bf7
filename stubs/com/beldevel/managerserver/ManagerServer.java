// Stand-in for the peer manager (signalling) server that the SDK's Manager connects to (not served
// here): a small WebSocket relay on Java-WebSocket. A client sends {"type":"join","peerId","room"}
// and gets {"type":"peers","peers":[the other peer ids in that room]}; any other message that names
// a peer in "to" (offer, answer, candidate...) is forwarded to that peer of the same room, with
// "from" set to the sender's id. Run: java -cp CLASSPATH com.beldevel.managerserver.ManagerServer PORT
package com.beldevel.managerserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ManagerServer extends WebSocketServer {

    /** room -> (peer id -> connection) */
    private final Map<String, Map<String, WebSocket>> rooms = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public ManagerServer(int port) {
        super(new InetSocketAddress(port));
        setReuseAddr(true);
    }

    /** Starts a server on the port (0: any free one, see getPort()) and waits until it listens. */
    public static ManagerServer start(int port) throws InterruptedException {
        ManagerServer server = new ManagerServer(port);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("manager server did not start on port " + port);
        }
        return server;
    }

    public static void main(String[] args) throws InterruptedException {
        ManagerServer server = start(Integer.parseInt(args[0]));
        System.out.println("Manager server listening on port " + server.getPort());
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        JsonObject message = JsonParser.parseString(text).getAsJsonObject();
        if ("join".equals(message.get("type").getAsString())) {
            String peerId = message.get("peerId").getAsString();
            String room = message.get("room").getAsString();
            Map<String, WebSocket> members = rooms.computeIfAbsent(room, r -> new ConcurrentHashMap<>());
            JsonArray peers = new JsonArray();
            members.keySet().forEach(peers::add);
            JsonObject answer = new JsonObject();
            answer.addProperty("type", "peers");
            answer.add("peers", peers);
            conn.send(answer.toString());
            members.put(peerId, conn);
            conn.setAttachment(new String[]{room, peerId});
        } else if (conn.getAttachment() != null && message.has("to")) {
            String[] sender = conn.getAttachment();
            WebSocket target = rooms.get(sender[0]).get(message.get("to").getAsString());
            if (target != null) {
                message.addProperty("from", sender[1]);
                target.send(message.toString());
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String[] member = conn.getAttachment();
        if (member != null) {
            rooms.get(member[0]).remove(member[1], conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("Manager server: " + ex);
    }
}
