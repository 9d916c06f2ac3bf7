package com.beldevel.storage;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The process-wide chunk store, keyed by the resource URL without its query string. It iterates in
 * insertion order (DownloadManager evicts the first entry as the oldest) and is shared by the
 * player's loader threads, the peer executor and the main thread: every change replaces a copy, so
 * reads and iterations work on a snapshot and never see a change half done.
 */
public class Storage {

    public static final Map<String, Chunk> store = new SnapshotMap();

    public static void addChunkToStorage(String resource, Chunk chunk) {
        // Only the text before the first '?' is the key, so URLs that differ only in their query
        // share one entry.
        store.put(resource.split("\\?")[0], chunk);
    }

    private static final class SnapshotMap extends AbstractMap<String, Chunk> {
        /**
         * volatile so readers on any thread see each newly published map without taking the lock.
         */
        private volatile Map<String, Chunk> snapshot = Collections.emptyMap();

        @Override
        public Chunk get(Object key) {
            return snapshot.get(key);
        }

        @Override
        public boolean containsKey(Object key) {
            return snapshot.containsKey(key);
        }

        @Override
        public int size() {
            return snapshot.size();
        }

        @Override
        public Set<Entry<String, Chunk>> entrySet() {
            return snapshot.entrySet();
        }

        @Override
        public synchronized Chunk put(String key, Chunk value) {
            // A put on an existing key keeps that key's old place in the order, so it is not
            // treated as newer.
            Map<String, Chunk> copy = new LinkedHashMap<>(snapshot);
            Chunk previous = copy.put(key, value);
            snapshot = Collections.unmodifiableMap(copy);
            return previous;
        }

        @Override
        public synchronized Chunk remove(Object key) {
            // Nothing changes, so no copy is made and readers keep the same snapshot.
            if (!snapshot.containsKey(key)) {
                return null;
            }
            Map<String, Chunk> copy = new LinkedHashMap<>(snapshot);
            Chunk previous = copy.remove(key);
            snapshot = Collections.unmodifiableMap(copy);
            return previous;
        }

        @Override
        public synchronized void clear() {
            // Iterations already running keep the old snapshot and finish on it.
            snapshot = Collections.emptyMap();
        }
    }
}
