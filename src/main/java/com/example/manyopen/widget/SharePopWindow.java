/*
 * Builds a full-width bottom bar of five share targets in code. Each target dismisses the bar and
 * reports its 0-based index to the listener. These ids start at 0, while the more menu's start at
 * 1.
 */
package com.example.manyopen.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 分享菜单: 0 微信好友, 1 朋友圈, 2 QQ好友, 3 QQ空间, 4 新浪微博.
 */
public class SharePopWindow extends PopupWindow {
    /**
     * A target's position in this array is the id it reports, starting at 0.
     */
    private static final String[] TARGETS = {"微信好友", "朋友圈", "QQ好友", "QQ空间", "新浪微博"};

    public interface OnShareMenuClickListener {
        void onShareMenuClick(int id);
    }

    public SharePopWindow(Activity context, final OnShareMenuClickListener listener) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < TARGETS.length; i++) {
            // The id is the plain index, so the second target reports 1.
            final int id = i;
            TextView target = new TextView(context);
            target.setText(TARGETS[i]);
            target.setTextColor(Color.BLACK);
            target.setGravity(Gravity.CENTER);
            target.setPadding(0, padding, 0, padding);
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    listener.onShareMenuClick(id);
                }
            });
            // A width of 0 with weight 1 gives every target an equal share of the bar's width.
            content.addView(target, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void showPopupWindow(View parent) {
        // The bar is pinned to the bottom of the window that holds parent, not placed under parent
        // itself.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }
}
