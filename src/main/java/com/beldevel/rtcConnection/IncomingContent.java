/*
 * Gathers byte slices per id until the caller collects them. addSlice merges each slice into that
 * id's Chunk in call order, and getContent returns the merged bytes and drops the entry.
 */
package com.beldevel.rtcConnection;

import com.beldevel.tools.Utils;

import java.util.concurrent.ConcurrentHashMap;

public class IncomingContent {

    private ConcurrentHashMap<String, Chunk> incoming = new ConcurrentHashMap<>();


    public void addSlice(String id, byte[] slice) {

        Chunk chunk;

        if (!incoming.containsKey(id)) {
            chunk = new Chunk();
            incoming.put(id, chunk);
        } else {
            chunk = incoming.get(id);
        }

        chunk.combineChunk(slice);
    }


    /**
     * At least one slice must have been added for id. Otherwise remove returns null and this call
     * throws NullPointerException.
     */
    public byte[] getContent(String id) {
        return incoming.remove(id).getChunk();
    }

    /**
     * Counts the ids still being gathered, not bytes.
     */
    public int size() {
        return incoming.size();
    }

    public class Chunk {
        /**
         * Starts as an empty array before the first slice is merged in.
         */
        private byte[] chunk = new byte[0];

        public void combineChunk(byte[] slice) {
            this.chunk = Utils.combine(chunk, slice);
        }

        public byte[] getChunk() {
            return chunk;
        }
    }
}
