/*
 * Binds each fan in the activity's list to a row with nickname, description, avatar, a marker for
 * target 1 and a follow button. The list belongs to the activity, which changes it and calls
 * notifyDataSetChanged. Button taps go back through OnFanseClickListener with only the community
 * id. A tap on the info area opens HomepageActivity for that account.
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

public class MyfansAdaper extends BaseAdapter {
	private ArrayList<MyFocusBean.Item> mList;
	private Context mContext;
	private OnFanseClickListener mOnLikeClickListener;

	/**
	 * Holder of the row bound last; each row's own holder is kept in its view tag.
	 */
	FansAdapterViewHolder viewHolder;

	public void setFanseClickListener(OnFanseClickListener onLikeClickListener) {
		this.mOnLikeClickListener = onLikeClickListener;
	}



	public MyfansAdaper(Context context, ArrayList<MyFocusBean.Item> mList) {
		this.mContext = context;
		this.mList = mList;
	}

	public int getCount() {
		// Reads the activity's list directly, so a reload there changes the count at once.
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
		// New rows inflate and look up their child views once; recycled rows reuse the holder from
		// their tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.allfouce_item, null);
			viewHolder = new FansAdapterViewHolder();
			viewHolder.nickname = (TextView) view.findViewById(R.id.tv_nickname);
			viewHolder.infoLayout = (RelativeLayout) view.findViewById(R.id.rl_info);
			viewHolder.desc = (TextView) view.findViewById(R.id.tv_info);
			viewHolder.headImage = (ImageView) view.findViewById(R.id.iv_head);
			viewHolder.headIcon = (ImageView) view.findViewById(R.id.iv_head_icon);
			viewHolder.actionButton = (Button) view.findViewById(R.id.bt_action);
			view.setTag(viewHolder);
		} else {
			viewHolder = (FansAdapterViewHolder) view.getTag();
		}
		final MyFocusBean.Item item = mList.get(i);
		viewHolder.nickname.setText(item.getNickname());
		viewHolder.desc.setText(item.getDesc());


		// Loads the icon's 180x180 variant by suffixing its file name, with my_data_head as
		// fallback.
		ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(item.getIcon(), "_180_180"), viewHolder.headImage, R.drawable.my_data_head, 55);
		ColorStateList normal = mContext.getResources().getColorStateList(R.color.common_141414);
		ColorStateList orange = mContext.getResources().getColorStateList(R.color.common_ff7800);
		ColorStateList blue = mContext.getResources().getColorStateList(R.color.common_478cb7);

		// Target 1 shows the head icon and an orange nickname. Any other value hides the icon,
		// keeping its space, and uses the normal color.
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
		// Status -1 hides the button, 0 shows follow in orange, and 1 shows both-followed in blue.
		// Each case here sets visibility itself.
		switch (item.getFollowstatus()){
			case -1:
				viewHolder.actionButton.setVisibility(View.GONE);
				break;

			case 0:
				viewHolder.actionButton.setVisibility(View.VISIBLE);
				viewHolder.actionButton.setText(R.string.follow);
				viewHolder.actionButton.setTextColor(orange);
				break;
			case 1:
				viewHolder.actionButton.setVisibility(View.VISIBLE);
				viewHolder.actionButton.setText(R.string.both_followed);
				viewHolder.actionButton.setTextColor(blue);
				break;
		}
		viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status is read at tap time: 0 follows and any other value unfollows.
				if(item.getFollowstatus() == 0){
					// 关注
					if (mOnLikeClickListener != null) {
						mOnLikeClickListener.onFollowClick(item.getCommunityid());
					}
				}else{
					//取消关注
					if (mOnLikeClickListener != null) {
						mOnLikeClickListener.onUnFollowClick(item.getCommunityid());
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
	 * No position is passed because the activity reloads the whole list after each follow change.
	 */
	public interface OnFanseClickListener {
		void onFollowClick(String communityId);
		void onUnFollowClick(String communityId);

	}



	private class FansAdapterViewHolder {
		TextView nickname;
		TextView desc;
		ImageView headImage;
		ImageView headIcon;
		Button actionButton;
		RelativeLayout infoLayout;

	}
}
