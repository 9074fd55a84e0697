/*
 * A pull-to-refresh grid whose inner GridView is built from this tag's layout attributes, so grid
 * settings written here reach it; the edge checks come from the base class.
 */
package com.solverex.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 下拉刷新 / 上拉加载的 GridView。
 */
public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }
}
