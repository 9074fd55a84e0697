/*
 * A vertical picker drawn directly on a View, where one integer scroll position places every
 * item's text. setScrollPos turns that position into the current index and notifies listeners
 * whenever the nearest item changes. Dragging moves the position directly, a fast release flings
 * it with a Scroller, and a tap scrolls to the tapped row. When a scroller run ends, computeScroll
 * calls settle, which animates the current item exactly into the centre. setCurrentItem and
 * setViewAdapter jump without animation.
 */
package com.solverex.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.solverex.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器。竖直排列适配器的条目，中间一行为选中项；手指拖动、惯性滚动后停在最近的条目上，
 * 点击上下的条目会滚动到该条目。当前项每改变一次就通知 OnWheelChangedListener。
 */
public class WheelView extends View {

    /** 可见行数，选中行在正中。 */
    private static final int VISIBLE_ITEMS = 5;
    /**
     * Milliseconds for the snap to centre and for the tap scroll.
     */
    private static final int SETTLE_DURATION = 200;
    private static final int TAP_SCROLL_DURATION = 300;
    private static final int COLOR_SELECTED = 0xFF333333;
    private static final int COLOR_NORMAL = 0xFF999999;
    private static final int COLOR_LINE = 0xFFDDDDDD;

    private WheelViewAdapter mAdapter;
    /**
     * Index of the centred item; it can change mid-scroll, before the wheel comes to rest.
     */
    private int mCurrentItem;
    /** Scroll position in pixels; item i sits in the centre when it equals i * mItemHeight. */
    private int mScrollPos;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private final TextPaint mTextPaint;
    private final Paint mLinePaint;
    /**
     * 40dp per row; row spacing, scroll steps and tap distance are all measured in it.
     */
    private final int mItemHeight;
    private final int mTextMargin;
    private final Scroller mScroller;
    /**
     * Created at the first touch and recycled when the gesture ends.
     */
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mItemHeight = dp(40);
        mTextMargin = dp(8);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17,
                getResources().getDisplayMetrics()));
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint = new Paint();
        mLinePaint.setColor(COLOR_LINE);
        // Half a dp but never under 1px: density 1 gives 0, raised to 1, and density 4 gives 2.
        mLinePaint.setStrokeWidth(Math.max(1, dp(1) / 2));
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    private int dp(float value) {
        // Truncates, so fractional results round down: 1dp at density 1.5 is 1px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    /**
     * The current index is kept, so callers normally follow this with setCurrentItem.
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        // The wheel jumps to the kept index without notifying listeners; requestLayout re-measures
        // the width for the new texts.
        mScrollPos = mCurrentItem * mItemHeight;
        requestLayout();
        invalidate();
    }

    /**
     * Jumps to index without animation and notifies the listeners if it changed. An index outside
     * the adapter's range, or an empty adapter, is ignored.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0 || index < 0 || index >= count) {
            return;
        }
        // Stops any fling or settle, so it cannot move the wheel away from the new index
        // afterwards.
        mScroller.forceFinished(true);
        mScrollPos = index * mItemHeight;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        // A copy is iterated so a listener can add listeners during the callback.
        for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(mChangingListeners)) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getMaxScrollPos() {
        // The position of the last item: with 7 items of 80px it is 480, and it is 0 for an empty
        // wheel.
        return Math.max(0, (getItemsCount() - 1) * mItemHeight);
    }

    /**
     * Moves to pos (clamped to the items) and makes the nearest item current. A listener may move
     * the wheel again from inside the callback; nothing here overwrites that afterwards.
     */
    private void setScrollPos(int pos) {
        mScrollPos = Math.max(0, Math.min(pos, getMaxScrollPos()));
        int count = getItemsCount();
        if (count > 0) {
            // Rounds to the nearest row: with 80px rows, 119 gives (119+40)/80 = 1 and 120 gives
            // 2.
            int index = Math.min((mScrollPos + mItemHeight / 2) / mItemHeight, count - 1);
            if (index != mCurrentItem) {
                int old = mCurrentItem;
                mCurrentItem = index;
                notifyChangingListeners(old, index);
            }
        }
        invalidate();
    }

    /** Lines the current item up with the centre. */
    private void settle() {
        int target = mCurrentItem * mItemHeight;
        if (mScrollPos != target) {
            // Scrolls on the y axis; when this run ends, computeScroll's next settle finds nothing
            // left to do.
            mScroller.startScroll(0, mScrollPos, 0, target - mScrollPos, SETTLE_DURATION);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // Scroller positions pass through setScrollPos, so listeners hear of each change of
            // nearest item, though one frame may jump several rows in a single call.
            setScrollPos(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                // A fling stops wherever its momentum runs out, so its end is followed by a snap
                // to the nearest row.
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getItemsCount();
        float maxText = 0;
        for (int i = 0; i < count; i++) {
            // The width follows the widest item text, so every item's text is measured on each
            // measure pass.
            maxText = Math.max(maxText, mTextPaint.measureText(mAdapter.getItemText(i).toString()));
        }
        int width = (int) Math.ceil(maxText) + 2 * mTextMargin + getPaddingLeft() + getPaddingRight();
        // The height is five rows plus padding, unless the parent's spec overrides it through
        // resolveSize.
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        width = Math.max(width, getSuggestedMinimumWidth());
        height = Math.max(height, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (left + right) / 2f;

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int count = getItemsCount();
        if (count > 0) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Shifts the baseline so the text's visual middle lands on y.
            float baselineOffset = -(fm.ascent + fm.descent) / 2f;
            float textWidth = Math.max(0, right - left - 2 * mTextMargin);
            // Only rows near the centre are drawn: two on each side plus one extra each way for
            // rows partly scrolled in. With 80px rows at position 400, rows 2 to 8 are considered.
            int first = Math.max(0, mScrollPos / mItemHeight - VISIBLE_ITEMS / 2 - 1);
            int last = Math.min(count - 1, mScrollPos / mItemHeight + VISIBLE_ITEMS / 2 + 1);
            for (int i = first; i <= last; i++) {
                // Row i's centre: at position 400 with 80px rows, row 5 sits at the centre and row
                // 6 is 80px below it.
                float y = centerY + i * mItemHeight - mScrollPos;
                float distance = Math.abs(y - centerY) / mItemHeight;
                // Only a row less than half a row from the centre gets the selected colour.
                boolean selected = distance < 0.5f;
                // The colour is set before the alpha because setColor also replaces the alpha. The
                // alpha is 1 - distance/3, never below 0.2: distance 1 gives 170 of 255, and
                // distance 2.5 hits the floor of 51.
                mTextPaint.setColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
                // Rows fade out towards the top and bottom edges.
                mTextPaint.setAlpha((int) (255 * Math.max(0.2f, 1f - distance / (VISIBLE_ITEMS / 2 + 1))));
                // Text wider than the row minus its margins is cut with an ellipsis at the end.
                CharSequence text = TextUtils.ellipsize(mAdapter.getItemText(i), mTextPaint, textWidth,
                        TextUtils.TruncateAt.END);
                canvas.drawText(text, 0, text.length(), centerX, y + baselineOffset, mTextPaint);
            }
        }
        canvas.restore();

        // The two divider lines bound the centre row and are drawn after restore, outside the item
        // clip.
        float lineTop = centerY - mItemHeight / 2f;
        float lineBottom = centerY + mItemHeight / 2f;
        canvas.drawLine(left, lineTop, right, lineTop, mLinePaint);
        canvas.drawLine(left, lineBottom, right, lineBottom, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel falls back to the default View handling.
        if (!isEnabled() || getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps ancestors, such as a scrolling parent, from taking the gesture away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // A touch catches a running fling or snap where it is.
                mScroller.forceFinished(true);
                mDownY = mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The first move past the slop only starts the drag; mLastY is reset so the slop
                // distance is not scrolled.
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = y;
                } else if (mDragging) {
                    // Moving the finger up raises the position, bringing later items to the
                    // centre.
                    setScrollPos(mScrollPos + (int) (mLastY - y));
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because the position grows as the finger moves
                        // up; the fling is bounded to the item range, and computeScroll snaps once
                        // it stops.
                        mScroller.fling(0, mScrollPos, 0, -velocity, 0, 0, 0, getMaxScrollPos());
                        postInvalidateOnAnimation();
                    } else {
                        settle();
                    }
                } else {
                    // A tap above or below the centre row scrolls that row into the centre.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    // Rounds the tap's distance to whole rows: with 80px rows, 90px below the
                    // centre gives 1, the next item; the target is clamped to the items.
                    int offset = Math.round((y - centerY) / mItemHeight);
                    int target = Math.max(0, Math.min(mCurrentItem + offset, getItemsCount() - 1));
                    if (target != mCurrentItem) {
                        mScroller.startScroll(0, mScrollPos, 0, target * mItemHeight - mScrollPos,
                                TAP_SCROLL_DURATION);
                        postInvalidateOnAnimation();
                    } else {
                        // A tap on the centre row only snaps away any leftover offset.
                        settle();
                    }
                    // Reported as a click for click listeners and accessibility.
                    performClick();
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture still snaps, but without a fling.
                settle();
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            // Recycled so the next gesture obtains a fresh tracker.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
