/*
 * Supplies the edge checks that PullToRefreshBase uses to decide when a pull may start, for any
 * AbsListView. It also passes the adapter, item click listener and empty view through to the inner
 * list. Both checks treat a missing or empty adapter as being at the edge, so an empty list can be
 * pulled in any direction the mode allows.
 */
package com.solverex.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

/**
 * 包着列表类控件（ListView、GridView）的下拉刷新控件：判断是否滚到顶部 / 底部，并转发适配器、
 * 点击监听和空视图。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    /**
     * The current empty view is kept so that a later setEmptyView can remove it from the wrapper.
     */
    private View mEmptyView;

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    /**
     * Shows view in place of the list while the adapter is empty. The view is moved into this
     * control (taken from any previous parent) and replaces the previous empty view.
     */
    public void setEmptyView(View view) {
        if (mEmptyView != null) {
            mRefreshableViewWrapper.removeView(mEmptyView);
        }
        if (view != null) {
            // A view can have only one parent, so it is detached from any layout it was declared
            // in before being added here.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            mRefreshableViewWrapper.addView(view, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A null view clears the empty view both here and on the list.
        mEmptyView = view;
        mRefreshableView.setEmptyView(view);
    }

    @Override
    protected boolean isReadyForPullStart() {
        if (mRefreshableView.getAdapter() == null || mRefreshableView.getAdapter().isEmpty()) {
            return true;
        }
        // The list is at the top when the first item is on screen and its row is not scrolled
        // under the top padding.
        if (mRefreshableView.getFirstVisiblePosition() <= 0) {
            View first = mRefreshableView.getChildAt(0);
            return first == null || first.getTop() >= mRefreshableView.getPaddingTop();
        }
        return false;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        if (mRefreshableView.getAdapter() == null || mRefreshableView.getAdapter().isEmpty()) {
            return true;
        }
        // The count and the positions both come from the adapter the list reports. For example, a
        // count of 20 with first visible 12 and last visible 19 gives child index 7, whose bottom
        // must lie within the bottom padding.
        int lastItem = mRefreshableView.getAdapter().getCount() - 1;
        int lastVisible = mRefreshableView.getLastVisiblePosition();
        if (lastVisible >= lastItem) {
            View last = mRefreshableView.getChildAt(lastVisible - mRefreshableView.getFirstVisiblePosition());
            return last == null
                    || last.getBottom() <= mRefreshableView.getHeight() - mRefreshableView.getPaddingBottom();
        }
        return false;
    }
}
