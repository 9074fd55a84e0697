/*
 * A vertical layout that puts a pull-to-refresh header above its content and drives it from touch
 * and animation. Touches pass through onInterceptTouchEvent until a downward move past the touch
 * slop starts a drag while the content is at its top. From then on, onTouchEvent moves the header
 * through setOffset, which also updates the state and fires the pull-started and back-to-initial
 * callbacks. On release the header either opens to its full height and calls onRefreshStarted, or
 * animates back to zero. finishRefresh later closes an open header through the same animation
 * path. mState, mOffset and mDragging are shared by all of these steps.
 */
package com.solverex.widget.refreshableview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solverex.R;

/**
 * 下拉刷新容器的公共部分：纵向LinearLayout，第一个子控件是代码创建的刷新头（隐藏在顶部之上），
 * 布局里的子控件跟在后面。The content's first ScrollView or list (or the content itself) decides
 * whether it is at its top; only then does a downward drag pull the header out. Released past the
 * header's height, the header stays open as "refreshing" until finishRefresh; otherwise it slides
 * back. Subclasses report the steps to their own listener.
 */
abstract class PullRefreshContainer extends LinearLayout {

    /**
     * The state drives the header's text and progress bar; IDLE and PULL look the same and differ
     * only in whether the header is partly out.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    /**
     * Milliseconds for every header slide, whether opening, closing or springing back.
     */
    private static final int ANIM_DURATION = 250;
    /**
     * Finger movement is halved so the header follows with some resistance.
     */
    private static final float DRAG_RATE = 0.5f;

    private final LinearLayout mHeader;
    private final ProgressBar mHeaderProgress;
    private final TextView mHeaderText;
    /**
     * 60dp in pixels, e.g. 120 at density 2; it is both the open height and the release threshold.
     */
    private final int mHeaderHeight;
    private final int mTouchSlop;

    private int mState = STATE_IDLE;
    /**
     * How many pixels of the header are showing, from 0 (hidden) up to three header heights.
     */
    private int mOffset;
    private boolean mDragging;
    /**
     * mDownY anchors the slop check; mLastY is the finger position already applied to the offset.
     */
    private float mDownY;
    private float mLastY;
    private ValueAnimator mAnimator;

    PullRefreshContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);

        mHeader = new LinearLayout(context);
        mHeader.setOrientation(HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = (int) (8 * density);
        mHeader.addView(mHeaderProgress, progressParams);
        mHeaderText = new TextView(context);
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHeaderText.setTextColor(getResources().getColor(R.color.common_838383));
        mHeader.addView(mHeaderText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateHeader();

        LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A negative top margin equal to the header's height parks it just above the top edge;
        // setOffset raises this margin, which also pushes the content down.
        headerParams.topMargin = -mHeaderHeight;
        // Added before the layout's children are inflated, so the header is always child 0.
        addView(mHeader, 0, headerParams);
    }

    /**
     * The header was pulled out of its initial hidden state.
     */
    abstract void onPullStarted();

    /**
     * The header was released past its height and now shows "refreshing".
     */
    abstract void onRefreshStarted();

    /**
     * finishRefresh closed an open header.
     */
    abstract void onRefreshFinished();

    /**
     * The header is fully hidden again.
     */
    abstract void onReturnedToInitState();

    /**
     * True makes the container take every touch, so the content cannot scroll or be pulled.
     */
    boolean isTouchForbidden() {
        return false;
    }

    /**
     * 刷新完成，收起刷新头
     */
    public void finishRefresh() {
        // There is nothing to close when the header is idle and fully hidden. Otherwise even a
        // header that was pulled but never released is closed, and onRefreshFinished still fires.
        if (mState == STATE_IDLE && mOffset == 0) {
            return;
        }
        // The state is reset before the animation, so setOffset treats the slide back as a return
        // and fires onReturnedToInitState when it reaches 0.
        mState = STATE_IDLE;
        updateHeader();
        onRefreshFinished();
        animateOffsetTo(0);
    }

    /**
     * Shows the header open in the "refreshing" state without telling the listener.
     */
    void showRefreshing() {
        // The state is set before animating, so setOffset's drag logic ignores this slide and
        // shouldStartDrag refuses a new pull while it is open.
        mState = STATE_REFRESHING;
        updateHeader();
        animateOffsetTo(mHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps all touches away from the children while forbidden.
        if (isTouchForbidden()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            // A new gesture always resets the drag; the down itself is left to the children.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag starts, the rest of the gesture comes to onTouchEvent with mDragging
                // already true.
                if (shouldStartDrag(ev.getY())) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isTouchForbidden()) {
            return true;
        }
        switch (ev.getActionMasked()) {
            // Reached when no child took the down; returning true keeps the gesture coming here,
            // so a pull can still start.
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    shouldStartDrag(ev.getY());
                } else {
                    // The finger's move is halved and truncated, and mLastY advances only by the
                    // part that was applied, so the remainder carries over: dy 7 gives step 3,
                    // mLastY moves 6, and the leftover 1px counts next time.
                    float dy = ev.getY() - mLastY;
                    int step = (int) (dy * DRAG_RATE);
                    mLastY += step / DRAG_RATE;
                    setOffset(mOffset + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // RELEASE means the header was let go at or beyond its full height;
                    // showRefreshing runs first, so the listener sees the refreshing state already
                    // set.
                    if (mState == STATE_RELEASE) {
                        showRefreshing();
                        onRefreshStarted();
                    } else if (mState == STATE_REFRESHING) {
                        // A refreshing header returns to exactly its open height.
                        animateOffsetTo(mHeaderHeight);
                    } else {
                        // Anything short of the threshold slides back, and onReturnedToInitState
                        // fires at 0.
                        animateOffsetTo(0);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    private boolean shouldStartDrag(float y) {
        // A drag starts only for a downward move past the slop, while not refreshing and with the
        // content at its top; otherwise the gesture stays with the child. A running slide is
        // cancelled so it cannot fight the finger, and mLastY restarts here so the slop distance
        // is not applied.
        if (mState != STATE_REFRESHING && y - mDownY > mTouchSlop && !canContentScrollUp()) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mDragging = true;
            mLastY = y;
            return true;
        }
        return false;
    }

    private boolean canContentScrollUp() {
        // Only the header is present, so there is no content to scroll.
        if (getChildCount() < 2) {
            return false;
        }
        // Child 0 is the header, so child 1 is the first child from the layout.
        View content = getChildAt(1);
        View scrollable = findScrollable(content);
        // canScrollVertically(-1) is true while the view can still scroll towards its top; when no
        // ScrollView or list is found, the content view itself is asked.
        return (scrollable != null ? scrollable : content).canScrollVertically(-1);
    }

    private static View findScrollable(View view) {
        // The search is depth-first in child order, so the first ScrollView or AbsListView met is
        // used and any later one is ignored.
        if (view instanceof ScrollView || view instanceof AbsListView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void setOffset(int offset) {
        int oldOffset = mOffset;
        // Clamped to [0, 3 × header height], e.g. 0 to 360px for a 120px header.
        mOffset = Math.max(0, Math.min(offset, mHeaderHeight * 3));
        LayoutParams params = (LayoutParams) mHeader.getLayoutParams();
        params.topMargin = -mHeaderHeight + mOffset;
        mHeader.setLayoutParams(params);

        // The state follows the offset only under the finger; animations leave it alone, and a
        // refreshing header keeps its state.
        if (mDragging && mState != STATE_REFRESHING) {
            // With a 120px header, 0 is IDLE, 1 to 119 is PULL, and 120 or more is RELEASE.
            int newState = mOffset >= mHeaderHeight ? STATE_RELEASE : (mOffset > 0 ? STATE_PULL : STATE_IDLE);
            if (newState != mState) {
                mState = newState;
                updateHeader();
            }
        }
        // A pull start is reported only for a drag leaving 0, not for showRefreshing's animation;
        // reaching 0 from above while not refreshing resets the state and reports the return.
        if (oldOffset == 0 && mOffset > 0 && mDragging) {
            onPullStarted();
        } else if (oldOffset > 0 && mOffset == 0 && mState != STATE_REFRESHING) {
            mState = STATE_IDLE;
            onReturnedToInitState();
        }
    }

    private void animateOffsetTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Cancelling first stops an older slide from overwriting this one; if the offset is
        // already at the target, no animation or callback happens.
        if (mOffset == target) {
            return;
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void updateHeader() {
        // IDLE and PULL share the default branch.
        switch (mState) {
            case STATE_RELEASE:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.refreshable_release_to_refresh);
                break;
            case STATE_REFRESHING:
                mHeaderProgress.setVisibility(View.VISIBLE);
                mHeaderText.setText(R.string.refreshable_refreshing);
                break;
            default:
                mHeaderProgress.setVisibility(View.GONE);
                mHeaderText.setText(R.string.refreshable_pull_to_refresh);
                break;
        }
    }
}
