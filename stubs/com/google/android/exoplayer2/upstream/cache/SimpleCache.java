// Stand-in for ExoPlayer 2 (not served here): a media cache; this stand-in keeps nothing, so every
// read goes to the upstream source.
package com.google.android.exoplayer2.upstream.cache;

public final class SimpleCache implements Cache {
}
