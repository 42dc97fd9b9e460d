package com.example.manyopen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterViewFlipper;

/**
 * 广告条: shows one item at a time, moves on by one each time span while started, and tells
 * its indicator.
 */
public class ViewFlow extends AdapterViewFlipper {
    private int mSideBuffer = 1;
    private CircleFlowIndicator mFlowIndicator;

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 实际图片张数 */
    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
    }

    public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
        mFlowIndicator = flowIndicator;
        mFlowIndicator.setCount(mSideBuffer);
        mFlowIndicator.setCurrent(getDisplayedChild());
    }

    public void setTimeSpan(int timeSpan) {
        setFlipInterval(timeSpan);
    }

    public void startAutoFlowTimer() {
        startFlipping();
    }

    public void stopAutoFlowTimer() {
        stopFlipping();
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        super.setDisplayedChild(whichChild);
        if (mFlowIndicator != null) {
            mFlowIndicator.setCurrent(getDisplayedChild());
        }
    }
}
