/*
 * Lists partners of one level in a pull-to-refresh list that is fetched page by page with request
 * 1132. mPageIndex is the shared paging state: pull-down resets it to 1 and re-enables both pull
 * directions, and pull-up requests its current value. Each non-empty successful page appends its
 * rows and increments mPageIndex. A short or empty page turns off further pull-up loading, and an
 * empty first page replaces the list with the empty-state text. The LEVEL extra chooses the title
 * and is sent as lev.
 */
package com.solverex.activity.my.money;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChildPartnerBean;
import com.solverex.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 子级合伙人
 */
public class ChildPartnersActivity extends BaseTaskActivity {


    private PullToRefreshListView mPartnersLv;
    private TextView mEmptyTv;
    private ChildPartnersAdapter mPartnerAdapter;
    /**
     * This list is shared by reference with the adapter, so changes made here show up after
     * notifyDataSetChanged.
     */
    private ArrayList<ChildPartnerBean.Partner> mPartners = new ArrayList<>();

    /**
     * Values 1 to 3 pick a title; any other value leaves the title unset but is still sent as lev.
     */
    private int mLevel = 1;
    /**
     * The next page to request, starting at 1. It is incremented only after a non-empty page
     * arrives, so a failed or empty response leaves the same page to be requested again.
     */
    private int mPageIndex = 1;
    /**
     * Sent to the server as the page size and also used as the threshold for detecting the last
     * page.
     */
    private static final int mPageSize = 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_partners);

        mLevel = getIntent().getIntExtra("LEVEL", 1);

        initView();
        // Only the first load shows the progress dialog; later loads rely on the list's own
        // refresh indicator.
        showProgressDialog();
        getChildPartners();
    }

    private void initView() {
        switch (mLevel) {
            case 1:
                setCommonTitleText(R.string.partner_one);
                break;
            case 2:
                setCommonTitleText(R.string.partner_two);
                break;
            case 3:
                setCommonTitleText(R.string.partner_three);
                break;
        }

        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mPartnersLv = (PullToRefreshListView) findViewById(R.id.xlv_partners);
        mPartnerAdapter = new ChildPartnersAdapter(mContext, mPartners);
        mPartnersLv.setAdapter(mPartnerAdapter);

        mPartnersLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                // Turns pull-up back on, since an earlier short page may have switched the list to
                // pull-from-start only.
                mPartnersLv.setMode(PullToRefreshBase.Mode.BOTH);
                getChildPartners();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getChildPartners();
            }
        });
    }

    @Override
    public void onTaskResult(int taskId, Object result, BaseBean bean) {
        super.onTaskResult(taskId, result, bean);
        switch (taskId) {
            case 1132:
                dismissProgressDialog();
                // Runs for every result, successful or not, so the refresh indicator does not keep
                // spinning.
                mPartnersLv.onRefreshComplete();

                if (bean.isStatusSuccess()) {
                    ChildPartnerBean partnerBean = (ChildPartnerBean)bean;
                    if (partnerBean.getData().getPartners() != null && partnerBean.getData().getPartners().size() > 0) {
                        // Rows are cleared only once new data has arrived, so old rows stay
                        // visible during a refresh; page 1 replaces the list and later pages
                        // append to it.
                        if (mPageIndex == 1) {
                            mPartners.clear();
                        }

                        mPartners.addAll(partnerBean.getData().getPartners());
                        mPartnerAdapter.notifyDataSetChanged();
                        mPageIndex++;

                        // With a page size of 15, a page of 9 rows means there is nothing more to
                        // load, so only pull-down remains. A full page of 15 keeps pull-up on, and
                        // if the next page comes back empty, the else branch turns pull-up off.
                        if (partnerBean.getData().getPartners().size() < mPageSize) {
                            mPartnersLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // An empty page 1 means there are no partners at all, so the list is
                        // swapped for the empty text. An empty later page only means the previous
                        // page was the last one.
                        if (mPageIndex == 1) {
                            mPartnersLv.setVisibility(View.GONE);
                            mEmptyTv.setVisibility(View.VISIBLE);
                        } else {
                            mPartnersLv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }

                }
                break;
            default:
                break;
        }
    }

    private void getChildPartners() {
        // Every call sends the current mPageIndex and mLevel, so callers set mPageIndex before
        // calling.
        requestAsync(1132, "Fx/GetChildPartners",
                ChildPartnerBean.class,
                "pagesize", String.valueOf(mPageSize),
                "pageindex", String.valueOf(mPageIndex),
                "lev", String.valueOf(mLevel));
    }
}
