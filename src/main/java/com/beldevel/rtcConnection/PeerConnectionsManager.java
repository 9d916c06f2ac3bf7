package com.beldevel.rtcConnection;

import android.app.ActivityManager;
import android.content.Context;

import com.beldevel.peerclient.PeerClient;
import com.beldevel.storage.Storage;
import com.beldevel.swarm.Swarm;
import com.beldevel.tools.Constants;
import com.beldevel.tools.DownloadManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

/**
 * The process-wide peer delivery: the swarm, the DownloadManager, the executor, the ice servers and
 * the connected peers (RTCMember by peer id). update() starts it for a PeerClient, end() stops it.
 */
public class PeerConnectionsManager {

    private static PeerConnectionsManager instance;

    private PeerClient peerClient;
    private OkHttpClient okHttpClient;
    private ScheduledExecutorService executor;
    private ActivityManager activityManager;
    private PeerConnectionFactory factory;
    private Swarm swarm;
    private DownloadManager downloadManager;
    private final List<PeerConnection.IceServer> iceServers = new ArrayList<>();
    private final Map<String, RTCMember> members = new ConcurrentHashMap<>();
    private volatile String currentPeerId;

    private PeerConnectionsManager() {
    }

    /**
     * Synchronized, so concurrent first calls share one instance.
     */
    public static synchronized PeerConnectionsManager peerConnectionsManager() {
        if (instance == null) {
            instance = new PeerConnectionsManager();
        }
        return instance;
    }

    /**
     * Must run before connectTo, fetch or any RTCMember, which use the factory, executor and
     * swarm. Each call creates a new executor, factory, swarm and download manager.
     */
    public void update(PeerClient peerClient, OkHttpClient okHttpClient) {
        this.peerClient = peerClient;
        this.okHttpClient = okHttpClient;
        executor = Executors.newSingleThreadScheduledExecutor();
        activityManager = (ActivityManager) peerClient.getConfig().getContext().getSystemService(Context.ACTIVITY_SERVICE);
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        swarm = new Swarm(this);
        downloadManager = new DownloadManager(swarm);
    }

    /** Whether update() has started peer delivery and end() has not stopped it. */
    public boolean isStarted() {
        // downloadManager is set last in update() and end() never clears it, so after end() only
        // the shut-down executor makes this false.
        return downloadManager != null && !executor.isShutdown();
    }

    public void addStunServer(String url) {
        // Used for peer connections created later. end() empties the list.
        iceServers.add(PeerConnection.IceServer.builder(url).createIceServer());
    }

    /**
     * Asks for a chunk unless it is stored: from a peer that announced it (then from the CDN if it
     * has not come after Constants.CHUNK_FROM_CDN_TIMEOUT_WIFI), else from the CDN.
     */
    public void fetch(String url) {
        // Chunks are keyed without the query string, so the same chunk under different query
        // parameters is stored once.
        String resource = url.split("\\?")[0];
        if (Storage.store.get(resource) != null) {
            return;
        }
        // Only the first open peer that announced the chunk is asked.
        for (RTCMember member : members.values()) {
            if (member.isOpen() && member.hasAnnounced(resource)) {
                downloadManager.requestPeer(resource, member);
                if (!executor.isShutdown()) {
                    // The CDN fallback runs only if the chunk is still not stored when the timeout
                    // ends. Nothing is scheduled once the executor has shut down.
                    executor.schedule(() -> {
                        if (Storage.store.get(resource) == null) {
                            // The CDN gets the full url, query string included.
                            downloadManager.getChunkFromServer(url);
                        }
                    }, Constants.CHUNK_FROM_CDN_TIMEOUT_WIFI, TimeUnit.MILLISECONDS);
                }
                return;
            }
        }
        // No open peer has it: straight from the CDN.
        downloadManager.getChunkFromServer(url);
    }

    /** Offers a connection to a peer the manager listed. */
    public void connectTo(String peerId) {
        RTCMember member = new RTCMember(peerId, this, peerClient);
        // Any earlier member under the same id is replaced in the map.
        members.put(peerId, member);
        member.offer();
    }

    /** An offer (from a new peer) or an answer (to our offer) that the manager relayed. */
    public void onRemoteDescription(String peerId, SessionDescription description) {
        RTCMember member = members.get(peerId);
        // A new offer from a known peer closes its old connection and starts a fresh member.
        if (description.type == SessionDescription.Type.OFFER) {
            if (member != null) {
                member.close();
            }
            member = new RTCMember(peerId, this, peerClient);
            members.put(peerId, member);
        }
        // An answer from a peer id with no member is ignored.
        if (member != null) {
            member.setRemoteDescription(description);
        }
    }

    void removeMember(RTCMember member) {
        // The two-argument remove drops the entry only while it still maps to this member, so a
        // closed old member cannot remove the one that replaced it.
        members.remove(member.getPeerId(), member);
    }

    /** The connected peers. */
    public Collection<RTCMember> getMembers() {
        // A new list holding only members whose channel is open; those still connecting are left
        // out.
        List<RTCMember> open = new ArrayList<>();
        for (RTCMember member : members.values()) {
            if (member.isOpen()) {
                open.add(member);
            }
        }
        return open;
    }

    public int swarmSize() {
        return swarm == null ? 0 : swarm.size();
    }

    /** The peer id the manager knows us by; null until it joined. */
    public String getCurrentPeerId() {
        return currentPeerId;
    }

    public void setCurrentPeerId(String currentPeerId) {
        this.currentPeerId = currentPeerId;
    }

    /** The master playlist URL without its query string; null without a PeerClient. */
    public String getStreamMainUrl() {
        // Example: "a.m3u8?t=1" gives "a.m3u8".
        return peerClient == null || peerClient.getConfig().getUrl() == null
                ? null : peerClient.getConfig().getUrl().split("\\?")[0];
    }

    public void end() {
        // Members are closed before the map is cleared.
        for (RTCMember member : members.values()) {
            member.close();
        }
        members.clear();
        iceServers.clear();
        if (executor != null) {
            // shutdownNow drops pending CDN fallbacks and slice sends; isStarted turns false.
            executor.shutdownNow();
        }
        // The swarm and download manager are kept.
        peerClient = null;
        currentPeerId = null;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public ScheduledExecutorService getExecutor() {
        return executor;
    }

    public ActivityManager getActivityManager() {
        return activityManager;
    }

    public Swarm getSwarm() {
        return swarm;
    }

    public DownloadManager getDownloadManager() {
        return downloadManager;
    }

    PeerConnectionFactory getFactory() {
        return factory;
    }

    List<PeerConnection.IceServer> getIceServers() {
        return iceServers;
    }
}
