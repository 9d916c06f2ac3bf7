/*
 * Lists four speed factors, 2, 4, 8 and 16, and steps through them in declaration order.
 */
package media.tv.client.ui.screens.player.live;

public enum PlaybackSpeed {
    TWO(2), FOUR(4), EIGHT(8), SIXTEEN(16);

    private final int speedFactor;

    PlaybackSpeed(int speedFactor) {
        this.speedFactor = speedFactor;
    }

    public int getSpeedFactor() {
        return this.speedFactor;
    }

    /**
     * Stops at the last value: TWO gives FOUR, but SIXTEEN gives SIXTEEN again instead of wrapping
     * round.
     */
    public PlaybackSpeed nextSpeed() {
        int nextOrdinal = Math.min(this.ordinal() + 1, values().length - 1);
        return values()[nextOrdinal];
    }
}
