/* Stand-in for the virtual-app engine's record of an installed app (com.lh.magic), which can't be had. */
package com.lh.magic.remote;

public class InstalledAppInfo {
    private final int[] installedUsers;

    public InstalledAppInfo(int[] installedUsers) {
        this.installedUsers = installedUsers;
    }

    public int[] getInstalledUsers() {
        return installedUsers.clone();
    }
}
