package stats;

/**
 * A stats message: its builders work on a copy, so DEFAULT_INSTANCE and built messages stay as
 * they are.
 */
abstract class Message implements Cloneable {

    /**
     * The clone is shallow, so nested messages are shared; this holds because built messages never
     * change.
     */
    @SuppressWarnings("unchecked")
    <T extends Message> T copy() {
        try {
            return (T) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
