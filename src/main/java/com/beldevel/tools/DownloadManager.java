/*
 * Fetches stream chunks over HTTP and stores chunks from the server or from peers in the shared
 * Storage map, keeping the swarm and Metrics in step. getChunkFromServer hands a URL to the
 * executor, which announces the download to peers, pulls the bytes and passes them to
 * addChunkToStorage with no peer id; data received from a peer enters addChunkToStorage with that
 * peer's id. Storing strips the query from the key, skips duplicates and oversized chunks,
 * announces HAVE, and evicts entries until the new chunk fits under the storage cap.
 */
package com.beldevel.tools;

import android.app.ActivityManager;
import android.util.Log;

import com.beldevel.player.EBPlayer;
import com.beldevel.rtcConnection.PeerConnectionsManager;
import com.beldevel.rtcConnection.RTCMember;
import com.beldevel.storage.Chunk;
import com.beldevel.storage.Storage;
import com.beldevel.swarm.Swarm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();

    private Swarm swarm;
    private OkHttpClient okHttpClient;
    private ScheduledExecutorService executor;
    private PeerConnectionsManager peerConnectionsManager;
    private ActivityManager activityManager;


    /**
     * All collaborators come from the swarm's PeerConnectionsManager, so it must already exist
     * when this is constructed.
     */
    public DownloadManager(Swarm swarm) {
        this.swarm = swarm;
        peerConnectionsManager = this.swarm.getPeerConnectionsManager();
        okHttpClient = peerConnectionsManager.getOkHttpClient();
        executor = peerConnectionsManager.getExecutor();
        activityManager = peerConnectionsManager.getActivityManager();
    }

    private void downloadAndStoreChunk(String resource) {
        String cleanResourceId = resource.split("\\?")[0];

        // send downloading to all peers
        swarm.sendDownloadingToAllPeers(cleanResourceId);
        // Blocks this executor thread until the download finishes or fails.
        byte[] data = downloadChunkFromCDN(resource);

        // A null result means the download failed; nothing is stored and no retry is made here.
        if (data != null) {
            addChunkToStorage(resource, null, data);
        }
    }

    /**
     * Returns the full response body, or null when the call throws. Every exception is logged and
     * swallowed here.
     * An error status counts as a failed call, so it gives null too.
     */
    private byte[] downloadChunkFromCDN(String resourceId) {
        // Taken before the request, so the bitrate below counts connection time as well as
        // transfer.
        long currentTime = System.currentTimeMillis();

        String logMsg = "";
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byteSegment = null;

        Request request =
                new Request.Builder()
                        .url(resourceId)
                        .addHeader("Accept", "*/*")
                        .addHeader("Referer", EBPlayer.HTTP_REFERER)
                        .addHeader("User-Agent", "StreamCo Android SDK")
                        .build();

        Response response = null;
        try {
            response = okHttpClient.newCall(request).execute();
            // An error status brings an error page, not the chunk.
            if (!response.isSuccessful()) {
                // Throwing sends the error status to the catch, which closes the body and returns
                // null.
                throw new IOException("downloadChunkFromCDN status " + response.code());
            }
            // With no body byteSegment stays null, so reading its length below throws and the
            // catch returns null.
            if (response.body() != null) {
                is = response.body().byteStream();
                byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1 KiB reads until the stream reports end with -1.
                while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, len);
                }
                byteSegment = byteArrayOutputStream.toByteArray();
            }
            logMsg =
                    "downloadChunkFromCDN"
                            + " resource "
                            + "()"
                            + resourceId
                            + " size "
                            + byteSegment.length;
            // Closing the body releases the connection on the success path.
            response.body().close();

            Metrics.getInstance().setCurrentBitrate(byteSegment.length, currentTime);
        } catch (Exception e) {
            logMsg = "downloadChunkFromCDN error " + e.getMessage();
            Log.e(TAG, logMsg);
            e.printStackTrace();
            // The error path releases the connection as well.
            if (response != null && response.body() != null) {
                response.body().close();
            }
        }
        return byteSegment;
    }

    /**
     * Sums every stored chunk on each call, and addChunkToStorage calls it once per eviction step.
     */
    private long getCurrentStorageSize() {
        long size = 0;
        Collection<Chunk> values = Storage.store.values();
        for (Chunk chunk : values) {
            size = size + chunk.size();
        }
        return size;
    }

    private void removeOldestChunkInStorage() {
        String logMsg;

        // Takes whatever entry the map's iterator yields first; which one that is depends on the
        // iteration order of Storage.store.
        String firstKey = null; // first must be the oldest chunk in storage
        for (Map.Entry<String, Chunk> entry : Storage.store.entrySet()) {
            firstKey = entry.getKey();
            break;
        }

        if (firstKey != null) {
            logMsg = "removeOldestChunkInStorage key " + firstKey;
            Storage.store.remove(firstKey);
            // Also drops the key from the swarm so it is not offered to peers any longer.
            swarm.removeResource(firstKey);
        }
    }

    public void addChunkToStorage(
            String resourceId, String peerId, byte[] data) { // resource = request
        String logMsg;

        // Keying without the query makes the same segment fetched with different tokens one entry.
        String resource = resourceId.split("\\?")[0];

        if (data == null || data.length == 0) {
            Log.e(
                    TAG,
                    "start addChunksToStorage"
                            + " resource : "
                            + resource
                            + " content null or length is equal to 0");
            return;
        }

        // Duplicates keep the first copy and skip metrics and HAVE announcements.
        if (Storage.store.get(resource) != null) { // data already in storage
            logMsg =
                    "addChunksToStorage"
                            + " resource already in storage "
                            + "user : "
                            + peerId
                            + " resource "
                            + resource;
            return;
        }

        Chunk chunk = new Chunk(data);
        // CHUNK_MAX_SIZE is 10 * 1024 * 1000 = 10,240,000; anything larger is dropped without
        // storing.
        if (chunk.size() > Constants.CHUNK_MAX_SIZE) {
            logMsg = "addChunksToStorage : Chunk is bigger than storage size " + peerId;
            return;
        }

        // A null peer id marks data from the server, as downloadAndStoreChunk passes.
        if (peerId == null) {
            logMsg = "------ addChunksToStorage from CDN : " + resource + " ------";
            Metrics.getInstance().increaseChunksFromCDN(data.length);
        } else {
            logMsg =
                    "------ addChunksToStorage from USER : "
                            + peerId
                            + " resource : "
                            + resource
                            + " ------";
            Metrics.getInstance().increaseChunksFromV2V(data.length);
        }

        // HAVE goes out before the chunk is stored; the peer-id overload also receives the chunk's
        // source peer.
        if (swarm.size() > 0) { // if in peer send HAVE to all peers
            if (peerId == null) {
                swarm.sendHaveToAllPeers(resource);
            } else {
                swarm.sendHaveToAllPeers(resource, peerId);
            }
        }

        // Evicts until the chunk fits: with 29 MB stored, a 30 MB cap and a 2 MB chunk, entries go
        // until the stored total is at most 28 MB.
        while ((getCurrentStorageSize() + chunk.size())
                > Utils.getStorageMaxSize(activityManager)) {
            removeOldestChunkInStorage();
        }

        Storage.addChunkToStorage(resource, chunk); // add data to storage
        swarm.resourceInStorage(resource);

        // Refreshes the reported storage count and peer count after each successful store.
        Metrics.getInstance().setChunksInStorage(Storage.store.size());
        Metrics.getInstance().setRemotePeers(peerConnectionsManager.swarmSize());
    }

    public void getChunkFromServer(String resourceId) {
        String logMsg;
        // Once the executor is shut down, requests are dropped and nothing is downloaded.
        if (executor != null && !executor.isShutdown()) {
            executor.execute(
                    () -> {
                        downloadAndStoreChunk(resourceId);
                    });
        } else {
            logMsg = "Executor has been shutdown " + resourceId;
        }
    }

    public void requestPeer(String resourceId, RTCMember peer) {
        swarm.request(resourceId, peer);
    }
}
