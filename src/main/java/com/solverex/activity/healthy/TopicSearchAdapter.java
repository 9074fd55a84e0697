/*
 * Binds rows for search results that mix TopicSearchBean.Account and TopicSearchBean.Topic
 * objects. It uses one row layout that holds both an account block and a topic block and shows
 * only one of them. The list is the caller's own object, so callers change it and then call
 * notifyDataSetChanged; setKeyWord and setHasUserItem set state that binding reads. Each row can
 * also show a section header and a "view more" footer, driven by flags on the item. The footer
 * opens TopicSearchMoreActivity with the keyword and a type: 0 for accounts, 1 for topics.
 */
package com.solverex.activity.healthy;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.TopicSearchBean;
import com.solverex.util.EmojiManager;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;

import java.util.ArrayList;

public class TopicSearchAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Held by reference; the owning activity fills and clears it.
	 */
	private ArrayList<Object> mList;
	/**
	 * Used both to highlight matches in topic content and as the keyword passed to the "view more"
	 * screen; it stays null until setKeyWord is called.
	 */
	private String mKeyWord;
	/**
	 * When true, the topics section header gets a divider above it, separating it from the
	 * accounts section.
	 */
	private boolean mHasUserItem = false;

	public TopicSearchAdapter(Context ctx, ArrayList<Object> list) {
		mContext = ctx;
		mList = list;
	}

	public void setKeyWord(String keyWord) {
		mKeyWord = keyWord;
	}
	
	/**
	 * 是否有匹配的用户信息对象
	 * @param isExist
	 */
	public void setHasUserItem(boolean isExist) {
		mHasUserItem = isExist;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchResultHolder holder = null;
		// A new row looks up all its subviews once and keeps them in a holder stored as the view's
		// tag; a recycled row reuses that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.topic_search_item, null);
			holder = new SearchResultHolder();
			
			holder.headerDivider = convertView.findViewById(R.id.header_divider);
			holder.headerView = convertView.findViewById(R.id.header_view);
			holder.footerView = convertView.findViewById(R.id.footer_view);
			holder.headerText = (TextView) convertView.findViewById(R.id.txt_header);
			holder.footerText = (TextView) convertView.findViewById(R.id.txt_footer);
			
			// 用户信息条目
			holder.userItem = convertView.findViewById(R.id.item_user);
			// 话题条目
			holder.topicItem = convertView.findViewById(R.id.item_topic);
			
			holder.userPhoto = (ImageView) convertView.findViewById(R.id.user_iv_photo);
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon_n);
			holder.userName = (TextView) convertView.findViewById(R.id.user_tv_name);
			holder.userIntro = (TextView) convertView.findViewById(R.id.user_tv_intro);
			
			holder.topicPhoto = (ImageView) convertView.findViewById(R.id.iv_photo);
			holder.topicIcon = (ImageView) convertView.findViewById(R.id.icon_n);
			holder.topicName= (TextView) convertView.findViewById(R.id.tv_name);
			holder.topicTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.topicContent = (TextView) convertView.findViewById(R.id.tv_content);
			
			convertView.setTag(holder);
		} else {
			holder = (SearchResultHolder) convertView.getTag();
		}

		final Object item = mList.get(position);
		
		// Reset on every bind because a recycled row may still carry the divider from an earlier
		// topics header; only the topic branch turns it back on.
		holder.headerDivider.setVisibility(View.GONE);
		
		if(item instanceof TopicSearchBean.Account) {
			holder.userItem.setVisibility(View.VISIBLE);
			holder.topicItem.setVisibility(View.GONE);
			final TopicSearchBean.Account _item = (TopicSearchBean.Account) item;
			// 填充用户信息条目
			if (_item.isShowHeader()) {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerText.setText(R.string.user);
			} else {
				holder.headerView.setVisibility(View.GONE);
			}
			if (_item.isShowFooter()) {
				holder.footerView.setVisibility(View.VISIBLE);
				holder.footerText.setText(R.string.view_more_user);
				// The listener is set again on each bind, so a recycled row's footer always uses
				// the current keyword; type 0 asks the next screen for accounts.
				holder.footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TopicSearchMoreActivity.class);
						intent.putExtra("keyword", mKeyWord);
						intent.putExtra("type", 0);
						mContext.startActivity(intent);
					}

				});
			} else {
				holder.footerView.setVisibility(View.GONE);
			}
			// Loads the account icon through ImageLoaderUtils, with my_data_head as the fallback
			// image.
			ImageLoaderUtils.displayRoundedImageWithFallback(_item.getIcon(), holder.userPhoto, R.drawable.my_data_head, 90);
			// A target value of 1 shows the small icon next to the photo; any other value hides
			// it.
			if (_item.getTarget() == 1) {
				holder.userIcon.setVisibility(View.VISIBLE);
			} else {
				holder.userIcon.setVisibility(View.GONE);
			}
			holder.userName.setText(_item.getNickname());
			holder.userIntro.setText(_item.getDesc());
			
		} else if(item instanceof TopicSearchBean.Topic) {
			holder.userItem.setVisibility(View.GONE);
			holder.topicItem.setVisibility(View.VISIBLE);
			final TopicSearchBean.Topic _item = (TopicSearchBean.Topic) item;
			// 填充话题条目
			if (_item.isShowHeader()) {
				holder.headerView.setVisibility(View.VISIBLE);
				holder.headerText.setText(R.string.content);
				// The divider is shown only when an accounts section sits above this topics
				// header.
				if(mHasUserItem) {
					holder.headerDivider.setVisibility(View.VISIBLE);
				}
			} else {
				holder.headerView.setVisibility(View.GONE);
			}
			if (_item.isShowFooter()) {
				holder.footerView.setVisibility(View.VISIBLE);
				holder.footerText.setText(R.string.view_more_topic);
				holder.footerView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, TopicSearchMoreActivity.class);
						intent.putExtra("keyword", mKeyWord);
						// Type 1 asks the next screen for topics.
						intent.putExtra("type", 1);
						mContext.startActivity(intent);
					}

				});
			} else {
				holder.footerView.setVisibility(View.GONE);
			}
			ImageLoaderUtils.displayRoundedImageWithFallback(_item.getIcon(), holder.topicPhoto, R.drawable.my_data_head, 90);
			if (_item.getTarget() == 1) {
				holder.topicIcon.setVisibility(View.VISIBLE);
			} else {
				holder.topicIcon.setVisibility(View.GONE);
			}
			holder.topicName.setText(_item.getNickname());
			holder.topicTime.setText(_item.getTime());
			// The keyword is highlighted first, and emoji spans are then applied to the resulting
			// builder, so both kinds of span end up on the same text.
			SpannableStringBuilder spanStr = StringUtils.highlightKeyword(_item.getContent(), mKeyWord);
			CharSequence content = EmojiManager.getInstance().applyEmojiSpans(spanStr);
			holder.topicContent.setText(content);
		}
		

		return convertView;
	}

	/**
	 * Caches a row's subviews; its fields are set once, when the row is inflated.
	 */
	private class SearchResultHolder {
		
		public View headerDivider;	
		
		public View headerView;
		public View footerView;
		
		public TextView headerText;
		public TextView footerText;
		
		// 用户信息条目
		public View userItem;
		
		public ImageView userPhoto;
		// 加V标志
		public ImageView userIcon;
		
		public TextView userName;
		public TextView userIntro;
		
		// 话题条目
		public View topicItem;
		
		public ImageView topicPhoto;
		public ImageView topicIcon;
		
		public TextView topicName;
		public TextView topicTime;
		public TextView topicContent;
		
	}
}
