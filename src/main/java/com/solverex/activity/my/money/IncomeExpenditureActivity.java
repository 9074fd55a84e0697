/*
 * Shows a paged list of income and expenditure records that can be filtered to all, income only or
 * expenditure only. Every load goes through requestIncomeExpenditure. onCreate, onRefresh and each
 * filter choice in onClick reset to page 1 and replace the list, while onLoadMore asks for the
 * next page and appends. Each request carries an IncomeQuery that comes back to onTaskResult. From
 * it, onTaskResult picks the title and empty-state text and decides whether to append or replace.
 * mPageIndex, mIncomeList and PaymentType are the state shared by these callbacks. onTaskResult
 * steps mPageIndex back whenever a later page comes back empty or fails.
 */
package com.solverex.activity.my.money;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.IncomeExpenditureBean;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.exlistview.XListView;

import java.util.ArrayList;

/**
 * 收支明细
 */
public class IncomeExpenditureActivity extends BaseTaskActivity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView mEmptyTv;
    private TextView mYear;
    private PopupButtonWindow mListPopWindow;            //PopupWindow
    private XListView mListView;
    private IncomeAdapter mIncomeAdapter;
    /**
     * Backs mIncomeAdapter directly, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<IncomeExpenditureBean.Incomeexpenditure> mIncomeList = new ArrayList<IncomeExpenditureBean.Incomeexpenditure>();
    private View mTopView;
    private  static  final  int ORIGIN_PAGE_INDEX = 1;
    /**
     * Pages start at 1. onLoadMore raises this before it sends a request, and onTaskResult lowers
     * it again when that page is empty or fails.
     */
    private int mPageIndex = ORIGIN_PAGE_INDEX;

    /**
     * Sent as "pagesize". A response with fewer rows than this is treated as the last page.
     */
    private static final int mPageSize = 10;

    /**
     * These ids are given to the popup buttons and matched against v.getId() in onClick, next to
     * the title button's resource id.
     */
    private static final int select_all = 100;
    private static final int select_income = 200;
    private static final int select_expenditure = 300;
    private static final int select_cancel = 400;
    /**
     * Kept across refresh and load-more, so paging always stays within the chosen filter.
     */
    private int PaymentType = -1;// 0收入，1支出,-1全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.income_expenditure);
        initView();
        showProgressDialog();
        // The first load is not a load-more request, so its response replaces the list rather than
        // appending to it.
        requestIncomeExpenditure(PaymentType, false);
    }

    private void initView() {
        setCommonTitleText(R.string.income_expenditure);
        setOperatImageView(R.drawable.general_icon_report, this);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        // Inflated without a parent. It is attached as a list header only when a first-page
        // response contains rows.
        mTopView = getLayoutInflater().inflate(R.layout.income_expenditure_top, null);
        mYear = (TextView) mTopView.findViewById(R.id.tv_data);
        mListView = (XListView) findViewById(R.id.xlv_income_expenditure);
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mIncomeAdapter = new IncomeAdapter(mContext, mIncomeList);
        mListView.setAdapter(mIncomeAdapter);
        // The id array and the label array line up by index, so each label produces its matching
        // select_* id.
        mListPopWindow = new PopupButtonWindow(AngApplication.getContext(), null, null,
                new int[]{select_all, select_income, select_expenditure, select_cancel},
                new String[]{getString(R.string.select_incomeexpenditure), getString(R.string.select_income),
                        getString(R.string.select_expenditure), getString(R.string.cancel)}, this);
    }

    @Override
    public void onTaskResult(int reqType, Object object, BaseBean baseBean) {
        super.onTaskResult(reqType, object, baseBean);
        switch (reqType) {
            case 1138:

                // The IncomeQuery given to requestAsync comes back here. Its filter and mode
                // describe this response, even if PaymentType has changed since the request was
                // sent.
                IncomeQuery incomeQuery = (IncomeQuery) object;
                boolean loadMore = incomeQuery.loadMore;
                dismissProgressDialog();
                if (incomeQuery.paymentType == -1) {
                    setCommonTitleText(R.string.income_expenditure);
                    mEmptyTv.setText(R.string.income_expenditure_tips);
                } else if (incomeQuery.paymentType == 0) {
                    setCommonTitleText(R.string.income_title);
                    mEmptyTv.setText(R.string.income_expenditure_tips_2);
                } else if (incomeQuery.paymentType == 1) {
                    setCommonTitleText(R.string.expenditure_title);
                    mEmptyTv.setText(R.string.income_expenditure_tips_3);
                }
                if (baseBean.isStatusSuccess()) {
                    IncomeExpenditureBean bean = (IncomeExpenditureBean) baseBean;
                    mYear.setText(bean.getData().getYears());
                    ArrayList<IncomeExpenditureBean.Incomeexpenditure> objectList = bean.getData().getIncomeexpenditure();
                    if (objectList != null && objectList.size() > 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mEmptyTv.setVisibility(View.GONE);

                        // With a page size of 10, a page of 10 rows keeps pull-to-load on because
                        // more may follow, while a page of 7 rows turns it off.
                        if (objectList.size() < mPageSize) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        // The header is removed before it is added, so repeated first-page
                        // responses leave only one copy of it.
                        if (mPageIndex == ORIGIN_PAGE_INDEX) {
                            mListView.removeHeaderView(mTopView);
                            mListView.addHeaderView(mTopView, null, true);
                        }
                        // Load-more results are appended to the rows already shown. Any other
                        // response replaces them.
                        if (loadMore) {
                            mIncomeList.addAll(objectList);
                        } else {
                            mIncomeList.clear();
                            mIncomeList.addAll(objectList);
                        }
                        mIncomeAdapter.notifyDataSetChanged();
                    } else {
                        mListView.setPullLoadEnable(false);
                        // An empty first page hides the list and shows the tip text. An empty
                        // later page keeps the rows already loaded on screen.
                        if (mPageIndex == ORIGIN_PAGE_INDEX) {
                            mListView.setVisibility(View.GONE);
                            mEmptyTv.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyTv.setVisibility(View.GONE);
                        }
                        // This undoes onLoadMore's increment. For example, if page 3 comes back
                        // empty the index returns to 2, so the next pull asks for page 3 again.
                        if (mPageIndex > ORIGIN_PAGE_INDEX) {
                            mPageIndex--;
                        }
                    }

                } else {
                    showToast(baseBean.getMsg());
                    // A failed later page is rolled back the same way, so it can be retried.
                    if (mPageIndex > ORIGIN_PAGE_INDEX) {
                        mPageIndex--;
                    }
                }

                // Only the indicator that matches the request's mode is stopped.
                if (loadMore) {
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(View view) {
        // Paging is reset to page 1 and the list is emptied before the request, so no stale rows
        // stay mixed in.
        resetData();
        requestIncomeExpenditure(PaymentType, false);
    }

    private void requestIncomeExpenditure(int paymentType, boolean loadMore) {
        // This flag is true only when the first page is being requested.
        boolean showCacheWhenNoAvailable = (mPageIndex == ORIGIN_PAGE_INDEX);
        IncomeQuery incomeQuery = new IncomeQuery();
        incomeQuery.loadMore = loadMore;
        incomeQuery.paymentType = paymentType;
        // The page size, page index and filter are all sent as string parameters. The IncomeQuery
        // rides along so that onTaskResult can read it back.
        requestAsync(1138, "Fx/GetPartnerIncomeExpenditure", "POST", incomeQuery, IncomeExpenditureBean.class, showCacheWhenNoAvailable, "pagesize", mPageSize + "", "pageindex", mPageIndex + "", "PaymentType", paymentType + "");

    }

    /**
     * Carries the filter and the load-more flag of one request through to its response.
     */
    public class IncomeQuery {
        public int paymentType;
        public boolean loadMore;
    }

    @Override
    public void onLoadMore(View view) {
        // The page index is advanced before the request. onTaskResult reverses this if the page is
        // empty or fails.
        mPageIndex++;
        requestIncomeExpenditure(PaymentType, true);
    }

    /**
     * Returns paging to its start and clears the rows shown, before a fresh first-page load.
     */
    private void resetData() {
        mPageIndex = ORIGIN_PAGE_INDEX;
        mIncomeList.clear();
        mIncomeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.common_title_operat_imageButton://选择窗口
                // The popup is shown only if it is not already open, so repeated taps do not show
                // it twice.
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            case select_all:
                mListPopWindow.dismiss();
                // Each filter choice closes the popup, stores the new filter, resets paging and
                // then requests page 1.
                PaymentType = -1;
                resetData();
                requestIncomeExpenditure(PaymentType, false);
                break;
            case select_income:
                mListPopWindow.dismiss();
                PaymentType = 0;
                resetData();
                requestIncomeExpenditure(PaymentType, false);
                break;
            case select_expenditure:
                mListPopWindow.dismiss();
                PaymentType = 1;
                resetData();
                requestIncomeExpenditure(PaymentType, false);
                break;

            case select_cancel:
                // Cancel only closes the popup and leaves the filter and the list as they were.
                mListPopWindow.dismiss();
                break;
        }
    }
}
