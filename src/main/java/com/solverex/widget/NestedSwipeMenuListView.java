package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.solverex.widget.swipemenulistview.SwipeMenuListView;

/**
 * 可放在 ScrollView 里的 SwipeMenuListView：和 NestedListView 一样重写 onMeasure，显示全部行。
 */
public class NestedSwipeMenuListView extends SwipeMenuListView {

    public NestedSwipeMenuListView(Context context) {
        super(context);
    }

    public NestedSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedSwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST bound makes the list measure all its rows inside a ScrollView.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
