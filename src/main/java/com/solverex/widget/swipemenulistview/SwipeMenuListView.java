/*
 * A ListView that wraps its adapter so each row becomes a SwipeMenuLayout, then reads touches to
 * swipe rows horizontally. At the down, handleDown finds the touched row; if a row is open and the
 * touch misses its buttons, it closes that row and swallows the gesture. On moves, checkSwipeStart
 * picks a direction once the finger passes the slop. A horizontal swipe is intercepted and drives
 * the row's offset, while a vertical one is left to normal list scrolling. mOpenedLayout tracks
 * the open row, cleared when it closes through a menu click, another touch or recycling.
 */
package com.solverex.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可左滑显示菜单的 ListView。每行的菜单由 SwipeMenuCreator 创建；把一行向左滑过菜单宽度的一半后
 * 松手菜单保持打开，否则收回。同一时间只打开一行，点击别处先把它收起。点击菜单项回调
 * OnMenuItemClickListener（行在适配器中的位置、该行菜单、菜单项下标），然后收起菜单。
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * NONE means undecided; X is a row swipe owned by this list; Y leaves the rest of the gesture
     * to the ListView.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;
    private int mTouchState = TOUCH_STATE_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * The row's offset at the down, so a swipe on an already open row continues from where it is.
     */
    private int mDownOffset;
    /**
     * The row under the finger at the down, or null when the touch is outside any row or on a view
     * that is not a SwipeMenuLayout.
     */
    private SwipeMenuLayout mTouchLayout;
    private SwipeMenuLayout mOpenedLayout;
    /** Set when a touch only closed the open row; the rest of that gesture is ignored. */
    private boolean mSwallow;

    public SwipeMenuListView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /**
     * Wraps adapter so every row carries a menu. The menus are created when rows are first built,
     * so set the creator before the list shows rows.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout layout, int position, SwipeMenu menu, int index) {
        // The listener runs before the close starts, and position is the one the row was last
        // bound to.
        if (mOnMenuItemClickListener != null) {
            mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        }
        layout.smoothClose();
        // The open row is forgotten only if it is this one; another open row stays tracked.
        if (mOpenedLayout == layout) {
            mOpenedLayout = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                handleDown(ev);
                // Intercepting the down keeps children from seeing a press that only closed a row.
                if (mSwallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only an undecided gesture is checked; once X or Y is chosen, this is skipped.
                if (mTouchState == TOUCH_STATE_NONE && checkSwipeStart(ev)) {
                    return true;
                }
                break;
        }
        // Otherwise the ListView's own interception, e.g. for vertical scrolling, still applies.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mSwallow) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwallow) {
                    return true;
                }
                // Reached when the list already handles the gesture itself, so the direction is
                // decided here too.
                if (mTouchState == TOUCH_STATE_NONE && checkSwipeStart(ev)) {
                    // The list stops treating this gesture as a press or a scroll.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mTouchState == TOUCH_STATE_X) {
                    // Moving left grows the offset: a down at x 500 with offset 0 and the finger
                    // now at 380 gives 120; swipeTo clamps this to the menu width.
                    mTouchLayout.swipeTo(mDownOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A gesture that only closed a row ends here without a click.
                if (mSwallow) {
                    mSwallow = false;
                    return true;
                }
                if (mTouchState == TOUCH_STATE_X) {
                    mTouchState = TOUCH_STATE_NONE;
                    // Past half the menu width the row opens fully: with a 300px menu, 160 opens
                    // and 150 closes.
                    if (mTouchLayout.getOffset() > mTouchLayout.getMenuWidth() / 2) {
                        mTouchLayout.smoothOpen();
                        // Remembered so the next touch elsewhere closes it.
                        mOpenedLayout = mTouchLayout;
                    } else {
                        mTouchLayout.smoothClose();
                    }
                    return true;
                }
                // A Y or undecided gesture ends here and goes on to the list's normal up handling,
                // such as item clicks.
                mTouchState = TOUCH_STATE_NONE;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void handleDown(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = TOUCH_STATE_NONE;
        mSwallow = false;
        // pointToPosition gives an adapter position; subtracting the first visible position turns
        // it into a child index.
        int position = pointToPosition((int) mDownX, (int) mDownY);
        View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
        mTouchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
        if (mOpenedLayout != null && mOpenedLayout.isOpen()) {
            // Only the open row's menu buttons take the touch; anywhere else it just closes.
            if (mOpenedLayout != mTouchLayout || !mOpenedLayout.isInMenu(mDownX - child.getLeft())) {
                mOpenedLayout.smoothClose();
                mOpenedLayout = null;
                // The rest of the gesture is consumed without scrolling or clicking.
                mSwallow = true;
                return;
            }
        }
        // Reached only when no row was closed, including a touch on the open row's buttons.
        mDownOffset = mTouchLayout == null ? 0 : mTouchLayout.getOffset();
    }

    /** Decides the gesture's direction once the finger has moved past the touch slop. */
    private boolean checkSwipeStart(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        float dy = Math.abs(ev.getY() - mDownY);
        // Vertical wins ties and rules out a horizontal swipe for the rest of this gesture; a
        // horizontal swipe needs a row with at least one menu item.
        if (dy > mTouchSlop && dy >= dx) {
            mTouchState = TOUCH_STATE_Y;
        } else if (dx > mTouchSlop && mTouchLayout != null && mTouchLayout.hasMenu()) {
            mTouchState = TOUCH_STATE_X;
            if (getParent() != null) {
                // Keeps ancestors from intercepting the rest of the swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Hands out the wrapped adapter's rows inside SwipeMenuLayouts, reusing a row's menu when the
     * list recycles it.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // Recycling follows the wrapped adapter's view types, so a converted row holds content
            // of the same type and keeps the menu it was built with.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // A reused row shows a different item, so it is shut instantly and no longer
                // counts as the open row.
                layout.closeNoAnim();
                if (mOpenedLayout == layout) {
                    mOpenedLayout = null;
                }
                // The old content is offered as convertView; if the adapter returns another view,
                // that view replaces the old one.
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                if (content != layout.getContentView()) {
                    layout.setContentView(content);
                }
            } else {
                View content = mAdapter.getView(position, null, parent);
                // Only new rows call the creator; with no creator the menu is empty, and the row
                // cannot be swiped.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu, SwipeMenuListView.this);
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
