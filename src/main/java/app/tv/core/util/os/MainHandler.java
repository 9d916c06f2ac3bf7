package app.tv.core.util.os;

import android.os.Handler;
import android.os.Looper;

/**
 * The handler of the main thread.
 */
public final class MainHandler {

    private MainHandler() {
    }

    /**
     * Each call creates a new Handler; what it posts runs on the main thread.
     */
    public static Handler get() {
        return new Handler(Looper.getMainLooper());
    }
}
