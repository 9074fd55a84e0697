/*
 * Shows one post with its comments in a paged list and lets the user like, comment on or delete
 * them, handing the changed counts back to the screen that opened it. Every server call goes out
 * through requestAsync with an integer key, and onTaskResult switches on that key to update the
 * list, the page counter or the input bar. CommentsAdapter renders one shared list whose slot 0
 * holds the post and whose later slots hold comments. Row clicks reach the activity only through
 * OnLikeClickListener. Leaving through back() packs the like state, the comment count and any
 * deletion into the result intent.
 */
package com.solverex.activity.healthy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MomentDetailBean;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.EmojiManager;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.widget.cusimagespan.CenterImageSpan;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.emoji.EmojiView;
import com.solverex.widget.emoji.EmojiView.OnEmojiClickListener;
import com.solverex.widget.exlistview.XListView;
import com.solverex.widget.exlistview.XListView.IXListViewListener;

import java.util.ArrayList;

/**
 * Acts as its own click handler for the title bar, emoji, keyboard, send and edit views, and as
 * the list's refresh/load-more listener.
 */
public class MomentDetailActivity extends BaseTaskActivity implements OnClickListener, IXListViewListener {
    private static final String TAG = MomentDetailActivity.class.getName();
    private static final int ORIGIN_PAGE_INDEX = 1; // 起始页索引
    private static final int PAGE_SIZE = 20;
    private static final int MAX_COMMENT_LENGTH = 140;
    /**
     * Page most recently requested. onLoadMore raises it before asking, and onTaskResult lowers it
     * again when that page fails or comes back empty, so it never drops below ORIGIN_PAGE_INDEX.
     */
    private int mPageIndex = ORIGIN_PAGE_INDEX;

    XListView mListView;

    /**
     * Shared with CommentsAdapter by reference, so clearing or adding here changes what the
     * adapter shows once notifyDataSetChanged runs.
     */
    ArrayList<Object> mList = new ArrayList();
    CommentsAdapter mAdapter;

    EditText mEditText;
    ImageView mImgEmoji;
    ImageView mImgKeyBoard;
    EmojiView mEmojiView;

    TextView mTxtNotAllowComment;
    TextView mBtnSend;

