// Stand-in for ExoPlayer 2 (not served here): an HLS stream. A master playlist's EXT-X-STREAM-INF
// variants become the video track group and its EXT-X-MEDIA renditions audio and subtitle groups; a
// media playlist gives the segments (#EXTINF), and without #EXT-X-ENDLIST it is live.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.StreamManifest;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class HlsMediaSource extends BaseMediaSource {

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(dataSourceFactory, uri);
        }
    }

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    private HlsMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        super(dataSourceFactory, uri);
    }

    @Override
    public StreamManifest loadManifest() throws IOException {
        String text = loadText(uri);
        StreamManifest manifest = new StreamManifest();
        manifest.manifest = text;
        if (!text.contains("#EXT-X-STREAM-INF")) {
            readMediaPlaylist(text, uri, null, manifest);
            return manifest;
        }
        List<Format> variants = new ArrayList<>();
        List<Format> audio = new ArrayList<>();
        List<Format> subtitles = new ArrayList<>();
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                Map<String, String> attributes = attributes(line);
                String uriLine = "";
                while (++i < lines.length && ((uriLine = lines[i].trim()).isEmpty() || uriLine.startsWith("#"))) {
                    uriLine = "";
                }
                int width = Format.NO_VALUE;
                int height = Format.NO_VALUE;
                String resolution = attributes.get("RESOLUTION");
                if (resolution != null && resolution.contains("x")) {
                    width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                    height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
                }
                String bandwidth = attributes.get("BANDWIDTH");
                variants.add(new Format(String.valueOf(variants.size()), null, null, attributes.get("CODECS"),
                        bandwidth == null ? Format.NO_VALUE : Integer.parseInt(bandwidth), width, height, null, 0));
                manifest.variantUris.add(resolve(uri, uriLine));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String type = attributes.get("TYPE");
                // Only AUDIO and SUBTITLES renditions are kept; CLOSED-CAPTIONS and VIDEO
                // renditions are dropped, unlike ExoPlayer's HLS parser, which reads them too.
                List<Format> group = "AUDIO".equals(type) ? audio : "SUBTITLES".equals(type) ? subtitles : null;
                if (group != null) {
                    String mediaUri = attributes.get("URI");
                    group.add(new Format(mediaUri == null ? attributes.get("NAME") : resolve(uri, mediaUri).toString(),
                            attributes.get("NAME"), null, null, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE,
                            attributes.get("LANGUAGE"), "YES".equals(attributes.get("DEFAULT")) ? C.SELECTION_FLAG_DEFAULT : 0));
                }
            }
        }
        manifest.videoGroup = new TrackGroup(variants.toArray(new Format[0]));
        manifest.audioGroup = audio.isEmpty() ? null : new TrackGroup(audio.toArray(new Format[0]));
        manifest.textGroup = subtitles.isEmpty() ? null : new TrackGroup(subtitles.toArray(new Format[0]));
        return manifest;
    }

    @Override
    public StreamManifest loadVariant(StreamManifest previous, int variantIndex) throws IOException {
        Uri playlistUri = previous.variantUris.isEmpty() ? uri : previous.variantUris.get(variantIndex);
        StreamManifest manifest = previous.copyWithoutSegments();
        readMediaPlaylist(loadText(playlistUri), playlistUri, previous, manifest);
        return manifest;
    }

    /**
     * Segments already in the previous manifest (by media sequence) keep their times, older ones stay
     * (the time-shift buffer), new ones follow the last.
     */
    private static void readMediaPlaylist(String text, Uri playlistUri, StreamManifest previous, StreamManifest out) {
        long sequence = 0;
        long targetDurationMs = 0;
        long durationMs = -1;
        boolean ended = false;
        List<Object[]> entries = new ArrayList<>();
        // Only these four tags and the segment URI lines are read; keys, byte ranges, init
        // sections (EXT-X-MAP) and discontinuities are ignored, unlike ExoPlayer, so each segment
        // loads its whole URI.
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                sequence = Long.parseLong(line.substring(line.indexOf(':') + 1).trim());
            } else if (line.startsWith("#EXT-X-TARGETDURATION:")) {
                targetDurationMs = (long) (Double.parseDouble(line.substring(line.indexOf(':') + 1).trim()) * 1000);
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(line.indexOf(':') + 1);
                int comma = value.indexOf(',');
                durationMs = (long) (Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim()) * 1000);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.isEmpty() && !line.startsWith("#") && durationMs >= 0) {
                entries.add(new Object[] {resolve(playlistUri, line), durationMs});
                durationMs = -1;
            }
        }
        if (previous != null) {
            for (StreamManifest.Segment segment : previous.segments) {
                // Segments older than the new playlist's first media sequence are kept here, so a
                // live window keeps growing, while ExoPlayer's live window spans only the segments
                // in the latest playlist.
                if (segment.sequence < sequence) {
                    out.segments.add(segment);
                }
            }
        }
        for (Object[] entry : entries) {
            StreamManifest.Segment known = previous == null ? null : previous.segmentWithSequence(sequence);
            long startMs = known != null ? known.startMs
                    : out.segments.isEmpty() ? 0 : out.segments.get(out.segments.size() - 1).endMs();
            out.segments.add(new StreamManifest.Segment((Uri) entry[0], sequence, startMs, (Long) entry[1]));
            sequence++;
        }
        out.live = !ended;
        out.targetDurationMs = targetDurationMs;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher matcher = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            String value = matcher.group(2);
            if (value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(matcher.group(1), value);
        }
        return attributes;
    }

    private static Uri resolve(Uri base, String reference) {
        // java.net.URI.create throws IllegalArgumentException on a reference it cannot parse, such
        // as one with a space, where ExoPlayer resolves playlist URIs by string rules and does not
        // throw.
        return Uri.parse(java.net.URI.create(base.toString()).resolve(reference).toString());
    }
}
