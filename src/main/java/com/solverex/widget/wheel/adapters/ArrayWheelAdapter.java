package com.solverex.widget.wheel.adapters;

import android.content.Context;

import java.util.List;

/**
 * 数组（或列表）滚轮数据源，每项显示其 toString()。
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private final List<T> mList;
    private final T[] mItems;

    /**
     * The context is taken for the callers' signature; WheelView draws the text itself.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        this.mItems = items;
        this.mList = null;
    }

    /**
     * The list is read live, not copied.
     */
    public ArrayWheelAdapter(Context context, List<T> items) {
        this.mItems = null;
        this.mList = items;
    }

    @Override
    public int getItemsCount() {
        if (mItems != null) {
            return mItems.length;
        }
        return mList == null ? 0 : mList.size();
    }

    @Override
    public CharSequence getItemText(int index) {
        T item = mItems != null ? mItems[index] : mList.get(index);
        return item == null ? "" : item.toString();
    }
}
