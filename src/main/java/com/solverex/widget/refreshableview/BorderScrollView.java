/*
 * Turns each scroll change into border callbacks, using two flags so that some callbacks fire only
 * on transitions. mLoadingMore latches after onBottom until the owner calls stopLoadMore.
 * mOverScreenHeight records which side of one screen height the last offset was on.
 */
package com.solverex.widget.refreshableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 能通知滚动边界的ScrollView（首页）：回到顶部时onTop，滚到底部时onBottom（加载更多，
 * 直到stopLoadMore前不再重复通知），滚动距离超过/回到一屏高度以内时onScrollOverScreenHeight /
 * onScrollInScreenHeight（只在越过时通知一次）。
 */
public class BorderScrollView extends ScrollView {

    private OnBorderListener mOnBorderListener;
    private boolean mLoadingMore;
    /**
     * Starts false, so onScrollInScreenHeight is not sent until the view has first scrolled past a
     * screen height.
     */
    private boolean mOverScreenHeight;

    public BorderScrollView(Context context) {
        super(context);
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBorderListener(OnBorderListener listener) {
        mOnBorderListener = listener;
    }

    /**
     * 加载更多结束，再滚到底部时重新通知onBottom
     */
    public void stopLoadMore() {
        mLoadingMore = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnBorderListener == null) {
            return;
        }
        View child = getChildAt(0);
        // onTop is sent on every scroll change that lands at the top, not only once.
        if (t <= 0) {
            mOnBorderListener.onTop();
        } else if (child != null && !mLoadingMore && t + getHeight() >= child.getBottom() + getPaddingBottom()) {
            mLoadingMore = true;
            mOnBorderListener.onBottom();
        }
        // The threshold is the display height in pixels, not this view's height; on a 1920-pixel
        // display the callbacks fire as t crosses 1920.
        boolean over = t > getResources().getDisplayMetrics().heightPixels;
        if (over != mOverScreenHeight) {
            mOverScreenHeight = over;
            if (over) {
                mOnBorderListener.onScrollOverScreenHeight();
            } else {
                mOnBorderListener.onScrollInScreenHeight();
            }
        }
    }

    public interface OnBorderListener {
        void onTop();

        void onBottom();

        void onScrollOverScreenHeight();

        void onScrollInScreenHeight();
    }
}
