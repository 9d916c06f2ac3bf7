package stats;

/**
 * Who reports: the peer, the origin, the stream and the client.
 * <pre>
 * message Meta {
 *   string pid = 1;
 *   string origin = 2;
 *   string stream_url = 3;
 *   string api_key = 4;
 *   string user_agent = 5;
 *   string uuid = 6;
 * }
 * </pre>
 * Plain class in the shape of a protobuf-lite message: DEFAULT_INSTANCE.toBuilder(), setters,
 * build() and toByteArray() in the wire format (field numbers as above, written in toByteArray).
 */
public final class Meta extends Message {

    public static final Meta DEFAULT_INSTANCE = new Meta();

    /**
     * Fields start empty, not null, so an unset field is left out of the encoding.
     */
    private String pid = "";
    private String origin = "";
    private String streamUrl = "";
    private String apiKey = "";
    private String userAgent = "";
    private String uuid = "";

    private Meta() {
    }

    public Builder toBuilder() {
        // The builder owns a clone, so its setters never reach DEFAULT_INSTANCE.
        return new Builder(copy());
    }

    public byte[] toByteArray() {
        // CodedOutputStream writes each string as UTF-8; a null or empty one is skipped by Wire.
        return Wire.toByteArray(wire -> wire
                .string(1, pid)
                .string(2, origin)
                .string(3, streamUrl)
                .string(4, apiKey)
                .string(5, userAgent)
                .string(6, uuid));
    }

    public static final class Builder {
        private final Meta message;

        private Builder(Meta message) {
            this.message = message;
        }

        public Builder setPid(String value) {
            // A null is accepted and encodes the same as "", as a missing field.
            message.pid = value;
            return this;
        }

        public Builder setOrigin(String value) {
            message.origin = value;
            return this;
        }

        public Builder setStreamUrl(String value) {
            message.streamUrl = value;
            return this;
        }

        public Builder setApiKey(String value) {
            message.apiKey = value;
            return this;
        }

        public Builder setUserAgent(String value) {
            message.userAgent = value;
            return this;
        }

        public Builder setUuid(String value) {
            message.uuid = value;
            return this;
        }

        public Meta build() {
            // Each build returns its own copy, independent of later setter calls.
            return message.copy();
        }
    }
}
