/*
 * Shows a full-width drop-down list of cares, one centred text row per care, and turns a tap into
 * a switch of the current care. The window keeps its own list in mCares. The inner adapter reads
 * that list for counts, rows and the tapped item, so every change to mCares is followed by
 * notifyDataSetChanged. Callers fill the list with updatePopList, which also passes it to an
 * optional UpdatePopListListener, and empty it with clearList, which does not.
 */
package com.solverex.widget.popwindow;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.task.bean.FollowPeopleBean.Cares;

import java.util.ArrayList;

/**
 * 走势页标题下拉的关注人列表。The current care (AccountSession.getCareId) is highlighted.
 * Choosing another care saves it as the current care and sends the "ACTION_CHANGE_FELLOW_PEOPLE"
 * broadcast with its id in "EXTRA_CARE_ID"; the chart screen reloads on that broadcast. The
 * window closes after any choice.
 */
public class ListPopWindow extends PopupWindow {

    private final Context mContext;
    /**
     * The caller's elements are copied in with addAll, so later changes to the caller's list do
     * not reach the window.
     */
    private final ArrayList<Cares> mCares = new ArrayList<Cares>();
    private final CaresAdapter mAdapter = new CaresAdapter();
    private UpdatePopListListener mUpdatePopListListener;

    public ListPopWindow(Context context) {
        super(context);
        mContext = context;
        ListView listView = new ListView(context);
        listView.setBackgroundColor(context.getResources().getColor(R.color.white));
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view has no header rows, so position indexes mCares directly.
                onCareChosen(mCares.get(position));
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setOnUpdatePopListListener(UpdatePopListListener listener) {
        mUpdatePopListListener = listener;
    }

    /**
     * 更新关注人列表，并通知UpdatePopListListener（a null list empties the list and is passed on
     * as null）
     */
    public void updatePopList(ArrayList<Cares> cares) {
        // The list is cleared first so that a null argument leaves it empty rather than keeping
        // the old cares.
        mCares.clear();
        if (cares != null) {
            mCares.addAll(cares);
        }
        mAdapter.notifyDataSetChanged();
        // The listener is called even for a null list, so listeners must accept null.
        if (mUpdatePopListListener != null) {
            mUpdatePopListListener.onPopListUpdate(cares);
        }
    }

    /**
     * Unlike updatePopList, this does not notify the UpdatePopListListener.
     */
    public void clearList() {
        mCares.clear();
        mAdapter.notifyDataSetChanged();
    }

    private void onCareChosen(Cares care) {
        // The window is dismissed before the comparison, so picking the already-current care also
        // closes it.
        dismiss();
        // The id is compared as text, the same form in which saveCareId stores it.
        String careId = String.valueOf(care.getCareid());
        if (careId.equals(AccountSession.getInstance().getCareId())) {
            return;
        }
        AccountSession.getInstance().saveCareId(careId);
        Intent intent = new Intent("ACTION_CHANGE_FELLOW_PEOPLE");
        // The extra carries getCareid's own value, not the string saved above.
        intent.putExtra("EXTRA_CARE_ID", care.getCareid());
        mContext.sendBroadcast(intent);
    }

    private class CaresAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mCares.size();
        }

        @Override
        public Object getItem(int position) {
            return mCares.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids are not stable across list updates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is always one of this adapter's TextViews, so only new rows need
            // gravity, size and layout set.
            TextView item = (TextView) convertView;
            if (item == null) {
                item = new TextView(mContext);
                item.setGravity(Gravity.CENTER);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                // Rows are 44dp tall, which is 132 pixels at density 3.
                item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        (int) (44 * mContext.getResources().getDisplayMetrics().density)));
            }
            Cares care = mCares.get(position);
            item.setText(care.getNickname());
            // The highlight is recomputed on each bind, so it follows the saved care after
            // notifyDataSetChanged or a rebind.
            boolean current = String.valueOf(care.getCareid()).equals(AccountSession.getInstance().getCareId());
            item.setTextColor(mContext.getResources().getColor(
                    current ? R.color.common_title_bar_bg_color : R.color.text_color));
            return item;
        }
    }

    public interface UpdatePopListListener {
        void onPopListUpdate(ArrayList<Cares> cares);
    }
}
