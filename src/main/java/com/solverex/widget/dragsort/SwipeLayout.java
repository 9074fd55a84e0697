/*
 * Moves only the surface child's translationX through its ViewPropertyAnimator, so the children's
 * layout positions never change.
 */
package com.solverex.widget.dragsort;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 可向左滑开的行容器（FrameLayout）。最后一个子控件是滑动的表层内容，第一个子控件是藏在它下面、
 * 靠右摆放的操作按钮（如删除）。smoothLeft() 把表层左移第一个子控件的宽度露出按钮，
 * smoothRight() / smoothRightNoAnim() 把表层移回原位盖住按钮。
 */
public class SwipeLayout extends FrameLayout {

    private static final int ANIMATION_DURATION = 200;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 左滑，露出按钮。 */
    public void smoothLeft() {
        View surface = getSurface();
        if (surface != null) {
            // The distance is the first child's current width. With a single child, or with a
            // first child that has not been laid out yet, it is 0 and nothing slides.
            int distance = getChildCount() > 1 ? getChildAt(0).getWidth() : 0;
            surface.animate().translationX(-distance).setDuration(ANIMATION_DURATION);
        }
    }

    /** 右滑，收起按钮。 */
    public void smoothRight() {
        View surface = getSurface();
        if (surface != null) {
            surface.animate().translationX(0).setDuration(ANIMATION_DURATION);
        }
    }

    /** 立即收起按钮，没有动画。 */
    public void smoothRightNoAnim() {
        View surface = getSurface();
        if (surface != null) {
            // The running slide is cancelled first; otherwise the animator would keep moving the
            // view after translationX is reset.
            surface.animate().cancel();
            surface.setTranslationX(0);
        }
    }

    private View getSurface() {
        // A FrameLayout draws its last child on top. With no children this returns null, and all
        // three slide methods do nothing.
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }
}
