/*
 * Lays out a header loading layout, the wrapped scrollable view and a footer loading layout
 * vertically, with negative padding so only the middle shows, and reveals a loading layout by
 * scrolling this container. Touches pass through onInterceptTouchEvent, which uses checkStartDrag
 * and the subclass edge checks to decide whether a pull starts. They then reach onTouchEvent,
 * which moves the container through pullEvent and on release either starts a refresh or slides
 * back. The state goes from reset to pull and release while dragging, to refreshing on a release
 * past the threshold, and back to reset through onRefreshComplete. All animated scrolls share one
 * Scroller driven by computeScroll.
 */
package com.solverex.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.solverex.R;

/**
 * 下拉刷新 / 上拉加载控件的基类，包着一个可滚动的 View（T）。
 * <p>
 * 内容滚到顶部时继续下拉，或滚到底部时继续上拉，会露出提示条；拉过提示条高度后松手进入刷新状态并回调
 * OnRefreshListener（两个方向都调 onRefresh）或 OnRefreshListener2（下拉 onPullDownToRefresh、上拉
 * onPullUpToRefresh）。数据回来后调用 onRefreshComplete() 收起提示条。允许的方向由 Mode 决定，布局里可用
 * ptrMode 属性设置，默认只允许下拉。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /** 不能拉动 */
        DISABLED,
        /** 只能在顶部下拉 */
        PULL_FROM_START,
        /** 只能在底部上拉 */
        PULL_FROM_END,
        /** 两个方向都可以 */
        BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }

        /** Maps the ptrMode attribute values 0-3 (disabled, pullFromStart, pullFromEnd, both). */
        static Mode fromAttrValue(int value) {
            // The value 1 and any unknown value fall to the default, PULL_FROM_START.
            switch (value) {
                case 0:
                    return DISABLED;
                case 2:
                    return PULL_FROM_END;
                case 3:
                    return BOTH;
                default:
                    return PULL_FROM_START;
            }
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 手指移动距离与控件拉动距离之比。 */
    private static final float FRICTION = 2.0f;
    /**
     * Length in milliseconds of every smoothScrollTo animation.
     */
    private static final int SCROLL_DURATION = 250;
    /**
     * STATE_RESET is restored by onRefreshComplete or by a release that does not start a refresh.
     */
    private static final int STATE_RESET = 0;
    private static final int STATE_PULL_TO_REFRESH = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;

    T mRefreshableView;
    /** Holds the refreshable view and, for adapter views, the empty view. */
    FrameLayout mRefreshableViewWrapper;
    LoadingLayout mHeaderLayout;
    LoadingLayout mFooterLayout;

    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    /** True while the current pull or refresh is at the top, false at the bottom. */
    private boolean mPullingFromStart = true;
    /**
     * Set once a pull starts and cleared on up, cancel or onRefreshComplete; while it is set this
     * view keeps the touch stream from the child.
     */
    private boolean mIsBeingDragged;
    /**
     * Down-point coordinates; pullEvent measures the pull from mInitialY, which includes the slop
     * travelled before the pull began.
     */
    private float mInitialX;
    private float mInitialY;
    /**
     * Until a pull starts this stays at the down point, so checkStartDrag measures its movement
     * from there.
     */
    private float mLastY;
    private final int mTouchSlop;
    /**
     * The height of each loading layout, the size of the hidden padding, and the pull distance
     * past which a release refreshes.
     */
    private final int mLoadingHeight;
    private final Scroller mScroller;
    private OnRefreshListener<T> mOnRefreshListener;
    /**
     * At most one of the two listeners is set, because each setter clears the other.
     */
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new Scroller(context);
        mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
            if (a.hasValue(R.styleable.PullToRefresh_ptrMode)) {
                // The fallback 1 passed to getInt is never used, because hasValue already guards
                // the read.
                mMode = Mode.fromAttrValue(a.getInt(R.styleable.PullToRefresh_ptrMode, 1));
            }
            a.recycle();
        }

        // The inner view is built from the same attributes (divider, numColumns, ...). Its id is
        // cleared so findViewById and saved state only see this wrapper under the layout's id.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        mHeaderLayout = new LoadingLayout(context, R.string.pulltorefresh_pull_down,
                R.string.pulltorefresh_release_down, R.string.pulltorefresh_refreshing_down);
        mFooterLayout = new LoadingLayout(context, R.string.pulltorefresh_pull_up,
                R.string.pulltorefresh_release_up, R.string.pulltorefresh_refreshing_up);

        // The loading layouts sit in the negative padding, just outside the visible area; pulling
        // scrolls this layout to reveal one of them.
        super.addView(mHeaderLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight));
        // super.addView is used because this class's addView sends children into the refreshable
        // view. Height 0 with weight 1 gives the wrapper whatever height is left between the two
        // loading layouts.
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(mFooterLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mLoadingHeight));
        // With each layout exactly mLoadingHeight tall, a scrollY of -mLoadingHeight shows the
        // whole header and +mLoadingHeight the whole footer.
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /**
     * This is called from the base constructor before subclass field initialisers run, so
     * implementations must rely only on their arguments.
     */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * Checked only when a drag starts; it returns true when the content cannot scroll any further
     * toward its top.
     */
    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /**
     * Children declared inside this view in a layout go to the refreshable view (a ScrollView's
     * content, for example).
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * Ends a refresh: the loading layout slides away and both layouts return to their pull text.
     */
    public void onRefreshComplete() {
        // mIsBeingDragged is cleared too, so a finger still down after this call must cross the
        // slop again to start a new pull.
        mState = STATE_RESET;
        mIsBeingDragged = false;
        mHeaderLayout.reset();
        mFooterLayout.reset();
        // Slides back from the refreshing offset of plus or minus mLoadingHeight to 0.
        smoothScrollTo(0);
    }

    /**
     * Hides the bottom loading layout at once, e.g. when there is nothing more to load. It shows
     * again on the next pull from the bottom.
     */
    void hideEndLoadingLayout() {
        // INVISIBLE keeps the footer's space, so the layout geometry and scroll offsets stay the
        // same.
        mFooterLayout.setVisibility(View.INVISIBLE);
        // A positive scroll means the footer is showing; any running slide is stopped so
        // computeScroll does not move the view away from 0 again.
        if (getScrollY() > 0) {
            mScroller.forceFinished(true);
            scrollTo(0, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // In DISABLED mode every touch is left to the child.
        if (mMode == Mode.DISABLED) {
            return false;
        }
        int action = event.getActionMasked();
        // Up or cancel ends any drag without taking the event.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsBeingDragged = false;
            return false;
        }
        // Once a drag has started, later events are taken; the child then receives ACTION_CANCEL
        // and further moves arrive at onTouchEvent.
        if (action != MotionEvent.ACTION_DOWN && mIsBeingDragged) {
            return true;
        }
        // Each new gesture clears the drag and records its starting point.
        if (action == MotionEvent.ACTION_DOWN) {
            mInitialX = event.getX();
            mInitialY = mLastY = event.getY();
            mIsBeingDragged = false;
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkStartDrag(event);
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child took the touch, e.g. over an empty list.
                mInitialX = event.getX();
                mInitialY = mLastY = event.getY();
                mIsBeingDragged = false;
                // Returning true keeps the rest of this gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                // A move can also start the drag here, when an unclaimed down sent the gesture
                // straight to this method.
                if (!mIsBeingDragged) {
                    checkStartDrag(event);
                }
                if (mIsBeingDragged) {
                    mLastY = event.getY();
                    pullEvent();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // A release past the threshold refreshes only if a listener is set; otherwise
                    // it slides back like a short pull.
                    if (mState == STATE_RELEASE_TO_REFRESH
                            && (mOnRefreshListener != null || mOnRefreshListener2 != null)) {
                        startRefreshing();
                    } else {
                        mState = STATE_RESET;
                        mHeaderLayout.reset();
                        mFooterLayout.reset();
                        smoothScrollTo(0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Starts a pull once the finger has moved vertically past the touch slop, in a direction the
     * mode allows, while the content is at that edge. No new pull starts during a refresh.
     */
    private void checkStartDrag(MotionEvent event) {
        if (mState == STATE_REFRESHING) {
            return;
        }
        float y = event.getY();
        // dy is measured from mLastY, which is the down point until a pull starts. For example, a
        // down at y 300 and a move to y 320 with a slop of 16 give dy 20, which is enough if the
        // horizontal travel is under 20.
        float dy = y - mLastY;
        float dx = Math.abs(event.getX() - mInitialX);
        if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > dx) {
            if (dy > 0 && mMode.allowsStart() && isReadyForPullStart()) {
                mPullingFromStart = true;
                // mLastY moves to the current point, but pullEvent still measures from mInitialY.
                mLastY = y;
                mIsBeingDragged = true;
            } else if (dy < 0 && mMode.allowsEnd() && isReadyForPullEnd()) {
                mPullingFromStart = false;
                // Undoes hideEndLoadingLayout for a new pull from the bottom.
                mFooterLayout.setVisibility(View.VISIBLE);
                mLastY = y;
                mIsBeingDragged = true;
            }
        }
    }

    private void pullEvent() {
        int scroll;
        if (mPullingFromStart) {
            // Pulling down gives a negative scroll, capped at 0 so that moving above the start
            // point cannot reveal the footer. For example, mInitialY 100 and mLastY 260 give -160
            // / 2 = -80.
            scroll = Math.round(Math.min(mInitialY - mLastY, 0) / FRICTION);
        } else {
            // Pulling up gives a positive scroll, floored at 0 so that it cannot reveal the
            // header.
            scroll = Math.round(Math.max(mInitialY - mLastY, 0) / FRICTION);
        }
        // Any running slide is stopped so it does not pull the view away from the finger on the
        // next frame.
        mScroller.forceFinished(true);
        scrollTo(0, scroll);
        LoadingLayout layout = mPullingFromStart ? mHeaderLayout : mFooterLayout;
        // The threshold is mLoadingHeight pixels: the -80 above passes it at density 1 (60 pixels)
        // but not at density 2 (120 pixels). The label text changes only when the state changes,
        // not on every move.
        if (Math.abs(scroll) >= mLoadingHeight) {
            if (mState != STATE_RELEASE_TO_REFRESH) {
                mState = STATE_RELEASE_TO_REFRESH;
                layout.releaseToRefresh();
            }
        } else if (mState != STATE_PULL_TO_REFRESH) {
            mState = STATE_PULL_TO_REFRESH;
            layout.pullToRefresh();
        }
    }

    private void startRefreshing() {
        // The state is set before the listener runs, so a listener that calls onRefreshComplete at
        // once leaves the view reset.
        mState = STATE_REFRESHING;
        if (mPullingFromStart) {
            mHeaderLayout.refreshing();
            // Parks the scroll at the full loading height so the whole layout stays visible while
            // refreshing.
            smoothScrollTo(-mLoadingHeight);
        } else {
            mFooterLayout.refreshing();
            smoothScrollTo(mLoadingHeight);
        }
        // OnRefreshListener is checked first, though the setters never leave both set.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullingFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * Each call replaces any running animation, and nothing starts when the view is already at y.
     */
    private void smoothScrollTo(int y) {
        mScroller.forceFinished(true);
        int from = getScrollY();
        if (from != y) {
            mScroller.startScroll(0, from, 0, y - from, SCROLL_DURATION);
            // Starts the per-frame loop in computeScroll.
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame applies the Scroller's current offset and requests another frame until the
        // scroll finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }
}
