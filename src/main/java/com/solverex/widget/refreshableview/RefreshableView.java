/*
 * A pull-to-refresh layout whose listener hears only that a refresh has started; the caller closes
 * the header with finishRefresh.
 */
package com.solverex.widget.refreshableview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 下拉刷新布局（走势页）：内容在顶部时下拉，松手超过刷新头高度即开始刷新并回调
 * RefreshListener.onRefresh，数据返回后调用finishRefresh收起。
 */
public class RefreshableView extends PullRefreshContainer {

    private RefreshListener mRefreshListener;

    public RefreshableView(Context context) {
        this(context, null);
    }

    public RefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(RefreshListener listener) {
        mRefreshListener = listener;
    }

    /**
     * Pull start, refresh finish and return to the hidden state are not reported to anyone here.
     */
    @Override
    void onPullStarted() {
    }

    @Override
    void onRefreshStarted() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh(this);
        }
    }

    @Override
    void onRefreshFinished() {
    }

    @Override
    void onReturnedToInitState() {
    }

    public interface RefreshListener {
        void onRefresh(RefreshableView view);
    }
}
