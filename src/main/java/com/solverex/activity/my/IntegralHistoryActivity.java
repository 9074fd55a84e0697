/*
 * Shows the member's point total above a history list that is loaded one page at a time. onCreate
 * builds the list with a header view, requests the first page and hooks pull-to-refresh to request
 * the next one. Each successful result under request code 1099 appends its items to mHistory,
 * hands that same list to the adapter and advances mIndex, so pages pile up rather than replace
 * one another.
 */
package com.solverex.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.IntegralHistoryBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.ArrayList;

public class IntegralHistoryActivity extends BaseTaskActivity {

    private ImageView mAvatarIv;
    private TextView mIntegralTv;
    private TextView mEmptyTv;
    private PullToRefreshScrollView mHistorySv;
    private ListView mHistoryLv;
    private IntegralHistoryAdapter mHistoryAdapter;
    private ArrayList<IntegralHistoryBean.Data.Item> mHistory = new ArrayList<IntegralHistoryBean.Data.Item>();
    private String mAvatarUrl = "";
    /**
     * Page size is sent with every request; mIndex is the 1-based page to ask for next and only
     * grows after a page with items arrives.
     */
    private int mPageSize = 10;
    private int mIndex = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAvatarUrl = getIntent().getStringExtra("AVATAR_URL");
        setContentView(R.layout.integral_history_layout);
        setCommonTitleText(R.string.member_integral);
        initView();
        getHistory();
        // A pull sends the current mIndex, which after a successful page is the following page, so
        // a pull loads more rather than reloading page 1.
        mHistorySv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                getHistory();
            }
        });
    }

    private void initView() {

        // The header holds the avatar and total; it is added to the list before setAdapter, which
        // older ListView versions require.
        View head = getLayoutInflater().inflate(R.layout.integral_history_head_layout, null);
        mAvatarIv = (ImageView) head.findViewById(R.id.iv_avatar);
        mIntegralTv = (TextView) head.findViewById(R.id.tv_integral);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mHistorySv = (PullToRefreshScrollView) findViewById(R.id.sv_history);
        mHistoryLv = (ListView) findViewById(R.id.lv_history);
        mHistoryLv.addHeaderView(head);

        mHistoryAdapter = new IntegralHistoryAdapter(mContext);
        mHistoryLv.setAdapter(mHistoryAdapter);

    }

    @Override
    public void onTaskResult(int requestCode, Object tag, BaseBean bean) {
        super.onTaskResult(requestCode, tag, bean);
        switch (requestCode) {
            case 1099:
                dismissProgressDialog();
                if(bean.isStatusSuccess()) {
                    IntegralHistoryBean historyBean = (IntegralHistoryBean) bean;
                    ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(mAvatarUrl, "_168_168"),
                            mAvatarIv, R.drawable.my_data_head, 90);
                    mIntegralTv.setText(historyBean.getData().getTotalscore());
                    // An empty page on the first request means there is no history at all and
                    // shows the empty text; an empty later page just means no more pages, so the
                    // empty text stays hidden and mIndex does not advance.
                    if(historyBean.getData().getItems() == null || historyBean.getData().getItems().size() == 0) {
                        mHistorySv.onRefreshComplete();
                        if(mIndex == 1) {
                            mEmptyTv.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyTv.setVisibility(View.GONE);
                        }
                        mHistorySv.onRefreshComplete();
                        break;
                    }
                    // Example: page 1 returns 10 items, so mHistory holds 10 and mIndex becomes 2;
                    // the next pull asks for page 2 and its items go after those 10.
                    mHistory.addAll(historyBean.getData().getItems());
                    mHistoryAdapter.setData(mHistory);
                    mHistorySv.onRefreshComplete();
                    mIndex++;
                }
                mHistorySv.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    private void getHistory() {
        requestAsync(1099,
                "Account/ScoreHistory", IntegralHistoryBean.class,
                "pageIndex", "" + mIndex, "pageSize", "" + mPageSize);
    }

}
