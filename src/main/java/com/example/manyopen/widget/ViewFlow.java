/*
 * Shows one adapter view at a time and replaces it when the position changes. While started, a
 * self-reposting timer advances the position by one every time span. Each change is passed to the
 * attached indicator, which reduces it modulo the real image count. Call setmSideBuffer before
 * setFlowIndicator, and setAdapter before starting the timer, because each reads the state set
 * earlier.
 */
package com.example.manyopen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * 广告条: shows one item of its adapter at a time, moves on by one each time span while started,
 * and tells its indicator.
 */
public class ViewFlow extends FrameLayout {
    private Adapter mAdapter;
    /**
     * This count is read only by setFlowIndicator. Changing it later doesn't update an indicator
     * that is already attached.
     */
    private int mSideBuffer = 1;
    private CircleFlowIndicator mFlowIndicator;
    private int mTimeSpan = 3000;
    private int mPosition;
    private final Runnable mAutoFlow = new Runnable() {
        @Override
        public void run() {
            setSelection(mPosition + 1);
            // The runnable posts itself again, so advancing continues until stopAutoFlowTimer
            // removes it.
            postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // The adapter must be set before any selection or timer tick, because setSelection calls
        // it without a null check.
        setSelection(mPosition);
    }

    /** 实际图片张数 */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        mFlowIndicator = flowIndicator;
        mFlowIndicator.setCount(mSideBuffer);
        mFlowIndicator.setCurrent(mPosition);
    }

    public void setTimeSpan(int timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void setSelection(int position) {
        mPosition = position;
        // Only one child is ever kept. A fresh view is asked for each time, since no convertView
        // is passed.
        removeAllViews();
        addView(mAdapter.getView(position, null, this));
        if (mFlowIndicator != null) {
            mFlowIndicator.setCurrent(position);
        }
    }

    public void startAutoFlowTimer() {
        // Existing callbacks are removed first, so calling start twice still leaves only one chain
        // of ticks.
        removeCallbacks(mAutoFlow);
        postDelayed(mAutoFlow, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        removeCallbacks(mAutoFlow);
    }
}
