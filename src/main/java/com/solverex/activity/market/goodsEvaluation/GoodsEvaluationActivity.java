/*
 * Lists a product's comments under four tabs (all, good, medium and bad), each with its own
 * pull-to-refresh list, adapter, comment list, next-page index and load state. Checking a radio
 * button shows that tab's container and, the first time only, requests page 1. Pulling down
 * restarts the tab at page 1, and pulling up requests the stored next page. Every request goes
 * through getComments under task code 2025 with the tab type attached, and onTaskResult uses that
 * type to choose which tab's list, index, adapter and state to update.
 */
package com.solverex.activity.market.goodsEvaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CommentBean;
import com.solverex.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

/**
 * 商品評價頁面
 */
public class GoodsEvaluationActivity extends BaseTaskActivity{
    /** 所有 **/
    private static final int EVALUATION_ALL = 0;
    /** 好評 **/
    private static final int EVALUATION_GOOD = 1;
    /** 中評 **/
    private static final int EVALUATION_MID = 2;
    /** 差評 **/
    private static final int EVALUATION_BAD = 3;

    /** 初始状态 **/
    private static final int STATE_UNLOAD = 0;
    /** 加载中 **/
    private static final int STATE_LOADING = 1;
    /** 加载完成 **/
    private static final int STATE_LOAD_COMPLETED = 2;

    /** 评论类型单选框组 **/
    private RadioGroup mEvaluationRg;
    /** 所有评论单选框 **/
    private RadioButton mAllRb;
    /** 好评单选框 **/
    private RadioButton mGoodRb;
    /** 中评单选框 **/
    private RadioButton mMidRb;
    /** 差评单选框 **/
    private RadioButton mBadRb;

    /** 所有评论 **/
    private PullToRefreshListView mAllLv;
    /** 好评 **/
    private PullToRefreshListView mGoodLv;
    /** 中评 **/
    private PullToRefreshListView mMidLv;
    /** 差评 **/
    private PullToRefreshListView mBadLv;

    /**
     * Containers for the four lists; showComments makes the one matching the selected tab visible
     * and hides the other three.
     */
    private RelativeLayout mAllRl;
    private RelativeLayout mGoodRl;
    private RelativeLayout mMidRl;
    private RelativeLayout mBadRl;

    /** 所有评论适配器 **/
    private EvaluationAdapter mAllAdapter;
    /** 好评适配器 **/
    private EvaluationAdapter mGoodAdapter;
    /** 中评适配器 **/
    private EvaluationAdapter mMidAdapter;
    /** 差评适配器 **/
    private EvaluationAdapter mBadAdapter;

    /** 所有评论数据 **/
    private ArrayList<CommentBean.Comment> mCommentsAll = new ArrayList<CommentBean.Comment>();
    /** 好评数据 **/
    private ArrayList<CommentBean.Comment> mCommentsGood = new ArrayList<CommentBean.Comment>();
    /** 中评数据 **/
    private ArrayList<CommentBean.Comment> mCommentsMid = new ArrayList<CommentBean.Comment>();
    /** 差评数据 **/
    private ArrayList<CommentBean.Comment> mCommentsBad = new ArrayList<CommentBean.Comment>();

    /** 每页数量 **/
    private int mPageSize = 20;
    /** 下一次请求的页码 **/
    private int mIndexAll = 1;
    /**
     * Next page to request for the good, medium and bad tabs, starting at 1 like mIndexAll; an
     * index of 1 also means the next successful result replaces that tab's list instead of
     * appending to it.
     */
    private int mIndexGood = 1;
    private int mIndexMid = 1;
    private int mIndexBad = 1;

    /** 所有评论加载状态 **/
    private int mLoadStateAll = STATE_UNLOAD;
    /** 好评加载状态 **/
    private int mLoadStateGood = STATE_UNLOAD;
    /** 中评加载状态 **/
    private int mLoadStateMid = STATE_UNLOAD;
    /** 差评加载状态 **/
    private int mLoadStateBad = STATE_UNLOAD;

    /**
     * Product whose comments are requested; read from the PRODUCT_ID extra, -1 when the extra is
     * absent, and sent as the productid parameter.
     */
    private int mProductId;

