/*
 * A row container that shows a list item's content plus a horizontal strip of menu buttons built
 * from a SwipeMenu. A single offset shifts the content left and lays the menu right after it, so
 * the menu stays flush against the content's right edge. swipeTo changes the offset directly, and
 * a Scroller changes it over time through computeScroll. Button clicks go back to
 * SwipeMenuListView with the row's current position, which the list's adapter updates each time it
 * reuses the row.
 */
package com.solverex.widget.swipemenulistview;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.List;

/**
 * SwipeMenuListView 的一行：适配器给的内容视图，右边藏着菜单。内容向左移动 offset 像素，菜单跟着
 * 从右边露出来，offset 在 0（关闭）到菜单宽度（打开）之间。
 */
class SwipeMenuLayout extends ViewGroup {

    private static final int ANIMATION_DURATION = 250;

    private View mContentView;
    private final LinearLayout mMenuView;
    private final Scroller mScroller;
    /**
     * Pixels the content is shifted left; swipeTo keeps it between 0 and the menu's measured
     * width.
     */
    private int mOffset;
    /**
     * Set on every bind, so a recycled row reports the position it shows now, not the one it was
     * built for.
     */
    private int mPosition;

    SwipeMenuLayout(Context context, View contentView, final SwipeMenu menu, final SwipeMenuListView listView) {
        super(context);
        mScroller = new Scroller(context);
        mMenuView = new LinearLayout(context);
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView itemView = new TextView(context);
            itemView.setGravity(Gravity.CENTER);
            itemView.setBackground(item.getBackground());
            itemView.setText(item.getTitle());
            itemView.setTextColor(item.getTitleColor());
            // A title size of 0 or less keeps the TextView's default; a width of 0 or less lets
            // the button wrap its text.
            if (item.getTitleSize() > 0) {
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            int width = item.getWidth() > 0 ? item.getWidth() : LinearLayout.LayoutParams.WRAP_CONTENT;
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // index is the item's place in the menu, captured per button; mPosition is
                    // read at click time.
                    listView.onMenuItemClick(SwipeMenuLayout.this, mPosition, menu, index);
                }
            });
        }
        addView(mMenuView);
        // The content is inserted at index 0 after the menu was added, so child 0 is the content
        // and child 1 is the menu.
        setContentView(contentView);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        // Replacing the content removes the old view, so the row never holds two contents.
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        addView(contentView, 0);
    }

    void setPosition(int position) {
        mPosition = position;
    }

    boolean hasMenu() {
        return mMenuView.getChildCount() > 0;
    }

    int getOffset() {
        return mOffset;
    }

    int getMenuWidth() {
        // This is the measured width, so it is 0 until the first measure, and swipeTo then clamps
        // any offset to 0.
        return mMenuView.getMeasuredWidth();
    }

    boolean isOpen() {
        return mOffset > 0;
    }

    /** Whether x (in this row's coordinates) falls on the visible part of the menu. */
    boolean isInMenu(float x) {
        // The menu occupies the last mOffset pixels of the row: in a 1080px row opened 300px, x
        // from 780 on hits it.
        return mOffset > 0 && x >= getWidth() - mOffset;
    }

    void swipeTo(int offset) {
        // Out-of-range offsets from a finger drag are clamped here, so dragging right past closed
        // stays at 0.
        mOffset = Math.max(0, Math.min(offset, getMenuWidth()));
        layoutChildren();
        invalidate();
    }

    void smoothOpen() {
        smoothTo(getMenuWidth());
    }

    void smoothClose() {
        smoothTo(0);
    }

    void closeNoAnim() {
        // Stops any running slide so computeScroll cannot reopen the row afterwards.
        mScroller.forceFinished(true);
        swipeTo(0);
    }

    private void smoothTo(int offset) {
        mScroller.forceFinished(true);
        // The Scroller animates the offset on its x axis from the current value; computeScroll
        // applies it frame by frame.
        mScroller.startScroll(mOffset, 0, offset - mOffset, 0, ANIMATION_DURATION);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Called while drawing; each step re-lays the children and asks for another frame until
        // the scroller is done.
        if (mScroller.computeScrollOffset()) {
            swipeTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
        int lpHeight = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
        // The content gets the full row width and its own height rule, and the row takes the
        // content's size. The menu is measured at its natural width but exactly the content's
        // height, so the buttons fill the row vertically.
        mContentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, ViewGroup.LayoutParams.MATCH_PARENT),
                getChildMeasureSpec(heightMeasureSpec, 0, lpHeight));
        int width = mContentView.getMeasuredWidth();
        int height = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int width = getWidth();
        int height = getHeight();
        // With width 1080 and offset 300, the content spans -300 to 780 and the menu starts at
        // 780.
        mContentView.layout(-mOffset, 0, width - mOffset, height);
        mMenuView.layout(width - mOffset, 0, width - mOffset + mMenuView.getMeasuredWidth(), height);
    }
}
