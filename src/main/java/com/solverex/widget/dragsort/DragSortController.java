package com.solverex.widget.dragsort;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.solverex.R;

/**
 * DragSortListView 的拖动规则：按住行内 id 为 drag_handle 的可见控件才能拖动；设置了分隔位置
 * （setDivPos）时，只有分隔位置之前的行能拖动，也只能放到分隔位置之前。行内 id 为 dragsort_remove 的
 * 控件被点击时删除该行。
 */
public class DragSortController {

    private final DragSortListView mListView;
    /** Rows before this position are sortable; -1 means every row is. */
    private int mDivPos = -1;
    private final Rect mTempRect = new Rect();

    DragSortController(DragSortListView listView) {
        mListView = listView;
    }

    public void setDivPos(int divPos) {
        mDivPos = divPos;
    }

    int getDragHandleId() {
        return R.id.drag_handle;
    }

    int getRemoveViewId() {
        return R.id.dragsort_remove;
    }

    /**
     * The adapter position whose shown drag handle lies under the touch, or -1 when the touch
     * should not start a drag.
     */
    int getDragPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int listPosition = mListView.pointToPosition(x, y);
        if (listPosition == DragSortListView.INVALID_POSITION) {
            return -1;
        }
        int position = listPosition - mListView.getHeaderViewsCount();
        if (position < 0 || position >= mListView.getDataCount() || (mDivPos >= 0 && position >= mDivPos)) {
            return -1;
        }
        View row = mListView.getChildAt(listPosition - mListView.getFirstVisiblePosition());
        View handle = row == null ? null : row.findViewById(getDragHandleId());
        if (handle == null || !handle.isShown()) {
            return -1;
        }
        handle.getDrawingRect(mTempRect);
        mListView.offsetDescendantRectToMyCoords(handle, mTempRect);
        return mTempRect.contains(x, y) ? position : -1;
    }

    /** Keeps a drop inside the sortable rows. */
    int adjustDropPosition(int position) {
        int last = mDivPos >= 0 ? mDivPos - 1 : mListView.getDataCount() - 1;
        return Math.max(0, Math.min(position, last));
    }
}
