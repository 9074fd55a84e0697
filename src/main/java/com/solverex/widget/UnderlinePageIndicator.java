/*
 * Draws one filled bar over the slot of the current page: setPageCount and setCurrentItem only
 * store a value and invalidate, and onDraw turns them into bounds from the view's size and
 * padding.
 */
package com.solverex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.solverex.R;

/**
 * <className>UnderlinePageIndicator</className>
 * <p/>
 * <description>
 *     标签下方的下划线：宽度等分为pageCount份，在当前页对应的一份上画线，线高即控件高度。
 * </description>
 */
public class UnderlinePageIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPageCount;
    private int mCurrentItem;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.common_title_bar_bg_color));
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentItem = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero pages, the default, draws nothing and keeps the division below from dividing by
        // zero.
        if (mPageCount <= 0) {
            return;
        }
        // Example: width 300, padding 10 on each side, 2 pages gives pageWidth 140; item 1 then
        // runs from 150 to 290.
        float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) mPageCount;
        float left = getPaddingLeft() + pageWidth * mCurrentItem;
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }
}
