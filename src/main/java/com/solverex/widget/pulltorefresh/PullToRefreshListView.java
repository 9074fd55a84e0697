package com.solverex.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 下拉刷新 / 上拉加载的 ListView。
 * <p>
 * 内部 ListView 带一个空的头部，所以 OnItemClickListener 收到的 position 比数据下标大 1。
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.addHeaderView(new FrameLayout(context), null, false);
        listView.setHeaderDividersEnabled(false);
        return listView;
    }

    /**
     * Hides the "pull up to load more" layout at once, for when there is nothing more to load.
     */
    public void hideFooterLayout() {
        hideEndLoadingLayout();
    }
}
