/* Stand-in for the virtual-app engine's install result (com.lh.magic), which can't be had. */
package com.lh.magic.remote;

public class InstallResult {
    public boolean isSuccess;
}
