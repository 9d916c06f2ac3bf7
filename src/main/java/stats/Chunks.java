package stats;

/**
 * Chunks of the period: counts and estimated bytes from the CDN, from peers and sent to
 * peers.
 * <pre>
 * message Chunks {
 *   int32 cdn_count = 1;
 *   int32 v2v_count = 2;
 *   int32 sent_count = 3;
 *   int32 cdn_bytes = 4;
 *   int32 v2v_bytes = 5;
 *   int32 sent_bytes = 6;
 * }
 * </pre>
 * Plain class in the shape of a protobuf-lite message: DEFAULT_INSTANCE.toBuilder(), setters,
 * build() and toByteArray() in the wire format (field numbers as above, written in toByteArray).
 */
public final class Chunks extends Message {

    /**
     * Shared template with every field at zero, so it encodes as zero bytes; toBuilder works on a
     * copy, so it never changes.
     */
    public static final Chunks DEFAULT_INSTANCE = new Chunks();

    private int cdnCount;
    private int v2vCount;
    private int sentCount;
    private int cdnBytes;
    private int v2vBytes;
    private int sentBytes;

    private Chunks() {
    }

    public Builder toBuilder() {
        return new Builder(copy());
    }

    public byte[] toByteArray() {
        // Wire leaves out zero fields, so only counts and byte totals that are set reach the wire.
        return Wire.toByteArray(wire -> wire
                .int32(1, cdnCount)
                .int32(2, v2vCount)
                .int32(3, sentCount)
                .int32(4, cdnBytes)
                .int32(5, v2vBytes)
                .int32(6, sentBytes));
    }

    public static final class Builder {
        private final Chunks message;

        private Builder(Chunks message) {
            this.message = message;
        }

        public Builder setCdnCount(int value) {
            message.cdnCount = value;
            return this;
        }

        public Builder setV2vCount(int value) {
            message.v2vCount = value;
            return this;
        }

        public Builder setSentCount(int value) {
            message.sentCount = value;
            return this;
        }

        public Builder setCdnBytes(int value) {
            message.cdnBytes = value;
            return this;
        }

        public Builder setV2vBytes(int value) {
            message.v2vBytes = value;
            return this;
        }

        public Builder setSentBytes(int value) {
            message.sentBytes = value;
            return this;
        }

        public Chunks build() {
            // Each call returns a new copy, so later setters on this builder leave messages
            // already built unchanged.
            return message.copy();
        }
    }
}
