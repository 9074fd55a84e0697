/*
 * Extends ScrollView only to forward each scroll position change to one registered listener. The
 * view passes itself, so one listener can serve several scroll views.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * <className>ObservableScrollView</className>
 * <p/>
 * <description>
 *     滚动时把位置变化通知给ScrollViewListener的ScrollView
 * </description>
 */
public class ObservableScrollView extends ScrollView {

    private ScrollViewListener mScrollViewListener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; null stops the callbacks.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        mScrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The ScrollView's own handling runs first, then the listener gets the new and old offsets
        // in pixels.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }
}