    /**
     * mProductId has to be read before initView, because initView ends by checking the all tab,
     * which fires the listener and sends the first request carrying this id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_evaluation_fragment_layout);
        mProductId = getIntent().getIntExtra("PRODUCT_ID", -1);
        setCommonTitleText(R.string.goods_evaluation);
        initView();
        setRefresh();
    }

    /**
     * Each adapter is bound once to its tab's comment list; onTaskResult later clears and fills
     * those same list objects and passes them back to setData.
     */
    private void initView() {
        mEvaluationRg = (RadioGroup) findViewById(R.id.rg_evaluation);
        mAllRb = (RadioButton) findViewById(R.id.rb_evaluation_all);
        mGoodRb = (RadioButton) findViewById(R.id.rb_evaluation_good);
        mMidRb = (RadioButton) findViewById(R.id.rb_evaluation_mid);
        mBadRb = (RadioButton) findViewById(R.id.rb_evaluation_bad);

        mAllLv = (PullToRefreshListView) findViewById(R.id.lv_evaluation_all);
        mGoodLv = (PullToRefreshListView) findViewById(R.id.lv_evaluation_good);
        mMidLv = (PullToRefreshListView) findViewById(R.id.lv_evaluation_mid);
        mBadLv = (PullToRefreshListView) findViewById(R.id.lv_evaluation_bad);

        mAllRl = (RelativeLayout) findViewById(R.id.rl_evaluation_all);
        mGoodRl = (RelativeLayout) findViewById(R.id.rl_evaluation_good);
        mMidRl = (RelativeLayout) findViewById(R.id.rl_evaluation_mid);
        mBadRl = (RelativeLayout) findViewById(R.id.rl_evaluation_bad);

        mAllAdapter = new EvaluationAdapter(mContext);
        mGoodAdapter = new EvaluationAdapter(mContext);
        mMidAdapter = new EvaluationAdapter(mContext);
        mBadAdapter = new EvaluationAdapter(mContext);

        mAllAdapter.setData(mCommentsAll);
        mGoodAdapter.setData(mCommentsGood);
        mMidAdapter.setData(mCommentsMid);
        mBadAdapter.setData(mCommentsBad);

        mAllLv.setAdapter(mAllAdapter);
        mGoodLv.setAdapter(mGoodAdapter);
        mMidLv.setAdapter(mMidAdapter);
        mBadLv.setAdapter(mBadAdapter);

        mEvaluationRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Every branch shows its tab first and then acts on that tab's load state, so
                // switching tabs never hides a tab's current rows.
                switch (checkedId){
                    case R.id.rb_evaluation_all:
                        showComments(EVALUATION_ALL);
                        // An unloaded tab requests its current page, which is still 1, and becomes
                        // STATE_LOADING. A tab still loading page 1 shows the progress dialog
                        // again, because any 2025 result dismisses the shared dialog, including
                        // one meant for another tab. A completed tab keeps its rows and sends
                        // nothing.
                        switch (mLoadStateAll) {
                            case STATE_UNLOAD:
                                getComments(EVALUATION_ALL, mIndexAll);
                                mLoadStateAll = STATE_LOADING;
                                break;

                            case STATE_LOADING:
                                if(mIndexAll==1){
                                    showProgressDialog();
                                }
                                break;

                            case STATE_LOAD_COMPLETED:
                                break;
                        }
                        break;
                    case R.id.rb_evaluation_good:
                        showComments(EVALUATION_GOOD);
                        // Same three-state handling as the all tab, using the good-review state
                        // and index.
                        switch (mLoadStateGood) {
                            case STATE_UNLOAD:
                                getComments(EVALUATION_GOOD, mIndexGood);
                                mLoadStateGood = STATE_LOADING;
                                break;

                            case STATE_LOADING:
                                if(mIndexGood==1){
                                    showProgressDialog();
                                }
                                break;

                            case STATE_LOAD_COMPLETED:
                                break;
                        }
                        break;
                    case R.id.rb_evaluation_mid:
                        showComments(EVALUATION_MID);
                        // Same three-state handling as the all tab, using the medium-review state
                        // and index.
                        switch (mLoadStateMid) {
                            case STATE_UNLOAD:
                                getComments(EVALUATION_MID, mIndexMid);
                                mLoadStateMid = STATE_LOADING;
                                break;

                            case STATE_LOADING:
                                if(mIndexMid==1){
                                    showProgressDialog();
                                }
                                break;

                            case STATE_LOAD_COMPLETED:
                                break;
                        }
                        break;
                    case R.id.rb_evaluation_bad:
                        showComments(EVALUATION_BAD);
                        // Same three-state handling as the all tab, using the bad-review state and
                        // index.
                        switch (mLoadStateBad) {
                            case STATE_UNLOAD:
                                getComments(EVALUATION_BAD, mIndexBad);
                                mLoadStateBad = STATE_LOADING;
                                break;

                            case STATE_LOADING:
                                if(mIndexBad==1){
                                    showProgressDialog();
                                }
                                break;

                            case STATE_LOAD_COMPLETED:
                                break;
                        }
                        break;
                }
            }
        });
        // Checking the all button after the listener is attached fires onCheckedChanged, so the
        // all tab is shown and its first page requested without user input; doing this before the
        // listener is set would skip that load.
        mAllRb.setChecked(true);
    }

    /**
     * Pull-down resets a tab's index to 1 so the result clears and replaces its list. Pull-up
     * resends the stored index, which onTaskResult has already advanced past the last non-empty
     * page. For example, after pages 1 and 2 of good reviews came back non-empty, mIndexGood is 3
     * and a pull-up asks for pageindex 3.
     */
    private void setRefresh() {
        mAllLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIndexAll = 1;
                getComments(EVALUATION_ALL, mIndexAll);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getComments(EVALUATION_ALL, mIndexAll);
            }

        });

        mGoodLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIndexGood = 1;
                getComments(EVALUATION_GOOD, mIndexGood);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getComments(EVALUATION_GOOD, mIndexGood);
            }
        });

        mMidLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIndexMid = 1;
                getComments(EVALUATION_MID, mIndexMid);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getComments(EVALUATION_MID, mIndexMid);
            }
        });

        mBadLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mIndexBad = 1;
                getComments(EVALUATION_BAD, mIndexBad);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getComments(EVALUATION_BAD, mIndexBad);
            }
        });
    }


    /**
     * Only task 2025 is handled here, after the base class has processed the result.
     */
    @Override
    public void onTaskResult(int taskCode, Object object, BaseBean bean) {
        super.onTaskResult(taskCode, object, bean);
        switch (taskCode) {
            case 2025:

                dismissProgressDialog();

                // object is cast to the Integer tab type, as getComments passes it to
                // requestAsync; it picks the tab both in the success branch and in the final
                // switch.
                int type = (Integer) object;

                // On a failed status no list or index changes, but the final switch still ends the
                // refresh and marks the tab completed. Reselecting that tab then sends nothing,
                // and only a pull starts a new request.
                if (bean.isStatusSuccess()) {
                    CommentBean comment = (CommentBean) bean;
                    // Every tab's label count is updated from any successful response, whichever
                    // tab asked for it.
                    setCommentCount(comment.getData());
                    switch (type) {
                        case EVALUATION_ALL:
                            // An index of 1 means a first load or a pull-down, so old rows are
                            // dropped before the new page goes in; later pages are appended.
                            if(mIndexAll == 1 && mCommentsAll != null){
                                mCommentsAll.clear();
                            }

                            // A missing or empty page leaves the index unchanged, so the next
                            // pull-up asks for the same page again. The empty view is attached
                            // only when the first page is empty, e.g. a product with no comments.
                            if (comment.getData().getComments() == null || comment.getData().getComments().size() == 0) {
                                mAllAdapter.setData(mCommentsAll);
                                if(mIndexAll==1){
                                    mAllLv.setEmptyView(getEmptyView());
                                }
                                break;
                            }

                            // The index advances only after a non-empty page: with a page size of
                            // 20, a page 1 holding 20 rows moves mIndexAll from 1 to 2.
                            mIndexAll++;

                            mCommentsAll.addAll(comment.getData().getComments());
                            mAllAdapter.setData(mCommentsAll);
                            break;
                        // Mirrors the all branch: clear on page 1, stop on an empty page,
                        // otherwise advance and append, using the good-review list, index, adapter
                        // and view.
                        case EVALUATION_GOOD:
                            if(mIndexGood == 1 && mCommentsGood != null){
                                mCommentsGood.clear();
                            }

                            if (comment.getData().getComments() == null || comment.getData().getComments().size() == 0) {
                                mGoodAdapter.setData(mCommentsGood);
                                if(mIndexGood==1){
                                    mGoodLv.setEmptyView(getEmptyView());
                                }
                                break;
                            }

                            mIndexGood++;

                            mCommentsGood.addAll(comment.getData().getComments());
                            mGoodAdapter.setData(mCommentsGood);
                            break;
                        // Same steps as the all branch, on the medium-review list, index, adapter
                        // and view.
                        case EVALUATION_MID:
                            if(mIndexMid == 1 && mCommentsMid != null){
                                mCommentsMid.clear();
                            }
                            if (comment.getData().getComments() == null || comment.getData().getComments().size() == 0) {
                                mMidAdapter.setData(mCommentsMid);
                                if(mIndexMid==1){
                                    mMidLv.setEmptyView(getEmptyView());
                                }
                                break;
                            }

                            mIndexMid++;
                            mCommentsMid.addAll(comment.getData().getComments());
                            mMidAdapter.setData(mCommentsMid);
                            break;
                        // Same steps as the all branch, on the bad-review list, index, adapter and
                        // view.
                        case EVALUATION_BAD:
                            if(mIndexBad == 1 && mCommentsBad != null){
                                mCommentsBad.clear();
                            }
                            if (comment.getData().getComments() == null || comment.getData().getComments().size() == 0) {
                                mBadAdapter.setData(mCommentsBad);
                                if(mIndexBad==1){
                                    mBadLv.setEmptyView(getEmptyView());
                                }
                                break;
                            }

                            mIndexBad++;
                            mCommentsBad.addAll(comment.getData().getComments());
                            mBadAdapter.setData(mCommentsBad);
                            break;
                    }
                }
                // Runs on success and failure alike: it stops the pull indicator of the tab that
                // asked and sets that tab's state to completed.
                switch (type) {
                    case EVALUATION_ALL:
                        mAllLv.onRefreshComplete();
                        mLoadStateAll = STATE_LOAD_COMPLETED;
                        break;

                    case EVALUATION_GOOD:
                        mGoodLv.onRefreshComplete();
                        mLoadStateGood = STATE_LOAD_COMPLETED;
                        break;

                    case EVALUATION_MID:
                        mMidLv.onRefreshComplete();
                        mLoadStateMid = STATE_LOAD_COMPLETED;
                        break;

                    case EVALUATION_BAD:
                        mBadLv.onRefreshComplete();
                        mLoadStateBad = STATE_LOAD_COMPLETED;
                        break;
                }
                break;
        }
    }

    /**
     * 获取评论
     * @param type
     * @param index
     */
    private void getComments(int type, int index) {

        // Sends productid, type, pagesize and pageindex as strings; e.g. the first good-review
        // request carries type 1, pagesize 20 and pageindex 1. The tab type is also passed as the
        // object that onTaskResult reads back.
        requestAsync(2025, "ShopV2/Comment", Integer.valueOf(type), "GET",
                CommentBean.class, "productid", mProductId + "", "type", type + "", "pagesize", mPageSize + "",
                "pageindex", index + "");
        // The progress dialog appears only for page 1, so paging by pull-up shows just the list's
        // own indicator; onTaskResult dismisses the dialog on any 2025 result.
        if (index == 1) {
            showProgressDialog();
        }
    }

    /**
     * 显示对应评论内容
     * @param type
     */
    private void showComments(int type){
        // A type outside the four codes hides all four containers.
        mAllRl.setVisibility(type == EVALUATION_ALL ? View.VISIBLE : View.GONE);
        mGoodRl.setVisibility(type == EVALUATION_GOOD ? View.VISIBLE : View.GONE);
        mMidRl.setVisibility(type == EVALUATION_MID ? View.VISIBLE : View.GONE);
        mBadRl.setVisibility(type == EVALUATION_BAD ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置评论数量
     * @param data
     */
    private void setCommentCount(CommentBean.Data data){
        // Each label is the tab name, a line break, then the count from the response, so each
        // button shows two lines.
        mAllRb.setText(getString(R.string.whole) + "\n" + data.getAll());
        mGoodRb.setText(getString(R.string.evaluation_good) + "\n" + data.getPositive());
        mMidRb.setText(getString(R.string.evaluation_mid) + "\n" + data.getModerate());
        mBadRb.setText(getString(R.string.evaluation_bad) + "\n" + data.getNegative());
    }

    /**
     * Inflates a new view with no parent on each call; onTaskResult asks for one only when a tab's
     * first page is empty.
     */
    private View getEmptyView(){
        return LayoutInflater.from(mContext).inflate(R.layout.evaluation_empty_layout, null);
    }
}
