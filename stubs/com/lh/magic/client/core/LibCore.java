/*
 * Stand-in for the virtual-app engine (com.lh.magic), which can't be had. It keeps the apps that
 * are "installed into the container" in memory, per engine user, and starts them through the host.
 * There are no engine server or app processes here: this process is the engine's main process.
 */
package com.lh.magic.client.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.lh.magic.os.VUserManager;
import com.lh.magic.remote.InstallResult;
import com.lh.magic.remote.InstalledAppInfo;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class LibCore {
    private static final LibCore sInstance = new LibCore();

    /** Installed packages and the engine users that have each of them. */
    private final Map<String, Set<Integer>> mInstalled = new LinkedHashMap<>();
    private final Set<String> mVisibleOutsidePackages = new HashSet<>();
    private Context mContext;
    private ComponentDelegate mComponentDelegate;
    private PhoneInfoDelegate mPhoneInfoDelegate;
    private TaskDescriptionDelegate mTaskDescriptionDelegate;
    private AppRequestListener mAppRequestListener;

    public static LibCore get() {
        return sInstance;
    }

    public void startup(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void initialize(VirtualInitializer initializer) {
        initializer.onMainProcess();
    }

    public void setComponentDelegate(ComponentDelegate delegate) {
        mComponentDelegate = delegate;
    }

    public void setPhoneInfoDelegate(PhoneInfoDelegate delegate) {
        mPhoneInfoDelegate = delegate;
    }

    public void setTaskDescriptionDelegate(TaskDescriptionDelegate delegate) {
        mTaskDescriptionDelegate = delegate;
    }

    public void setAppRequestListener(AppRequestListener listener) {
        mAppRequestListener = listener;
    }

    public void addVisibleOutsidePackage(String packageName) {
        mVisibleOutsidePackages.add(packageName);
    }

    /** Installs, for user 0, the device package whose APK is at apkPath. */
    public synchronized InstallResult installPackage(String apkPath, int flags) {
        InstallResult result = new InstallResult();
        for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(0)) {
            if (info.sourceDir != null && info.sourceDir.equals(apkPath)) {
                Set<Integer> users = new TreeSet<>();
                users.add(0);
                mInstalled.put(info.packageName, users);
                result.isSuccess = true;
                return result;
            }
        }
        return result;
    }

    public synchronized boolean installPackageAsUser(int userId, String packageName) {
        Set<Integer> users = mInstalled.get(packageName);
        if (users == null || VUserManager.get().getUserInfo(userId) == null) {
            return false;
        }
        return users.add(userId);
    }

    public synchronized boolean uninstallPackage(String packageName) {
        return mInstalled.remove(packageName) != null;
    }

    public synchronized boolean uninstallPackageAsUser(String packageName, int userId) {
        Set<Integer> users = mInstalled.get(packageName);
        if (users == null || !users.remove(userId)) {
            return false;
        }
        if (users.isEmpty()) {
            uninstallPackage(packageName);
        }
        return true;
    }

    public synchronized boolean isAppInstalled(String packageName) {
        return mInstalled.containsKey(packageName);
    }

    public synchronized InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        Set<Integer> users = mInstalled.get(packageName);
        if (users == null) {
            return null;
        }
        int[] userIds = new int[users.size()];
        int i = 0;
        for (int userId : users) {
            userIds[i++] = userId;
        }
        return new InstalledAppInfo(userIds);
    }

    /** The host's launch intent of a package that this user has in the container, else null. */
    public synchronized Intent getLaunchIntent(String packageName, int userId) {
        Set<Integer> users = mInstalled.get(packageName);
        if (users == null || !users.contains(userId)) {
            return null;
        }
        return mContext.getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /** Sends the launcher's install-shortcut broadcast for a package of the container. */
    public boolean createShortcut(int userId, String packageName, OnEmitShortcutListener listener) {
        Intent launch = getLaunchIntent(packageName, userId);
        if (launch == null) {
            return false;
        }
        PackageManager pm = mContext.getPackageManager();
        ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        Drawable icon = info.loadIcon(pm);
        int width = Math.max(icon.getIntrinsicWidth(), 1);
        int height = Math.max(icon.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, listener.getName(info.loadLabel(pm).toString()));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, listener.getIcon(bitmap));
        mContext.sendBroadcast(shortcut);
        return true;
    }

    /** The engine's pre-optimisation of an installed app: nothing to do without the engine. */
    public void preOpt(String packageName) throws java.io.IOException {
    }

    public interface VirtualInitializer {
        void onMainProcess();

        void onVirtualProcess();

        void onServerProcess();
    }

    public interface OnEmitShortcutListener {
        Bitmap getIcon(Bitmap originIcon);

        String getName(String originName);
    }

    public interface ComponentDelegate {
    }

    public interface PhoneInfoDelegate {
    }

    public interface TaskDescriptionDelegate {
    }

    public interface AppRequestListener {
    }
}
