/*
 * Shows blood-pressure records in a paged, sortable list with All, Normal and Exception tabs, and
 * lets the user delete one record or every record in the current tab. Pages arrive through
 * requestAsync as task 1024 and deletions as task 1025, and onTaskResult handles both. Each result
 * updates mListAllData, re-splits it into mListNorData and mListExpData, and then copies the list
 * for the current tab into mList. mList is the one list that both the normal XListView adapter and
 * the edit-mode ListView adapter read, so every change ends by notifying both adapters. The header
 * columns sort the current tab's source list in place, and each click flips the direction.
 */
package com.solverex.activity.runchart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.BpsDataBean;
import com.solverex.task.bean.BpsDataBean.Bps;
import com.solverex.util.LogUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.dragsort.SwipeLayout;
import com.solverex.widget.exlistview.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 血压全部数据
 */
public class PressureDataActivity extends BaseTaskActivity implements View.OnClickListener, XListView.IXListViewListener {

    private static final String TAG = PressureDataActivity.class.getSimpleName();
    /**
     * The rows on screen. Both adapters hold this same reference, so the code only ever refills it
     * with clear and addAll and never replaces it.
     */
    ArrayList<Bps> mList = new ArrayList<>();
    XListView mListView;
    ListView mListViewEdit;
    /**
     * mAdapter has no delete controls, and mAdapterEdit shows the swipe-to-delete controls.
     */
    DataAdapter mAdapter, mAdapterEdit;
    View mTitleNormal, mTitleSwipe;
    CommonTextDialog mDialog;
    /**
     * Every record loaded so far, across all pages. The two lists below are rebuilt from it after
     * each load or delete.
     */
    ArrayList<Bps> mListAllData = new ArrayList<>();
    ArrayList<Bps> mListNorData = new ArrayList<>();
    ArrayList<Bps> mListExpData = new ArrayList<>();
    TextView mCol1, mCol2, mCol3, mCol4;
    View mCol4Parent;
    RadioGroup mTabs;
    RadioButton mRadioBtn1, mRadioBtn2, mRadioBtn3;

    /**
     * A page with fewer rows than this is taken as the last page and turns off pull-to-load-more.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The page index starts at 1, and rolling back after an empty or failed load never goes below
     * it.
     */
    private static final int ORIGIN_PAGE_INDEX = 1;
    private static final int TYPE_ALL = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_EXCEPTION = 2;

    /**
     * Decides which source list is copied into mList, both on a tab change and after each load or
     * delete.
     */
    private int mType = TYPE_ALL;

    /**
     * Sort direction flags, one per column. Each header click flips its flag before sorting, so
     * the first click on a column sorts it descending.
     */
    private boolean mData1Desc = false, mData2Desc = false, mData3Desc = false, mData4Desc = false;

    private int mPageIndex = ORIGIN_PAGE_INDEX;

    /**
     * Raw comparators that cast to Bps. They read their direction flag when they run, not when
     * they are created.
     */
    Comparator mData1Comparator, mData2Comparator, mData3Comparator, mData4Comparator;

