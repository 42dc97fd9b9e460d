/*
 * Holds the one AndroidDeferredManager shared by the app. Work passed to when runs in the
 * background, and its callbacks come back on the main thread.
 */
package com.example.manyopen.common;

import org.jdeferred.android.AndroidDeferredManager;

/**
 * The one deferred manager: when(...) runs in the background, then/done on the main thread.
 */
public class SyncTool {
    /**
     * The manager is created once when the class loads. Every caller shares it.
     */
    private static final AndroidDeferredManager sManager = new AndroidDeferredManager();

    public static AndroidDeferredManager get() {
        return sManager;
    }
}
