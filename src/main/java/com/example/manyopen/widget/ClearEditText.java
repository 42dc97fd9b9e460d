/*
 * Text field that shows a clear icon on its right whenever it holds text. A touch released over
 * that icon empties the field. Text changes also go to an optional listener, so owners can react
 * without adding their own TextWatcher.
 */
package com.example.manyopen.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框: the button at its end shows while it holds text, and a touch on it
 * empties the field.
 */
public class ClearEditText extends EditText {
    private final Drawable mClearDrawable;
    /**
     * This listener is optional and may stay null. The watcher checks for null before forwarding
     * to it.
     */
    private textChangeListener mTextChangeListener;

    public interface textChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bounds must be set by hand, because setCompoundDrawables draws each drawable at its
        // own bounds, not its intrinsic size.
        mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon's visibility follows the text on every change, including the change
                // caused by the clear touch.
                setClearIconVisible(s.length() > 0);
                if (mTextChangeListener != null) {
                    mTextChangeListener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mTextChangeListener != null) {
                    mTextChangeListener.afterTextChanged(s);
                }
            }
        });
        // This sets the starting state for any text the field already holds after construction.
        setClearIconVisible(length() > 0);
    }

    public void setTextChangeListener(textChangeListener listener) {
        mTextChangeListener = listener;
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // Compound drawables are ordered left, top, right, bottom. Only the right slot is swapped,
        // so the other three drawables are kept.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The icon counts as tapped only on finger-up, only while it is shown, and only when x
        // lies within the right padding. That padding includes the icon's width.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            // Clearing the text fires the watcher, which hides the icon and notifies the listener.
            // The event is consumed, so the field doesn't also handle the tap.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
