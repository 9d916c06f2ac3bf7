package com.beldevel.tools;

import static org.junit.Assert.assertEquals;

import com.beldevel.peerclient.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParserM3U8Test {

    @Test
    public void masterPlaylistGivesValidVariants() {
        ParserM3U8 parser = new ParserM3U8();
        parser.startParsing(Arrays.asList(
                "#EXTM3U",
                "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"en\",URI=\"audio.m3u8\"",
                "#EXT-X-STREAM-INF:AVERAGE-BANDWIDTH=700000,BANDWIDTH=800000,"
                        + "CODECS=\"avc1.4d401f,mp4a.40.2\",RESOLUTION=640x360",
                "",
                "low/index.m3u8",
                "#EXT-X-STREAM-INF:RESOLUTION=1280x720,CODECS=\"avc1.64001f\"",
                "nobandwidth.m3u8",
                "#EXT-X-STREAM-INF:BANDWIDTH=2500000",
                "http://cdn/high.m3u8?x=1"));

        List<Stream> streams = parser.getStreams();
        assertEquals(2, streams.size());
        assertEquals("800000", streams.get(0).bitrate);
        assertEquals("avc1.4d401f,mp4a.40.2", streams.get(0).codec);
        assertEquals("low/index.m3u8", streams.get(0).url);
        assertEquals(Stream.DEFAULT_CODEC, streams.get(1).codec);
        assertEquals("http://cdn/high.m3u8?x=1", streams.get(1).url);
    }
}
