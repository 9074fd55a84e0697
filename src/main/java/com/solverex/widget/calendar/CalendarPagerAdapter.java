/*
 * Pages one month grid per position, from 60 months before to 60 months after the current month.
 * It builds a fresh grid view and adapter each time the pager creates a page, and removes the view
 * when the pager discards it.
 */
package com.solverex.widget.calendar;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

/**
 * Pager数据适配器，用于适配ViewPager
 */
public class CalendarPagerAdapter extends PagerAdapter {

    // 前MAX_PREVIOUS_MONTH个月
    public static final int MAX_PREVIOUS_MONTH = 60;

    // 后MAX_NEXT_MONTH个月
    public static final int MAX_NEXT_MONTH = 60;

    public CalendarGridViewAdapter.ClickCalendarItem mClickCalendarItem;

    private Context mContext;

    public void setOnClickCalendarItem(
            CalendarGridViewAdapter.ClickCalendarItem clickCalendarItem) {
        this.mClickCalendarItem = clickCalendarItem;
    }

    public CalendarPagerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // 121 positions; position 60 is the current month.
        return MAX_PREVIOUS_MONTH + MAX_NEXT_MONTH + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == (View) object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Calendar cal = Calendar.getInstance();
        // Example: position 58 gives an offset of -2, two months before now.
        cal.add(Calendar.MONTH, position - MAX_PREVIOUS_MONTH);
        CalendarGridView gridView = new CalendarGridView(mContext);
        CalendarGridViewAdapter gridViewAdapter = new CalendarGridViewAdapter(mContext,
                cal);
        gridView.setAdapter(gridViewAdapter);
        // The listener is read when the page is built, so pages built earlier keep the listener
        // that was set at that time.
        gridViewAdapter.setOnClickCalendarItem(mClickCalendarItem);
        container.addView(gridView);
        // The id equals the position, so CalendarView can find this page with findViewById.
        gridView.setId(position);
        return gridView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
