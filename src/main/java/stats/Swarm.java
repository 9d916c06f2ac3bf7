package stats;

/**
 * Size of the peer swarm.
 * <pre>
 * message Swarm {
 *   int32 swarm_size = 1;
 *   int32 peer_count = 2;
 * }
 * </pre>
 * Plain class in the shape of a protobuf-lite message: DEFAULT_INSTANCE.toBuilder(), setters,
 * build() and toByteArray() in the wire format (field numbers as above, written in toByteArray).
 */
public final class Swarm extends Message {

    public static final Swarm DEFAULT_INSTANCE = new Swarm();

    private int swarmSize;
    private int peerCount;

    private Swarm() {
    }

    public Builder toBuilder() {
        // The builder owns a copy, so DEFAULT_INSTANCE stays all zero.
        return new Builder(copy());
    }

    public byte[] toByteArray() {
        // Zero size and zero peers encode as zero bytes, yet StatsPayload still writes field 5
        // with length 0.
        return Wire.toByteArray(wire -> wire
                .int32(1, swarmSize)
                .int32(2, peerCount));
    }

    public static final class Builder {
        private final Swarm message;

        private Builder(Swarm message) {
            this.message = message;
        }

        public Builder setSwarmSize(int value) {
            message.swarmSize = value;
            return this;
        }

        public Builder setPeerCount(int value) {
            message.peerCount = value;
            return this;
        }

        public Swarm build() {
            return message.copy();
        }
    }
}
