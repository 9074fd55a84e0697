package com.solverex.widget.wheel.adapters;

/**
 * 滚轮数据源：条目数量和每个位置显示的文字。
 */
public interface WheelViewAdapter {

    int getItemsCount();

    /**
     * Text drawn by WheelView for the item at index, which lies in [0, getItemsCount()).
     */
    CharSequence getItemText(int index);
}
