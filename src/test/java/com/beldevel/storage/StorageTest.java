package com.beldevel.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class StorageTest {

    @After
    public void tearDown() {
        Storage.store.clear();
    }

    @Test
    public void keysDropQueryAndKeepInsertionOrderWhileChangedDuringIteration() {
        Storage.addChunkToStorage("http://cdn/b.ts?token=1", new Chunk(new byte[] {1}));
        Storage.addChunkToStorage("http://cdn/a.ts", new Chunk(new byte[] {2, 3}));

        // Another thread may add and evict while DownloadManager iterates.
        for (Map.Entry<String, Chunk> entry : Storage.store.entrySet()) {
            Storage.store.remove(entry.getKey());
            Storage.addChunkToStorage("http://cdn/c.ts", new Chunk(new byte[] {4}));
        }

        assertEquals(Arrays.asList("http://cdn/c.ts"), new ArrayList<>(Storage.store.keySet()));
        Storage.addChunkToStorage("http://cdn/b.ts", new Chunk(new byte[] {5}));
        assertEquals("http://cdn/c.ts", Storage.store.keySet().iterator().next());
        assertArrayEquals(new byte[] {5}, Storage.store.get("http://cdn/b.ts").getContent());
    }
}
