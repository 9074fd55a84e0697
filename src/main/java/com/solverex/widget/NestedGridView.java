/*
 * Grid view that, inside a scrolling parent, measures itself tall enough to show all its rows
 * rather than one, leaving the scrolling to the parent.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * <className>NestedGridView</className>
 * <p/>
 * <description>
 *     在ScrollView中嵌套GridView时，GridView只会显示一行，需要自己重写GridView
 *     解决方法：重写onMeasure方法
 * </description>
 *
 */
public class NestedGridView extends GridView {
    public NestedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedGridView(Context context) {
        super(context);
    }

    public NestedGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec's 30 size bits.
        // AT_MOST with that size lets the grid take its full content height, and the height spec
        // passed in is ignored.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
