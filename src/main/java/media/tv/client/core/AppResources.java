/*
 * Holds two public integer constants named as title and message resource ids.
 */
package media.tv.client.core;

public final class AppResources {
    public static final int titleResId = 2131099958;

    public static final int messageResId = 2131099992;
}
