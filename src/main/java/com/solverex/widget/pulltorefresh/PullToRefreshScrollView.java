/*
 * A pull-to-refresh wrapper whose inner ScrollView is built from this view's layout attributes;
 * both edge checks read the inner view's scroll offset.
 */
package com.solverex.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 下拉刷新 / 上拉加载的 ScrollView。布局里写在它里面的子控件放进内部的 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        View content = mRefreshableView.getChildAt(0);
        // The view is at the bottom once the scroll reaches content height minus view height. For
        // example, content 1500 and view 800 need scrollY 700, and content shorter than the view
        // is always at the bottom.
        return content == null
                || mRefreshableView.getScrollY() >= content.getHeight() - mRefreshableView.getHeight();
    }
}
