package com.beldevel.storage;

/**
 * One media segment held in the Storage: its bytes as they came from the CDN or a peer.
 */
public class Chunk {
    private final byte[] content;

    /**
     * The array is stored, not copied, so later changes to it show here.
     */
    public Chunk(byte[] content) {
        this.content = content;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Size in bytes.
     */
    public int size() {
        return content.length;
    }
}
