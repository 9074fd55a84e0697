/*
 * Shows the user's followed accounts in a paged pull-to-refresh list and lets the user follow or
 * unfollow each row. Pages come from the Topic/MyFollow request. onRefresh resets to page 1 and
 * onLoadMore advances the page, and both end in onTaskResult, which replaces or appends rows in
 * itemsList. The adapter reads that same itemsList and reports button taps back through its
 * listener, which sends follow or unfollow requests. Their results flip the row's follow status in
 * place and set mChange, which decides the result code the caller receives when the screen closes.
 */
package com.solverex.activity.healthy.homepage;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MyFocusBean;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.exlistview.XListView;

import java.util.ArrayList;

public class MyFocusActivity extends BaseTaskActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private ImageView mtitlebar_left_button;
    private XListView mListView;
    MyFocusAdaper mAdapter;
    /**
     * The adapter reads this list directly, so every change here must be followed by
     * notifyDataSetChanged for the list to redraw.
     */
    ArrayList<MyFocusBean.Item> itemsList = new ArrayList<MyFocusBean.Item>();
    private static final int ORIGIN_PAGE_INDEX = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Page most recently requested, starting at 1. onLoadMore raises it before the request, and
     * onTaskResult lowers it again when that page comes back empty or fails.
     */
    private int mPageIndex = ORIGIN_PAGE_INDEX;
    private boolean mChange = false; // 是否修改过关注列表
    private TextView mtv_empty;
    /**
     * Kept in a field so the confirm button's handler can dismiss the dialog it belongs to.
     */
    private CommonTextDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allfouce);
        initView();
        getMyfocusList(true);
    }

    private void initView() {
        setCommonTitleText(R.string.myfouce);
        mtitlebar_left_button = (ImageView) findViewById(R.id.titlebar_left_button);
        mtitlebar_left_button.setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.list_allfouce);
        mtv_empty = (TextView) findViewById(R.id.tv_empty);
        // Load-more stays off until a page arrives full.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mAdapter = new MyFocusAdaper(mContext, itemsList);
        mListView.setAdapter(mAdapter);
        mAdapter.setFanseClickListener(new MyFocusAdaper.OnFanseClickListener() {

            @Override
            public void onUnFollowClick(final String communityId,
                                        final int position) {
                // Unfollowing asks for confirmation first, while following below sends its request
                // straight away.
                dialog = CommonDialogUtils.showCommonDialogText(
                        MyFocusActivity.this, "", "确认不再关注TA",
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // The row position goes in with the request so onTaskResult can
                                // cast obj back to Integer and find the row to update.
                                requestAsync(1109, "Topic/UnFollow", position, BaseBean.class, "unFollow", communityId);
                            }
                        });
            }

            @Override
            public void onFollowClick(String communityId, int position) {
                requestAsync(1108, "Topic/Follow", position, BaseBean.class, "follow", communityId);
            }
        });

    }

    /**
     * isNeedReverse comes back as obj for task 1110: true makes onTaskResult append the page and
     * stop load-more, while false replaces the list and stops refresh.
     */
    void getMyfocusList(boolean isNeedReverse) {
        requestAsync(1110, "Topic/MyFollow", isNeedReverse, MyFocusBean.class, "PageSize", PAGE_SIZE + "",
                "PageIndex", mPageIndex + "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_left_button:
                // The result must be set before finish so the caller receives it.
                back(mChange);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only records the result; super.onKeyDown then handles the back key itself.
            back(mChange);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back(boolean isChanged) {
        if (isChanged) {
            // Any successful follow or unfollow during this visit reports 40; otherwise the caller
            // sees RESULT_CANCELED.
            setResult(40);
        } else {
            setResult(RESULT_CANCELED, null);
        }
    }

    @Override
    public void onTaskResult(int taskId, Object obj, BaseBean baseBean) {
        super.onTaskResult(taskId, obj, baseBean);
        dismissProgressDialog();
        switch (taskId) {
            case 1109:
                showToast(baseBean.getMsg());
                if (baseBean.isStatusSuccess()) {
                    int currentPosition = (Integer) obj;
                    // Updates the row in place instead of reloading the list; status 0 makes the
                    // adapter show the follow button on the next redraw.
                    itemsList.get(currentPosition).setFollowstatus(0);
                    mAdapter.notifyDataSetChanged();
                    mChange = true;
                }
                break;
            case 1108:
                showToast(baseBean.getMsg());
                if (baseBean.isStatusSuccess()) {
                    int currentPosition = (Integer) obj;
                    // Status 1 makes the adapter show cancel-follow on this row, and its next tap
                    // goes to onUnFollowClick.
                    itemsList.get(currentPosition).setFollowstatus(1);
                    mAdapter.notifyDataSetChanged();
                    mChange = true;
                    ToastUtils.showMessage(mContext, "成功关注TA");
                }
                break;
            case 1110:
                boolean isScrollToEnd = (Boolean) obj;
                MyFocusBean homepageFans = (MyFocusBean) baseBean;
                if (baseBean.isStatusSuccess()) {
                    ArrayList<MyFocusBean.Item> tempList = homepageFans
                            .getData().getItems();
                    mtv_empty.setVisibility(View.GONE);
                    if (null != tempList && tempList.size() > 0) {
                        // A full page of 20 enables load-more. For example, 13 items means the
                        // last page was reached, so load-more is turned off.
                        if (tempList.size() < PAGE_SIZE) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        if (isScrollToEnd) {
                            itemsList.addAll(tempList);
                        } else {
                            // A refresh replaces everything so rows from older pages don't remain.
                            itemsList.clear();
                            itemsList.addAll(tempList);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        mListView.setPullLoadEnable(false);
                        // An empty first page clears the list and shows the empty view, while an
                        // empty later page keeps the rows already shown.
                        if (mPageIndex == ORIGIN_PAGE_INDEX) {
                            itemsList.clear();
                            mAdapter.notifyDataSetChanged();
                            mtv_empty.setVisibility(View.VISIBLE);
                        }
                        // Undoes the increment from onLoadMore. For example, page 4 coming back
                        // empty returns mPageIndex to 3, so the next load-more asks for page 4
                        // again.
                        if (mPageIndex > ORIGIN_PAGE_INDEX) {
                            mPageIndex--;
                        }
                    }
                } else {
                    showToast(baseBean.getMsg());
                    // Same rollback on failure, so a failed page is retried rather than skipped.
                    if (mPageIndex > ORIGIN_PAGE_INDEX) {
                        mPageIndex--;
                    }
                }
                // Ends whichever list animation matches the flag that also chose append or replace
                // above.
                if (isScrollToEnd) {
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh();
                }
                break;
        }
    }

    @Override
    public void onRefresh(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.list_allfouce:// 列表刷新
                // Refresh always restarts from page 1.
                mPageIndex = ORIGIN_PAGE_INDEX;
                getMyfocusList(false);
                break;
        }

    }

    @Override
    public void onLoadMore(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.list_allfouce:// 列表加载
                mPageIndex++;
                getMyfocusList(true);
                break;
        }
    }
}
