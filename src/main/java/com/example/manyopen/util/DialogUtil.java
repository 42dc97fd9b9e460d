/*
 * Keeps a single static progress dialog that can't be cancelled by the user. cancelDialog acts
 * only on the dialog from the most recent showDialog call.
 */
package com.example.manyopen.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载对话框.
 */
public class DialogUtil {
    private static ProgressDialog sDialog;

    public static void showDialog(Context context) {
        // Each call replaces the stored reference, so an earlier dialog can no longer be reached
        // from here.
        sDialog = new ProgressDialog(context);
        sDialog.setMessage("正在加载...");
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void cancelDialog() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            // Clearing the field makes a second cancelDialog call do nothing.
            sDialog = null;
        }
    }
}
