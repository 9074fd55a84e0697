package com.solverex.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;

/**
 * <className>TopicDetailListView</className>
 * <p/>
 * <description>
 *     嵌在话题详情ScrollView里的列表（评论、赞）：按全部条目的高度测量，底部有“加载更多”。
 *     The list itself cannot be pulled inside the scroll view, so a page is asked for when the
 *     footer comes into sight while the page scrolls, or when the footer is tapped. Until
 *     stopLoadMore scrolling asks for no further page.
 * </description>
 */
public class TopicDetailListView extends ListView {

    private final TextView mFooterView;
    private IXListViewListener mListener;
    private boolean mPullLoadEnable;
    private boolean mLoading;
    private final Rect mVisibleRect = new Rect();

    private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mPullLoadEnable && !mLoading && isShown()
                            && mFooterView.getGlobalVisibleRect(mVisibleRect)) {
                        startLoadMore();
                    }
                }
            };

    public TopicDetailListView(Context context) {
        this(context, null);
    }

    public TopicDetailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mFooterView.setTextColor(getResources().getColor(R.color.common_838383));
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        mFooterView.setPadding(padding, padding, padding, padding);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mFooterView.setText(R.string.topic_detail_list_load_more);
        mFooterView.setVisibility(View.GONE);
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap asks again even while loading, so a page whose request failed can be
                // fetched again.
                if (mPullLoadEnable) {
                    startLoadMore();
                }
            }
        });
        // Not selectable, so item click positions are those of the adapter's rows.
        addFooterView(mFooterView, null, false);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 在ScrollView中按全部条目的高度测量
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
        super.onDetachedFromWindow();
    }

    /**
     * 是否可以加载更多；false hides the footer.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (enable) {
            mFooterView.setText(mLoading ? R.string.topic_detail_list_loading : R.string.topic_detail_list_load_more);
            mFooterView.setVisibility(View.VISIBLE);
        } else {
            mFooterView.setVisibility(View.GONE);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * 加载完成，恢复“加载更多”
     */
    public void stopLoadMore() {
        mLoading = false;
        mFooterView.setText(R.string.topic_detail_list_load_more);
    }

    private void startLoadMore() {
        mLoading = true;
        mFooterView.setText(R.string.topic_detail_list_loading);
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    public interface IXListViewListener {
        /**
         * @param listView the list asking for its next page
         */
        void onLoadMore(View listView);
    }
}
