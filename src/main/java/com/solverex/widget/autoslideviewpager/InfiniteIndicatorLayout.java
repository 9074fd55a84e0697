/*
 * Shows a banner made of a pager and a row of dot views stacked in a RelativeLayout. Slides go
 * into RecyclePagerAdapter, whose change callback rebuilds the dots and jumps to the adapter's
 * middle start page, and each page selection recolours the dots. Automatic paging is a runnable
 * that reposts itself on a main-thread Handler: startAutoScroll and stopAutoScroll turn it on and
 * off, touches hold it back and detaching drops it, while mAutoScroll remembers whether to resume.
 */
package com.solverex.widget.autoslideviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solverex.widget.CusViewPager;

import java.util.ArrayList;

/**
 * 循环轮播的banner：BaseSliderView加入后首尾相接地左右滑动，startAutoScroll后每隔几秒自动翻到
 * 下一页（手指按住时暂停），底部的圆点指示当前页。With a single slide there is no looping, no
 * automatic change and no indicator.
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

    /**
     * Milliseconds between automatic page changes, and before the first change after a start, a
     * touch release or reattaching.
     */
    private static final long AUTO_SCROLL_INTERVAL = 4000;
    /**
     * Page changes take this many times ViewPager's own duration.
     */
    private static final double SCROLL_FACTOR = 2;

    private final CusViewPager mViewPager;
    private final LinearLayout mIndicator;
    private final RecyclePagerAdapter mAdapter;
    /**
     * Bound to the main looper, so the runnable always runs on the UI thread, where the pager may
     * be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the touch handling and onAttachedToWindow to decide whether to repost; the runnable
     * itself never checks it.
     */
    private boolean mAutoScroll;

    private final Runnable mAutoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int count = mAdapter.getCount();
            // With zero or one slide the pager stays put, but the runnable still reposts itself,
            // so paging begins once more slides are added.
            if (count > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                // Example with 3 slides: 3000 pages, start 1500; from page 2999, next is 3000,
                // (3000 - 1) % 3 is 2, so the pager jumps without animation to 1502, which shows
                // the same slide, and then moves on to 1503.
                if (next >= count) {
                    // At the end of the long page range: jump back to the same slide in the
                    // middle, then move on from there.
                    mViewPager.setCurrentItem(mAdapter.getStartPosition() + (next - 1) % mAdapter.getSliderCount(), false);
                    // Taken from the page the jump landed on, so the animated step goes one page
                    // past it.
                    next = mViewPager.getCurrentItem() + 1;
                }
                mViewPager.setCurrentItem(next, true);
            }
            // The runnable always reposts; only removeCallbacks in stopAutoScroll, touch handling
            // or detaching ends the chain.
            mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
        }
    };

    public InfiniteIndicatorLayout(Context context) {
        this(context, null);
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new CusViewPager(context);
        mViewPager.setScrollFactor(SCROLL_FACTOR);
        mAdapter = new RecyclePagerAdapter();
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new LinearLayout(context);
        mIndicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(mIndicator);
        setIndicatorPosition(IndicatorPosition.Center_Bottom);

        // Registered before any slide exists, so the first addSlider already calls
        // onSlidersChanged through notifyDataSetChanged.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                onSlidersChanged();
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // position is the page in the long range; updateIndicator turns it into a slide
                // index.
                updateIndicator(position);
            }
        });
    }

    public void addSlider(BaseSliderView slider) {
        mAdapter.addSlider(slider);
    }

    public RecyclePagerAdapter getRecycleAdapter() {
        return mAdapter;
    }

    public void startAutoScroll() {
        mAutoScroll = true;
        // Removing first means repeated calls never queue two runnables, which would double the
        // pace.
        mHandler.removeCallbacks(mAutoScrollRunnable);
        mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mAutoScrollRunnable);
    }

    /**
     * 圆点指示器的位置
     */
    public void setIndicatorPosition(IndicatorPosition position) {
        // dp(8) rounds, so the margin is a whole number of pixels; Center_Bottom gets no side
        // margin.
        int margin = dp(8);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        if (position == IndicatorPosition.Right_Bottom) {
            params.addRule(ALIGN_PARENT_RIGHT);
            params.rightMargin = margin;
        } else {
            params.addRule(CENTER_HORIZONTAL);
        }
        params.bottomMargin = margin;
        mIndicator.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The automatic change waits while a finger is on the banner.
        if (mAutoScroll) {
            int action = ev.getActionMasked();
            // ACTION_DOWN cancels the pending change; UP or CANCEL starts the full interval again,
            // so the next change comes one interval after the finger leaves.
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mAutoScrollRunnable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mHandler.removeCallbacks(mAutoScrollRunnable);
                mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
            }
        }
        // Touches still reach the pager, so manual swipes work with or without automatic paging.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removes the pending runnable but leaves mAutoScroll set, so paging resumes
        // here after reattaching.
        if (mAutoScroll) {
            mHandler.removeCallbacks(mAutoScrollRunnable);
            mHandler.postDelayed(mAutoScrollRunnable, AUTO_SCROLL_INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mAutoScrollRunnable);
        super.onDetachedFromWindow();
    }

    private void onSlidersChanged() {
        int sliderCount = mAdapter.getSliderCount();
        mIndicator.removeAllViews();
        // Dots are built only for two or more slides, matching the pager, which does not loop a
        // single slide.
        if (sliderCount > 1) {
            int size = dp(6);
            for (int i = 0; i < sliderCount; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.leftMargin = dp(3);
                params.rightMargin = dp(3);
                mIndicator.addView(dot, params);
            }
        }
        if (sliderCount > 0) {
            // Every change of the slides returns the pager to slide 0 at the middle page: 1500
            // with 3 slides, 0 with one; with no slides the pager is left alone.
            mViewPager.setCurrentItem(mAdapter.getStartPosition(), false);
        }
        // With one or no slide the dots were removed above, so this colours nothing.
        updateIndicator(mViewPager.getCurrentItem());
    }

    private void updateIndicator(int position) {
        int sliderCount = mAdapter.getSliderCount();
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            // Each dot gets a new drawable on every call, so no drawable is shared between dots.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // position % sliderCount maps a page to its slide: page 1502 with 3 slides lights dot
            // 2; the sliderCount check keeps the modulo from dividing by zero.
            dot.setColor(sliderCount > 0 && i == position % sliderCount ? 0xFFFFFFFF : 0x80FFFFFF);
            mIndicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float value) {
        // Adding 0.5f rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, which becomes 5.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public enum IndicatorPosition {
        Center_Bottom, Right_Bottom
    }

    /**
     * The banner's pages. With more than one slide it offers many pages that repeat the slides in
     * order, starting from the middle, so the banner can move on in both directions.
     */
    public static class RecyclePagerAdapter extends PagerAdapter {

        /**
         * How many times the slides are repeated.
         */
        private static final int LOOP_COUNT = 1000;

        /**
         * List order is page order, repeated in every cycle of the long range.
         */
        private final ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();

        void addSlider(BaseSliderView slider) {
            mSliders.add(slider);
            notifyDataSetChanged();
        }

        /**
         * Notifying runs onSlidersChanged, which clears the dots; the pager's current page is not
         * reset when no slides remain.
         */
        public void removeAllSliders() {
            mSliders.clear();
            notifyDataSetChanged();
        }

        int getSliderCount() {
            return mSliders.size();
        }

        /**
         * The first slide's page in the middle of the range.
         */
        int getStartPosition() {
            int size = mSliders.size();
            // With 3 slides this is 3 * 500 = 1500, slide 0 with 1500 pages on each side in a
            // range of 3000.
            return size > 1 ? size * (LOOP_COUNT / 2) : 0;
        }

        @Override
        public int getCount() {
            int size = mSliders.size();
            // 3 slides give 3000 pages; one slide gives 1 page and none gives 0, so those cases do
            // not loop.
            return size > 1 ? size * LOOP_COUNT : size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The modulo maps any page to its slide, and getView builds a new view, so one slide
            // can sit at two adjacent pages at once.
            View view = mSliders.get(position % mSliders.size()).getView();
            container.addView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the slide views themselves, as instantiateItem returns the view it adds.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Every page is rebuilt after the slides change.
            return POSITION_NONE;
        }
    }
}
