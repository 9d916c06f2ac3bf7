package com.belsavia.tveverywhere.core.data;

/**
 * Limits of the live player: minutes of viewing allowed per channel (0 for no limit) and an
 * overlay over the picture.
 */
public class Restrictions {
    public int allowedMinutes;
    public boolean overlay;

    public boolean shouldShowOverlay() {
        return overlay;
    }

    /**
     * Negative minutes count as no limit too, the same as 0.
     */
    public boolean isTimeLimited() {
        return allowedMinutes > 0;
    }
}
