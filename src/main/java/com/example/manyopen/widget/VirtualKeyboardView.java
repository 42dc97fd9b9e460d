/*
 * Builds a 3-column grid of twelve keys from a list of single-entry maps bound to the key layout's
 * text. The map list is exposed, so subclasses and owners can relabel keys in place. The grid is
 * exposed so that owners attach their own click handling.
 */
package com.example.manyopen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.example.manyopen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数字键盘: positions 0-8 are 1 to 9, 9 is blank, 10 is 0, 11 deletes.
 */
public class VirtualKeyboardView extends RelativeLayout {
    private final GridView mGridView;
    /**
     * Each map holds one "name" entry. The SimpleAdapter binds it to R.id.key_text, so changing a
     * map changes that key's label.
     */
    private final ArrayList<Map<String, String>> mValueList = new ArrayList<>();

    public VirtualKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Twelve keys in 3 columns make 4 rows.
        for (int i = 0; i < 12; i++) {
            Map<String, String> key = new HashMap<>();
            if (i < 9) {
                // Key i shows i + 1 for i from 0 to 8. For example, position 0 shows "1".
                key.put("name", String.valueOf(i + 1));
            } else if (i == 9) {
                key.put("name", "");
            } else if (i == 10) {
                key.put("name", "0");
            } else {
                key.put("name", "删除");
            }
            mValueList.add(key);
        }
        mGridView = new GridView(context);
        mGridView.setNumColumns(3);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setAdapter(new SimpleAdapter(context, mValueList, R.layout.keyboard_key,
                new String[]{"name"}, new int[]{R.id.key_text}));
        addView(mGridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public GridView getGridView() {
        return mGridView;
    }

    public ArrayList<Map<String, String>> getValueList() {
        return mValueList;
    }
}
