package com.solverex.activity.healthy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.cache.FollowCache;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.EmojiManager;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import org.simple.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Topic list of the healthy circle (TabHealthyFragment, one per topic tab): author, time, text,
 * up to three photos, likes and comments, and the follow button of the author. The first row can
 * carry the "N new messages" header (opens TopicMessageActivity) and the header of recommended
 * topics. Likes are counted here at once; liking and following are sent by the listener.
 * The list given is the caller's own list and is changed in place.
 */
public class SocialGroupListAdapter extends BaseAdapter {

    /** HomepageActivity answers with result 4, which the topic tabs handle under request code 4. */
    private static final int REQUEST_HOMEPAGE = 4;

    protected Context mContext;
    private ArrayList<SocialGroupListBean.Topic> mList;
    private OnLikeClickListener mOnLikeClickListener;
    private boolean mShowNewMsgHeader = false;
    private boolean mShowRecommendHeader = false;
    private int mNewMsgCount;
    private LinearLayout.LayoutParams mColLayoutParams;
    private LinearLayout.LayoutParams mColLayoutParamsLeft;

    /**
     * tab is the topic tab of the list (0 to 2 in TabHealthyFragment); rows look the same in all
     * of them.
     */
    public SocialGroupListAdapter(Context context, ArrayList<SocialGroupListBean.Topic> list, int tab) {
        mContext = context;
        mList = list;
        // Three square photos per row between the 17dp side paddings, 5dp apart, as in
        // HealthyListAdapter.
        int ro = DensityUtils.dpToPx(mContext, 5.0F);
        int lr = DensityUtils.dpToPx(mContext, 17.0F);
        int w = (DensityUtils.screenWidth - lr * 2 - ro * 2) / 3;
        mColLayoutParams = new LinearLayout.LayoutParams(w, w);
        mColLayoutParams.setMargins(ro, 0, 0, 0);
        mColLayoutParamsLeft = new LinearLayout.LayoutParams(w, w);
    }

    public void setOnLikeClickListener(OnLikeClickListener listener) {
        mOnLikeClickListener = listener;
    }

    public void setShowNewMsgHeader(boolean show) {
        mShowNewMsgHeader = show;
    }

    public void setShowRecommendHeader(boolean show) {
        mShowRecommendHeader = show;
    }

    public void setNewMsgCount(int newMsgCount) {
        mNewMsgCount = newMsgCount;
    }

    public void addAll(ArrayList<SocialGroupListBean.Topic> list) {
        mList.addAll(list);
    }

    public void clear() {
        mList.clear();
    }

    /**
     * Removes the topic with this id.
     */
    public void removeItem(int topicId) {
        for (int i = mList.size() - 1; i >= 0; i--) {
            if (mList.get(i).getTopicid() == topicId) {
                mList.remove(i);
            }
        }
    }

    /**
     * Counts and like state of a topic as the topic details left them; the follow state is that of
     * the author, so it goes to all the author's topics.
     */
    public void updateItem(int topicId, int likes, int comments, int follow, boolean mylike) {
        String communityId = null;
        for (SocialGroupListBean.Topic topic : mList) {
            if (topic.getTopicid() == topicId) {
                topic.setLikes(likes);
                topic.setComments(comments);
                topic.setIlike(mylike);
                communityId = topic.getCommunityid();
            }
        }
        if (communityId != null) {
            updateItem(communityId, follow);
        }
    }

    /**
     * Follow state of the author with this community id, on all of the author's topics.
     */
    public void updateItem(String communityId, int follow) {
        for (SocialGroupListBean.Topic topic : mList) {
            if (communityId != null && communityId.equals(topic.getCommunityid())) {
                topic.setFollowstatus(follow);
            }
        }
    }

    /**
     * Target of the topic's author; 1 marks a special user (badge and orange nickname).
     */
    protected int getTarget(SocialGroupListBean.Topic topic) {
        return topic.getTarget();
    }

