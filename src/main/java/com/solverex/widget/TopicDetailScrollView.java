/*
 * Extends ScrollView so that one listener hears every scroll change and gets only the new vertical
 * offset; the horizontal offsets and the old vertical offset are dropped.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * <className>TopicDetailScrollView</className>
 * <p/>
 * <description>
 *     话题详情的滚动布局，滚动时把新的scrollY通知给OnScrollListener（用于悬浮的评论/赞标签）
 * </description>
 */
public class TopicDetailScrollView extends ScrollView {

    private OnScrollListener mOnScrollListener;

    public TopicDetailScrollView(Context context) {
        super(context);
    }

    public TopicDetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Until setOnScrollListener is called, scrolling reports to no one; setting null stops the
        // reports.
        if (mOnScrollListener != null) {
            // t is the new scrollY, after the scroll has been applied by super.
            mOnScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
