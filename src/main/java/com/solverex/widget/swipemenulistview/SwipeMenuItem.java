/*
 * A plain holder for one menu button's look; the setters are public for menu creators, and the
 * getters are package-private for SwipeMenuLayout.
 */
package com.solverex.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 滑动菜单里的一个按钮：背景、宽度（像素）、文字及其大小（sp）和颜色。
 */
public class SwipeMenuItem {

    private final Context mContext;
    private Drawable mBackground;
    private int mWidth;
    private String mTitle;
    private int mTitleSize;
    private int mTitleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    /**
     * In pixels; 0 or less makes the button wrap its title.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Resolved to text right away, using the context passed to the constructor.
     */
    public void setTitle(int resId) {
        mTitle = mContext.getString(resId);
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        // 0 or less keeps the TextView's default size.
        mTitleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    Drawable getBackground() {
        return mBackground;
    }

    int getWidth() {
        return mWidth;
    }

    String getTitle() {
        return mTitle;
    }

    int getTitleSize() {
        return mTitleSize;
    }

    int getTitleColor() {
        return mTitleColor;
    }
}
