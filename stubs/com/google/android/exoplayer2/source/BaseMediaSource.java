// Stand-in for ExoPlayer 2 (not served here): keeps a source's event listeners, and reads through the
// source's DataSource, reporting every load to them.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource implements MediaSource {

    private static final class ListenerAndHandler {
        final Handler handler;
        final MediaSourceEventListener listener;

        ListenerAndHandler(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }

    private interface Event {
        void send(MediaSourceEventListener listener);
    }

    protected final DataSource.Factory dataSourceFactory;
    protected final Uri uri;
    private final CopyOnWriteArrayList<ListenerAndHandler> listeners = new CopyOnWriteArrayList<>();

    protected BaseMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        this.dataSourceFactory = dataSourceFactory;
        this.uri = uri;
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener eventListener) {
        listeners.add(new ListenerAndHandler(handler, eventListener));
    }

    @Override
    public long loadSegment(StreamManifest.Segment segment, Format format) throws IOException {
        MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData(
                C.DATA_TYPE_MEDIA, C.TRACK_TYPE_DEFAULT, format, segment.startMs, segment.endMs());
        return load(segment.uri, data).length;
    }

    /** Reads the whole resource through a new DataSource from the factory. */
    protected byte[] load(Uri loadUri, MediaSourceEventListener.MediaLoadData data) throws IOException {
        DataSpec dataSpec = new DataSpec(loadUri);
        MediaSource.MediaPeriodId periodId = data.trackFormat == null ? null : new MediaSource.MediaPeriodId(uri);
        long startMs = SystemClock.elapsedRealtime();
        dispatch(l -> l.onLoadStarted(0, periodId, info(dataSpec, null, startMs, 0), data));
        DataSource dataSource = dataSourceFactory.createDataSource();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Map<String, List<String>> headers = null;
        try {
            dataSource.open(dataSpec);
            headers = dataSource.getResponseHeaders();
            byte[] buffer = new byte[16 * 1024];
            int read;
            while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            MediaSourceEventListener.LoadEventInfo info = info(dataSpec, headers, startMs, out.size());
            dispatch(l -> l.onLoadError(0, periodId, info, data, e, false));
            throw e;
        } finally {
            try {
                dataSource.close();
            } catch (IOException ignored) {
                // the load already has its bytes or its error
            }
        }
        MediaSourceEventListener.LoadEventInfo info = info(dataSpec, headers, startMs, out.size());
        dispatch(l -> l.onLoadCompleted(0, periodId, info, data));
        return out.toByteArray();
    }

    protected String loadText(Uri loadUri) throws IOException {
        byte[] bytes = load(loadUri, new MediaSourceEventListener.MediaLoadData(
                C.DATA_TYPE_MANIFEST, C.TRACK_TYPE_UNKNOWN, null, C.TIME_UNSET, C.TIME_UNSET));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static MediaSourceEventListener.LoadEventInfo info(DataSpec dataSpec, Map<String, List<String>> headers,
                                                               long startMs, long bytes) {
        long now = SystemClock.elapsedRealtime();
        return new MediaSourceEventListener.LoadEventInfo(dataSpec, dataSpec.uri, headers, now, now - startMs, bytes);
    }

    private void dispatch(Event event) {
        for (ListenerAndHandler entry : listeners) {
            // A null handler makes this stub call the listener at once, on the loading thread;
            // ExoPlayer's sources reject a null handler when the listener is added and always post
            // each event to that handler.
            if (entry.handler == null) {
                event.send(entry.listener);
            } else {
                entry.handler.post(() -> event.send(entry.listener));
            }
        }
    }
}
