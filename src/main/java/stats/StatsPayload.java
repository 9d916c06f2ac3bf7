package stats;

/**
 * One stats report: the body PeerClient POSTs to the stats collector.
 * <pre>
 * message StatsPayload {
 *   Meta meta = 1;
 *   StreamData stream = 2;
 *   Chunks chunks = 3;
 *   PlayerStats player = 4;
 *   Swarm swarm = 5;
 * }
 * </pre>
 * Plain class in the shape of a protobuf-lite message: DEFAULT_INSTANCE.toBuilder(), setters,
 * build() and toByteArray() in the wire format (field numbers as above, written in toByteArray).
 */
public final class StatsPayload extends Message {

    public static final StatsPayload DEFAULT_INSTANCE = new StatsPayload();

    /**
     * Sub-messages start null, so an unset one is absent from the report.
     */
    private Meta meta;
    private StreamData stream;
    private Chunks chunks;
    private PlayerStats player;
    private Swarm swarm;

    private StatsPayload() {
    }

    public Builder toBuilder() {
        return new Builder(copy());
    }

    public byte[] toByteArray() {
        // A null sub-message is left out; a set one is always written, even when its own encoding
        // is empty, as a field of length 0.
        return Wire.toByteArray(wire -> wire
                .message(1, meta == null ? null : meta.toByteArray())
                .message(2, stream == null ? null : stream.toByteArray())
                .message(3, chunks == null ? null : chunks.toByteArray())
                .message(4, player == null ? null : player.toByteArray())
                .message(5, swarm == null ? null : swarm.toByteArray()));
    }

    public static final class Builder {
        private final StatsPayload message;

        private Builder(StatsPayload message) {
            this.message = message;
        }

        /**
         * Stores the given message itself, not a copy; built messages never change, so sharing is
         * fine.
         */
        public Builder setMeta(Meta value) {
            message.meta = value;
            return this;
        }

        public Builder setStream(StreamData value) {
            message.stream = value;
            return this;
        }

        public Builder setChunks(Chunks value) {
            message.chunks = value;
            return this;
        }

        public Builder setPlayer(PlayerStats value) {
            message.player = value;
            return this;
        }

        public Builder setSwarm(Swarm value) {
            message.swarm = value;
            return this;
        }

        public StatsPayload build() {
            // The copy is shallow: the payload shares its sub-messages with this builder.
            return message.copy();
        }
    }
}
