/*
 * A plain ordered list of SwipeMenuItem that a SwipeMenuCreator fills and SwipeMenuLayout reads
 * when it builds a row's buttons.
 */
package com.solverex.widget.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的滑动菜单，按添加顺序从左到右排列菜单项；点击回调里的 index 就是添加顺序。
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
