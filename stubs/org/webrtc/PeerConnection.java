// Stand-in for WebRTC's PeerConnection (org.webrtc, not served here; its native code cannot load
// on the JVM). One data channel over loopback TCP: the offer's description carries the host and
// port this side listens on ("a=setup:passive"); the answering side ("a=setup:active") connects to
// it once its answer is set, and gets the channel through Observer.onDataChannel. Two processes on
// one machine connect this way. Ice servers are not used: PeerConnectionFactory drops them.
package org.webrtc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PeerConnection {

    /**
     * Declares only onDataChannel; WebRTC's Observer also has ICE, signaling and stream callbacks.
     */
    public interface Observer {
        void onDataChannel(DataChannel dataChannel);
    }

    public static class IceServer {
        public final List<String> urls;

        private IceServer(List<String> urls) {
            this.urls = urls;
        }

        public static Builder builder(String url) {
            return new Builder(url);
        }

        public static class Builder {
            private final String url;

            private Builder(String url) {
                this.url = url;
            }

            public IceServer createIceServer() {
                return new IceServer(Collections.singletonList(url));
            }
        }
    }

    private static final String HOST = "c=IN IP4 ";
    private static final String MEDIA = "m=application ";
    private static final String LABEL = "a=label:";

    private final Observer observer;
    private ServerSocket serverSocket;
    private volatile DataChannel dataChannel;
    private SessionDescription remoteDescription;
    private volatile boolean closed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    /**
     * Init is ignored here; only the label is kept.
     */
    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        dataChannel = new DataChannel(label);
        return dataChannel;
    }

    /** Opens this side's loopback listening socket and describes it. */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        try {
            serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            sdpObserver.onCreateFailure(e.toString());
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER,
                sdp(serverSocket.getInetAddress().getHostAddress(), serverSocket.getLocalPort(), "passive")));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("no remote offer");
            return;
        }
        // The active side connects and listens nowhere: port 9, as SDP writes it for active TCP.
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp("0.0.0.0", 9, "active")));
    }

    /** An offer starts accepting the peer's connection; an answer starts connecting to the offer's address. */
    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        boolean offer = description.type == SessionDescription.Type.OFFER;
        if (offer ? serverSocket == null : remoteDescription == null) {
            sdpObserver.onSetFailure(offer ? "no offer created" : "no remote offer");
            return;
        }
        sdpObserver.onSetSuccess();
        Thread thread = new Thread(offer ? this::accept : this::connect, "PeerConnection");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * WebRTC rejects a description it cannot parse; here only an offer without an address fails,
     * and the offering side never reads a stored answer.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        if (description.type == SessionDescription.Type.OFFER && field(description.description, HOST) == null) {
            sdpObserver.onSetFailure("offer without an address");
            return;
        }
        remoteDescription = description;
        sdpObserver.onSetSuccess();
    }

    public void close() {
        closed = true;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException ignored) {
        }
        if (dataChannel != null) dataChannel.close();
    }

    private void accept() {
        try {
            Socket socket = serverSocket.accept();
            serverSocket.close();
            dataChannel.open(socket);
        } catch (IOException e) {
            if (!closed) dataChannel.close();
        }
    }

    private void connect() {
        String remote = remoteDescription.description;
        try {
            Socket socket = new Socket(field(remote, HOST), Integer.parseInt(field(remote, MEDIA).split(" ")[0]));
            DataChannel channel = dataChannel = new DataChannel(field(remote, LABEL));
            observer.onDataChannel(channel);
            channel.open(socket);
        } catch (IOException | RuntimeException e) {
            if (dataChannel != null) dataChannel.close();
        }
    }

    private String sdp(String host, int port, String setup) {
        return "v=0\r\n"
                + "o=- " + new Random().nextInt(Integer.MAX_VALUE) + " 2 IN IP4 127.0.0.1\r\n"
                + "s=-\r\n"
                + "t=0 0\r\n"
                + MEDIA + port + " TCP webrtc-datachannel\r\n"
                + HOST + host + "\r\n"
                + "a=setup:" + setup + "\r\n"
                + (dataChannel != null ? LABEL + dataChannel.label() + "\r\n" : "");
    }

    private static String field(String sdp, String prefix) {
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith(prefix)) return line.substring(prefix.length());
        }
        return null;
    }
}
