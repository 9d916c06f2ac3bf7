package com.belsavia.tveverywhere.core.data;

/**
 * The card a remote section shows when its items could not be loaded.
 */
public class ErrorItem {
    /**
     * A string resource id for the card's message.
     */
    public final int msgResId;

    public ErrorItem(int msgResId) {
        this.msgResId = msgResId;
    }
}
