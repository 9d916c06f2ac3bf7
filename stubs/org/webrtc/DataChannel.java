// Stand-in for WebRTC's DataChannel (org.webrtc, not served here): a reliable, ordered message
// channel, here over the stand-in PeerConnection's loopback TCP socket. Each message is written as
// its length (int), a binary flag and its bytes; the reading thread hands it to the observer.
package org.webrtc;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class DataChannel {

    /**
     * Has no fields, while WebRTC's Init carries settings such as ordered and maxRetransmits.
     */
    public static class Init {
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    /**
     * Lacks onBufferedAmountChange, which WebRTC's interface also declares.
     */
    public interface Observer {
        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {CONNECTING, OPEN, CLOSING, CLOSED}

    private final String label;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;
    private Socket socket;
    private DataOutputStream out;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    /** False when the channel is not open or the write fails. */
    public synchronized boolean send(Buffer buffer) {
        if (state != State.OPEN) return false;
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        try {
            out.writeInt(bytes.length);
            out.writeBoolean(buffer.binary);
            out.write(bytes);
            out.flush();
            return true;
        } catch (IOException e) {
            close();
            return false;
        }
    }

    public void close() {
        synchronized (this) {
            if (state == State.CLOSED) return;
            state = State.CLOSED;
        }
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        notifyObserver();
    }

    /** Opens the channel on a connected socket and reads its messages until it closes. */
    void open(Socket socket) throws IOException {
        DataInputStream in;
        synchronized (this) {
            if (state == State.CLOSED) {
                socket.close();
                return;
            }
            this.socket = socket;
            socket.setTcpNoDelay(true);
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            state = State.OPEN;
        }
        notifyObserver();
        try {
            while (true) {
                byte[] bytes = new byte[in.readInt()];
                boolean binary = in.readBoolean();
                in.readFully(bytes);
                Observer current = observer;
                if (current != null) current.onMessage(new Buffer(ByteBuffer.wrap(bytes), binary));
            }
        } catch (IOException e) {
            close();
        }
    }

    private void notifyObserver() {
        Observer current = observer;
        if (current != null) current.onStateChange();
    }
}
