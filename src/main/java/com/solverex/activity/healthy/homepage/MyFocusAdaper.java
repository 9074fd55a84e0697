/*
 * Binds each followed account in a shared list to a row showing nickname, description, avatar, a
 * marker for target 1 and a follow/unfollow button. The list object belongs to the activity, which
 * changes it and calls notifyDataSetChanged; this adapter only reads it. Button taps go back
 * through OnFanseClickListener with the community id and row position. A tap on the info area
 * opens HomepageActivity for that account.
 */
package com.solverex.activity.healthy.homepage;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.MyFocusBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class MyFocusAdaper extends BaseAdapter {
    private ArrayList<MyFocusBean.Item> mList;
    private Context mContext;
    private OnFanseClickListener mOnLikeClickListener;

    /**
     * Holds only the holder of the row bound last; each row's own holder lives in its view tag.
     */
    FocusAdapterViewHolder viewHolder;

    public void setFanseClickListener(OnFanseClickListener onLikeClickListener) {
        this.mOnLikeClickListener = onLikeClickListener;
    }



    public MyFocusAdaper(Context context, ArrayList<MyFocusBean.Item> mList) {
        this.mContext = context;
        this.mList = mList;
    }

    public int getCount() {
        // Reads the activity's list directly, so the size follows whatever the activity has added
        // or cleared.
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Only a new row is inflated and has its child views looked up; recycled rows reuse the
        // holder stored in their tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.allfouce_item, null);
            viewHolder = new FocusAdapterViewHolder();
            viewHolder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
            viewHolder.infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info);
            viewHolder.desc = (TextView) view.findViewById(R.id.tv_info);
            viewHolder.headImage = (ImageView) view.findViewById(R.id.iv_head);
            viewHolder.headIcon = (ImageView)view.findViewById(R.id.iv_head_icon);
            viewHolder.actionButton = (Button) view.findViewById(R.id.bt_action);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FocusAdapterViewHolder) view.getTag();
        }
        final MyFocusBean.Item item = mList.get(i);
        viewHolder.nickname.setText(item.getNickname());
        viewHolder.desc.setText(item.getDesc());
        // Requests the 180x180 variant of the icon by adding a suffix to its file name, falling
        // back to my_data_head.
        ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(item.getIcon(), "_180_180"), viewHolder.headImage, R.drawable.my_data_head, 55);
        ColorStateList normal = mContext.getResources().getColorStateList(R.color.common_141414);
        ColorStateList orange = mContext.getResources().getColorStateList(R.color.common_ff7800);
        ColorStateList gray = mContext.getResources().getColorStateList(R.color.common_838383);
        // Target 1 shows the head icon and an orange nickname. Every other value hides the icon
        // but keeps its space (INVISIBLE) and uses the normal color. Both branches set both views,
        // so recycled rows don't keep the previous row's look.
        switch (item.getTarget()){
            default:
                viewHolder.headIcon.setVisibility(View.INVISIBLE);
                viewHolder.nickname.setTextColor(normal);
                break;
            case 1:
                viewHolder.headIcon.setVisibility(View.VISIBLE);
                viewHolder.nickname.setTextColor(orange);
                break;
        }
        // Reset to visible first because a recycled row may have been hidden by status -1.
        viewHolder.actionButton.setVisibility(View.VISIBLE);
        // Status -1 hides the button, 0 shows follow in orange, and 1 and 2 both show
        // cancel-follow in gray.
        switch (item.getFollowstatus()){
            case -1:
                viewHolder.actionButton.setVisibility(View.GONE);
                break;

            case 0:
                viewHolder.actionButton.setText(R.string.follow);
                viewHolder.actionButton.setTextColor(orange);
                break;
            case 1:
            case 2:
                viewHolder.actionButton.setText(R.string.follow_cancel);
                viewHolder.actionButton.setTextColor(gray);
                break;
        }
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the status at tap time, so once the activity changes it the same button
                // goes the other way. Status 0 follows and any other value unfollows.
                if(item.getFollowstatus() == 0){
                    // 关注
                    if (mOnLikeClickListener != null) {
                        mOnLikeClickListener.onFollowClick(item.getCommunityid(),i);
                    }
                }else{
                    //取消关注
                    if (mOnLikeClickListener != null) {
                        mOnLikeClickListener.onUnFollowClick(item.getCommunityid(), i);
                    }
                }
            }
        });

        viewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,HomepageActivity.class);
                // The account is passed under the mCommunityId key.
                intent.putExtra("mCommunityId", item.getCommunityid());
                mContext.startActivity(intent);
            }
        });
        return view;
    }

    /**
     * Implemented by the activity; the position lets it update the matching row once the request
     * succeeds.
     */
    public interface OnFanseClickListener {
        void onFollowClick(String communityId,int position);
        void onUnFollowClick(String communityId,int position);

    }



    private class FocusAdapterViewHolder {
        TextView nickname;
        TextView desc;
        ImageView headImage;
        ImageView headIcon;
        Button actionButton;
        RelativeLayout infoLayout;

    }
}
