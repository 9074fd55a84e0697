/*
 * A ViewPager whose page-change scroll speed can be scaled. On construction it swaps ViewPager's
 * private scroller for a CustomDurationScroller, and setScrollFactor passes the factor on to that
 * scroller.
 */
package com.solverex.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

import com.solverex.widget.autoslideviewpager.CustomDurationScroller;

import java.lang.reflect.Field;

public class CusViewPager extends ViewPager {

    private CustomDurationScroller mScroller;

    public CusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusViewPager(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setViewPagerScroller();
    }

    /**
     * 通过反射设置ViewPager的Scroller
     */
    private void setViewPagerScroller() {

        try {

            // The private mScroller and static sInterpolator fields are reached by reflection, and
            // get(null) reads the static interpolator so the new scroller keeps ViewPager's
            // easing. If either field is missing, the exception is printed, mScroller stays null
            // and setScrollFactor does nothing.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            mScroller = new CustomDurationScroller(getContext(), (Interpolator) interpolator.get(null));
            scroller.set(this, mScroller);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set the factor by which the duration will change
     * @param factor scrollTime factor
     */
    public void setScrollFactor(double factor) {
        if (mScroller != null)
            mScroller.setScrollDurationFactor(factor);
    }

}
