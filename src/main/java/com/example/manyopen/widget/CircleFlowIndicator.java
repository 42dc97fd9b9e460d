/*
 * Draws a row of dots for a paging banner, with the current dot filled and the rest as outlines.
 * The owner sets the count, then reports every position. Positions are reduced modulo the count,
 * so an ever-growing position from an endless adapter maps onto the real images.
 */
package com.example.manyopen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 广告条指示器: a dot per real image, the current one filled.
 */
public class CircleFlowIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    /**
     * The count starts at 1 and setCount clamps it to at least 1, so the modulo in setCurrent
     * never divides by zero.
     */
    private int mCount = 1;
    private int mCurrent;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 4 dp converted to pixels. The stroke is a third of it.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(mRadius / 3);
    }

    public void setCount(int count) {
        mCount = Math.max(count, 1);
        // A new count changes the measured width, so a fresh layout is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /** position of the flow, taken modulo the number of images */
    public void setCurrent(int position) {
        // With a count of 3, position 7 selects dot 7 % 3 = 1, the second dot.
        mCurrent = position % mCount;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot takes three radii (its diameter plus a gap of one radius), plus one radius of
        // margin. At 3 dots with an 8 px radius, that is 8 × 10 = 80 px before padding.
        int width = (int) (mRadius * (3 * mCount + 1)) + getPaddingLeft() + getPaddingRight();
        int height = (int) (mRadius * 3) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mRadius * 3;
        // The row is centred in the actual width. left is the centre of the first dot, half a step
        // in from the row's start.
        float left = (getWidth() - step * mCount) / 2 + step / 2;
        for (int i = 0; i < mCount; i++) {
            mPaint.setStyle(i == mCurrent ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(left + i * step, getHeight() / 2f, mRadius, mPaint);
        }
    }
}
