/*
 * Stores all values as strings and booleans in one private preferences file. The clone lists are
 * kept as single comma-joined strings, which are read, changed and written back whole. Prefixed
 * keys keep private-space values and notification switches from colliding with plain keys.
 */
package com.example.manyopen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.manyopen.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

/**
 * 本地存储. The home grid's and the private space's clones are kept as "package|userId" entries,
 * in the order they were added.
 */
public class SharedPrenceUtil {
    private static final String PREFS_NAME = "manyopen";
    private static final String NORMAL_APP = "normal_app";
    private static final String PRIVATE_APP = "private_app";
    /**
     * Private values are stored under "private:" plus the key. They sit in the same file as plain
     * values but never share a name with them.
     */
    private static final String PRIVATE_PREFIX = "private:";
    private static final String NOTIFY_PREFIX = "notify:";
    /**
     * List entries must not contain a comma. An entry like "a,b|0" would be split into two entries
     * when read back.
     */
    private static final String SEPARATOR = ",";

    private static SharedPreferences prefs() {
        return MyApplication.getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getValueByName(String key) {
        // A missing key reads as an empty string, which getList treats as an empty list.
        return prefs().getString(key, "");
    }

    public static void setValueByName(String key, String value) {
        // apply writes to disk asynchronously, but a later read in this process already sees the
        // new value.
        prefs().edit().putString(key, value).apply();
    }

    public static String getPrivateValueByName(String key) {
        return getValueByName(PRIVATE_PREFIX + key);
    }

    public static void setPrivateValueByName(String key, String value) {
        setValueByName(PRIVATE_PREFIX + key, value);
    }

    public static void setPasswd(String password) {
        setValueByName("login_password", password);
    }

    public static void setEmail(String email) {
        setValueByName("login_email", email);
    }

    public static ArrayList<String> getNormalApp() {
        return getList(NORMAL_APP);
    }

    public static void saveNormalApp(Set<String> entries) {
        addToList(NORMAL_APP, entries);
    }

    public static void deleteNormalApp(String entry) {
        removeFromList(NORMAL_APP, entry);
    }

    public static ArrayList<String> getPrivateApp() {
        return getList(PRIVATE_APP);
    }

    public static void savePrivateApp(Set<String> entries) {
        addToList(PRIVATE_APP, entries);
    }

    public static void deletePrivateApp(String entry) {
        removeFromList(PRIVATE_APP, entry);
    }

    public static void setNotifyValueByName(String packageName, boolean notify) {
        prefs().edit().putBoolean(NOTIFY_PREFIX + packageName, notify).apply();
    }

    public static boolean getNotifyValueByName(String packageName) {
        // A package never switched on reads as false, so notifications count as off by default.
        return prefs().getBoolean(NOTIFY_PREFIX + packageName, false);
    }

    private static ArrayList<String> getList(String key) {
        String value = getValueByName(key);
        ArrayList<String> list = new ArrayList<>();
        // This check is needed because splitting an empty string yields one empty entry, not an
        // empty list.
        if (!TextUtils.isEmpty(value)) {
            // For example, "com.a|0,com.b|1" is read as two entries, com.a|0 then com.b|1.
            list.addAll(Arrays.asList(value.split(SEPARATOR)));
        }
        return list;
    }

    private static void addToList(String key, Set<String> entries) {
        ArrayList<String> list = getList(key);
        for (String entry : entries) {
            // Entries already stored are skipped, and new ones are appended after them in the
            // set's iteration order. Saving the same clone twice therefore leaves one entry.
            if (!list.contains(entry)) {
                list.add(entry);
            }
        }
        setValueByName(key, TextUtils.join(SEPARATOR, list));
    }

    private static void removeFromList(String key, String entry) {
        ArrayList<String> list = getList(key);
        // Only the first equal entry is removed. An entry that isn't stored leaves the list
        // unchanged but is still written back.
        list.remove(entry);
        setValueByName(key, TextUtils.join(SEPARATOR, list));
    }
}
