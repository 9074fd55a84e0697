/*
 * Shows one topic, chosen by the TOPIC_ID intent extra, with an author header, text, photo grid
 * and two paged lists (comments and likes) that share one area under a floating tab strip.
 * onCreate sends the first comment and like requests. Their results come back through
 * onTaskResult, keyed by request code, which fills the lists, fills the header only from comment
 * page 1, and updates the empty state through showEmpty. Like, follow, delete and comment actions
 * send more requests whose results change shared fields such as mHasPraise, mFollowStatus and
 * mPraiseCount. Leaving always goes through back(), which returns those fields to the caller with
 * result code 2.
 */
package com.solverex.activity.healthy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.onekeyshare.OneKeyShare;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.TopicDetailBean;
import com.solverex.task.bean.TopicDetailBean.Item;
import com.solverex.task.bean.TopicPraiseBean;
import com.solverex.util.EmojiManager;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.TopicDetailListView;
import com.solverex.widget.TopicDetailListView.IXListViewListener;
import com.solverex.widget.TopicDetailScrollView;
import com.solverex.widget.TopicDetailScrollView.OnScrollListener;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 话题详情页
 */
public class TopicDetailActivity extends BaseTaskActivity implements
        OnClickListener, IXListViewListener, OnScrollListener {
    private ImageView mAvatarIv; // 头像
    private ImageView mNiuIv; // 扭标
    private TextView mNicknameTv; // 昵称
    private TextView mTimeTv; // 话题创建时间
    private TextView mFocusTv; // 关注按钮
    private TextView mContentTv; // 话题内容
    private GridView mPhotoGv; // 图片

    private RadioGroup mCoverRg; // 悬浮的 "评论" 与 "赞"
    private RadioButton mCoverCommentRb; // 悬浮的 评论
    private RadioButton mCoverPraiseRb; // 悬浮的 赞

    private RelativeLayout mShareRl; // 分享按钮
    private RelativeLayout mCommentRl; // 评论按钮
    private RelativeLayout mPraiseRl; // 赞按钮
    private TextView mPraiseTv; // 底部赞文本
    private Drawable mPraise; // 底部赞图片
    private Drawable mNoPraise; // 底部没有赞时的图片

    private TextView mEmptyTv; // 空的文本显示
    private View mEmptyLine; // 空的竖线
    private TopicDetailListView mCommentLv;// 评论列表
    private TopicDetailListView mPraiseLv; // 点赞列表

    private TopicCommentAdapter mCommentAdapter; // 评论列表适配器
    private ArrayList<Item> mComments = new ArrayList<TopicDetailBean.Item>(); // 评论列表数据
    private TopicPraiseAdapter mPraiseAdapter; // 点赞列表适配器
    private ArrayList<TopicPraiseBean.Item> mPraises = new ArrayList<TopicPraiseBean.Item>(); // 点赞列表数据

    /**
     * Both page sizes are sent as PageSize and also serve as the end-of-data test: a returned page
     * shorter than this turns pull-to-load off. For example, 20 are requested, 13 come back, so no
     * further page is asked for.
     */
    private int mCommentPageSize = 20; // 评论分页大小
    private int mPraisePageSize = 20; // 点赞分页大小
    /**
     * The indexes are 1-based and name the next page to fetch; each successful load adds 1.
     * Resetting one to 1 makes the next result replace its list instead of appending, and for
     * comments it also refills the header.
     */
    private int mCommentPageIndex = 1; // 评论页码
    private int mPraisePageIndex = 1; // 点赞页码

    /**
     * Uses 0 for not followed, 1 for followed and -1 for the viewer's own topic. It is filled from
     * comment page 1 and then changed by follow results and bus events.
     */
    private int mFollowStatus; // 关注状态

    /**
     * Null until the first comment page arrives; share taps do nothing while it is null.
     */
    private TopicDetailBean.Info mInfo; // 话题信息

    /**
     * Also set only from comment page 1; until then the avatar, nickname and follow actions send
     * null.
     */
    private String mCommunityId; // 话题发布者ID
    private int mTopicId; // 话题ID

    /**
     * Both counts are seeded from the topic info. Only mPraiseCount is then stepped, by
     * updatePraise, and back() returns each count only when it is non-negative.
     */
    private int mCommentCount; // 该话题评论数
    private int mPraiseCount; // 该话题点赞数

    /**
     * 1 selects comments and 2 selects likes, the only two values showEmpty acts on.
     */
    private int mCurrentRadio = 1; // 当前选择的是评论还是赞, 默认值为 评论

    /**
     * onScroll pins this cover at the larger of the scroll offset and mShowRl's top, so it rides
     * with the content until the scroll passes that point and then sticks at the visible top.
     */
    private RelativeLayout mShowCoverRl; // 滚动时的悬浮布局
    private RelativeLayout mShowRl; // 该布局的top距父布局top的距离即为滚动距离

    private TopicDetailScrollView mDetailOsv; // 滚动布局

    /**
     * Read from the topic's own like flag and flipped only after a like or unlike request
     * succeeds; it decides which of the two requests the like button sends.
     */
    private boolean mHasPraise = false; // 是否已经赞过

    /**
     * Set to true only after a successful topic delete, and reported to the caller through back().
     */
    private boolean mDelMoment = false; // 是否删除话题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any request because getCommentList and getPraiseList embed it; it is -1 when
        // the extra is missing.
        mTopicId = getIntent().getIntExtra("TOPIC_ID", -1);
        setContentView(R.layout.activity_topic_detail);
        // Registered here and unregistered in onDestroy, so onEventReceive keeps the follow button
        // in step while the screen exists.
        EventBus.getDefault().register(this);
        initView();
        // One progress dialog covers both first requests; each of their results dismisses it.
        showProgressDialog();
        // The comment request's page 1 also carries the topic info, so the header, follow state
        // and like flag stay empty until it returns.
        getCommentList();
        getPraiseList();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 标题和回退按钮
        setCommonTitleText(R.string.topic_detail);
        setBackImageView(this);

        // 将底部的赞与否对应的图片 添加边界
        mPraise = mContext.getResources().getDrawable(R.drawable.comm_select_up);
        mNoPraise = mContext.getResources().getDrawable(R.drawable.comm_select_up_no);
        // setCompoundDrawables draws only within a drawable's bounds, so each icon is sized once
        // here to its minimum size and reused by setTopicContentView and updatePraise.
        mPraise.setBounds(0, 0, mPraise.getMinimumWidth(), mPraise.getMinimumHeight());
        mNoPraise.setBounds(0, 0, mNoPraise.getMinimumWidth(), mNoPraise.getMinimumHeight());
        // 话题详情顶部
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mNiuIv = (ImageView) findViewById(R.id.iv_niu);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mTimeTv = (TextView) findViewById(R.id.tv_time);
        mFocusTv = (TextView) findViewById(R.id.tv_focus);
        mContentTv = (TextView) findViewById(R.id.tv_content);
        mPhotoGv = (GridView) findViewById(R.id.gv_photo);

        // 悬浮的评论与赞
        mCoverRg = (RadioGroup) findViewById(R.id.rg_cover);
        mCoverCommentRb = (RadioButton) findViewById(R.id.rb_comment_cover);
        mCoverPraiseRb = (RadioButton) findViewById(R.id.rb_praise_cover);

        // 底部分享、评论和赞
        mShareRl = (RelativeLayout) findViewById(R.id.rl_share);
        mCommentRl = (RelativeLayout) findViewById(R.id.rl_comment);
        mPraiseRl = (RelativeLayout) findViewById(R.id.rl_praise);
        mPraiseTv = (TextView) findViewById(R.id.tv_praise);

        // 评论和点赞列表
        mEmptyTv = (TextView) findViewById(R.id.tv_empty);
        mEmptyLine = findViewById(R.id.empty_line);
        mCommentLv = (TopicDetailListView) findViewById(R.id.lv_comment);
        mPraiseLv = (TopicDetailListView) findViewById(R.id.lv_praise);

        // 评论列表
        mCommentAdapter = new TopicCommentAdapter(this, mComments);
        // Pull-to-load starts on, is switched off when a short page arrives, and is switched on
        // again whenever paging restarts at page 1.
        mCommentLv.setPullLoadEnable(true);
        mCommentLv.setXListViewListener(this);
        mCommentLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // 判断是否是自己的评论, 如果是自己的，点击可以删除。如果不是，不能删除
                if (mComments.get(position).ismine()) {
                    // Deletion is confirmed first and then sent as request 1119 with the topic and
                    // comment ids; that result reloads comments from page 1.
                    final String commentId = mComments.get(position).getCommentid();
                    final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(TopicDetailActivity.this, "",
                            getString(R.string.delete_my_comment), getString(R.string.cancel), getString(R.string.ok),
                            true, true, true, null, null);
                    dialog.setOnPositiveClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            showProgressDialog();
                            requestAsync(1119, "Topic/DeleteComment", BaseBean.class, "topicId", "" + mTopicId,
                                    "commentId", commentId);
                        }
                    });
                    dialog.show();
                } else {
                    // 点击评论中的评论
                    Intent intent = new Intent(TopicDetailActivity.this, TopicCommentActivity.class);
                    // Type 2 is sent with the tapped comment's author id and nickname, unlike the
                    // bottom-bar comment, which sends type 1. Request code 41 lets
                    // onActivityResult refresh the list afterwards.
                    intent.putExtra("COMMENT_TYPE", 2);
                    intent.putExtra("TOPIC_ID", mTopicId);
                    intent.putExtra("COMMENT_TO", mComments.get(position).getFromcommunityid());
                    intent.putExtra("COMMENT_NICKNAME", mComments.get(position).getFromnickname());
                    startActivityForResult(intent, 41);
                }
            }
        });

        // 赞列表
        mPraiseLv.setPullLoadEnable(true);
        mPraiseLv.setXListViewListener(this);
        mPraiseAdapter = new TopicPraiseAdapter(this, mPraises);

        // 头像和昵称设置点击事件
        mAvatarIv.setOnClickListener(this);
        mNicknameTv.setOnClickListener(this);

        // 关注设置点击事件
        mFocusTv.setOnClickListener(this);

        // 底部分享、评论、赞设置点击事件
        mShareRl.setOnClickListener(this);
        mCommentRl.setOnClickListener(this);
        mPraiseRl.setOnClickListener(this);

        // 设置悬浮布局动态的进行显示
        findViewById(R.id.rl_detail_parent).getViewTreeObserver()
                .addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Every layout pass reapplies onScroll with the current offset, because a
                        // parent relayout puts the cover back at its layout position. mDetailOsv
                        // is assigned further down in initView, before any layout pass runs this.
                        TopicDetailActivity.this.onScroll(mDetailOsv.getScrollY());
                    }
                });

        // 获取悬浮布局
        mShowCoverRl = (RelativeLayout) findViewById(R.id.rl_show_cover);
        // 滚动布局
        mDetailOsv = (TopicDetailScrollView) findViewById(R.id.osv_detail);
        mDetailOsv.setOnScrollListener(this);
        // 悬浮布局以下布局
        mShowRl = (RelativeLayout) findViewById(R.id.rl_show);

        // 悬浮布局
        mCoverRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs only changes what showEmpty reveals; no request is sent and
                // neither page index changes.
                switch (checkedId) {
                    case R.id.rb_comment_cover: // 点击评论
                        mCurrentRadio = 1;
                        showEmpty(mCurrentRadio);
                        break;

                    case R.id.rb_praise_cover: // 点击赞
                        mCurrentRadio = 2;
                        showEmpty(mCurrentRadio);
                        break;
                    default:
                        break;
                }
            }
        });

        // gridview, 评论列表和赞列表设置焦点不聚焦
        mPhotoGv.setFocusable(false);
        mCommentLv.setFocusable(false);
        mPraiseLv.setFocusable(false);

    }

    @Override
    public void onClick(View arg0) {
        // One handler serves the title back button, the avatar and nickname, the bottom share,
        // comment and like bar, and the follow button.
        switch (arg0.getId()) {
            // Goes through back() so the caller still receives the counts and flags.
            case R.id.titlebar_left_button:
                back();
                break;

            case R.id.iv_avatar:// 头像
            case R.id.tv_nickname:// 昵称
                // mCommunityId comes from comment page 1, so a tap before that sends a null id.
                Intent intent = new Intent(mContext, HomepageActivity.class);
                intent.putExtra("mCommunityId", mCommunityId);
                startActivity(intent);
                break;

            case R.id.rl_share: // 分享
                // Share needs mInfo from page 1; earlier taps are ignored.
                if (mInfo != null) {
                    new OneKeyShare(mContext).showShare("写得不错,你可以看看", mInfo.getContent(),
                            mInfo.getShareurl(), mInfo.getLogo());
                }
                break;

            case R.id.rl_comment:// 评论
                Intent commentIntent = new Intent(this, TopicCommentActivity.class);
                // Type 1 with only the topic id starts a top-level comment; code 41 lets
                // onActivityResult reload comments when the screen returns 42.
                commentIntent.putExtra("COMMENT_TYPE", 1);
                commentIntent.putExtra("TOPIC_ID", mTopicId);
                startActivityForResult(commentIntent, 41);
                break;

            case R.id.rl_praise: // 赞
                // The button stays disabled until the 1111 or 1112 result re-enables it, so taps
                // cannot send a second like or unlike while one is pending.
                mPraiseRl.setEnabled(false);
                if (mHasPraise) { // 说明已经点赞。需要取消点赞
                    requestAsync(1112, "Topic/UnLike", BaseBean.class, "topicid", String.valueOf(mTopicId));
                } else {
                    requestAsync(1111, "Topic/Like", BaseBean.class, "topicid", String.valueOf(mTopicId));
                }
                break;

            case R.id.tv_focus: // 关注
                // Follow is sent right away, while unfollow needs a confirmation first; status -1
                // does nothing.
                switch (mFollowStatus) {
                    case 0: // 0：未关注TA
                        requestAsync(1108, "Topic/Follow", BaseBean.class, "follow", mCommunityId);
                        break;
                    case 1: // 1：已关注TA
                        final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(this, "",
                                "确定不再关注TA", getString(R.string.cancel), getString(R.string.ok),
                                true, true, true, null, null);
                        dialog.setOnPositiveClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                showProgressDialog();
                                requestAsync(1109, "Topic/UnFollow", BaseBean.class, "unFollow", mCommunityId);
                            }
                        });
                        dialog.show();
                        break;
                    case -1: // -1：本人
                        break;
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object param, BaseBean result) {
        super.onTaskResult(requestCode, param, result);
        // Each case is chosen by the code passed to requestAsync. Every case reads result
        // directly, and 1114 and 1116 cast it to the bean class their request named.
        switch (requestCode) {
            case 1108: // 点击了关注
                dismissProgressDialog();
                // Only a successful response changes state; on failure the follow text stays as it
                // was.
                if (result.isStatusSuccess()) {
                    mFollowStatus = 1;
                    setFocusTv(mFollowStatus);
                    ToastUtils.showMessage(mContext, "成功关注TA");
                }
                break;

            case 1109: // 点击了取消关注
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mFollowStatus = 0;
                    setFocusTv(mFollowStatus);
                }
                break;

            case 1111: // 点击了赞
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mHasPraise = true;
                    updatePraise(true);
                }
                // Re-enabled whether or not the call succeeded, undoing the disable done in
                // onClick.
                mPraiseRl.setEnabled(true);
                break;

            case 1112: // 点击了取消赞
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mHasPraise = false;
                    updatePraise(false);
                }
                mPraiseRl.setEnabled(true);
                break;

            case 1118: // 删除话题
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mDelMoment = true; // 标记该话题已被删除
                    // back() then finishes with delMoment true.
                    back();
                }
                break;

            case 1114: // 获取评论列表
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    TopicDetailBean detailBean = (TopicDetailBean) result;
                    // Page 1 is the only place the topic info is applied: header, follow state,
                    // and for the viewer's own topic (status -1) a delete action in the title bar.
                    // The list is also cleared so a reload replaces it.
                    if (mCommentPageIndex == 1) {
                        // 设置顶部的布局数据
                        mCommunityId = detailBean.getData().getInfo().getCommunityid();
                        mFollowStatus = detailBean.getData().getInfo().getFollowstatus();
                        mInfo = detailBean.getData().getInfo();
                        setTopicContentView(detailBean.getData().getInfo());

                        // 设置是否显示 删除按钮
                        if (detailBean.getData().getInfo().getFollowstatus() == -1) {
                            setOperationTextView(getString(R.string.btn_delete), 0, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(
                                            TopicDetailActivity.this, "", getString(R.string.confirm_delete_moment),
                                            getString(R.string.cancel), getString(R.string.ok), true, true, true,
                                            null, null);
                                    dialog.setOnPositiveClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            showProgressDialog();
                                            requestAsync(1118, "Topic/Delete", BaseBean.class, "topicId", ""
                                                    + mTopicId);
                                        }
                                    });
                                    dialog.show();
                                }
                            }, 0);
                        }
                        mComments.clear();
                    }

                    // A null items list adds nothing but still counts as a loaded page below.
                    if (detailBean.getData().getItems() != null) {
                        mComments.addAll(detailBean.getData().getItems());
                    }
                    // Each page builds a new adapter and click listener over the same growing
                    // mComments list and sets it on the list view.
                    mCommentAdapter = new TopicCommentAdapter(this, mComments);

                    // 设置点击评论用户事件
                    mCommentAdapter.setOnClickListener(new TopicCommentAdapter.OnClickListener() {
                        @Override
                        public void onClickFrom(String communityId) {
                            // Both the author and the addressee of a comment open that person's
                            // homepage with the tapped id.
                            Intent intent = new Intent(mContext, HomepageActivity.class);
                            intent.putExtra("mCommunityId", communityId);
                            startActivity(intent);
                        }

                        @Override
                        public void onClickTo(String communityId) {
                            Intent intent = new Intent(mContext, HomepageActivity.class);
                            intent.putExtra("mCommunityId", communityId);
                            startActivity(intent);
                        }

                        @Override
                        public void onContentClick(int position) {
                            // 判断是否是自己的评论, 如果是自己的，点击可以删除。如果不是，不能删除
                            if (mComments.get(position).ismine()) {

                                // Applies the same rule as the list's item click: your own comment
                                // opens a delete confirmation, and any other comment opens a
                                // reply.
                                final String commentId = mComments.get(position).getCommentid();
                                final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(TopicDetailActivity.this, "",
                                        getString(R.string.delete_my_comment), getString(R.string.cancel), getString(R.string.ok),
                                        true, true, true, null, null);
                                dialog.setOnPositiveClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        showProgressDialog();
                                        requestAsync(1119, "Topic/DeleteComment", BaseBean.class, "topicId", ""
                                                + mTopicId, "commentId", commentId);
                                    }
                                });
                                dialog.show();
                            } else {
                                // 点击评论中的评论
                                Intent intent = new Intent(TopicDetailActivity.this, TopicCommentActivity.class);
                                intent.putExtra("COMMENT_TYPE", 2);
                                intent.putExtra("TOPIC_ID", mTopicId);
                                intent.putExtra("COMMENT_TO", mComments.get(position).getFromcommunityid());
                                intent.putExtra("COMMENT_NICKNAME", mComments.get(position).getFromnickname());
                                startActivityForResult(intent, 41);
                            }
                        }
                    });

                    mCommentLv.setAdapter(mCommentAdapter);

                    // The index advances only on success, so after a failure the next load-more
                    // asks for the same page again.
                    mCommentPageIndex += 1;
                    mCommentLv.stopLoadMore();
                    // With a page size of 20, a full page of 20 keeps load-more on, while 7 items
                    // or null turn it off until a refresh re-enables it.
                    if (detailBean.getData().getItems() == null
                            || detailBean.getData().getItems().size() < mCommentPageSize) {
                        mCommentLv.setPullLoadEnable(false);
                    }

                } else {
                    mCommentLv.stopLoadMore();
                }

                // Runs on success and failure alike, so the empty text and list visibility match
                // the tab currently selected.
                showEmpty(mCurrentRadio);

                break;

            case 1119: // 删除评论
                dismissProgressDialog();
                // The reload runs whether or not the delete succeeded and restarts at page 1 with
                // load-more enabled; mCommentCount is not touched.
                mCommentLv.setPullLoadEnable(true);
                mCommentPageIndex = 1;
                getCommentList();

                break;

            case 1116: // 获取点赞列表
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    TopicPraiseBean praiseBean = (TopicPraiseBean) result;
                    // Page 1 clears the likes, so the reload after a like or unlike replaces the
                    // list instead of appending.
                    if (mPraisePageIndex == 1) {
                        mPraises.clear();
                    }
                    if (praiseBean.getData().getItems() != null) {
                        mPraises.addAll(praiseBean.getData().getItems());
                    }
                    mPraiseAdapter = new TopicPraiseAdapter(this, mPraises);
                    // 设置点击点赞用户事件
                    mPraiseAdapter.setOnClickListener(new TopicPraiseAdapter.OnClickListener() {
                        @Override
                        public void onClick(String communityId) {
                            Intent intent = new Intent(mContext, HomepageActivity.class);
                            intent.putExtra("mCommunityId", communityId);
                            startActivity(intent);
                        }
                    });
                    mPraiseLv.setAdapter(mPraiseAdapter);
                    // Same paging rule as comments: advance on success, then switch load-more off
                    // when a page comes back short or null.
                    mPraisePageIndex += 1;
                    mPraiseLv.stopLoadMore();
                    if (praiseBean.getData().getItems() == null
                            || praiseBean.getData().getItems().size() < mPraisePageSize) {
                        mPraiseLv.setPullLoadEnable(false);

                    }

                } else {
                    mPraiseLv.stopLoadMore();
                }
                showEmpty(mCurrentRadio);

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 42 for request 41, from the comment screen, causes a refresh; every other
        // result is ignored.
        switch (resultCode) {
            case 42: // 评论过了，刷新评论列表
                if (requestCode == 41) {
                    mCommentLv.setPullLoadEnable(true);
                    mCommentPageIndex = 1;
                    getCommentList();
                }

                break;

            default:
                break;
        }

    }

    // 接收关注与取消关注的事件，更新关注按钮
    @Subscriber
    public void onEventReceive(String event) {
        // Matches two exact strings posted on the default bus; any other String event leaves the
        // button alone.
        if ("TOPIC_UNFOLLOW".equals(event)) {
            mFollowStatus = 0;
            setFocusTv(mFollowStatus);
        } else if ("TOPIC_FOLLOW".equals(event)) {
            mFollowStatus = 1;
            setFocusTv(mFollowStatus);
        }
    }

    /**
     * 获取评论列表
     */
    private void getCommentList() {
        // Sends whatever page index is current; callers that want a full reload set
        // mCommentPageIndex to 1 and re-enable load-more first.
        requestAsync(1114, "Topic/Detail", TopicDetailBean.class, "TopicId", "" + mTopicId, "PageSize", ""
                + mCommentPageSize, "PageIndex", "" + mCommentPageIndex);
    }

    /**
     * 获取点赞列表
     */
    private void getPraiseList() {
        // Same as getCommentList, using the like page size and index; updatePraise resets the
        // index to 1 before calling it.
        requestAsync(1116, "Topic/LikeList", TopicPraiseBean.class, "TopicId", "" + mTopicId, "PageSize", ""
                + mPraisePageSize, "PageIndex", "" + mPraisePageIndex);
    }

    /**
     * 将获取的话题详情布局的相关数据，设置到相应的布局中
     * 
     * @param info
     */
    private void setTopicContentView(final TopicDetailBean.Info info) {
        // Seeds the counters and like flag that updatePraise and back() later use.
        mCommentCount = info.getComments();
        mPraiseCount = info.getLikes();
        mHasPraise = info.isIlike();
        ImageLoaderUtils.displayRoundedImageWithFallback(info.getIcon(), mAvatarIv, R.drawable.my_data_head, 90);
        // Target 1 shows the badge and draws the nickname in the highlight colour; any other value
        // hides the badge and uses black.
        mNiuIv.setVisibility(info.getTarget() == 1 ? View.VISIBLE : View.GONE);

        // 设置用户名
        mNicknameTv.setTextColor(info.getTarget() == 1 ? getResources().getColor(R.color.common_ff7800) : getResources().getColor(
                R.color.black));
        mNicknameTv.setText(info.getNickname());

        // 设置发布该话题时间
        mTimeTv.setText(info.getTime());
        // The follow button is visible only when the status is 0 here; later follow results change
        // its text but not its visibility.
        mFocusTv.setVisibility(mFollowStatus == 0 ? View.VISIBLE : View.INVISIBLE);
        setFocusTv(mFollowStatus);

        // 设置文本内容
        CharSequence content = EmojiManager.getInstance().toEmojiSpannable(info.getContent());
        // The content is passed through EmojiManager's spannable conversion before it is set.
        mContentTv.setText(content);

        // 设置九宫图片
        mPhotoGv.setAdapter(new TopicPhotoAdapter(mContext, info.getImages()));

        // 设置悬浮于的评论和赞文字
        mCoverCommentRb.setText(info.getComments() > 0 ? "评论 " + info.getComments() : "评论");
        // Each count is shown only when above zero. For example, 3 comments give the label
        // followed by 3, and 0 gives the bare label.
        mCoverPraiseRb.setText(info.getLikes() > 0 ? "赞 " + info.getLikes() : "赞");

        // 设置底部赞布局
        mPraiseTv.setCompoundDrawables(info.isIlike() ? mPraise : mNoPraise, null, null, null);
        mPraiseTv.setTextColor(info.isIlike() ? getResources().getColor(R.color.common_ff7800) : getResources().getColor(
                R.color.common_838383));

        // 设置点击九宫格中的图片跳转
        final ArrayList<String> picList = info.getImages();
        // The same image list feeds the grid adapter and the viewer, so the tapped grid position
        // indexes straight into PHOTO_URLS.
        mPhotoGv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putStringArrayListExtra("PHOTO_URLS", picList);
                intent.putExtra("PHOTO_INDEX", position);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * 切换评论与赞时，设置是否有相应的数据，没有则显示文案，有则隐藏
     */
    private void showEmpty(int radio) {
        // After each call exactly one of the empty text (with its line), the comment list or the
        // like list is visible; an unknown radio value changes nothing.
        switch (radio) {
            case 1: // 评论
                if (mComments == null || mComments.size() == 0) {
                    mEmptyTv.setText("快来发表您的评论吧");
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mEmptyLine.setVisibility(View.VISIBLE);
                    mCommentLv.setVisibility(View.GONE);
                    mPraiseLv.setVisibility(View.GONE);
                } else {
                    mEmptyTv.setVisibility(View.GONE);
                    mEmptyLine.setVisibility(View.GONE);
                    mCommentLv.setVisibility(View.VISIBLE);
                    mPraiseLv.setVisibility(View.GONE);
                }
                break;

            case 2: // 赞
                if (mPraises == null || mPraises.size() == 0) {
                    mEmptyTv.setText("快来点个赞吧");
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mEmptyLine.setVisibility(View.VISIBLE);
                    mCommentLv.setVisibility(View.GONE);
                    mPraiseLv.setVisibility(View.GONE);
                } else {
                    mEmptyTv.setVisibility(View.GONE);
                    mEmptyLine.setVisibility(View.GONE);
                    mCommentLv.setVisibility(View.GONE);
                    mPraiseLv.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 点击了赞 或者 取消赞 设置显示数量
     */
    private void updatePraise(boolean isAdd) {
        // Called only after a like or unlike succeeds. It updates the bar and tab label locally,
        // then reloads likes from page 1 so the list shows the change.
        mPraiseTv.setCompoundDrawables(isAdd ? mPraise : mNoPraise, null, null, null);
        mPraiseTv.setTextColor(isAdd ? getResources().getColor(R.color.common_ff7800) : getResources().getColor(
                R.color.common_838383));
        if (isAdd) {
            // With 4 likes, a like gives 5 and a label with 5, while an unlike from 1 gives 0 and
            // the bare label.
            ++mPraiseCount;
            mCoverPraiseRb.setText(mPraiseCount > 0 ? "赞 " + mPraiseCount : "赞");
        } else {
            --mPraiseCount;
            mCoverPraiseRb.setText(mPraiseCount > 0 ? "赞 " + mPraiseCount : "赞");
        }
        mPraiseLv.setPullLoadEnable(true);
        mPraisePageIndex = 1;
        getPraiseList();
    }

    /**
     * 设置关注按钮的文字和颜色
     * 
     * @param status 0：未关注TA；1：已关注TA;-1：本人；
     */
    private void setFocusTv(int status) {
        // -1 and any other value leave the text and colour unchanged.
        switch (status) {
            case 0:
                mFocusTv.setText("关注");
                mFocusTv.setTextColor(getResources().getColor(R.color.common_ff7800));
                break;
            case 1:
                mFocusTv.setText("已关注");
                mFocusTv.setTextColor(getResources().getColor(R.color.common_838383));
                break;

            default:
                break;
        }

    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(View listView) {
        // Both lists share this listener, so the view id decides which list's next page is
        // fetched.
        switch (listView.getId()) {
            case R.id.lv_comment:
                getCommentList();
                break;

            case R.id.lv_praise:
                getPraiseList();
                break;

            default:
                break;

        }
    }

    /**
     * 设置滚动时需要计算的值
     */
    @Override
    public void onScroll(int scrollY) {
        // For example, if mShowRl's top is 600 and scrollY is 250, the cover stays at 600; at
        // scrollY 800 it moves to 800, keeping its own width and height.
        int top = Math.max(scrollY, mShowRl.getTop());
        mShowCoverRl.layout(0, top, mShowCoverRl.getWidth(), top + mShowCoverRl.getHeight());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so the result is set; returning true stops the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the result for the calling screen from the like and comment counts, the delete flag,
     * the topic id, the like flag and the follow status, then finishes.
     */
    private void back() {
        Intent result = new Intent();
        // 返回评论数、赞数、是否关注、是否删除等结果
        if (mPraiseCount >= 0) {
            result.putExtra("likeCount", mPraiseCount);
        }

        if (mCommentCount >= 0) {
            result.putExtra("commentCount", mCommentCount);
        }
        result.putExtra("delMoment", mDelMoment);
        result.putExtra("topicId", mTopicId);
        result.putExtra("mylike", mHasPraise);
        result.putExtra("follow", mFollowStatus);
        // Result code 2 is returned for every exit through back(), including after a topic delete.
        setResult(2, result);
        finish();
    }

}
