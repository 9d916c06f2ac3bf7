package stats;

/**
 * Player figures of the period: buffer length, startup time in ms, rebuffer count, rebuffer
 * and watching time in s.
 * <pre>
 * message PlayerStats {
 *   float buffer_length = 1;
 *   float startup_time = 2;
 *   int32 rebuffer_count = 3;
 *   int64 rebuffer_time = 4;
 *   int64 watching_time = 5;
 * }
 * </pre>
 * Plain class in the shape of a protobuf-lite message: DEFAULT_INSTANCE.toBuilder(), setters,
 * build() and toByteArray() in the wire format (field numbers as above, written in toByteArray).
 */
public final class PlayerStats extends Message {

    public static final PlayerStats DEFAULT_INSTANCE = new PlayerStats();

    /**
     * Units follow the class comment: startup time in ms, rebuffer and watching time in s.
     */
    private float bufferLength;
    private float startupTime;
    private int rebufferCount;
    private long rebufferTime;
    private long watchingTime;

    private PlayerStats() {
    }

    public Builder toBuilder() {
        // The builder works on a copy, so DEFAULT_INSTANCE keeps every field at zero.
        return new Builder(copy());
    }

    public byte[] toByteArray() {
        // float32 is the fixed 32-bit proto float; 0.0 and -0.0 equal 0 and are left out, while
        // NaN is written.
        return Wire.toByteArray(wire -> wire
                .float32(1, bufferLength)
                .float32(2, startupTime)
                .int32(3, rebufferCount)
                .int64(4, rebufferTime)
                .int64(5, watchingTime));
    }

    public static final class Builder {
        private final PlayerStats message;

        private Builder(PlayerStats message) {
            this.message = message;
        }

        public Builder setBufferLength(float value) {
            message.bufferLength = value;
            return this;
        }

        public Builder setStartupTime(float value) {
            message.startupTime = value;
            return this;
        }

        public Builder setRebufferCount(int value) {
            message.rebufferCount = value;
            return this;
        }

        public Builder setRebufferTime(long value) {
            message.rebufferTime = value;
            return this;
        }

        public Builder setWatchingTime(long value) {
            message.watchingTime = value;
            return this;
        }

        public PlayerStats build() {
            // Each build returns its own copy, so one builder can produce several reports.
            return message.copy();
        }
    }
}
