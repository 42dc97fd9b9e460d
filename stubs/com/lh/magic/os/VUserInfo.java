/* Stand-in for the virtual-app engine's user record (com.lh.magic), which can't be had. */
package com.lh.magic.os;

public class VUserInfo {
    public final int id;
    public final String name;
    public final int flags;

    public VUserInfo(int id, String name, int flags) {
        this.id = id;
        this.name = name;
        this.flags = flags;
    }
}
