/*
 * Stacks two full-size pages vertically and moves both by one shared offset, so the window shows
 * one page height at a time. dispatchTouchEvent sees each gesture before the children. It takes
 * the gesture over once the visible page can scroll no further in the drag direction, and changes
 * mOffset as the finger moves; onLayout places the pages from that offset. On release settleTo
 * animates the offset to 0 or the full height, and mCurrentIndex and the listener are updated only
 * when that animation ends.
 */
package com.solverex.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * <className>ScrollViewContainer</className>
 * <p/>
 * <description>
 *     上下两页的容器（商品详情）：第一个子控件是上页，第二个是下页，各占满整个容器。
 *     上页滚到底后继续上拉，拖出下页；下页在顶部时下拉，回到上页。松手后拖过四分之一高度
 *     就翻页，否则弹回。每次停稳后把所在页（0上页，1下页）通知OnViewWatchListener。
 * </description>
 */
public class ScrollViewContainer extends RelativeLayout {

    private static final int SETTLE_DURATION = 300;

    private final int mTouchSlop;
    /**
     * 0 while the top page is shown, 1 for the bottom one. It changes only at the end of a settle
     * animation.
     */
    private int mCurrentIndex;
    /**
     * How far both pages are moved up: 0 shows the top page, the container height the bottom one.
     */
    private float mOffset;
    private boolean mDragging;
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;
    private OnViewWatchListener mOnViewWatchListener;

    public ScrollViewContainer(Context context) {
        this(context, null);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewWatchListener(OnViewWatchListener listener) {
        mOnViewWatchListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec modes are ignored: the container takes the sizes given, and every child is
        // measured exactly as large, so each page fills it.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (mCurrentIndex == 1 && !mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            // Keeps the bottom page in place when the height changes.
            mOffset = height;
        }
        // Children are stacked one container height apart, starting mOffset above the top. For
        // example, height 800 and offset 200 put the top page at -200 and the bottom page at 600.
        int top = -(int) mOffset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, top, width, top + height);
            top += height;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A page still settling jumps to its end, so the gesture starts from a settled page.
                if (mAnimator != null && mAnimator.isRunning()) {
                    mAnimator.end();
                }
                mDownY = y;
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    float total = y - mDownY;
                    // Dragging up needs a move beyond the touch slop while the top page is already
                    // scrolled to its end. pullDown mirrors this for the bottom page at its top.
                    boolean pullUp = mCurrentIndex == 0 && total < -mTouchSlop
                            && !getChildAt(0).canScrollVertically(1);
                    boolean pullDown = mCurrentIndex == 1 && total > mTouchSlop
                            && !getChildAt(1).canScrollVertically(-1);
                    if (pullUp || pullDown) {
                        mDragging = true;
                        mLastY = y;
                        // The page under the finger stops handling this gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        return true;
                    }
                } else {
                    // A finger moving up by 30 px raises the offset by 30. The result is clamped
                    // between 0 and the height so neither page leaves the window, and the move is
                    // consumed so children never see it.
                    mOffset = Math.max(0, Math.min(getHeight(), mOffset - (y - mLastY)));
                    mLastY = y;
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    int height = getHeight();
                    int target;
                    if (mCurrentIndex == 0) {
                        // From the top page, dragging past a quarter of the height turns the page:
                        // at height 800 the offset must exceed 200. From the bottom page the
                        // offset must drop below 600, which is a drag down of more than a quarter.
                        target = mOffset > height / 4f ? 1 : 0;
                    } else {
                        target = mOffset < height * 3 / 4f ? 0 : 1;
                    }
                    settleTo(target);
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void settleTo(final int index) {
        // Animates from wherever the drag stopped to 0 or the full height. The duration stays 300
        // ms however short the remaining distance is.
        mAnimator = ValueAnimator.ofFloat(mOffset, index * getHeight());
        mAnimator.setDuration(SETTLE_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // mCurrentIndex changes here, not at the start, so onLayout does not snap the
                // offset mid-animation. An end() called from a new touch also reaches this point.
                mCurrentIndex = index;
                if (mOnViewWatchListener != null) {
                    mOnViewWatchListener.onViewWatch(index);
                }
            }
        });
        mAnimator.start();
    }

    public interface OnViewWatchListener {
        /**
         * @param index 0 for the top page, 1 for the bottom page
         */
        void onViewWatch(int index);
    }
}
