package com.solverex.widget.wheel;

/**
 * 滚轮选中项变化监听。拖动、惯性滚动和 setCurrentItem 每改变一次当前项就回调一次。
 */
public interface OnWheelChangedListener {

    /**
     * @param wheel    发生变化的滚轮
     * @param oldValue 原来的选中位置
     * @param newValue 新的选中位置
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
