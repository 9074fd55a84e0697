/*
 * Shows a paged list of blood glucose readings fetched from TrendChart/BGMeasurementData, split
 * into all, normal and out-of-range tabs, with column sorting and single or batch deletion.
 * Pull-to-refresh and load-more in the XListView call requestData. onTaskResult then merges each
 * page into mListAllData, splits it into mListNorData and mListExpData, and copies the current
 * tab's list into mList. mList is the one list both adapters read, so every change to it is
 * followed by notifying both. Deletes go to TrendChart/DeleteData and, on success, remove the
 * readings locally and rebuild the two categories the same way.
 */
package com.solverex.activity.runchart;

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
import com.solverex.task.bean.BgsDataBean;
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
 * Handles clicks for the title buttons, column headers and edit buttons, plus the XListView
 * refresh and load-more callbacks. Request code 1026 is the page fetch and 1025 the delete.
 */
public class SugarDataActivity extends BaseTaskActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Read-only list with pull-to-refresh. It is hidden while the edit list is shown, and the
     * title buttons in onClick swap the two.
     */
    XListView mListView;
    ListView mListViewEdit;
    /**
     * Rows on screen. mAdapter and mAdapterEdit both hold this same list object, so it is cleared
     * and refilled in place rather than replaced.
     */
    ArrayList<BgsDataBean.Bgs> mList = new ArrayList<BgsDataBean.Bgs>();
    /**
     * Every reading loaded so far across all pages. The normal and exception lists below are
     * refilled from it after each successful fetch or delete.
     */
    ArrayList<BgsDataBean.Bgs> mListAllData = new ArrayList<BgsDataBean.Bgs>();
    ArrayList<BgsDataBean.Bgs> mListNorData = new ArrayList<BgsDataBean.Bgs>();
    ArrayList<BgsDataBean.Bgs> mListExpData = new ArrayList<BgsDataBean.Bgs>();

    View mTitleNormal;
    View mTitleSwipe;

    RadioGroup mTabs;
    RadioButton mRadioBtn1;
    RadioButton mRadioBtn2;
    RadioButton mRadioBtn3;
    DataAdapter mAdapter;
    DataAdapter mAdapterEdit;

    TextView mCol1;
    TextView mCol2;
    TextView mCol3;
    View mCol3Parent;
    private boolean mData1Desc = false;//true从大到小向上
    private boolean mData2Desc = false;//true从大到小向上
    private boolean mData3Desc = false;//true从大到小向上
    private static final int TYPE_ALL = 0;
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_EXCEPTION = 2;
    /**
     * Selected tab. It picks the source list copied into mList after sorting, fetching or
     * deleting.
     */
    private int mType = TYPE_ALL;

    private static final int ORIGIN_PAGE_INDEX = 1;
    private static final int PAGE_SIZE = 10;
    /**
     * 1-based page sent as pageindex. It is raised before a load-more request and stepped back
     * when that request fails or returns nothing, so the next attempt asks for the same page.
     */
    private int mPageIndex = ORIGIN_PAGE_INDEX;
    /**
     * When this Intent extra is empty, the title shows the all-values string. It is sent as the
     * date parameter in every page request either way.
     */
    private String mInDayDate;//日内数据界面传来的日期

    /**
     * Raw Comparators built in initComparator. Each one reads its direction flag at compare time,
     * so flipping the flag before sorting is enough to reverse the order.
     */
    Comparator mData1Comparator;//血糖比较器
    Comparator mData2Comparator;//餐前餐后状态比较器
    Comparator mData3Comparator;//日时间比较器

    /**
     * Batch-delete confirmation, built on first use and then reused. onDestroy dismisses it if it
     * is still showing.
     */
    CommonTextDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_sugar_data);

        mTitleNormal = findViewById(R.id.titlebar);
        mTitleSwipe = findViewById(R.id.title_swipe);
        findViewById(R.id.title_swipe_left).setOnClickListener(this);
        findViewById(R.id.title_swipe_right).setOnClickListener(this);

        mInDayDate = getIntent().getStringExtra("date");
        setCommonTitleText(TextUtils.isEmpty(mInDayDate) ? R.string.all_values2 : R.string.all_values4);
        setBackImageView(this);

        mListView = (XListView) findViewById(R.id.list);
        // Load-more starts enabled; onTaskResult turns it off when a page comes back short or
        // empty.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mAdapter = new DataAdapter(this, mList, false);
        mListView.setAdapter(mAdapter);

        mTabs = (RadioGroup) findViewById(R.id.tab);
        mRadioBtn1 = (RadioButton) findViewById(R.id.tab1);
        mRadioBtn2 = (RadioButton) findViewById(R.id.tab2);
        mRadioBtn3 = (RadioButton) findViewById(R.id.tab3);

        // Each tab underlines its own button, records the type and shows that category's list. The
        // category keeps whatever order the last column sort left in it.
        mTabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab1: {
                        mRadioBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_orange);
                        mRadioBtn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mType = TYPE_ALL;
                        mList.clear();
                        mList.addAll(mListAllData);
                        mAdapter.notifyDataSetChanged();
                        // mAdapterEdit is only created further down in onCreate, but the first
                        // check(tab1) runs after that, so it exists whenever this listener fires.
                        mAdapterEdit.notifyDataSetChanged();
                    }
                    break;
                    case R.id.tab2: {
                        mRadioBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_orange);
                        mRadioBtn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mType = TYPE_NORMAL;
                        mList.clear();
                        mList.addAll(mListNorData);
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();
                    }
                    break;
                    case R.id.tab3: {
                        mRadioBtn1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mRadioBtn3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.line_orange);
                        mType = TYPE_EXCEPTION;
                        mList.clear();
                        mList.addAll(mListExpData);
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();
                    }
                    break;
                }
            }
        });

        initComparator();
        mCol1 = (TextView) findViewById(R.id.col1);
        mCol2 = (TextView) findViewById(R.id.col2);
        mCol3 = (TextView) findViewById(R.id.col3);
        findViewById(R.id.col1parent).setOnClickListener(this);
        findViewById(R.id.col2parent).setOnClickListener(this);
        mCol3Parent = findViewById(R.id.col3parent);
        mCol3Parent.setOnClickListener(this);

        mListViewEdit = (ListView) findViewById(R.id.list_edit);
        // Shares the same mList as mAdapter, with editMode true so rows show the swipe-to-delete
        // controls.
        mAdapterEdit = new DataAdapter(this, mList, true);
        mListViewEdit.setAdapter(mAdapterEdit);
        setOperationTextView(getString(R.string.btn_edit), 0, this, 0);
        // Selecting the first tab before the first fetch sets mType to TYPE_ALL and draws the
        // underline; the lists are still empty at this point.
        mTabs.check(R.id.tab1);
        // Starts the initial load through the list's own refresh path rather than by calling
        // requestData directly.
        mListView.performRefresh();
    }

    /**
     * Builds the three column comparators. Values are wrapped in BigDecimal and compared with
     * compareTo, giving numeric order, and the arguments are swapped when the matching flag is
     * true so the largest comes first. Example: readings 5.2 and 7.8 sort as 7.8, 5.2 with
     * mData1Desc true and as 5.2, 7.8 with it false.
     */
    private void initComparator() {
        mData1Comparator = new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareBloodglu((BgsDataBean.Bgs) arg0, (BgsDataBean.Bgs) arg1);
            }

            public int compareBloodglu(BgsDataBean.Bgs msg1, BgsDataBean.Bgs msg2) {
                BigDecimal a = new BigDecimal(msg1.getBloodglu());
                BigDecimal b = new BigDecimal(msg2.getBloodglu());
                return mData1Desc ? b.compareTo(a) : a.compareTo(b);
            }
        };
        // Orders by the numeric meal-state code, so readings with the same state end up next to
        // each other.
        mData2Comparator = new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareBgstate((BgsDataBean.Bgs) arg0, (BgsDataBean.Bgs) arg1);
            }

            public int compareBgstate(BgsDataBean.Bgs msg1, BgsDataBean.Bgs msg2) {
                BigDecimal a = new BigDecimal(msg1.getBgstate());
                BigDecimal b = new BigDecimal(msg2.getBgstate());
                return mData2Desc ? b.compareTo(a) : a.compareTo(b);
            }
        };
        // Orders by the reading's Unix time. After each refresh that returns rows, this runs with
        // the flag true, giving newest first.
        mData3Comparator = new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareUnixtime((BgsDataBean.Bgs) arg0, (BgsDataBean.Bgs) arg1);
            }

            public int compareUnixtime(BgsDataBean.Bgs msg1, BgsDataBean.Bgs msg2) {
                BigDecimal a = new BigDecimal(msg1.getUnixtime());
                BigDecimal b = new BigDecimal(msg2.getUnixtime());
                return mData3Desc ? b.compareTo(a) : a.compareTo(b);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing keeps it from outliving the destroyed
        // activity. Any exception from dismiss is only printed.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one page request with code 1026. isLoadMore travels as the extra data, so onTaskResult
     * knows whether to append or replace and which list animation to stop. The page size is fixed
     * at 10, and the page number is whatever mPageIndex holds at call time.
     */
    private void requestData(boolean isLoadMore) {
        requestAsync(1026, "TrendChart/BGMeasurementData", isLoadMore, BgsDataBean.class,
                "pagesize", String.valueOf(PAGE_SIZE),
                "pageindex", String.valueOf(mPageIndex),
                "careid", AccountSession.getInstance().getCareId(),
                "date", mInDayDate);
    }

    public void onClick(View v) {
        ArrayList<BgsDataBean.Bgs> data;
        switch (v.getId()) {
            case R.id.title_swipe_left: {
                // Batch delete works only on mList, the rows of the current tab. With no rows it
                // just shows a toast.
                if (mList.size() == 0) {
                    showToast(R.string.no_data);
                } else {
                    if (mDialog == null) {
                        // The listener reads mList when the user confirms, not when the dialog is
                        // built, so a reused dialog still deletes the current tab's rows.
                        mDialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.confirm_delete), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Joins each row as dataid-isme, with rows separated by commas.
                                // Example: two rows with ids 5 and 8 and isme 1 give 5-1,8-1.
                                StringBuffer sb = new StringBuffer();
                                BgsDataBean.Bgs bgs = null;
                                int size = mList.size();
                                for (int i = 0; i < size; i++) {
                                    bgs = mList.get(i);
                                    sb.append(bgs.getDataid()).append("-").append(bgs.getIsme());
                                    if (i < (size - 1)) {
                                        sb.append(",");
                                    }
                                }

                                mDialog.dismiss();
                                // The extra data is -1 rather than a reading, which makes
                                // onTaskResult remove every row in mList instead of a single one.
                                requestAsync(1025, "TrendChart/DeleteData", -1, BaseBean.class,
                                        "careid", AccountSession.getInstance().getCareId(),
                                        "type", "bg",
                                        "data", sb.toString());
                                showProgressDialog();
                            }
                        });
                    }
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
            }
            break;
            case R.id.title_swipe_right: {
                // Leaves edit mode by restoring the normal title and list.
                mTitleNormal.setVisibility(View.VISIBLE);
                mTitleSwipe.setVisibility(View.GONE);
                mListViewEdit.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
            break;
            case R.id.titlebar_left_button:
                finish();
                break;
            case R.id.common_title_operat_text: {
                // Enters edit mode by swapping in the swipe title and the edit list, which shows
                // the same rows.
                mTitleNormal.setVisibility(View.GONE);
                mTitleSwipe.setVisibility(View.VISIBLE);
                mListViewEdit.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            }
            break;
            case R.id.col1parent: {
                // Each click flips the direction, so the first click on a column sorts largest
                // first and the next click smallest first.
                mData1Desc = mData1Desc ? false : true;
                switch (mType) {
                    case TYPE_ALL:
                        data = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        data = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        data = mListExpData;
                        break;
                    default:
                        data = mListAllData;
                        break;
                }
                // Sorts the tab's source list in place, so that order stays in it after switching
                // tabs, then copies it into mList. The other two categories are not re-sorted.
                Collections.sort(data, mData1Comparator);
                mList.clear();
                mList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();

                // The active sort column gets text_color and the other two turn black.
                mCol1.setTextColor(getResources().getColor(R.color.text_color));
                mCol2.setTextColor(getResources().getColor(R.color.black));
                mCol3.setTextColor(getResources().getColor(R.color.black));
            }
            break;
            case R.id.col2parent: {
                mData2Desc = mData2Desc ? false : true;
                switch (mType) {
                    case TYPE_ALL:
                        data = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        data = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        data = mListExpData;
                        break;
                    default:
                        data = mListAllData;
                        break;
                }
                // Same flow as the first column, ordered by meal state.
                Collections.sort(data, mData2Comparator);
                mList.clear();
                mList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();

                mCol1.setTextColor(getResources().getColor(R.color.black));
                mCol2.setTextColor(getResources().getColor(R.color.text_color));
                mCol3.setTextColor(getResources().getColor(R.color.black));
            }
            break;
            case R.id.col3parent: {
                // Same flow, ordered by time. After a refresh that returns rows, onTaskResult
                // clears this flag and clicks this header, which flips the flag to true and sorts
                // newest first.
                mData3Desc = mData3Desc ? false : true;
                switch (mType) {
                    case TYPE_ALL:
                        data = mListAllData;
                        break;
                    case TYPE_NORMAL:
                        data = mListNorData;
                        break;
                    case TYPE_EXCEPTION:
                        data = mListExpData;
                        break;
                    default:
                        data = mListAllData;
                        break;
                }
                Collections.sort(data, mData3Comparator);
                mList.clear();
                mList.addAll(data);
                mAdapter.notifyDataSetChanged();
                mAdapterEdit.notifyDataSetChanged();

                mCol1.setTextColor(getResources().getColor(R.color.black));
                mCol2.setTextColor(getResources().getColor(R.color.black));
                mCol3.setTextColor(getResources().getColor(R.color.text_color));
            }
            break;
        }
    }

    @Override
    public void onRefresh(View view) {
        //刷新时从第一页重新加载
        mPageIndex = ORIGIN_PAGE_INDEX;
        requestData(false);
    }

    @Override
    public void onLoadMore(View view) {
        // Raised before the request goes out; onTaskResult steps it back if the page fails or
        // comes back empty.
        mPageIndex++;
        requestData(true);
    }

    @Override
    public void onTaskResult(int requestCode, Object extraData, BaseBean result) {
        super.onTaskResult(requestCode, extraData, result);
        ArrayList<BgsDataBean.Bgs> newData = null;
        switch (requestCode) {
            // Delete result. The progress dialog is closed and the server message shown whatever
            // the status, but the local lists change only on success.
            case 1025: {
                dismissProgressDialog();
                showToast(result.getMsg());
                if (result.isStatusSuccess()) {
                    // 批量删除只删除当前显示的数据
                    if (extraData instanceof BgsDataBean.Bgs) {
                        // remove(Object) drops only its first equal match.
                        mListAllData.remove(extraData);
                    } else {
                        // Batch delete removes every row shown in the current tab from the full
                        // list; readings outside that tab remain.
                        mListAllData.removeAll(mList);
                    }

                    // Rebuilds both categories from the remaining full list. State 2, shown as
                    // before meal, counts as normal when 3.9 <= value < 6.1, and any other state
                    // when 3.9 <= value < 7.2; everything else is an exception. Example: 6.5 is an
                    // exception with state 2 and normal otherwise, while 3.8 is an exception in
                    // both cases.
                    mListNorData.clear();
                    mListExpData.clear();
                    //正常血糖=空腹3.9~6.1 餐后3.9~7.2
                    for (BgsDataBean.Bgs message : mListAllData) {
                        if (message.getBgstate() == 2) {
                            if (message.getBloodglu() >= 3.9f && message.getBloodglu() < 6.1f) {
                                mListNorData.add(message);
                            } else {
                                mListExpData.add(message);
                            }
                        } else {
                            if (message.getBloodglu() >= 3.9f && message.getBloodglu() < 7.2f) {
                                mListNorData.add(message);
                            } else {
                                mListExpData.add(message);
                            }
                        }
                    }
                    // Refills mList from the current tab's list, so both adapters show the rows
                    // left after the delete.
                    mList.clear();
                    switch (mType) {
                        case TYPE_ALL:
                            newData = mListAllData;
                            mList.addAll(newData);
                            break;
                        case TYPE_NORMAL:
                            newData = mListNorData;
                            mList.addAll(newData);
                            break;
                        case TYPE_EXCEPTION:
                            newData = mListExpData;
                            mList.addAll(newData);
                            break;
                        default:
                            newData = mListAllData;
                            mList.addAll(newData);
                            break;
                    }
                    mAdapter.notifyDataSetChanged();
                    mAdapterEdit.notifyDataSetChanged();
                    // The edit list's tag holds the row whose delete button was last slid open.
                    // Sliding it back closes that row now that its reading may be gone; the tag
                    // itself stays set.
                    Object tag = mListViewEdit.getTag();
                    if (tag != null) {
                        ((SwipeLayout) tag).smoothRight();
                    }
                    // Sends this action so any registered receiver can reload; the intent carries
                    // nothing but the action string.
                    sendBroadcast(new Intent("ACTION_REFRESH_MONITOR_INDAY"));
                }
            }
            break;
            case 1026: {
                // For code 1026 the extra data is the Boolean passed by requestData.
                boolean isLoadMore = (Boolean) extraData;
                if (result.isStatusSuccess()) {
                    newData = ((BgsDataBean) result).getData().getBgs();
                    if (newData != null && newData.size() > 0) {
                        LogUtils.logInfo("--ccc BG_MEASURE_DATA data size = " + newData.size());
                        // A page shorter than PAGE_SIZE is taken as the last one. Example: 7 rows
                        // turn load-more off, while exactly 10 keep it on, and the next pull may
                        // then come back empty.
                        if (newData.size() < PAGE_SIZE) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }

                        // Load-more appends to the full list and a refresh replaces it. Appended
                        // rows are not re-sorted; they follow the existing rows in the order
                        // received.
                        if (isLoadMore) {
                            mListAllData.addAll(newData);
                        } else {
                            mListAllData.clear();
                            mListAllData.addAll(newData);
                        }

                        // Same split into normal and exception as after a delete.
                        mListNorData.clear();
                        mListExpData.clear();
                        //正常血糖=空腹3.9~6.1 餐后3.9~7.2
                        for (BgsDataBean.Bgs message : mListAllData) {
                            if (message.getBgstate() == 2) {
                                if (message.getBloodglu() >= 3.9f && message.getBloodglu() < 6.1f) {
                                    mListNorData.add(message);
                                } else {
                                    mListExpData.add(message);
                                }
                            } else {
                                if (message.getBloodglu() >= 3.9f && message.getBloodglu() < 7.2f) {
                                    mListNorData.add(message);
                                } else {
                                    mListExpData.add(message);
                                }
                            }
                        }
                        mList.clear();
                        switch (mType) {
                            case TYPE_ALL:
                                newData = mListAllData;
                                break;
                            case TYPE_NORMAL:
                                newData = mListNorData;
                                break;
                            case TYPE_EXCEPTION:
                                newData = mListExpData;
                                break;
                            default:
                                newData = mListAllData;
                                break;
                        }
                        mList.addAll(newData);
                        mAdapter.notifyDataSetChanged();
                        mAdapterEdit.notifyDataSetChanged();

                        // Setting the flag to false and then clicking the time header flips it to
                        // true, sorts newest first and highlights the time column.
                        if (!isLoadMore) {//重置分页需要重置排序字段
                            mData3Desc = false;
                            mCol3Parent.performClick();
                        }
                    } else {
                        //加载完毕，无数据了
                        mListView.setPullLoadEnable(false);
                        // A refresh that returns nothing empties every list, so rows from before
                        // the refresh do not stay on screen.
                        if (!isLoadMore) {
                            mListAllData.clear();
                            mListNorData.clear();
                            mListExpData.clear();
                            mList.clear();
                            mAdapter.notifyDataSetChanged();
                            mAdapterEdit.notifyDataSetChanged();
                        }
                        showToast(isLoadMore ? R.string.alert_no_data_more : R.string.no_data);
                        // An empty refresh clears the lists; an empty later page leaves them.
                        // Stepping the index back means a later load-more asks for the same page
                        // again instead of skipping one.
                        if (mPageIndex > 1) {
                            mPageIndex--;
                        }
                    }
                } else {
                    // Request failed: show the server message and undo the page increase so a
                    // retry asks for the same page. On page 1 the index is left alone.
                    showToast(result.getMsg());
                    if (mPageIndex > 1) {
                        mPageIndex--;
                    }
                }

                // Stops the list animation that started this request, on success and failure
                // alike.
                if (isLoadMore) {
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh();
                }
            }
            break;
        }
    }

    /**
     * Row adapter used twice over the shared mList; editMode decides whether the remove and delete
     * controls are active.
     */
    private class DataAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the same list object the activity fills. This field shadows the activity's mList
         * but refers to it.
         */
        private ArrayList<BgsDataBean.Bgs> mList;
        private boolean mEditMode;

        public DataAdapter(Context context, ArrayList<BgsDataBean.Bgs> data, boolean editMode) {
            mContext = context;
            mList = data;
            mEditMode = editMode;
        }

        public int getCount() {
            return mList.size();
        }

        public Object getItem(int position) {
            return mList.get(position);
        }

        /**
         * Row ids are just positions, so they change whenever the list is re-sorted or filtered.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row view and its holder when one is passed back, then rebinds the text. In
         * edit mode it also attaches fresh click listeners that capture this position's reading,
         * so a recycled row never deletes the reading it showed before.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_all_data_sugar, null);
                holder = new ItemHolder();
                holder.valueText = (TextView) convertView.findViewById(R.id.s_itemtxt1);
                holder.stateText = (TextView) convertView.findViewById(R.id.s_itemtxt2);
                holder.testText = (TextView) convertView.findViewById(R.id.s_itemtxt3);

                holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swip);
                holder.showRemoveView = (ImageView) convertView.findViewById(R.id.click_showremove);
                holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            final BgsDataBean.Bgs bgs = mList.get(position);
            holder.valueText.setText(String.valueOf(bgs.getBloodglu()));
            // State 2 shows as before meal, and any other value shows as after meal.
            String stateStr = bgs.getBgstate() == 2 ? getString(R.string.before_meal) : getString(R.string.after_meal);
            holder.stateText.setText(stateStr);
            holder.testText.setText(bgs.getTest());

            if (mEditMode) {
                holder.showRemoveView.setVisibility(View.VISIBLE);
                final ItemHolder itemHolder = holder;
                // Keeps only one row slid open. The previously open row, kept in the list's tag,
                // slides back before this row slides left and takes its place in the tag.
                holder.showRemoveView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 列表的tag保存当前展开删除按钮的条目
                        Object tag = parent.getTag();
                        if (tag != null) {
                            ((SwipeLayout) tag).smoothRight();
                        }
                        itemHolder.swipeLayout.smoothLeft();
                        parent.setTag(itemHolder.swipeLayout);
                    }
                });

                holder.deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuffer sb = new StringBuffer();
                        // Single-item form of the same dataid-isme string that the batch delete
                        // builds.
                        sb.append(bgs.getDataid()).append("-").append(bgs.getIsme());
                        // extraData is the reading itself, so onTaskResult drops that reading.
                        requestAsync(1025, "TrendChart/DeleteData", bgs, BaseBean.class,
                                "careid", AccountSession.getInstance().getCareId(),
                                "type", "bg",
                                "data", sb.toString());
                        showProgressDialog();
                    }
                });
            } else {
                // The normal list hides the remove handle and attaches no delete listeners.
                holder.showRemoveView.setVisibility(View.GONE);
            }
            return convertView;
        }

        /**
         * Holds the row's child views so getView does not look them up again when a row is reused.
         */
        private class ItemHolder {
            TextView valueText;
            TextView stateText;
            TextView testText;

            SwipeLayout swipeLayout;
            ImageView showRemoveView;
            TextView deleteView;
        }
    }
}
