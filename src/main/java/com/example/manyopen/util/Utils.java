/*
 * Small UI helpers: a short toast, and an icon badge drawn by painting a label bitmap over a copy
 * of an icon.
 */
package com.example.manyopen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.Toast;

public class Utils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在图标右上角叠加标签, 返回新的图片.
     */
    public static Bitmap createNewBitmap(Bitmap icon, Bitmap label) {
        int width = icon.getWidth();
        int height = icon.getHeight();
        // The result is a new ARGB_8888 bitmap, so the icon passed in is only read.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(icon, 0, 0, null);
        // The label is scaled into the top-right quarter. For a 96×96 icon, that is the rectangle
        // (48, 0)–(96, 48).
        canvas.drawBitmap(label, null, new Rect(width / 2, 0, width, height / 2), null);
        return result;
    }
}
