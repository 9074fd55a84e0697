/*
 * Places visible children row by row in a grid of equal-width columns. onMeasure gives each child
 * the cell width exactly and lets it choose its height, then stretchRow measures a full or final
 * partial row again at the tallest height found; the row heights plus vertical padding become the
 * measured height. onLayout walks the children in the same order, skipping GONE ones in the same
 * way, so its rows line up with the measure pass.
 */
package com.solverex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * <className>WeightGridLayout</className>
 * <p/>
 * <description>
 *     按行排列子控件的网格：每列等宽（权重相同），列数取 android:columnCount（默认2）。
 *     每行高度取该行最高的子控件，同一行的子控件都拉到这个高度。可放在ScrollView中。
 * </description>
 */
public class WeightGridLayout extends ViewGroup {

    private static final int DEFAULT_COLUMN_COUNT = 2;

    private int mColumnCount = DEFAULT_COLUMN_COUNT;

    public WeightGridLayout(Context context) {
        super(context);
    }

    public WeightGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnCount});
        // Math.max keeps at least one column, so the divisions by mColumnCount never divide by
        // zero; a columnCount of 0 or below gives a single column.
        mColumnCount = Math.max(1, a.getInt(0, DEFAULT_COLUMN_COUNT));
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division drops the remainder: width 301 with no padding and 2 columns gives
        // cells of 150, and one pixel stays unused at the right.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();

        int rowStart = 0;
        int column = 0;
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // A fixed lp.height is kept exactly; match_parent and wrap_content are negative, so
            // such children are measured without a bound and report their natural height.
            int childHeightSpec = lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(cellWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column++;
            // A row closes after mColumnCount visible children; GONE children take no column, so
            // the range rowStart to i may include them, and stretchRow skips them too.
            if (column == mColumnCount) {
                stretchRow(rowStart, i, cellWidthSpec, rowHeight);
                height += rowHeight;
                rowStart = i + 1;
                column = 0;
                rowHeight = 0;
            }
        }
        // A last row with fewer children than columns is still stretched and counted.
        if (column > 0) {
            stretchRow(rowStart, count - 1, cellWidthSpec, rowHeight);
            height += rowHeight;
        }
        // resolveSize keeps the summed height under UNSPECIFIED, as inside a ScrollView, caps it
        // at the spec size under AT_MOST and uses the spec size under EXACTLY.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Measures the visible children from first to last again with the row's height.
     */
    private void stretchRow(int first, int last, int cellWidthSpec, int rowHeight) {
        int rowHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
        for (int i = first; i <= last; i++) {
            View child = getChildAt(i);
            // Children already at the row height keep their first measure, so only shorter ones
            // are measured a second time.
            if (child.getVisibility() != GONE && child.getMeasuredHeight() != rowHeight) {
                child.measure(cellWidthSpec, rowHeightSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the laid-out bounds with the same division as onMeasure, so columns start at
        // multiples of the cell width.
        int cellWidth = (r - l - getPaddingLeft() - getPaddingRight()) / mColumnCount;
        int top = getPaddingTop();
        int column = 0;
        int rowHeight = 0;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + column * cellWidth;
            // Stretched children fill the row's height, so each cell in a row shares one top and
            // one bottom.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            column++;
            // Rows advance in step with onMeasure; a last partial row needs no step, as nothing
            // follows it.
            if (column == mColumnCount) {
                top += rowHeight;
                column = 0;
                rowHeight = 0;
            }
        }
    }
}