    private String mInDayDate; //按天查看传过来的日期

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_presure_data);

        mTitleNormal = findViewById(R.id.titlebar);
        mTitleSwipe = findViewById(R.id.title_swipe);
        findViewById(R.id.title_swipe_left).setOnClickListener(this);
        findViewById(R.id.title_swipe_right).setOnClickListener(this);

        Intent intent = getIntent();
        mInDayDate = intent.getStringExtra("date");

        // With a date from the caller, the screen shows that day's records under a different
        // title, and the same date is sent with every page request.
        boolean inDayMode = !TextUtils.isEmpty(mInDayDate);

        int title = inDayMode ? R.string.all_values3 : R.string.all_values;

        setCommonTitleText(title);
        setBackImageView(this);

        mListView = (XListView) findViewById(R.id.list);
        // Pull-to-load is on until a short or empty page turns it off.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        // Both adapters get the same mList, so one refill updates both lists.
        mAdapter = new DataAdapter(this, mList, false);
        mListView.setAdapter(mAdapter);

        mListViewEdit = (ListView) findViewById(R.id.list_edit);
        mAdapterEdit = new DataAdapter(this, mList, true);
        mListViewEdit.setAdapter(mAdapterEdit);

        // The title's operation text is the Edit button, and its clicks reach onClick as
        // common_title_operat_text.
        setOperationTextView(getString(R.string.btn_edit), 0, this, 0);

        mTabs = (RadioGroup) findViewById(R.id.tab);
        mRadioBtn1 = (RadioButton) findViewById(R.id.tab1);
        mRadioBtn2 = (RadioButton) findViewById(R.id.tab2);
        mRadioBtn3 = (RadioButton) findViewById(R.id.tab3);
        // Each tab moves the orange underline to itself, sets mType and refills mList from the
        // matching source list. That source list keeps whatever order an earlier header sort gave
        // it.
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab1:
                        mRadioBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_orange);
                        mRadioBtn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mType = TYPE_ALL;
                        mList.clear();
                        mList.addAll(mListAllData);
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();
                        break;
                    case R.id.tab2:
                        mRadioBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_orange);
                        mRadioBtn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mType = TYPE_NORMAL;
                        mList.clear();
                        mList.addAll(mListNorData);
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();
                        break;
                    case R.id.tab3:
                        mRadioBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_orange);
                        mType = TYPE_EXCEPTION;
                        mList.clear();
                        mList.addAll(mListExpData);
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        });

        // The comparators must exist before any header click, including the programmatic col4
        // click after the first page loads.
        initComparator();
        mCol1 = (TextView) findViewById(R.id.col1);
        mCol2 = (TextView) findViewById(R.id.col2);
        mCol3 = (TextView) findViewById(R.id.col3);
        mCol4 = (TextView) findViewById(R.id.col4);
        findViewById(R.id.col1parent).setOnClickListener(this);
        findViewById(R.id.col2parent).setOnClickListener(this);
        findViewById(R.id.col3parent).setOnClickListener(this);
        mCol4Parent = findViewById(R.id.col4parent);
        mCol4Parent.setOnClickListener(this);

        // Checking tab1 runs the listener above, which sets mType to TYPE_ALL and shows the
        // still-empty mListAllData.
        mTabs.check(R.id.tab1);

        mListView.performRefresh();
    }

    /**
     * Builds one comparator per column: systolic, diastolic, pulse and measurement time. Each
     * wraps both values in BigDecimal and swaps the operands when its flag is true, which gives
     * descending order.
     */
    private void initComparator() {
        mData1Comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Bps t1 = (Bps) o1;
                Bps t2 = (Bps) o2;
                return compareSys(t1, t2);
            }

            public int compareSys(Bps t1, Bps t2) {
                // Example: with mData1Desc true, values 130 and 110 give bd2.compareTo(bd1) = -1,
                // so 130 sorts first.
                BigDecimal bd1 = new BigDecimal(t1.getSys());
                BigDecimal bd2 = new BigDecimal(t2.getSys());
                return mData1Desc ? bd2.compareTo(bd1) : bd1.compareTo(bd2);
            }
        };
        mData2Comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Bps t1 = (Bps) o1;
                Bps t2 = (Bps) o2;
                return compareDia(t1, t2);
            }

            public int compareDia(Bps t1, Bps t2) {
                BigDecimal bd1 = new BigDecimal(t1.getDia());
                BigDecimal bd2 = new BigDecimal(t2.getDia());
                return mData2Desc ? bd2.compareTo(bd1) : bd1.compareTo(bd2);
            }
        };
        mData3Comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Bps t1 = (Bps) o1;
                Bps t2 = (Bps) o2;
                return comparePul(t1, t2);
            }

            public int comparePul(Bps t1, Bps t2) {
                BigDecimal bd1 = new BigDecimal(t1.getPul());
                BigDecimal bd2 = new BigDecimal(t2.getPul());
                return mData3Desc ? bd2.compareTo(bd1) : bd1.compareTo(bd2);
            }
        };
        // Sorts by getUnixtime. onTaskResult uses this comparator to put a freshly refreshed list
        // newest first.
        mData4Comparator = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                Bps t1 = (Bps) o1;
                Bps t2 = (Bps) o2;
                return compareUnixTime(t1, t2);
            }

            public int compareUnixTime(Bps t1, Bps t2) {
                BigDecimal bd1 = new BigDecimal(t1.getUnixtime());
                BigDecimal bd2 = new BigDecimal(t2.getUnixtime());
                return mData4Desc ? bd2.compareTo(bd1) : bd1.compareTo(bd2);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the confirm dialog if it is still open when the activity goes away. Any exception
        // from dismiss is caught and printed.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds Bps rows to item_all_data_pressure. The editMode flag decides whether the
     * swipe-to-delete remove icon and delete action are active.
     */
    private class DataAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<Bps> mList;
        private boolean mEditMode;

        /**
         * Keeps the caller's list by reference, so getCount and getView always see the activity's
         * current mList.
         */
        public DataAdapter(Context context, ArrayList<Bps> list, boolean editMode) {
            mContext = context;
            mList = list;
            mEditMode = editMode;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is the id. Rows have no stable ids because mList is refilled and
            // reordered.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(final int i, View view, final ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_all_data_pressure, null);
                holder = new ViewHolder();
                holder.sysText = (TextView) view.findViewById(R.id.p_itemtxt1);
                holder.diaText = (TextView) view.findViewById(R.id.p_itemtxt2);
                holder.pulText = (TextView) view.findViewById(R.id.p_itemtxt3);
                holder.testText = (TextView) view.findViewById(R.id.p_itemtxt4);

                holder.swipeLayout = (SwipeLayout) view.findViewById(R.id.swip);
                holder.removeIcon = (ImageView) view.findViewById(R.id.click_showremove);
                holder.deleteText = (TextView) view.findViewById(R.id.delete);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Declared final so the delete listener below sends the record shown at bind time, not
            // whatever the row shows later.
            final Bps bps = mList.get(i);
            holder.sysText.setText(String.valueOf(bps.getSys()));
            holder.diaText.setText(String.valueOf(bps.getDia()));
            holder.pulText.setText(String.valueOf(bps.getPul()));
            holder.testText.setText(bps.getTest());

            // The listeners are set again on every bind because a recycled row may now show a
            // different record.
            if (mEditMode) {
                holder.removeIcon.setVisibility(View.VISIBLE);
                final ViewHolder holderRef = holder;
                holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent's tag holds the SwipeLayout that was opened last. It is
                        // closed first so only one row stays swiped open at a time.
                        Object tag = parent.getTag();
                        if (null != tag) {
                            ((SwipeLayout) tag).smoothRight();
                        }
                        holderRef.swipeLayout.smoothLeft();
                        // Stores this row as the open one. After a successful delete, onTaskResult
                        // reads the same tag from mListViewEdit to close it.
                        parent.setTag(holderRef.swipeLayout);
                    }
                });
                holder.deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuffer params = new StringBuffer();
                        // A single delete sends one "dataid-isme" pair. The record itself is
                        // returned with the result, so the row can be found again.
                        params.append(bps.getDataid()).append("-").append(bps.getIsme());
                        // Task 1025. The Bps passed as data comes back to onTaskResult, which uses
                        // it to remove that one record locally.
                        requestAsync(1025, "TrendChart/DeleteData", bps, BaseBean.class,
                                "careid", AccountSession.getInstance().getCareId(), "type", "bp", "data", params.toString());
                        // The 1025 branch of onTaskResult dismisses this progress dialog whether
                        // the delete succeeds or not.
                        showProgressDialog();
                    }
                });
            } else {
                holder.removeIcon.setVisibility(View.GONE);
            }
            return view;
        }

        private class ViewHolder {
            TextView sysText;
            TextView diaText;
            TextView pulText;
            TextView testText;

            SwipeLayout swipeLayout;
            ImageView removeIcon;
            TextView deleteText;
        }
    }

    /**
     * Handles the back button, entering and leaving edit mode, delete-all, and the four sortable
     * column headers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                finish();
                break;

            // Edit mode swaps the normal title bar for the swipe title and shows the edit list in
            // place of the paged list. Both lists show the same mList.
            case R.id.common_title_operat_text:
                mTitleNormal.setVisibility(View.GONE);
                mTitleSwipe.setVisibility(View.VISIBLE);
                mListViewEdit.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;

            case R.id.title_swipe_left:
                // A delete-all on an empty tab only shows a toast, and no request is sent.
                if (mList.size() == 0) {
                    showToast(R.string.no_data);
                    break;
                }
                // The dialog is built once and reused. Its listener reads mList when the user
                // confirms, so it always covers the tab on screen at that moment.
                if (mDialog == null) {
                    mDialog = CommonDialogUtils.showCommonDialogText(PressureDataActivity.this, "", getString(R.string.confirm_delete),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    StringBuffer params = new StringBuffer();
                                    // Joins every visible row as dataid-isme with commas between
                                    // them. Example: three rows give "a-x,b-y,c-z", with no
                                    // trailing comma.
                                    int size = mList.size();
                                    for (int i = 0; i < size; ++i) {
                                        Bps bps = mList.get(i);
                                        params.append(bps.getDataid()).append("-").append(bps.getIsme());
                                        if (i < (size - 1)) {
                                            params.append(",");
                                        }
                                    }
                                    mDialog.dismiss();
                                    // The data value -1 tells the 1025 branch of onTaskResult that
                                    // this was a delete-all, so it removes every row of mList from
                                    // mListAllData.
                                    requestAsync(1025, "TrendChart/DeleteData", -1, BaseBean.class,
                                            "careid", AccountSession.getInstance().getCareId(), "type", "bp", "data", params.toString());
                                    showProgressDialog();
                                }
                            });
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                break;

            // Leaves edit mode by restoring the normal title bar and the paged list. Any row that
            // is still swiped open stays as it was.
            case R.id.title_swipe_right:
                mTitleNormal.setVisibility(View.VISIBLE);
                mTitleSwipe.setVisibility(View.GONE);
                mListViewEdit.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                break;
            // The four header cases differ only in their flag, comparator and highlighted column.
            // Each sorts the current tab's source list in place and copies it into mList.
            case R.id.col1parent: { //血压
                boolean orignalSortFashion = mData1Desc;
                mData1Desc = !orignalSortFashion;
                // Starts as mListAllData, so an unknown mType falls back to sorting the All list.
                ArrayList<Bps> list = mListAllData;
                switch (mType) {
                    case TYPE_ALL:
                        list = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        list = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        list = mListExpData;
                        break;
                    default:
                        break;
                }
                // Sorting the source list, not just mList, keeps the order when the user switches
                // to another tab and back.
                Collections.sort(list, mData1Comparator);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();
                // The sorted column's header turns to text_color and the other three go black.
                mCol1.setTextColor(getResources().getColor(R.color.text_color));
                mCol2.setTextColor(getResources().getColor(R.color.black));
                mCol3.setTextColor(getResources().getColor(R.color.black));
                mCol4.setTextColor(getResources().getColor(R.color.black));
            }
            break;

            // Sorts by diastolic value with mData2Comparator, working the same way as the systolic
            // case.
            case R.id.col2parent: { //舒张压
                boolean orignalSortFashion = mData2Desc;
                mData2Desc = !orignalSortFashion;
                ArrayList<Bps> list = mListAllData;
                switch (mType) {
                    case TYPE_ALL:
                        list = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        list = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        list = mListExpData;
                        break;
                    default:
                        break;
                }
                Collections.sort(list, mData2Comparator);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();
                mCol1.setTextColor(getResources().getColor(R.color.black));
                mCol2.setTextColor(getResources().getColor(R.color.text_color));
                mCol3.setTextColor(getResources().getColor(R.color.black));
                mCol4.setTextColor(getResources().getColor(R.color.black));
            }
            break;

            // Sorts by pulse with mData3Comparator, working the same way as the systolic case.
            case R.id.col3parent: { //脉率
                boolean orignalSortFashion = mData3Desc;
                mData3Desc = !orignalSortFashion;
                ArrayList<Bps> list = mListAllData;
                switch (mType) {
                    case TYPE_ALL:
                        list = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        list = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        list = mListExpData;
                        break;
                    default:
                        break;
                }
                Collections.sort(list, mData3Comparator);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();
                mCol1.setTextColor(getResources().getColor(R.color.black));
                mCol2.setTextColor(getResources().getColor(R.color.black));
                mCol3.setTextColor(getResources().getColor(R.color.text_color));
                mCol4.setTextColor(getResources().getColor(R.color.black));
            }
            break;

            // Sorts by measurement time. onTaskResult also triggers this case through performClick
            // after each fresh load.
            case R.id.col4parent: { //测量时间
                boolean orignalSortFashion = mData4Desc;
                mData4Desc = !orignalSortFashion;
                ArrayList<Bps> list = mListAllData;
                switch (mType) {
                    case TYPE_ALL:
                        list = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        list = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        list = mListExpData;
                        break;
                    default:
                        break;
                }
                Collections.sort(list, mData4Comparator);
                mList.clear();
                mList.addAll(list);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();
                mCol1.setTextColor(getResources().getColor(R.color.black));
                mCol2.setTextColor(getResources().getColor(R.color.black));
                mCol3.setTextColor(getResources().getColor(R.color.black));
                mCol4.setTextColor(getResources().getColor(R.color.text_color));
            }
            break;

            default:
                break;
        }
    }

    /**
     * A pull-to-refresh starts again from page 1, and the 1024 result then replaces mListAllData
     * instead of adding to it.
     */
    @Override
    public void onRefresh(View view) {
        mPageIndex = ORIGIN_PAGE_INDEX;
        requestData(false);
    }

    /**
     * The index goes up before the request. If the page comes back empty or fails, onTaskResult
     * takes it back down.
     */
    @Override
    public void onLoadMore(View view) {
        ++mPageIndex;
        requestData(true);
    }

    /**
     * The value of more is passed as the task data and comes back to onTaskResult as data, where
     * it chooses between appending and replacing. The date is null when the screen is not in day
     * mode.
     */
    private void requestData(boolean more) {
        requestAsync(1024, "TrendChart/BPMeasurementData", more, BpsDataBean.class,
                "pagesize", String.valueOf(PAGE_SIZE), "pageindex", String.valueOf(mPageIndex),
                "careid", AccountSession.getInstance().getCareId(), "date", mInDayDate);
    }

    /**
     * Handles task 1024 (a page of records) and task 1025 (a delete).
     */
    @Override
    public void onTaskResult(int taskId, Object data, BaseBean result) {
        super.onTaskResult(taskId, data, result);
        switch (taskId) {
            case 1024:
                // This is the more flag that requestData passed, telling a load-more apart from a
                // refresh.
                boolean more = (Boolean) data;
                if (result.isStatusSuccess()) {
                    BpsDataBean bpsData = (BpsDataBean) result;
                    ArrayList<Bps> bps = bpsData.getData().getBps();

                    if (null != bps && bps.size() > 0) {
                        LogUtils.logInfo("--ccc data size = " + bps.size());
                        // Example: with PAGE_SIZE 10, a page of 7 rows turns load-more off, and a
                        // full page of 10 leaves it on.
                        if (bps.size() < PAGE_SIZE) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }

                        // A load-more appends its page, so a refresh after loading three pages
                        // shrinks the list back to one page.
                        if (more) {
                            mListAllData.addAll(bps);
                        } else {
                            mListAllData.clear();
                            mListAllData.addAll(bps);
                        }
                        // Re-splits the whole list, not just the new page, so both tabs stay
                        // consistent with mListAllData.
                        mListNorData.clear();
                        mListExpData.clear();
                        for (Bps bp : mListAllData) {
                            // A record goes to Exception if any one of sys > 120, dia > 80 or pul
                            // > 100 holds. Example: 118/82/70 goes to Exception because dia is 82,
                            // and 120/80/100 goes to Normal because no value is over its limit.
                            if (bp.getSys() > 120 || bp.getDia() > 80 || bp.getPul() > 100) {
                                mListExpData.add(bp);
                            } else {
                                mListNorData.add(bp);
                            }
                        }
                        // mList is refilled for the current tab, and any mType outside the three
                        // known values falls back to All.
                        mList.clear();
                        switch (mType) {
                            case TYPE_ALL:
                                mList.addAll(mListAllData);
                                break;
                            case TYPE_NORMAL:
                                mList.addAll(mListNorData);
                                break;
                            case TYPE_EXCEPTION:
                                mList.addAll(mListExpData);
                                break;
                            default:
                                mList.addAll(mListAllData);
                                break;
                        }
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();

                        // After a refresh, the flag is set to false and then the col4 header is
                        // clicked in code. The click flips the flag to true, so the list sorts
                        // newest first and the time column is highlighted.
                        if (!more) {
                            mData4Desc = false;
                            mCol4Parent.performClick();
                        }
                    } else {
                        // An empty page also turns off load-more. Only a refresh clears the lists,
                        // because an empty load-more keeps the rows already loaded.
                        mListView.setPullLoadEnable(false);
                        if (!more) {
                            mListAllData.clear();
                            mListNorData.clear();
                            mListExpData.clear();
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                            mAdapterEdit.notifyDataSetChanged();
                        }
                        showToast(more ? R.string.alert_no_data_more : R.string.no_data);
                        // Takes back the increment from onLoadMore, so the next load-more asks for
                        // the same page again.
                        if (mPageIndex > ORIGIN_PAGE_INDEX) {
                            --mPageIndex;
                        }
                    }
                } else {
                    // On a failed request the lists stay unchanged, the server message is shown
                    // and the page index rolls back.
                    showToast(result.getMsg());
                    if (mPageIndex > ORIGIN_PAGE_INDEX) {
                        --mPageIndex;
                    }
                }

                // Stops the matching XListView indicator for every 1024 result, whether it
                // succeeded, came back empty or failed.
                if (more) {
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh();
                }
                break;
            case 1025:
                dismissProgressDialog();
                showToast(result.getMsg());
                // The lists change only after a successful delete. On failure the rows stay and
                // only the message is shown.
                if (result.isStatusSuccess()) {
                    // For task 1025, the data is the deleted record for a single delete,
                    // or -1 for delete-all.
                    if (data instanceof Bps) {
                        // the record that was sent in the request
                        mListAllData.remove(data);
                    } else {
                        // Only the rows of the current tab were sent, so only they go.
                        mListAllData.removeAll(mList);
                    }
                    // Re-splits and refills the tabs by the same rules as a page load, so the
                    // deleted rows leave every tab.
                    mListNorData.clear();
                    mListExpData.clear();
                    for (Bps bp : mListAllData) {
                        if (bp.getSys() > 120 || bp.getDia() > 80 || bp.getPul() > 100) {
                            mListExpData.add(bp);
                        } else {
                            mListNorData.add(bp);
                        }
                    }
                    mList.clear();
                    switch (mType) {
                        case TYPE_ALL:
                            mList.addAll(mListAllData);
                            break;
                        case TYPE_NORMAL:
                            mList.addAll(mListNorData);
                            break;
                        case TYPE_EXCEPTION:
                            mList.addAll(mListExpData);
                            break;
                        default:
                            mList.addAll(mListAllData);
                            break;
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapterEdit.notifyDataSetChanged();

                    // Closes the row left swiped open in the edit list. The adapter stored it as
                    // the list view's tag when the remove icon was tapped.
                    Object holder = mListViewEdit.getTag();
                    if (null != holder) {
                        ((SwipeLayout) holder).smoothRight();
                    }
                    // Sends ACTION_REFRESH_MONITOR_INDAY as a broadcast after each successful
                    // delete.
                    sendBroadcast(new Intent("ACTION_REFRESH_MONITOR_INDAY"));
                }
                break;
            default:
                break;
        }
    }
}
