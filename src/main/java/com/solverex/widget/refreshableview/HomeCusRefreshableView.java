package com.solverex.widget.refreshableview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 首页下拉刷新布局。Besides onRefresh the listener hears when a pull starts (onPulling), when
 * finishRefresh ends a refresh (onfinish) and when the header is fully hidden again
 * (onReturnInitState). setForbidScroll(true) makes the layout take every touch, so neither the
 * content scrolls nor a new pull starts until it is turned off.
 */
public class HomeCusRefreshableView extends PullRefreshContainer {

    private RefreshListener mRefreshListener;
    private boolean mForbidScroll;

    public HomeCusRefreshableView(Context context) {
        this(context, null);
    }

    public HomeCusRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * 显示正在刷新
     */
    public void showRefresh() {
        showRefreshing();
    }

    public void setForbidScroll(boolean forbidScroll) {
        mForbidScroll = forbidScroll;
    }

    @Override
    boolean isTouchForbidden() {
        return mForbidScroll;
    }

    @Override
    void onPullStarted() {
        if (mRefreshListener != null) {
            mRefreshListener.onPulling();
        }
    }

    @Override
    void onRefreshStarted() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    @Override
    void onRefreshFinished() {
        if (mRefreshListener != null) {
            mRefreshListener.onfinish();
        }
    }

    @Override
    void onReturnedToInitState() {
        if (mRefreshListener != null) {
            mRefreshListener.onReturnInitState();
        }
    }

    public interface RefreshListener {
        void onRefresh(HomeCusRefreshableView view);

        void onPulling();

        void onReturnInitState();

        void onfinish();
    }
}
