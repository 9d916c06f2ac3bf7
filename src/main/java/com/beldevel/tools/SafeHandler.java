package com.beldevel.tools;

import android.os.Handler;
import android.os.Looper;

public class SafeHandler {

    /**
     * A Handler on the main thread, whatever thread creates it.
     */
    public static Handler safeHandler() {
        // Each call makes a new Handler; the work it posts runs on the main thread's looper.
        return new Handler(Looper.getMainLooper());
    }
}
