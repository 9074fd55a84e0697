/*
 * A RadioGroup that lays its children out left to right and wraps them onto new rows when the
 * width runs out. onMeasure and onLayout apply the same wrap rule, using dp margins converted to
 * pixels in the constructors. This way the measured height fits the rows the layout produces.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import com.solverex.util.DensityUtils;

public class FlowRadioGroup extends RadioGroup {

    private int mHorizontalMargin;
    private int mVerticalMargin;

    private static final int HORIZONTAL_MARGIN = 15;
    private static final int VERTICAL_MARGIN = 10;

    public FlowRadioGroup(Context context) {
        super(context);
        mHorizontalMargin = DensityUtils.dpToPx(context, HORIZONTAL_MARGIN);
        mVerticalMargin = DensityUtils.dpToPx(context, VERTICAL_MARGIN);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHorizontalMargin = DensityUtils.dpToPx(context, HORIZONTAL_MARGIN);
        mVerticalMargin = DensityUtils.dpToPx(context, VERTICAL_MARGIN);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The final layout area afforded to the view.
        final int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);

        int lineWidth = 0;
        int lineHeight = 0;

        int totalWidth = sizeWidth;
        int totalHeight = 0;

        int row = 0;

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // Children are measured unconstrained, at their own preferred size, regardless of the
            // group's width.
            child.measure(0, 0);

            int childWidth = child.getMeasuredWidth() + mHorizontalMargin;
            lineHeight = child.getMeasuredHeight() + mVerticalMargin;
            lineWidth += childWidth;

            // The height assumes every row is as tall as the latest child plus the vertical
            // margin.
            totalHeight = row * lineHeight + lineHeight;

            // The trailing margin is left out of the test. Example: with 100 px children, a 15 px
            // margin and a 300 px width, the third child makes lineWidth 345; 345 - 15 = 330
            // exceeds 300, so that child starts row 1 with lineWidth 115.
            if (lineWidth - mHorizontalMargin > sizeWidth) {
                // 换行，当前子View作为新行的第一个
                row++;

                totalHeight = row * lineHeight + lineHeight;

                lineWidth = childWidth;
            }
        }

        // The width is always the full size from the spec, whatever its mode.
        setMeasuredDimension(totalWidth, totalHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int groupWidth = r - l;
        int x = 0;
        int y = 0;

        int rowHeight = 0;

        int count = this.getChildCount();
        for (int i = 0; i < count; i++) {

            View child = this.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            int viewWidth = child.getMeasuredWidth();
            int viewHeight = child.getMeasuredHeight();

            // x is the right edge of the current child; only the child at index 0 gets no leading
            // margin.
            if (i == 0) {
                x = x + viewWidth;
            } else {
                x = x + viewWidth + mHorizontalMargin;
            }


            // y is the bottom edge of the row, so every row, the first included, has the vertical
            // margin above it. With 40 px children and a 10 px margin, row 0 spans 10 to 50 and
            // row 1 spans 60 to 100.
            y = (rowHeight + 1) * (viewHeight + mVerticalMargin);

            if (x > groupWidth) {
                rowHeight++;

                y = (rowHeight + 1) * (viewHeight + mVerticalMargin);

                // A wrapped child starts its row flush left with no leading margin.
                x = viewWidth;
            }

            int xx = x - viewWidth;
            int yy = y - viewHeight;
            child.layout(xx, yy, x, y);
        }
    }

}
