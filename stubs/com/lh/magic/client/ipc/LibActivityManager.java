/*
 * Stand-in for the virtual-app engine's activity manager (com.lh.magic), which can't be had: it
 * starts the app's intent through the host instead of inside the engine's container, marked with
 * the engine user (extra "userId") that the app would run as.
 */
package com.lh.magic.client.ipc;

import android.content.Intent;

import com.lh.magic.client.core.LibCore;

public final class LibActivityManager {
    private static final LibActivityManager sInstance = new LibActivityManager();

    public static LibActivityManager get() {
        return sInstance;
    }

    public int startActivity(Intent intent, int userId) {
        if (intent == null) {
            return -1;
        }
        Intent start = new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("userId", userId);
        LibCore.get().getContext().startActivity(start);
        return 0;
    }
}
