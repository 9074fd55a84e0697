/*
 * List view that, inside a scrolling parent, measures itself tall enough to show all its items
 * rather than one, so the parent does the scrolling.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * <className>NestedListView</className>
 * <p/>
 * <description>
 *     在ScrollView中嵌套ListView时，ListView只会显示一行，需要自己重写ListView
 *     解决方法：重写onMeasure方法
 * </description>
 */
public class NestedListView extends ListView {
    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NestedListView(Context context) {
        super(context);
    }

    public NestedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is replaced by AT_MOST with the largest size a MeasureSpec can
        // carry (30 bits, hence >> 2), so the list measures to its full content height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
