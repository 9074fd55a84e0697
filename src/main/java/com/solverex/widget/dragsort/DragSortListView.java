/*
 * A down touch on a drag handle is claimed in onInterceptTouchEvent. From then on, onTouchEvent
 * moves a bitmap snapshot of the row and reports each reorder to the DropListener as it happens.
 * mDragPos is shared with the wrapping SortAdapter, which keeps the row at that position invisible
 * so the snapshot stands in for it. stopDrag clears mDragPos and makes every child visible again.
 * The check-state helpers let callers apply a drop or a removal to the list's choice state as
 * well.
 */
package com.solverex.widget.dragsort;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可拖动排序的 ListView。按住行内的拖动把手（见 DragSortController）拖动，行的快照跟着手指移动；
 * 手指移到另一行上时回调 DropListener.drop(from, to)，由调用方移动数据并刷新适配器。点击行内的删除
 * 控件回调 RemoveListener.remove(position)。位置都是适配器中的位置。
 */
public class DragSortListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    private DropListener mDropListener;
    private RemoveListener mRemoveListener;
    private final DragSortController mController;
    /**
     * Alpha 200 out of 255 makes the snapshot partly see-through over the rows under it.
     */
    private final Paint mFloatPaint = new Paint();

    /** Adapter position of the row being dragged, or -1. That row is drawn as the floating copy. */
    private int mDragPos = -1;
    private Bitmap mFloatBitmap;
    private int mFloatTop;
    /**
     * The distance from the row's top to the finger at drag start. It keeps the same point of the
     * snapshot under the finger as it moves.
     */
    private int mTouchOffsetInRow;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mController = new DragSortController(this);
        mFloatPaint.setAlpha(200);
    }

    public DragSortController getDragSortController() {
        return mController;
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        mRemoveListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Every adapter is wrapped so that row visibility and the remove view are handled here. A
        // null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new SortAdapter(adapter));
    }

    int getDataCount() {
        // getCount includes header and footer views, so they are subtracted to get the number of
        // data rows.
        return getCount() - getHeaderViewsCount() - getFooterViewsCount();
    }

    /**
     * Moves the checked states of the rows between from and to (adapter positions) the way the
     * rows themselves moved. Does nothing without a choice mode.
     */
    public void moveCheckState(int from, int to) {
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        int header = getHeaderViewsCount();
        // The checked-state array uses list positions, which count headers, so the adapter
        // positions are shifted by the header count.
        from += header;
        to += header;
        boolean moved = checked.get(from);
        // The loop runs in the direction of the move, so each neighbour's state is read before it
        // is overwritten. For example, moving 1 to 3 copies 2 into 1 and 3 into 2, then puts the
        // saved state of 1 at 3.
        if (from < to) {
            for (int i = from; i < to; i++) {
                setItemChecked(i, checked.get(i + 1));
            }
        } else {
            for (int i = from; i > to; i--) {
                setItemChecked(i, checked.get(i - 1));
            }
        }
        setItemChecked(to, moved);
    }

    /**
     * Shifts the checked states after a removed row (adapter position) up by one. Does nothing
     * without a choice mode.
     */
    public void removeCheckState(int position) {
        SparseBooleanArray checked = getCheckedItemPositions();
        if (checked == null) {
            return;
        }
        int header = getHeaderViewsCount();
        int last = header + getDataCount() - 1;
        // Example: one header, four data rows, removing position 1. last is 4; states 3 and 4 move
        // into 2 and 3, and then 4 is cleared.
        for (int i = position + header; i < last; i++) {
            setItemChecked(i, checked.get(i + 1));
        }
        setItemChecked(last, false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDropListener != null) {
            int position = mController.getDragPosition(ev);
            // Returning true takes the whole gesture, so the following move, up and cancel events
            // come to onTouchEvent. If startDrag fails, the touch is handled normally.
            if (position >= 0 && startDrag(position, (int) ev.getY())) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no drag is active, all touches behave as in a normal ListView.
        if (mDragPos < 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo((int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
        }
        // All events are consumed while dragging, so the list does not scroll or click under the
        // finger.
        return true;
    }

    private boolean startDrag(int position, int y) {
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        // A row that is off screen or not yet laid out cannot be captured as a bitmap, so the drag
        // does not start.
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return false;
        }
        mFloatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(mFloatBitmap));
        mTouchOffsetInRow = y - row.getTop();
        mFloatTop = row.getTop();
        mDragPos = position;
        // The real row is hidden so only the floating snapshot shows it.
        row.setVisibility(View.INVISIBLE);
        if (getParent() != null) {
            // This stops parent views from taking over the drag, for example by scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        return true;
    }

    /**
     * Moves the floating copy to y and, once the finger is over another sortable row, reports the
     * move to the DropListener right away so the rows reorder under the finger.
     */
    private void dragTo(int y) {
        mFloatTop = y - mTouchOffsetInRow;
        // The hit test uses the list's horizontal centre, so only the finger's height decides the
        // target row. A header position becomes negative here and is clamped to 0.
        int listPosition = pointToPosition(getWidth() / 2, y);
        if (listPosition != INVALID_POSITION) {
            int target = mController.adjustDropPosition(listPosition - getHeaderViewsCount());
            if (target != mDragPos) {
                int from = mDragPos;
                // mDragPos is updated before drop() is called. That way, when the caller refreshes
                // the adapter, getView already hides the row at its new position. Example: with
                // setDivPos(4), dragging row 2 over row 5 clamps the target to 3 and calls drop(2,
                // 3).
                mDragPos = target;
                mDropListener.drop(from, target);
            }
        }
        invalidate();
    }

    private void stopDrag() {
        mDragPos = -1;
        if (mFloatBitmap != null) {
            mFloatBitmap.recycle();
            mFloatBitmap = null;
        }
        // All children are made visible again, because after reordering and view recycling the
        // hidden row can be any child.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mFloatBitmap != null) {
            // The snapshot is drawn after the children, so it sits on top of them, at the left
            // edge and the latest mFloatTop.
            canvas.drawBitmap(mFloatBitmap, 0, mFloatTop, mFloatPaint);
        }
    }

    private void removeItem(int which) {
        if (mRemoveListener != null) {
            mRemoveListener.remove(which);
        }
    }

    /**
     * Passes the wrapped adapter through, hiding the row being dragged and wiring each row's remove
     * view to removeItem.
     */
    private class SortAdapter implements ListAdapter {

        private final ListAdapter mAdapter;

        SortAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = mAdapter.getView(position, convertView, parent);
            // Visibility is set on every bind, because a recycled view that was hidden for an
            // earlier drag position would otherwise stay invisible.
            view.setVisibility(position == mDragPos ? View.INVISIBLE : View.VISIBLE);
            View remove = view.findViewById(mController.getRemoveViewId());
            if (remove != null) {
                // The click reports the position from this bind. Rows must be rebound after data
                // changes for that position to stay current.
                remove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem(position);
                    }
                });
            }
            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // Counts, items, ids and view types pass straight through, so positions here match the
            // wrapped adapter one to one.
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
