package com.solverex.widget.swipemenulistview;

/**
 * 为 SwipeMenuListView 的每一行创建滑动菜单：在 create 里向 menu 添加菜单项。
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
