package stats;

/**
 * The stream watched.
 * <pre>
 * message StreamData {
 *   string url = 1;
 *   string format = 2;
 *   bool vod = 3;
 * }
 * </pre>
 * Plain class in the shape of a protobuf-lite message: DEFAULT_INSTANCE.toBuilder(), setters,
 * build() and toByteArray() in the wire format (field numbers as above, written in toByteArray).
 */
public final class StreamData extends Message {

    public static final StreamData DEFAULT_INSTANCE = new StreamData();

    /**
     * Empty by default, so an unset url or format is left out of the encoding.
     */
    private String url = "";
    private String format = "";
    /**
     * Written only when true, since false is the proto3 default and is skipped.
     */
    private boolean vod;

    private StreamData() {
    }

    public Builder toBuilder() {
        return new Builder(copy());
    }

    public byte[] toByteArray() {
        return Wire.toByteArray(wire -> wire
                .string(1, url)
                .string(2, format)
                .bool(3, vod));
    }

    public static final class Builder {
        private final StreamData message;

        private Builder(StreamData message) {
            this.message = message;
        }

        public Builder setUrl(String value) {
            message.url = value;
            return this;
        }

        public Builder setFormat(String value) {
            message.format = value;
            return this;
        }

        public Builder setVod(boolean value) {
            message.vod = value;
            return this;
        }

        /**
         * Each build returns a separate copy.
         */
        public StreamData build() {
            return message.copy();
        }
    }
}
