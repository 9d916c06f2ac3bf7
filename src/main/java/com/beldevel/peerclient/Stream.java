/*
 * Describes one parsed stream variant with url, codec and bitrate strings, built through the
 * nested Builder. Each construction takes the next value of a static counter as its trackNumber,
 * while equality and hashing look only at the codec.
 */
package com.beldevel.peerclient;

import android.text.TextUtils;

public class Stream {
    /**
     * Shared by all Stream instances. After resetNumberOfStream the next stream gets trackNumber
     * 1, the one after that 2.
     */
    private static long numberOfStream = 0;
    public static final String DEFAULT_CODEC = "DEFAULT_CODEC";
    public final long trackNumber;

    public String url;
    public String codec;
    public String bitrate;

    public Stream(Builder builder) {
        this.bitrate = builder.bitrate;
        this.url = builder.url;
        // A null or empty codec becomes DEFAULT_CODEC, so codec is non-null after construction and
        // hashCode does not throw.
        this.codec = TextUtils.isEmpty(builder.codec) ? DEFAULT_CODEC : builder.codec;
        this.trackNumber = ++numberOfStream;
    }

    public static void resetNumberOfStream() {
        numberOfStream = 0;
    }

    /**
     * Only the codec is compared, so two streams with different bitrates but the same codec are
     * equal, and a HashSet keeps one of them.
     */
    @Override
    public boolean equals(Object _other) {
        if (this == _other) return true;
        if (_other == null || getClass() != _other.getClass()) return false;

        Stream stream = (Stream) _other;
        return TextUtils.equals(this.codec, stream.codec);
    }

    @Override
    public int hashCode() {
        return codec.hashCode();
    }

    /**
     * Because the constructor fills in the codec, validity rests on url and bitrate unless the
     * public codec field is later set to empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(codec) && !TextUtils.isEmpty(bitrate);
    }

    @Override
    public String toString() {
        return "Stream {" +
                "url='" + url + '\'' +
                ", codec='" + codec + '\'' +
                ", bitrate='" + bitrate + '\'' +
                '}';
    }

    public static class Builder {
        private String bitrate;
        private String codec;
        private String url;

        public static Builder streamBuilder() {
            return new Builder();
        }

        public Stream build() {
            return new Stream(this);
        }

        public Builder withBitrate(String bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder withCodec(String codec) {
            this.codec = codec;
            return this;
        }

        public Builder withURL(String url) {
            this.url = url;
            return this;
        }
    }
}
