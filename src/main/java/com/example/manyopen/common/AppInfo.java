/*
 * Plain record for one app tile. It has a natural order by priority, so sorting a list puts the
 * highest priority first.
 */
package com.example.manyopen.common;

import android.graphics.drawable.Drawable;

/**
 * 应用信息. type: 0 应用, 1 推荐, 2 VIP入口, 3 占位广告. Sorted by priority, highest first.
 */
public class AppInfo implements Comparable<AppInfo> {
    public String packageName;
    public String path; //apk路径
    public boolean fastOpen;
    public Drawable icon;
    public String name;
    public int cloneCount;
    public int curUserId;
    public int type;
    public int priority;
    public boolean isChecked;

    @Override
    public int compareTo(AppInfo other) {
        // The arguments are swapped to give descending order. With this.priority = 5 and
        // other.priority = 2, compare(2, 5) is negative, so this sorts first.
        return Integer.compare(other.priority, priority);
    }
}
