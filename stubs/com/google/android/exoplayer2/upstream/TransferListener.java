// Stand-in for ExoPlayer 2 (not served here): told of the bytes a data source reads.
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
    void onBytesTransferred(DataSource source, DataSpec dataSpec, boolean isNetwork, int bytesTransferred);
}