    private int mMomentId;
    private boolean mIsHot;
    private boolean mMyLike;
    /**
     * A value of -1 means the post has not loaded yet; back() omits each count while it is still
     * negative.
     */
    private int mLikeCount = -1;
    private int mCommnetCount = -1;
    private int mListPos; // 列表位置
    private boolean mDelMoment = false; // 删除了图文

    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_moment_detail);
        initView();

        // mMomentId is set before the refresh below, because requestData copies it into every
        // detail request.
        mMomentId = getIntent().getIntExtra("MOMENT_ID", 0);
        mListPos = getIntent().getIntExtra("LIST_POSITION", 0);
        // initView must already have run, so the list and its listener exist when the first load
        // is started.
        mListView.performRefresh();
        // Comment input is hidden only when the post is hot and the caller passed commentable
        // false. A missing extra counts as allowed, so a non-hot post always keeps the input.
        boolean allowComment = getIntent().getBooleanExtra("commentable", true);
        mIsHot = getIntent().getBooleanExtra("ishot", false);
        if (mIsHot && !allowComment) {
            mImgEmoji.setVisibility(View.GONE);
            mEditText.setVisibility(View.GONE);
            mTxtNotAllowComment.setVisibility(View.VISIBLE);
            mBtnSend.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views, sets the adapter over mList, and wires the row-action, long-press and
     * emoji callbacks that drive requests and the input bar.
     */
    private void initView() {
        setCommonTitleText(R.string.healthy_moment);
        setBackImageView(this);

        mListView = (XListView) findViewById(R.id.comments_list);
        // Load-more starts enabled; onTaskResult turns it off once a page returns fewer than
        // PAGE_SIZE comments.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        mAdapter = new CommentsAdapter(mList);
        mListView.setAdapter(mAdapter);

        mEmojiView = (EmojiView) findViewById(R.id.emoji_view);

        mEditText = (EditText) findViewById(R.id.edit_comment);
        mEditText.setOnClickListener(this);
        // The listener reads mImgEmoji and mImgKeyBoard, which are assigned a few lines below; it
        // only runs after initView returns, so they are set by then.
        mEditText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mImgEmoji.setVisibility(View.VISIBLE);
                mImgKeyBoard.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                // Returning false leaves the long press unconsumed, so the field's own long-press
                // behaviour still runs after the emoji panel is closed.
                return false;
            }
        });
        // Caps typed text at MAX_COMMENT_LENGTH characters. Emoji inserts are checked separately
        // in the emoji callback, because inserting into the Editable bypasses the typing path.
        mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_COMMENT_LENGTH) });

        mImgEmoji = (ImageView) findViewById(R.id.btn_emoji);
        mImgEmoji.setOnClickListener(this);
        mImgKeyBoard = (ImageView) findViewById(R.id.btn_keyboard);
        mImgKeyBoard.setOnClickListener(this);
        mTxtNotAllowComment = (TextView) findViewById(R.id.not_allow_comment_txt);
        mBtnSend = (TextView) findViewById(R.id.btn_send);
        mBtnSend.setOnClickListener(this);

        // Turns each row action from the adapter into a server request. Likes are sent at once,
        // while both deletes first ask for confirmation.
        mAdapter.setOnLikeClickListener(new OnLikeClickListener() {
            @Override
            public void onLikeClick(int momentId, boolean like) {
                // The adapter has already flipped the like and adjusted the count locally before
                // this request is sent; the 1033 result is only logged.
                requestAsync(1033, "Moments/Like", BaseBean.class, "momentid", String.valueOf(momentId), "like", String.valueOf(like));
            }

            @Override
            public void onCommentLikeClick(int momentId, int commentId, boolean like) {
                requestAsync(1032, "Moments/CommentLike", BaseBean.class, "momentid", String.valueOf(momentId), "commentid", String.valueOf(commentId), "like", String.valueOf(like));
            }

            @Override
            public void onDelClick(final int momentId, final int position) {
                // Deletion waits for the dialog's positive button; cancelling sends nothing.
                final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(
                        MomentDetailActivity.this,
                        "",
                        getString(R.string.confirm_delete_moment),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        true,
                        true,
                        true,
                        null,
                        null);
                dialog.setOnPositiveClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showProgressDialog();
                        // position is passed as the request's params object, which comes back to
                        // onTaskResult, though the 1095 case does not read it.
                        requestAsync(1095, "Moments/Delete", position, BaseBean.class, "momentid", String.valueOf(momentId));
                    }
                });
                dialog.show();
            }

            @Override
            public void onCommentDelClick(final int momentId, final int commentId, final int position) {
                final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(
                        MomentDetailActivity.this,
                        "",
                        getString(R.string.confirm_delete_coment),
                        getString(R.string.cancel),
                        getString(R.string.ok),
                        true,
                        true,
                        true,
                        null,
                        null);
                dialog.setOnPositiveClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        showProgressDialog();
                        requestAsync(1097, "Moments/DeleteComment", position, BaseBean.class, "momentid", String.valueOf(momentId), "commentid", String.valueOf(commentId));
                    }
                });
                dialog.show();
            }
        });

        // An empty text from the emoji panel means backspace. Any other text is inserted at the
        // cursor.
        mEmojiView.setOnEmojiClickListener(new OnEmojiClickListener() {
            @Override
            public void onEmojiClick(CharSequence text) {
                // A synthetic DEL key-down lets the field delete a character, or a whole emoji
                // span, exactly as the keyboard would.
                if(TextUtils.isEmpty(text)){
                    KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, event);
                }else{
                    // Strict less-than: with 138 characters typed, a 2-character emoji makes 140,
                    // which is not below 140, so it is dropped. The typed limit still allows a
                    // full 140.
                    if (mEditText.getText().length() + text.length() < MAX_COMMENT_LENGTH) {
                        mEditText.getEditableText().insert(mEditText.getSelectionStart(), text);
                    }
                }
            }
        });
    }

    /**
     * Every exit path (back key, title bar button, successful post deletion) passes through here,
     * so the caller always gets a result intent.
     */
    private void back() {
        // 返回上一步页面时，判断点赞，评论，是否删除图文是否有变化
        Intent data = new Intent();
        // Counts are sent only once the post has loaded and set them to zero or more. mMyLike, pos
        // and delMoment are always sent, with their defaults if nothing changed.
        if (mLikeCount >= 0) {
            data.putExtra("likeCount", mLikeCount);
        }
        if (mCommnetCount >= 0) {
            data.putExtra("commentCount", mCommnetCount);
        }
        data.putExtra("mylike", mMyLike);
        data.putExtra("pos", mListPos);
        data.putExtra("delMoment", mDelMoment);
        // The caller receives result code 1 together with the list position it supplied, so it can
        // find and update its own row.
        setResult(1, data);
        finish();
    }

    /**
     * The back key is always consumed and routed to back() so the result is set. Every other key
     * goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                // 返回
                back();
                break;
            case R.id.btn_emoji:
                // 表情
                hideSoftInput();
                // The panel appears 200 ms after the soft keyboard is asked to hide, not in the
                // same frame as the hide request.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImgEmoji.setVisibility(View.INVISIBLE);
                        mImgKeyBoard.setVisibility(View.VISIBLE);
                        mEmojiView.setVisibility(View.VISIBLE);
                    }
                }, 200);
                break;
            case R.id.btn_keyboard:
                // 键盘
                showSoftInput();
                mImgEmoji.setVisibility(View.VISIBLE);
                mImgKeyBoard.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                break;
            case R.id.btn_send:
                // 发送评论
                String str = mEditText.getText().toString();
                LogUtils.logInfo("--ccc str = " + str);
                // Only a fully empty string is rejected; whitespace-only text is sent as it
                // stands.
                if (TextUtils.isEmpty(str)) {
                    showToast(R.string.toast_empty_input);
                } else {
                    requestAsync(1031, "Moments/Comment", BaseBean.class, "momentid", String.valueOf(mMomentId), "content", str);
                    showProgressDialog();
                }
                break;
            case R.id.edit_comment:
                // 文本输入框
                mImgEmoji.setVisibility(View.VISIBLE);
                mImgKeyBoard.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Dispatches by the key given to requestAsync: 2041 loads a detail page, 1031 posts a comment,
     * 1032 and 1033 send likes, 1095 deletes the post and 1097 deletes a comment.
     */
    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        super.onTaskResult(taskKey, params, result);
        switch (taskKey) {
            case 2041:
                // The PageRequest built in requestData comes back as params, so this result is
                // judged by the page and mode it was requested with, not by the current
                // mPageIndex.
                PageRequest pageRequest = (PageRequest) params;
                if (result.isStatusSuccess()) {
                    MomentDetailBean detailBean = (MomentDetailBean) result;
                    ArrayList<MomentDetailBean.Comment> comments = detailBean.getData().getComments();
                    SocialGroupListBean.Moment moment = detailBean.getData().getMoment();
                    // A refresh replaces the whole list, while a load-more appends to it.
                    if (!pageRequest.loadMore) {
                        mList.clear();
                    }

                    // The post is read only from the first page and always goes to slot 0. The
                    // adapter's floor numbers count from this slot.
                    if (pageRequest.pageIndex == ORIGIN_PAGE_INDEX && moment != null) {
                        mLikeCount = moment.getLikecount();
                        mCommnetCount = moment.getCommentcount();
                        mMyLike = moment.isMylike();
                        // Stamping mMomentId onto the post keeps moment.getId(), used for likes,
                        // the same as the id used for deletes.
                        moment.setId(mMomentId);
                        mList.add(0, moment);
                    }

                    // A full page of 20 keeps load-more on. A short page, for example 7 comments,
                    // turns it off. After exactly 20, the next pull may return nothing and reach
                    // the branch below.
                    if (comments != null && comments.size() > 0) {
                        LogUtils.logInfo("--ccc comments size = " + comments.size());
                        mList.addAll(comments);
                        mAdapter.notifyDataSetChanged();
                        if (comments.size() < PAGE_SIZE) {
                            mListView.setPullLoadEnable(false);
                        } else {
                            mListView.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty first page still shows the post. On a later page the counter
                        // steps back: page 2 returning nothing toasts and resets mPageIndex to 1,
                        // so the next pull asks for page 2 again.
                        mAdapter.notifyDataSetChanged();
                        mListView.setPullLoadEnable(false);
                        if (pageRequest.pageIndex > ORIGIN_PAGE_INDEX) {
                            showToast(R.string.alert_no_data_more);
                            if (mPageIndex > ORIGIN_PAGE_INDEX) {
                                mPageIndex--;
                            }
                        }
                    }
                } else {
                    // On failure the list is left as it was, and the page counter is rolled back
                    // the same way as for an empty page.
                    showToast(result.getMsg());
                    if (mPageIndex > ORIGIN_PAGE_INDEX) {
                        mPageIndex--;
                    }
                }
                // Whichever animation this request started is ended, whether the result succeeded
                // or failed.
                if (pageRequest.loadMore) {
                    mListView.stopLoadMore();
                } else {
                    mListView.stopRefresh();
                }
                break;
            // After a successful post the list reloads from page 1, which also refreshes
            // mCommnetCount from the returned post. The input is cleared and the emoji panel
            // reset. On failure the typed text stays.
            case 1031:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mListView.performRefresh();
                    hideSoftInput();
                    mEditText.getText().clear();
                    mImgEmoji.setVisibility(View.VISIBLE);
                    mImgKeyBoard.setVisibility(View.INVISIBLE);
                    mEmojiView.setVisibility(View.GONE);
                }
                break;
            // Comment likes were already applied locally in the adapter; the result only logs the
            // status and changes nothing.
            case 1032:
                LogUtils.logVerbose(TAG, "TaskKey.MOMENT_COMENT_LIKE status = " + result.getStatus());
                if (result.isStatusSuccess()) {

                }
                break;
            case 1033:
                LogUtils.logVerbose(TAG, "TaskKey.MOMENT_LIKE status = " + result.getStatus());
                if (result.isStatusSuccess()) {

                }
                break;
            // A deleted post ends the screen; mDelMoment tells the caller to drop its row.
            case 1095:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mDelMoment = true;
                    back();
                }
                break;
            // After a comment is deleted the list reloads from page 1 rather than removing a
            // single row, so floor numbers and counts are rebuilt.
            case 1097:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    mListView.performRefresh();
                }
                break;
        }
    }

    /**
     * Resets paging to the first page and replaces the list when the result arrives.
     */
    @Override
    public void onRefresh(View view) {
        mPageIndex = ORIGIN_PAGE_INDEX;
        requestData(false);
    }

    /**
     * The counter moves up before the request; onTaskResult moves it back if the page fails or is
     * empty.
     */
    @Override
    public void onLoadMore(View view) {
        mPageIndex++;
        requestData(true);
    }

    /**
     * Snapshots the mode and page into a PageRequest that travels with the call and returns as
     * params to onTaskResult.
     */
    private void requestData(boolean isLoadMore) {
        PageRequest pageRequest = new PageRequest();
        pageRequest.loadMore = isLoadMore;
        pageRequest.pageIndex = mPageIndex;

        requestAsync(2041, "Moments/Detail", pageRequest, MomentDetailBean.class, "momentid", String.valueOf(mMomentId), "pageindex", String.valueOf(mPageIndex), "pagesize", String.valueOf(PAGE_SIZE));
    }

    /**
     * Renders both row kinds from one list: a SocialGroupListBean.Moment at index 0 and
     * MomentDetailBean.Comment items after it. Each row shows one of its two sub-views, chosen by
     * the item's type.
     */
    private class CommentsAdapter extends BaseAdapter {
        public CommentsAdapter(ArrayList<Object> list) {
            this.mList = list;

            // Sizes three square photo cells to share the screen width. At a scale where 5dp is 15
            // px and 17dp is 51 px, gap is 15*2 + 51*2 = 132, so a 1080 px screen gives (1080 -
            // 132) / 3 = 316 px per side.
            int padding = DensityUtils.dip2px(mContext, 5f);
            int margin = DensityUtils.dip2px(mContext, 17f);
            int gap = padding * 2 + margin * 2;
            int width = (DensityUtils.screenWidth - gap) / 3;
            // Cells after the first get a left margin of padding, while the first column uses the
            // zero-margin params built below.
            mColLayoutParams = new LinearLayout.LayoutParams(width, width);
            mColLayoutParams.setMargins(padding, 0, 0, 0);

            mColLayoutParamsLeft = new LinearLayout.LayoutParams(width, width);
            mColLayoutParamsLeft.setMargins(0, 0, 0, 0);
        }

        ArrayList<Object> mList;

        private LinearLayout.LayoutParams mColLayoutParams;
        private LinearLayout.LayoutParams mColLayoutParamsLeft;

        OnLikeClickListener mOnLikeClickListener;

        public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
            mOnLikeClickListener = onLikeClickListener;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final CommentViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.healthy_comment_item, null);
                holder = new CommentViewHolder();
                holder.momentView = convertView.findViewById(R.id.moment_view);
                holder.commentsView = convertView.findViewById(R.id.coments_view);
                holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
                holder.image1 = (ImageView) convertView.findViewById(R.id.img1);
                holder.image2 = (ImageView) convertView.findViewById(R.id.img2);
                holder.image3 = (ImageView) convertView.findViewById(R.id.img3);
                holder.hotText = (TextView) convertView.findViewById(R.id.tv_hot);
                holder.praiseCountText = (TextView) convertView.findViewById(R.id.tv_praise_count);
                holder.commentCountText = (TextView) convertView.findViewById(R.id.tv_comment_count);
                holder.photoGrid = convertView.findViewById(R.id.photo_grid);
                holder.praiseIcon = (ImageView) convertView.findViewById(R.id.iv_praise);
                holder.delMomentText = (TextView) convertView.findViewById(R.id.tv_del1);

                holder.commentNameText = (TextView) convertView.findViewById(R.id.comment_name);
                holder.commentBodyText = (TextView) convertView.findViewById(R.id.comment_content);
                holder.floorText = (TextView) convertView.findViewById(R.id.floor);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.commentPraiseIcon = (ImageView) convertView.findViewById(R.id.comment_praise);
                holder.commentPraiseCountText = (TextView) convertView.findViewById(R.id.tv_comment_praise_count);
                holder.delCommentText = (TextView) convertView.findViewById(R.id.tv_del);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }

            // Layout params are applied on every bind, so a recycled row always has the same cell
            // sizes.
            holder.image1.setLayoutParams(mColLayoutParamsLeft);
            holder.image2.setLayoutParams(mColLayoutParams);
            holder.image3.setLayoutParams(mColLayoutParams);

            // The item's class selects the row kind. Each branch shows its own sub-view and hides
            // the other, so a recycled view never keeps the wrong half visible.
            final Object obj = mList.get(position);
            if (obj instanceof SocialGroupListBean.Moment) {
                final SocialGroupListBean.Moment moment = (SocialGroupListBean.Moment) obj;
                holder.momentView.setVisibility(View.VISIBLE);
                holder.commentsView.setVisibility(View.GONE);

                // Hot line: the hot text and a space, then, for hot posts only, a four-character
                // placeholder covered by the dot image and the allow/not-allow comment label.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(moment.getHot()).append(" ");
                if (mIsHot) {
                    builder.append("XXXX");
                }
                Drawable d = mContext.getResources().getDrawable(R.drawable.dot);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                if (mIsHot) {
                    // The span runs from length - 4 to length, straight after the placeholder is
                    // appended, so the dot image replaces exactly those four characters.
                    builder.setSpan(new CenterImageSpan(d, ImageSpan.ALIGN_BASELINE), builder.length() - "XXXX".length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.append(" ").append(moment.isAllowcomment() ? mContext.getString(R.string.allow_comment) : mContext.getString(R.string.not_allow_comment));
                }

                holder.hotText.setText(builder);

                // The delete button shows only when the post says it can be deleted. Its listener
                // is set on every bind, because the row view may be reused.
                holder.delMomentText.setVisibility(moment.isCandel() ? View.VISIBLE : View.GONE);
                holder.delMomentText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnLikeClickListener != null) {
                            mOnLikeClickListener.onDelClick(mMomentId, position);
                        }
                    }
                });
                // Post content passes through EmojiManager so that emoji text shows as images.
                CharSequence content = EmojiManager.getInstance().toEmojiSpannable(moment.getContent());
                holder.contentText.setText(content);
                // Zero like or comment counts show as empty text rather than 0.
                holder.praiseCountText.setText(moment.getLikecount() > 0 ? String.valueOf(moment.getLikecount()) : "");
                holder.commentCountText.setText(moment.getCommentcount() > 0 ? String.valueOf(moment.getCommentcount()) : "");
                holder.praiseIcon.setImageResource(moment.isMylike() ? R.drawable.healthy_icon_praise_pressed : R.drawable.healthy_icon_praise_normal);
                holder.praiseCountText.setTextColor(moment.isMylike() ? mContext.getResources().getColor(R.color.healthy_text_orange) : mContext.getResources()
                        .getColor(R.color.black_3));
                // Optimistic toggle: the post's like flag and count change at once. The count is
                // clamped at zero, so liked count 1 goes to 0, and a stale 0 stays 0 instead of
                // -1. The activity fields are updated too, so back() reports the new state.
                holder.praiseIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean like = moment.isMylike();
                        moment.setMylike(!like);
                        int count = moment.getLikecount();
                        if (moment.isMylike()) {
                            count++;
                        } else {
                            count--;
                        }
                        count = count >= 0 ? count : 0;
                        mLikeCount = count;
                        mMyLike = moment.isMylike();
                        moment.setLikecount(count);
                        notifyDataSetChanged();

                        if (mOnLikeClickListener != null) {
                            mOnLikeClickListener.onLikeClick(moment.getId(), moment.isMylike());
                        }
                    }
                });
                // Up to three photos show. With five images only the first three cells fill, but
                // each tap opens the viewer with the full list and that cell's index.
                final ArrayList<String> images = moment.getImages();
                if (images != null && images.size() > 0) {
                    int count = images.size();
                    holder.photoGrid.setVisibility(View.VISIBLE);
                    // With one or two images the unused cells are INVISIBLE rather than GONE, so
                    // the filled cells keep their width and position.
                    if (count == 1) {
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image2.setVisibility(View.INVISIBLE);
                        holder.image3.setVisibility(View.INVISIBLE);
                        // Each URL goes through FileNameUtils.appendToFileName with this suffix
                        // before loading, while the viewer intent gets the unchanged URLs.
                        ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(0), "_202_202"), holder.image1, true);
                        holder.image1.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("PHOTO_URLS", images);
                                intent.putExtra("PHOTO_INDEX", 0);
                                mContext.startActivity(intent);
                            }
                        });
                    } else if (count == 2) {
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image2.setVisibility(View.VISIBLE);
                        holder.image3.setVisibility(View.INVISIBLE);
                        ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(0), "_202_202"), holder.image1, true);
                        ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(1), "_202_202"), holder.image2, true);

                        holder.image1.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("PHOTO_URLS", images);
                                intent.putExtra("PHOTO_INDEX", 0);
                                mContext.startActivity(intent);
                            }
                        });

                        holder.image2.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("PHOTO_URLS", images);
                                intent.putExtra("PHOTO_INDEX", 1);
                                mContext.startActivity(intent);
                            }
                        });
                    } else {
                        holder.image1.setVisibility(View.VISIBLE);
                        holder.image2.setVisibility(View.VISIBLE);
                        holder.image3.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(0), "_202_202"), holder.image1, true);
                        ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(1), "_202_202"), holder.image2, true);
                        ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(2), "_202_202"), holder.image3, true);

                        holder.image1.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("PHOTO_URLS", images);
                                intent.putExtra("PHOTO_INDEX", 0);
                                mContext.startActivity(intent);
                            }
                        });

                        holder.image2.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("PHOTO_URLS", images);
                                intent.putExtra("PHOTO_INDEX", 1);
                                mContext.startActivity(intent);
                            }
                        });

                        holder.image3.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                                intent.putStringArrayListExtra("PHOTO_URLS", images);
                                intent.putExtra("PHOTO_INDEX", 2);
                                mContext.startActivity(intent);
                            }
                        });
                    }
                } else {
                    // With no images, or a null list, the whole photo grid is removed from the
                    // layout.
                    holder.photoGrid.setVisibility(View.GONE);
                }
            } else if (obj instanceof MomentDetailBean.Comment) {
                // Comment rows show the name followed by a colon, the emoji-rendered body, a floor
                // label, the time and the comment's own like state.
                final MomentDetailBean.Comment comment = (MomentDetailBean.Comment) obj;
                holder.momentView.setVisibility(View.GONE);
                holder.commentsView.setVisibility(View.VISIBLE);

                holder.commentNameText.setText(comment.getName() + ":");
                CharSequence content = EmojiManager.getInstance().toEmojiSpannable((comment.getContent()));
                holder.commentBodyText.setText(content);
                // The XXXX token in the floor string becomes the row's list position. With the
                // post at slot 0, the first comment shows 1, the second 2, and so on.
                String floor = mContext.getString(R.string.floor).replace("XXXX", String.valueOf(position));
                holder.floorText.setText(floor);
                holder.timeText.setText(comment.getTime());
                holder.commentPraiseIcon.setImageResource(comment.isMylike() ? R.drawable.healthy_icon_praise_pressed : R.drawable.healthy_icon_praise_normal);
                holder.commentPraiseCountText
                        .setTextColor(comment.isMylike() ? mContext.getResources().getColor(R.color.healthy_text_orange) : mContext.getResources().getColor(R.color.black_3));
                holder.commentPraiseCountText.setText(comment.getLikecount() > 0 ? String.valueOf(comment.getLikecount()) : "");
                // The position handed to the delete callback rides along as request params. The
                // list itself is rebuilt by the refresh after a successful delete.
                holder.delCommentText.setVisibility(comment.isCandel() ? View.VISIBLE : View.GONE);
                holder.delCommentText.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mOnLikeClickListener != null) {
                            mOnLikeClickListener.onCommentDelClick(mMomentId, comment.getCommentid(), position);
                        }
                    }
                });
                // Comment likes toggle locally in the same way as post likes, but only the comment
                // object changes, so back() does not report them.
                holder.commentPraiseIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        boolean like = comment.isMylike();
                        comment.setMylike(!like);
                        int count = comment.getLikecount();
                        if (comment.isMylike()) {
                            count++;
                        } else {
                            count--;
                        }
                        // Keeps the count from dropping below zero when unliking a comment whose
                        // stored count is already 0.
                        count = count >= 0 ? count : 0;
                        comment.setLikecount(count);
                        notifyDataSetChanged();

                        if (mOnLikeClickListener != null) {
                            mOnLikeClickListener.onCommentLikeClick(mMomentId, comment.getCommentid(), comment.isMylike());
                        }
                    }
                });

            }

            return convertView;
        }
    }

    /**
     * Travels as the params of a detail request, so the result can tell a refresh from a load-more
     * and knows which page it answers.
     */
    private class PageRequest {
        public boolean loadMore;
        public int pageIndex;
    }

    /**
     * Holds the lookups for both halves of the shared row layout, fetched once per inflated view
     * and reused through the view tag.
     */
    private class CommentViewHolder {
        View momentView;
        View commentsView;
        TextView contentText;
        TextView praiseCountText;
        TextView commentCountText;

        // 动态
        ImageView image1;
        ImageView image2;
        ImageView image3;

        TextView hotText;

        View photoGrid;

        ImageView praiseIcon;
        TextView delMomentText;// 删除图文

        // 评论
        TextView commentNameText;
        TextView commentBodyText;
        TextView floorText;
        TextView timeText;
        ImageView commentPraiseIcon;
        TextView delCommentText;// 删除评论
        TextView commentPraiseCountText;

    }

    /**
     * Lets the adapter pass row actions to the activity, which owns the requests and dialogs. Each
     * callback carries the ids the server call needs, and the delete callbacks also carry the row
     * position.
     */
    private interface OnLikeClickListener {
        void onLikeClick(int momentId, boolean like);

        void onCommentLikeClick(int momentId, int commentId, boolean like);

        void onDelClick(int momentId, int position);

        void onCommentDelClick(int momentId, int commentId, int position);
    }
}
