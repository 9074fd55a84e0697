/*
 * Shows a community member's profile page: a header view with nickname, counts, follow button and
 * avatar, above a paged list of that member's topics. onCreate reads the community id from the
 * intent and requests page one of Topic/Center. onTaskResult for task 1113 fills the header from
 * the first page and appends or replaces list items, while onRefresh and onLoadMore reset or
 * advance mPageIndex before requesting again. Follow and unfollow requests (tasks 1108 and 1109)
 * update the shared data bean and redraw the header. On back, the current follow status and
 * community id are returned to the caller with result code 4.
 */
package com.solverex.activity.healthy.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.healthy.TopicDetailActivity;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.task.bean.TopicCenterBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.exlistview.XListView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

public class HomepageActivity extends BaseTaskActivity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Holds the avatar URL that is passed to the photo viewer when the head image is tapped; it is
	 * only filled in initTopView, which clears it before adding, so it never holds more than one
	 * entry.
	 */
	final ArrayList<String> picList = new ArrayList<String>();
	private String mCommunityId;
	private static final int PAGE_SIZE = 10;
	private static final int VIDEO_CONTENT_DESC_MAX_LINE = 1;
	private XListView mListView;
	private int mTopicCount;
	/**
	 * Backing list shared with mAdapter; it is changed in place so that notifyDataSetChanged shows
	 * the new rows.
	 */
	private ArrayList<SocialGroupListBean.Topic> itemsList = new ArrayList<SocialGroupListBean.Topic>();
	private TopicGroupListAdapter mAdapter;
	private static final int ORIGIN_PAGE_INDEX = 1;
	/**
	 * One-based page number sent as PageIndex. When a later page comes back empty or fails, it is
	 * stepped back by one, so the next load-more asks for the same page again.
	 */
	private int mPageIndex = ORIGIN_PAGE_INDEX;
	private static int mState = 1;
	private static final int SHOW_CONTENT_NONE_STATE = 0;
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;

	// TopView
	private View mTopView;
	private RelativeLayout mrl_info, mll_info;
	private TextView mnickName, mtv_fanceNum, mEmptyView, mtv_info,
			mpage_topic, mpage_attention, mpage_fance, mpage_add_fance;

	private Button mbt_action;
	private ImageView mImgN, miv_head;
	/**
	 * Header data from the last page-one response, or from follow changes. It is null until the
	 * first successful load, and is read by the click handlers, back() and the follow results.
	 */
	private TopicCenterBean.Data data;

	private CommonTextDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
		mCommunityId = getIntent().getStringExtra("mCommunityId");
		initView();
		showProgressDialog();
		// Passing true here is harmless because the list is still empty, so appending gives the
		// same result as replacing.
		getTopicCenter(true, mCommunityId);
	}

	private void initView() {
		setBackImageView(this);
		mListView = (XListView) findViewById(R.id.list_homepage);
		// Load-more stays off until a full page of PAGE_SIZE items arrives.
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new TopicGroupListAdapter(mContext, itemsList, 0);
		mListView.setAdapter(mAdapter);

		mTopView = getLayoutInflater().inflate(R.layout.homepage_top, null);
		homepageFooter = View.inflate(this, R.layout.homepage_end_footer, null);
		mrl_info = (RelativeLayout) mTopView.findViewById(R.id.rl_info);
		mll_info = (RelativeLayout) mTopView.findViewById(R.id.ll_info);
		mnickName = (TextView) mTopView.findViewById(R.id.nickName);
		mtv_fanceNum = (TextView) mTopView.findViewById(R.id.tv_fanceNum);
		mEmptyView = (TextView) mTopView.findViewById(R.id.tv_empty);
		mbt_action = (Button) mTopView.findViewById(R.id.bt_action);
		mImgN = (ImageView) mTopView.findViewById(R.id.icon_n);
		mtv_info = (TextView) mTopView.findViewById(R.id.tv_info);
		mpage_topic = (TextView) mTopView.findViewById(R.id.page_topic);
		mpage_attention = (TextView) mTopView.findViewById(R.id.page_attention);
		mpage_fance = (TextView) mTopView.findViewById(R.id.page_fance);
		mpage_add_fance = (TextView) mTopView.findViewById(R.id.page_add_fance);
		miv_head = (ImageView) mTopView.findViewById(R.id.iv_head);

		mpage_topic.setOnClickListener(this);
		mpage_attention.setOnClickListener(this);
		mpage_fance.setOnClickListener(this);
		mpage_add_fance.setOnClickListener(this);
		mbt_action.setOnClickListener(this);
		mtv_info.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// the list has two header rows before the first topic
				int mPosition = position - 2;
				// Positions 0 and 1 give a negative index and are ignored, as are positions past
				// the last topic, such as the footer.
				if (mPosition >= 0
						&& mPosition <= (itemsList.size() - 1)) {
					Intent intent = new Intent(mContext,
							TopicDetailActivity.class);
					intent.putExtra("TOPIC_ID",
							itemsList.get(mPosition)
									.getTopicid());
					// Request code 3 pairs with the branch in onActivityResult that reads
					// resultCode 2 and the topic's updated counts.
					startActivityForResult(intent, 3);
				}
			}
		});

		mAdapter.setOnLikeClickListener(new TopicGroupListAdapter.OnLikeClickListener() {

			@Override
			public void onLikeClick(int topicId, boolean isLike) {
				int taskId;
				String mUrl;
				// Like and unlike use different task ids, but the switch in onTaskResult has no
				// case for either, so nothing is updated here on their response.
				if (isLike) {
					taskId = 1111;
					mUrl = "Topic/Like";
				} else {
					taskId = 1112;
					mUrl = "Topic/UnLike";
				}
				requestAsync(taskId, mUrl, BaseBean.class, "topicid",
						String.valueOf(topicId));
			}

			@Override
			public void onFollowClick(final SocialGroupListBean.Topic topic,
					boolean isFollow) {
				if (isFollow) {
					requestAsync(1108,
							"Topic/Follow", BaseBean.class,
							"follow", topic.getCommunityid());
				} else {
					// Unfollowing asks for confirmation first. The topic's follow status is
					// cleared locally before the request is sent, so the row changes without
					// waiting for the server.
					final CommonTextDialog unFollowDialog = CommonDialogUtils
							.showCommonDialogText(HomepageActivity.this, "",
									getString(R.string.confirm_unfollow),
									getString(R.string.cancel),
									getString(R.string.ok), true, true, true,
									null, null);
					unFollowDialog
							.setOnPositiveClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									unFollowDialog.dismiss();
									topic.setFollowstatus(0);
									mAdapter.notifyDataSetChanged();
									requestAsync(
											1109,
											"Topic/UnFollow",
											BaseBean.class, "unFollow",
											topic.getCommunityid());
								}
							});
					unFollowDialog.show();
				}
			}
		});
	}

	/**
	 * Redraws the header from data and keeps it in this.data. Follow status -1 hides the button
	 * and fan count and makes the info row open PersonalInfoActivity. Status 0 or 1 shows the
	 * button in its follow or followed style, shows the fan count, hides ll_info and makes the
	 * avatar open the photo viewer.
	 */
	private void initTopView(final TopicCenterBean.Data data) {
		LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mnickName
				.getLayoutParams();
		// mTopicCount is used by onActivityResult to decide whether the list has become empty
		// after a deletion.
		mTopicCount = data.getTopic();
		this.data = data;
		if (data.getTarget() == 1) {
			mImgN.setVisibility(View.VISIBLE);
		} else {
			mImgN.setVisibility(View.GONE);
		}
		mAdapter.setTarget(data.getTarget());
		switch (data.getFollowstatus()) {
		case -1:
			mbt_action.setVisibility(View.GONE);
			mtv_fanceNum.setVisibility(View.GONE);
			mrl_info.setOnClickListener(this);
			break;
		case 0:
			miv_head.setOnClickListener(this);
			mLayoutParams.width = 400;
			mnickName.setLayoutParams(mLayoutParams);
			mbt_action.setText(R.string.follow);
			mbt_action.setTextColor(0xffffffff);
			mbt_action.setBackgroundResource(R.drawable.general_btn_ff7800);
			mll_info.setVisibility(View.GONE);
			mtv_fanceNum.setText(StringUtils.getFormattedString(
					R.string.fance_num, data.getFans()));
			mtv_fanceNum.setVisibility(View.VISIBLE);
			break;
		case 1:
			miv_head.setOnClickListener(this);
			mLayoutParams.width = 400;
			mnickName.setLayoutParams(mLayoutParams);
			mbt_action.setText(R.string.followed);
			mbt_action.setTextColor(getResources().getColor(
					R.color.common_838383));
			mbt_action.setBackgroundResource(R.drawable.general_btn_disable);
			mll_info.setVisibility(View.GONE);
			mtv_fanceNum.setText(StringUtils.getFormattedString(
					R.string.fance_num, data.getFans()));
			mtv_fanceNum.setVisibility(View.VISIBLE);
			break;
		}
		setCommonTitleText(data.getNickname());
		mnickName.setText(data.getNickname());
		mtv_info.setText(StringUtils.getFormattedString(R.string.my_intro,
				data.getDesc()));
		mpage_topic.setText(StringUtils.getFormattedString(R.string.page_topic,
				data.getTopic()));
		mpage_attention.setText(StringUtils.getFormattedString(
				R.string.page_attention, data.getFollow()));
		mpage_fance.setText(StringUtils.getFormattedString(R.string.page_fance,
				data.getFans()));
		if (data.getAddfans() > 0) {
			mpage_add_fance.setText(StringUtils.getFormattedString(
					R.string.page_add_fance, data.getAddfans() + ""));
			mpage_add_fance.setVisibility(View.VISIBLE);
		} else {
			mpage_add_fance.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(data.getIcon())) {
			// 头像在最前面
			picList.clear();
			picList.add(0, data.getIcon());
		}
		// Asks for a 180x180 variant by adding a suffix to the icon's file name, and falls back to
		// the my_data_head drawable.
		ImageLoaderUtils.displayRoundedImageWithFallback(
				FileNameUtils.appendToFileName(data.getIcon(), "_180_180"),
				miv_head, R.drawable.my_data_head, 50);
	}

	/**
	 * The isLoadMore flag travels through requestAsync as userData. onTaskResult casts it back to
	 * Boolean to choose between appending and replacing items, and to pick which loading indicator
	 * to stop.
	 */
	void getTopicCenter(boolean isLoadMore, String mCommunityid) {
		requestAsync(1113, "Topic/Center", isLoadMore,
				TopicCenterBean.class, "CommunityId", mCommunityid, "PageSize",
				PAGE_SIZE + "", "PageIndex", "" + mPageIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Screens opened with request code 39 (personal info, focus list, fans list) that return
		// 40 trigger a full pull-to-refresh.
		if (requestCode == 39 && resultCode == 40) {
			mListView.performRefresh();
		} else if (requestCode == 3 && resultCode == 2 && data != null) {
			// 更新关注，取关，可能删除图片，点赞，回复
			int topicId = data.getIntExtra("topicId", 0);
			int mPraiseCount = data.getIntExtra("likeCount", 0);
			int mCommentCount = data.getIntExtra("commentCount", 0);
			int mFollowstatus = data.getIntExtra("follow", 0);
			boolean mylike = data.getBooleanExtra("mylike", false);
			boolean isDel = data.getBooleanExtra("delMoment", false);
			// A deletion lowers the header's topic count before the redraw. For example, when
			// count 1 drops to 0, initTopView sets mTopicCount to 0, and the block below shows the
			// empty view and clears the list.
			if (isDel && this.data != null) {
				this.data.setTopic(this.data.getTopic() - 1);
			}
			if (this.data != null) {
				this.data.setFollowstatus(mFollowstatus);
				initTopView(this.data);
			}

			if (isDel) {
				mAdapter.removeItem(topicId);
				// A count below zero is treated as empty.
				if (mTopicCount < 0) {
					mTopicCount = 0;
				}
				if (mTopicCount == 0) {
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.removeFooterView(homepageFooter);
					itemsList.clear();
					mAdapter.notifyDataSetChanged();
				}
			} else {
				mAdapter.updateItem(topicId, mPraiseCount, mCommentCount,
						mylike);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onTaskResult(int taskId, Object userData, BaseBean baseBean) {
		super.onTaskResult(taskId, userData, baseBean);
		dismissProgressDialog();
		switch (taskId) {
		case 1113:
			// userData is the isLoadMore flag passed in getTopicCenter.
			final boolean isLoadMore = (Boolean) userData;
			// The header is re-added only for page one. It is removed first so that a refresh does
			// not add it twice.
			if (mPageIndex == ORIGIN_PAGE_INDEX) {
				mListView.removeHeaderView(mTopView);
				mListView.addHeaderView(mTopView, null, true);
			}
			if (baseBean.isStatusSuccess()) {
				TopicCenterBean topicCenterBean = (TopicCenterBean) baseBean;
				if (mPageIndex == ORIGIN_PAGE_INDEX) {
					initTopView(topicCenterBean.getData());
				}
				final ArrayList<SocialGroupListBean.Topic> items = topicCenterBean.getData()
						.getItems();
				mEmptyView.setVisibility(View.GONE);
				if (null != items && items.size() > 0) {
					// A short page means there are no more pages. For example, 7 items with
					// PAGE_SIZE 10 disables load-more. Exactly 10 items enables it, and if the
					// next page then comes back empty, the empty branch below handles it.
					if (items.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					// A refresh (false) replaces the list, while load-more appends to it.
					if (isLoadMore) {
						itemsList.addAll(items);
					} else {
						itemsList.clear();
						itemsList.addAll(items);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					mListView.setPullLoadEnable(false);
					if (mPageIndex == ORIGIN_PAGE_INDEX) {
						mEmptyView.setVisibility(View.VISIBLE);
						mListView.removeFooterView(homepageFooter);
						itemsList.clear();
						mAdapter.notifyDataSetChanged();
					}
					// An empty later page steps the index back, so that mPageIndex matches the
					// last page actually shown.
					if (mPageIndex > ORIGIN_PAGE_INDEX) {
						mPageIndex = mPageIndex - 1;
					}
				}
				// The end footer is shown only when the list has items and the last page was
				// short. Removing it before adding keeps it from appearing twice.
				if (mAdapter == null || mAdapter.getCount() == 0) {
					mListView.removeFooterView(homepageFooter);
				} else if (null != items && items.size() < PAGE_SIZE) {
					mListView.removeFooterView(homepageFooter);
					mListView.addFooterView(homepageFooter);
				}
			} else {
				showToast(baseBean.getMsg());
				if (mPageIndex > ORIGIN_PAGE_INDEX) {
					mPageIndex = mPageIndex - 1;
				}
			}
			// Stops whichever indicator started this request.
			if (isLoadMore) {
				mListView.stopLoadMore();
			} else {
				mListView.stopRefresh();
			}
			break;
		case 1108:
			if (baseBean.isStatusSuccess()) {
				// Sets the status to followed, redraws the header, and posts the "TOPIC_FOLLOW"
				// string on EventBus so that subscribers elsewhere can react.
				data.setFollowstatus(1);
				initTopView(data);
				EventBus.getDefault().post("TOPIC_FOLLOW");
				ToastUtils.showMessage(mContext, "成功关注TA");
			}
			break;
		case 1109:
			if (baseBean.isStatusSuccess()) {
				data.setFollowstatus(0);
				initTopView(data);
				EventBus.getDefault().post("TOPIC_UNFOLLOW");
			}
			break;
		}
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
		switch (v.getId()) {
		case R.id.titlebar_left_button:
			back();
			break;
		// rl_info only gets this listener inside initTopView, so data is already set when this
		// runs.
		case R.id.rl_info:
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("fromdata", data);
			startActivityForResult(intent, 39);
			break;
		case R.id.iv_head:
			if (picList.size() > 0) {
				Intent intent2 = new Intent(mContext, PhotoViewActivity.class);
				intent2.putStringArrayListExtra("PHOTO_URLS",
						picList);
				intent2.putExtra("PHOTO_INDEX", 0);
				mContext.startActivity(intent2);
			}
			break;
		case R.id.tv_info:
			// Tapping the intro expands it to multiple lines; nothing here collapses it again.
			mtv_info.setSingleLine(false);
			break;
		case R.id.bt_action:
			// Status 0 follows at once. Status 1 asks for confirmation and sends the unfollow
			// request (1109) only after the positive button is pressed. Any other status does
			// nothing.
			switch (data.getFollowstatus()) {
			case 0:
				requestAsync(1108,
						"Topic/Follow", BaseBean.class, "follow",
						data.getCommunityid());
				break;
			case 1:
				dialog = CommonDialogUtils.showCommonDialogText(this, "",
						"确认不再关注TA", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (dialog != null) {
									dialog.dismiss();
								}
								requestAsync(1109,
										"Topic/UnFollow",
										BaseBean.class, "unFollow",
										data.getCommunityid());
							}
						});
				break;
			default:
				break;
			}
			break;
		case R.id.page_attention:
			startActivityForResult(new Intent(mContext, MyFocusActivity.class),
					39);
			break;
		case R.id.page_fance:
		case R.id.page_add_fance:
			startActivityForResult(new Intent(mContext, MyfansActivity.class),
					39);
			break;
		default:
			break;
		}
	}

	/**
	 * End-of-list footer, inflated in initView and attached only after a short page.
	 */
	View homepageFooter;

	@Override
	public void onRefresh(View v) {
		switch (v.getId()) {
		case R.id.list_homepage:
			mListView.removeFooterView(homepageFooter);
			// A refresh drops the footer, restarts at page one and replaces the list.
			mPageIndex = ORIGIN_PAGE_INDEX;
			getTopicCenter(false, mCommunityId);
			break;
		}

	}

	@Override
	public void onLoadMore(View v) {
		switch (v.getId()) {
		case R.id.list_homepage:
			// The index is advanced before the request; onTaskResult moves it back if the page is
			// empty or fails.
			mPageIndex++;
			getTopicCenter(true, mCommunityId);
			break;
		}

	}

	/**
	 * Sets result code 4 with the follow status and community id only if the header has loaded;
	 * otherwise the activity finishes without setting a result.
	 */
	private void back() {
		if (data != null) {
			Intent intent = new Intent();
			intent.putExtra("follow", data.getFollowstatus());
			intent.putExtra("communityid", mCommunityId);
			setResult(4, intent);
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through back(), so the result is returned that way too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
