/*
 * Number keyboard whose blank key, at position 9, is relabelled "忘记密码". All other keys are the
 * same as in the base class.
 */
package com.example.manyopen.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 解锁键盘: the number keyboard with "忘记密码" at position 9.
 */
public class PrivatePWKeyboardView extends VirtualKeyboardView {

    public PrivatePWKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The map is shared with the grid's adapter, so the new label shows when the grid draws
        // its keys.
        getValueList().get(9).put("name", "忘记密码");
    }
}
