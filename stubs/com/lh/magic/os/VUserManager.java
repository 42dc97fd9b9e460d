/*
 * Stand-in for the virtual-app engine's user manager (com.lh.magic), which can't be had: engine
 * users kept in memory; user 0 always exists.
 */
package com.lh.magic.os;

import java.util.TreeMap;

public final class VUserManager {
    private static final VUserManager sInstance = new VUserManager();
    private final TreeMap<Integer, VUserInfo> mUsers = new TreeMap<>();

    private VUserManager() {
        mUsers.put(0, new VUserInfo(0, "0", 0));
    }

    public static VUserManager get() {
        return sInstance;
    }

    public synchronized VUserInfo getUserInfo(int userId) {
        return mUsers.get(userId);
    }

    public synchronized VUserInfo createUser(String name, int flags) {
        int id = mUsers.lastKey() + 1;
        VUserInfo info = new VUserInfo(id, name, flags);
        mUsers.put(id, info);
        return info;
    }
}
