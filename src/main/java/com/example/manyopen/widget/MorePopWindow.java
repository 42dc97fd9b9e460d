/*
 * Builds a drop-down menu of five text rows in code, with no layout file. Each row dismisses the
 * window and reports a 1-based id to the listener. Row order in MENU fixes the ids, so inserting
 * an entry shifts the id of every row after it.
 */
package com.example.manyopen.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 更多菜单: 1 分享, 2 通知管理, 3 VIP, 4 检查更新, 5 私密空间.
 */
public class MorePopWindow extends PopupWindow {
    /**
     * An entry's position in this array decides its id. The first entry reports 1.
     */
    private static final String[] MENU = {"分享", "通知管理", "VIP会员", "检查更新", "私密空间"};

    public interface OnMenuClickListener {
        void onMenuClick(int id);
    }

    public MorePopWindow(Activity context, final OnMenuClickListener listener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < MENU.length; i++) {
            // The reported id is the index plus 1. For example, the fourth row reports 4.
            final int id = i + 1;
            TextView row = new TextView(context);
            row.setText(MENU[i]);
            row.setTextSize(16);
            row.setTextColor(Color.BLACK);
            // Sizes are given in dp and scaled by display density, so 24 dp is 48 px at density 2.
            row.setPadding((int) (24 * density), (int) (12 * density), (int) (24 * density), (int) (12 * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The window is dismissed before the callback runs, so the listener may open
                    // another popup or activity.
                    dismiss();
                    listener.onMenuClick(id);
                }
            });
            content.addView(row);
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and a background together let a touch outside the window,
        // or the back key, dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