    /**
     * A tap on the author opens the author's homepage.
     */
    protected void onAuthorClick(SocialGroupListBean.Topic topic) {
        Intent intent = new Intent(mContext, HomepageActivity.class);
        intent.putExtra("mCommunityId", topic.getCommunityid());
        if (mContext instanceof Activity) {
            ((Activity) mContext).startActivityForResult(intent, REQUEST_HOMEPAGE);
        } else {
            mContext.startActivity(intent);
        }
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

    class ViewHolder {
        TextView newMsgView;
        View recommendHeader;
        View dividerLine;
        ImageView avatar;
        TextView nickname;
        ImageView niuIcon;
        TextView time;
        TextView follow;
        TextView content;
        View photoGrid;
        ImageView[] images = new ImageView[3];
        ImageView ivPraise;
        TextView tvPraiseCount;
        TextView tvCommentCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.social_group_list_item, null);
            holder = new ViewHolder();
            holder.newMsgView = (TextView) convertView.findViewById(R.id.new_msg_view);
            holder.recommendHeader = convertView.findViewById(R.id.tv_recommend_header);
            holder.dividerLine = convertView.findViewById(R.id.divider_line);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.niuIcon = (ImageView) convertView.findViewById(R.id.iv_niu);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.follow = (TextView) convertView.findViewById(R.id.tv_follow);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.photoGrid = convertView.findViewById(R.id.photo_grid);
            holder.images[0] = (ImageView) convertView.findViewById(R.id.img1);
            holder.images[1] = (ImageView) convertView.findViewById(R.id.img2);
            holder.images[2] = (ImageView) convertView.findViewById(R.id.img3);
            holder.ivPraise = (ImageView) convertView.findViewById(R.id.iv_praise);
            holder.tvPraiseCount = (TextView) convertView.findViewById(R.id.tv_praise_count);
            holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Headers belong to the first row only; recycled rows get them hidden again.
        if (position == 0) {
            holder.dividerLine.setVisibility(View.GONE);
            if (mShowNewMsgHeader) {
                holder.newMsgView.setVisibility(View.VISIBLE);
                holder.newMsgView.setText(mContext.getString(R.string.new_msg_count).replace("XXXX",
                        String.valueOf(mNewMsgCount)));
                holder.newMsgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, TopicMessageActivity.class);
                        intent.putExtra("newMsgCount", mNewMsgCount);
                        mContext.startActivity(intent);
                        // The messages are read now: the counter and the footer dot are cleared.
                        FollowCache.getInstance().setNewCommentCount(0);
                        EventBus.getDefault().post("TOPIC_NEW_MSG");
                        mShowNewMsgHeader = false;
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.newMsgView.setVisibility(View.GONE);
            }
            holder.recommendHeader.setVisibility(mShowRecommendHeader ? View.VISIBLE : View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.newMsgView.setVisibility(View.GONE);
            holder.recommendHeader.setVisibility(View.GONE);
        }

        final SocialGroupListBean.Topic topic = mList.get(position);

        ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(topic.getIcon(), "_180_180"),
                holder.avatar, R.drawable.my_data_head, 90);
        boolean special = getTarget(topic) == 1;
        holder.niuIcon.setVisibility(special ? View.VISIBLE : View.GONE);
        holder.nickname.setTextColor(mContext.getResources().getColor(special ? R.color.common_ff7800
                : R.color.common_666666));
        holder.nickname.setText(topic.getNickname());
        holder.time.setText(topic.getTime());
        View.OnClickListener authorListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAuthorClick(topic);
            }
        };
        holder.avatar.setOnClickListener(authorListener);
        holder.nickname.setOnClickListener(authorListener);

        bindFollow(holder.follow, topic);

        holder.content.setText(EmojiManager.getInstance().toEmojiSpannable(topic.getContent()));
        bindPhotos(holder, topic.getImages());

        holder.ivPraise.setImageResource(topic.isIlike() ? R.drawable.healthy_icon_praise_pressed
                : R.drawable.healthy_icon_praise_normal);
        holder.tvPraiseCount.setTextColor(mContext.getResources().getColor(topic.isIlike() ? R.color.healthy_text_orange
                : R.color.black_3));
        holder.tvPraiseCount.setText(topic.getLikes() > 0 ? String.valueOf(topic.getLikes())
                : mContext.getString(R.string.like));
        holder.tvCommentCount.setText(topic.getComments() > 0 ? String.valueOf(topic.getComments())
                : mContext.getString(R.string.comment));
        holder.ivPraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like state flips first; the count follows it and never goes below 0.
                topic.setIlike(!topic.isIlike());
                int likes = topic.isIlike() ? topic.getLikes() + 1 : topic.getLikes() - 1;
                topic.setLikes(likes >= 0 ? likes : 0);
                notifyDataSetChanged();
                if (mOnLikeClickListener != null) {
                    mOnLikeClickListener.onLikeClick(topic.getTopicid(), topic.isIlike());
                }
            }
        });
        return convertView;
    }

    /**
     * Follow state -1 is the user's own topic (no button), 0 offers following, 1 and 2 (mutual)
     * show the author as followed; a tap there asks the listener to unfollow.
     */
    private void bindFollow(TextView follow, final SocialGroupListBean.Topic topic) {
        int status = topic.getFollowstatus();
        if (status == -1) {
            follow.setVisibility(View.GONE);
            return;
        }
        follow.setVisibility(View.VISIBLE);
        if (status == 0) {
            follow.setText(R.string.follow);
            follow.setTextColor(mContext.getResources().getColor(R.color.white));
            follow.setBackgroundResource(R.drawable.general_btn_ff7800);
        } else {
            follow.setText(status == 2 ? R.string.both_followed : R.string.followed);
            follow.setTextColor(mContext.getResources().getColor(R.color.common_838383));
            follow.setBackgroundResource(R.drawable.general_btn_disable);
        }
        follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic.getFollowstatus() == 0) {
                    // Following shows at once on all the author's topics; unfollowing is
                    // confirmed by the listener first.
                    updateItem(topic.getCommunityid(), 1);
                    notifyDataSetChanged();
                    if (mOnLikeClickListener != null) {
                        mOnLikeClickListener.onFollowClick(topic, true);
                    }
                } else if (mOnLikeClickListener != null) {
                    mOnLikeClickListener.onFollowClick(topic, false);
                }
            }
        });
    }

    /**
     * Up to three photos in a row; the viewer gets the whole list and the index tapped.
     */
    private void bindPhotos(ViewHolder holder, final ArrayList<String> images) {
        if (images == null || images.isEmpty()) {
            holder.photoGrid.setVisibility(View.GONE);
            return;
        }
        holder.photoGrid.setVisibility(View.VISIBLE);
        for (int i = 0; i < holder.images.length; i++) {
            ImageView imageView = holder.images[i];
            imageView.setLayoutParams(i == 0 ? mColLayoutParamsLeft : mColLayoutParams);
            if (i < images.size()) {
                final int index = i;
                imageView.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(images.get(i), "_202_202"),
                        imageView, true);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", images);
                        intent.putExtra("PHOTO_INDEX", index);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // INVISIBLE keeps the cell's space so the shown photos stay one third wide.
                imageView.setVisibility(View.INVISIBLE);
                imageView.setImageDrawable(null);
                imageView.setOnClickListener(null);
            }
        }
    }

    public interface OnLikeClickListener {
        void onLikeClick(int topicId, boolean like);

        void onFollowClick(SocialGroupListBean.Topic topic, boolean follow);
    }
}
