/*
 * Scans the package manager in the background for installed apps. It skips system apps and this
 * app, and resolves a promise with one AppInfo per app. Only the package name, apk path, label and
 * icon are filled in.
 */
package com.example.manyopen.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.jdeferred.Promise;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取设备上已安装的应用(非系统应用, 不含本应用).
 */
public class AppInfoGenerator {

    public Promise<List<AppInfo>, Throwable, Void> getInstalledApps(Context context) {
        // Only the application context is captured by the background task, so the task keeps no
        // reference to the calling activity.
        final Context appContext = context.getApplicationContext();
        return SyncTool.get().when(() -> {
            PackageManager pm = appContext.getPackageManager();
            List<AppInfo> list = new ArrayList<>();
            for (ApplicationInfo info : pm.getInstalledApplications(0)) {
                // Any app flagged as a system app is dropped, as is this app's own package, so
                // neither ever appears in the lists.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || info.packageName.equals(appContext.getPackageName())) {
                    continue;
                }
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = info.packageName;
                appInfo.path = info.sourceDir;
                // The label and icon are loaded here, off the main thread.
                appInfo.name = info.loadLabel(pm).toString();
                appInfo.icon = info.loadIcon(pm);
                list.add(appInfo);
            }
            // The list is returned in the order the package manager gave it. It is not sorted, and
            // the priority and type fields stay 0.
            return list;
        });
    }
}
