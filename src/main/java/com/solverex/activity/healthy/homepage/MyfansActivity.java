/*
 * Shows the user's fans in a paged pull-to-refresh list with a follow button per row. Pages come
 * from Topic/MyFans. onRefresh resets to page 1, onLoadMore advances a page, and onTaskResult
 * merges the page into itemsList, which the adapter reads directly. A successful follow or
 * unfollow reloads from page 1 instead of editing one row. It also sets mChange, so the caller
 * gets result 40 when the screen closes.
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

public class MyfansActivity extends BaseTaskActivity implements
        View.OnClickListener, XListView.IXListViewListener {

    private ImageView mtitlebar_left_button;
    private XListView mListView;
    MyfansAdaper mAdapter;
    /**
     * Shared with the adapter; each change is followed by notifyDataSetChanged.
     */
    ArrayList<MyFocusBean.Item> itemsList = new ArrayList<MyFocusBean.Item>();
    private static final int ORIGIN_PAGE_INDEX = 1;
    private static final int PAGE_SIZE = 20;
    /**
     * Page most recently requested, starting at 1. onLoadMore raises it, and it is lowered again
     * when that page is empty or fails.
     */
    private int mPageIndex = ORIGIN_PAGE_INDEX;
    private boolean mChange = false; // 是否修改过粉丝列表
    private TextView mtv_empty;
    private CommonTextDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allfouce);
        initView();
        // Passing false makes the first load use the replace branch and finish with stopRefresh.
        getMyFansList(false);
    }

    private void initView() {
        setCommonTitleText(R.string.myfans);
        mtitlebar_left_button = (ImageView) findViewById(R.id.titlebar_left_button);
        mtitlebar_left_button.setOnClickListener(this);
        mListView = (XListView) findViewById(R.id.list_allfouce);
        mtv_empty = (TextView) findViewById(R.id.tv_empty);
        // Load-more stays off until a full page arrives.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(this);
        mAdapter = new MyfansAdaper(mContext, itemsList);
        mListView.setAdapter(mAdapter);
        mAdapter.setFanseClickListener(new MyfansAdaper.OnFanseClickListener() {

            @Override
            public void onUnFollowClick(final String communityId) {
                // Unfollowing is confirmed through a dialog, while following is sent at once.
                dialog = CommonDialogUtils.showCommonDialogText(
                        MyfansActivity.this, "", "确认不再关注TA",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // No position is passed, since the result handler reloads the list
                                // rather than touching one row.
                                requestAsync(1109, "Topic/UnFollow", BaseBean.class, "unFollow", communityId);
                            }
                        });
            }

            @Override
            public void onFollowClick(String communityId) {
                requestAsync(1108, "Topic/Follow", BaseBean.class, "follow", communityId);
            }
        });

    }

    void getMyFansList(boolean isNeedReverse) {
        // isNeedReverse returns as obj for task 1110: true appends and stops load-more, while
        // false replaces and stops refresh.
        requestAsync(1110, "Topic/MyFans", isNeedReverse, MyFocusBean.class, "PageSize", PAGE_SIZE + "",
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
            // Only records the result; super.onKeyDown then handles the back key.
            back(mChange);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back(boolean isChanged) {
        if (isChanged) {
            // Reports 40 if any follow or unfollow succeeded, otherwise RESULT_CANCELED.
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
                    // Reloads from page 1 so the row's new follow state comes from the server.
                    // Later pages already loaded are dropped by the replace.
                    mPageIndex = ORIGIN_PAGE_INDEX;
                    getMyFansList(false);
                    mChange = true;
                }
                break;
            case 1108:
                showToast(baseBean.getMsg());
                if (baseBean.isStatusSuccess()) {
                    mPageIndex = ORIGIN_PAGE_INDEX;
                    getMyFansList(false);
                    mChange = true;
                    ToastUtils.showMessage(mContext,"成功关注TA");
                }
                break;
            case 1110:
                boolean isScrollToEnd = (Boolean) obj;
                MyFocusBean homepageFans = (MyFocusBean) baseBean;
                if (baseBean.isStatusSuccess()) {
                    ArrayList<MyFocusBean.Item> tempList = homepageFans
                            .getData().getItems();
                    if (null != tempList && tempList.size() > 0) {
                        // Load-more is enabled only when a full page of 20 came back; 13 items
                        // means there is nothing more.
                        if (tempList.size() < PAGE_SIZE) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                        if (isScrollToEnd) {
                            itemsList.addAll(tempList);
                        } else {
                            itemsList.clear();
                            itemsList.addAll(tempList);
                        }
                        mAdapter.notifyDataSetChanged();
                        // The empty view is hidden only when rows arrived, so on failure it keeps
                        // whatever state it had.
                        mtv_empty.setVisibility(View.GONE);
                    } else {
                        mListView.setPullLoadEnable(false);
                        // An empty first page clears the list and shows the empty-state text,
                        // while an empty later page keeps what is shown.
                        if (mPageIndex == ORIGIN_PAGE_INDEX) {
                            itemsList.clear();
                            mAdapter.notifyDataSetChanged();
                            mtv_empty.setText("暂无粉丝");
                            mtv_empty.setVisibility(View.VISIBLE);
                        }
                        // Undoes onLoadMore's increment. For example, an empty page 4 sets
                        // mPageIndex back to 3, so the next load-more asks for page 4 again.
                        if (mPageIndex > ORIGIN_PAGE_INDEX) {
                            mPageIndex--;
                        }
                    }
                } else {
                    showToast(baseBean.getMsg());
                    // Same rollback on failure, so the page is retried rather than skipped.
                    if (mPageIndex > ORIGIN_PAGE_INDEX) {
                        mPageIndex--;
                    }
                }
                // Stops whichever list animation matches the request's flag.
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
                // Refresh always starts over at page 1.
                mPageIndex = ORIGIN_PAGE_INDEX;
                getMyFansList(false);
                break;
        }

    }

    @Override
    public void onLoadMore(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.list_allfouce:// 列表加载
                mPageIndex++;
                getMyFansList(true);
                break;
        }
    }
}
