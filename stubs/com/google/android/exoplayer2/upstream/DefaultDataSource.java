// Stand-in for ExoPlayer 2 (not served here): reads http(s) through its HTTP source and plain files
// and file URIs from disk.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DefaultDataSource implements DataSource {
    private final DataSource httpDataSource;
    private RandomAccessFile file;
    private Uri fileUri;
    private long fileBytesRemaining;

    public DefaultDataSource(DataSource httpDataSource) {
        this.httpDataSource = httpDataSource;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        // File reads never reach this listener, unlike ExoPlayer's, which also attaches it to its
        // file source.
        httpDataSource.addTransferListener(transferListener);
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        String scheme = dataSpec.uri.getScheme();
        // Every scheme but file goes to the HTTP source here, while ExoPlayer reads asset,
        // content, raw resource and data URIs locally.
        if (scheme != null && !"file".equals(scheme)) {
            return httpDataSource.open(dataSpec);
        }
        fileUri = dataSpec.uri;
        file = new RandomAccessFile(dataSpec.uri.getPath(), "r");
        file.seek(dataSpec.position);
        fileBytesRemaining = dataSpec.length == C.LENGTH_UNSET ? file.length() - dataSpec.position : dataSpec.length;
        return fileBytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (file == null) {
            return httpDataSource.read(buffer, offset, readLength);
        }
        if (fileBytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }
        int read = file.read(buffer, offset, (int) Math.min(readLength, fileBytesRemaining));
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        fileBytesRemaining -= read;
        return read;
    }

    @Override
    public Uri getUri() {
        return file != null ? fileUri : httpDataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return file != null ? Collections.<String, List<String>>emptyMap() : httpDataSource.getResponseHeaders();
    }

    @Override
    public void close() throws IOException {
        if (file != null) {
            try {
                file.close();
            } finally {
                file = null;
                fileUri = null;
            }
        } else {
            httpDataSource.close();
        }
    }
}
