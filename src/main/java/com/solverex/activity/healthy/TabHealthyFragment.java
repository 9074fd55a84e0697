/*
 * Shows a social tab with four pull-to-refresh lists: three topic lists, requested with type 0, 1
 * and 2, and one moments list, with a radio group that makes one of them visible at a time. Each
 * list has its own one-based page counter. Pull-to-refresh resets that counter and asks for page
 * 1, while load-more bumps it and asks for the next page. Replies come back through onTaskResult,
 * keyed by task id, which fills, extends or clears the matching list and rolls the counter back
 * when a page comes back empty or fails. A string event, "TOPIC_NEW_MSG", and the counts in
 * FollowCache keep the avatar badge and the new-message headers in step. Results from the detail
 * and compose screens patch the lists in place instead of reloading them.
 */
package com.solverex.activity.healthy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.app.AngApplication;
import com.solverex.cache.FollowCache;
import com.solverex.framework.BaseTaskFragment;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.task.bean.SocialGroupListBean.Moment;
import com.solverex.task.bean.SocialGroupListBean.Topic;
import com.solverex.task.bean.TopicExsitMsgBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.UnderlinePageIndicator;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.exlistview.XListView;
import com.solverex.widget.exlistview.XListView.IXListViewListener;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Fragment that owns all four lists, their adapters and page counters; it is its own click handler
 * for the popup buttons, avatar and search bar, and its own refresh/load-more listener for every
 * list.
 */
public class TabHealthyFragment extends BaseTaskFragment implements
		OnClickListener, IXListViewListener {
	private static final String TAG = TabHealthyFragment.class.getName();

	/**
	 * Rows asked for per page; a reply shorter than this is taken as the last page and turns
	 * pull-to-load off.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Not request codes: these three values are the view ids given to the popup's buttons, and
	 * onClick switches on them alongside the layout ids.
	 */
	private static final int select_album = 100;
	private static final int select_photograph = 200;
	private static final int select_cancel = 300;
	/**
	 * Pages are numbered from 1; a page index equal to this means a fresh load rather than
	 * load-more.
	 */
	private static final int ORIGIN_PAGE_INDEX = 1;
	
	/**
	 * Current page of the moments list; mPageIndex1..3 are the same for topic lists 0, 1 and 2.
	 */
	private int mPageIndex = ORIGIN_PAGE_INDEX;
	private int mPageIndex1 = ORIGIN_PAGE_INDEX;
	private int mPageIndex2 = ORIGIN_PAGE_INDEX;
	private int mPageIndex3 = ORIGIN_PAGE_INDEX;
	/**
	 * Moments list, shown by the fourth radio button; the three XListViews below are the topic
	 * lists for tabs one to three.
	 */
	private XListView mListView;
	private XListView mSocialGroupListView1;
	private XListView mSocialGroupListView2;
	private XListView mSocialGroupListView3;
	private RadioGroup mRg;
	/**
	 * Backing lists are handed to the adapters at construction, so code here mutates them and then
	 * calls notifyDataSetChanged instead of replacing them.
	 */
	private ArrayList<Moment> mList = new ArrayList<Moment>();
	private ArrayList<Topic> mSocialGroupList1 = new ArrayList<Topic>();
	private ArrayList<Topic> mSocialGroupList2 = new ArrayList<Topic>();
	private ArrayList<Topic> mSocialGroupList3 = new ArrayList<Topic>();
	private HealthyListAdapter mAdapter;
	private SocialGroupListAdapter mSocialGroupAdapter1;
	private SocialGroupListAdapter mSocialGroupAdapter2;
	private SocialGroupListAdapter mSocialGroupAdapter3;
	/**
	 * Sort order copied from the hosting activity and sent as "type" with every moments request;
	 * it starts at 0.
	 */
	private int mSortType;
	private PopupButtonWindow mListPopWindow;
	/**
	 * A single footer view shared by all four lists; addEndFooter moves it so that it sits under
	 * at most one list.
	 */
	private View mEndFooter;
	private ImageView mAvatarIv;
	private TextView mNewMsgCount;
	public View headerSearchView;
	private UnderlinePageIndicator mUnderlinePageIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy so onEventReceive gets "TOPIC_NEW_MSG"
		// posts for the fragment's whole lifetime, including those this fragment posts itself.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.tab_healthy_fragment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		setListSortType();
		// The first topic tab is the one loaded at start; the other lists load only when their tab
		// is first selected while still empty.
		mSocialGroupListView1.performRefresh();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Requests one page of moments at mPageIndex; callers set the index first, and more is passed
	 * as the tag that case 2040 of onTaskResult reads back to choose append or replace.
	 */
	private void requestData(boolean more) {
		int pageIndex = mPageIndex;
		// Only a page-1 request shows a blocking progress dialog; load-more bumps the index first,
		// so it never does.
		boolean showProgressDialog = pageIndex == ORIGIN_PAGE_INDEX;
		requestAsync(
                2040,
                "Moments/Home",
                        more,
                        showProgressDialog,
                        SocialGroupListBean.class,
						"pagesize", String.valueOf(PAGE_SIZE),
                        "pageindex", String.valueOf(pageIndex),
                        "type", String.valueOf(mSortType));
	}
	
	/**
	 * Requests one page of topics for list fromtype (0, 1 or 2), picking that list's page counter;
	 * any other value falls back to the first list's counter.
	 */
	private void requestSocialGroupData(int fromtype, boolean more) {
		// The request object travels as the tag so case 1107 of onTaskResult knows which list and
		// which mode (append or replace) the reply belongs to.
		SocialGroupRequest request = new SocialGroupRequest();
		request.groupIndex = fromtype;
		request.loadMore = more;
		int pageIndex;
		switch (fromtype) {
		case 0:
			pageIndex = mPageIndex1;
			break;
		case 1:
			pageIndex = mPageIndex2;
			break;
		case 2:
			pageIndex = mPageIndex3;
			break;
		default:
			pageIndex = mPageIndex1;
			break;
		}
		boolean showProgressDialog = pageIndex == ORIGIN_PAGE_INDEX;
		// The list index doubles as the server's "type" parameter, so list 0 gets type 0 and so
		// on.
		requestAsync(1107,
				"Topic/Get",
				request,
				showProgressDialog,
				SocialGroupListBean.class,
				"pagesize", String.valueOf(PAGE_SIZE), 
				"pageindex", String.valueOf(pageIndex),
				"type", String.valueOf(fromtype));
	}

	/**
	 * Builds every view and listener; it needs the fragment's layout to be inflated and must run
	 * before anything touches the lists or adapters.
	 */
	private void initView() {
		// Footer inflated without a parent so it can later be attached to whichever list reaches
		// its end.
		mEndFooter = View.inflate(mActivity, R.layout.homepage_end_footer, null);
		mEndFooter.setBackgroundColor(getResources().getColor(R.color.common_eeeeee));

		// Popup with three buttons whose ids are select_album, select_photograph and
		// select_cancel; this fragment handles their clicks in onClick.
		mListPopWindow = new PopupButtonWindow(AngApplication.getContext(),
				null, null, new int[] { select_album, select_photograph,
						select_cancel }, new String[] {
						getString(R.string.anonymity),
						getString(R.string.dynamic),
						getString(R.string.cancel) }, this);

        findViewById(R.id.healthy_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guard keeps a second tap from showing the popup again while it is already up.
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.showAtLocation(view,
                            Gravity.BOTTOM, 0, 0);
                }
            }
        });
		
		// Badge showing the new-fans count; checkNewMsg sets its text and visibility.
		mNewMsgCount = (TextView) findViewById(R.id.iv_message_dot);
		mAvatarIv = (ImageView) findViewById(R.id.iv_photo);
		mAvatarIv.setOnClickListener(this);
		
		// Search bar opens the topic search screen through onClick.
		headerSearchView = findViewById(R.id.search_view);
		headerSearchView.setOnClickListener(this);
		
		mUnderlinePageIndicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
		// Four pages, one per radio button, so the underline index 0..3 matches tabs rb_1..rb_4.
		mUnderlinePageIndicator.setPageCount(4);
		mRg = (RadioGroup) findViewById(R.id.rg1);
		// The list fields are still null when this listener is attached; it reads them only when a
		// tab is checked, after initView has finished.
		mRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case moves the underline, shows its own list, hides the other three, loads
				// the list if it is still empty, then notifies its adapter so rows drawn while
				// hidden are brought up to date.
				switch (checkedId) {
				case R.id.rb_1:
					mUnderlinePageIndicator.setCurrentItem(0);
					mSocialGroupListView1.setVisibility(View.VISIBLE);
					mSocialGroupListView2.setVisibility(View.GONE);
					mSocialGroupListView3.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					if (mSocialGroupList1.size() <= 0) {
						mSocialGroupListView1.performRefresh();
					}
					groupAdapterDataSetChanged(R.id.rb_1);
					break;
				case R.id.rb_2:
					mUnderlinePageIndicator.setCurrentItem(1);
					mSocialGroupListView1.setVisibility(View.GONE);
					mSocialGroupListView2.setVisibility(View.VISIBLE);
					mSocialGroupListView3.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
					if (mSocialGroupList2.size() <= 0) {
						mSocialGroupListView2.performRefresh();
					}
					groupAdapterDataSetChanged(R.id.rb_2);
					break;
				case R.id.rb_3:
					mUnderlinePageIndicator.setCurrentItem(2);
					mSocialGroupListView1.setVisibility(View.GONE);
					mSocialGroupListView2.setVisibility(View.GONE);
					mSocialGroupListView3.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					if (mSocialGroupList3.size() <= 0) {
						mSocialGroupListView3.performRefresh();
					}
					groupAdapterDataSetChanged(R.id.rb_3);
					break;
				case R.id.rb_4:
					mUnderlinePageIndicator.setCurrentItem(3);
					mSocialGroupListView1.setVisibility(View.GONE);
					mSocialGroupListView2.setVisibility(View.GONE);
					mSocialGroupListView3.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					if (mList.size() <= 0) {
						mListView.performRefresh();
					}
					groupAdapterDataSetChanged(R.id.rb_4);
					break;
				default:
					break;
				}
			}
		});
		
		mListView = (XListView) findViewById(R.id.health_list);
		// Load-more starts on; case 2040 turns it off once a page returns fewer than PAGE_SIZE
		// rows.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mAdapter = new HealthyListAdapter(mActivity, mList);
		mListView.setAdapter(mAdapter);
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The code treats list position 0 as a non-data row, so positions are shifted by
				// one; taps that map outside mList, such as on the footer, are ignored.
				int pos = position - 1;
				if (!(pos >= 0 && pos <= mList.size() - 1)) {
					return;
				}
				Intent intent = new Intent(getActivity(), MomentDetailActivity.class);
				Moment moment = mList.get(pos);
				intent.putExtra("MOMENT_ID", moment.getId());
				// The row index is passed along, and case 3 of onActivityResult reads a "pos"
				// extra to patch that row.
				intent.putExtra("LIST_POSITION", pos);
				intent.putExtra("commentable", moment.isIcomment());
				intent.putExtra("ishot", moment.ishot());
				// Request code 3 routes the detail screen's result to the row-update branch of
				// onActivityResult.
				startActivityForResult(intent, 3);
			}
		});
		
		mAdapter.setOnLikeClickListener(new HealthyListAdapter.OnLikeClickListener() {

			@Override
			public void onLikeClick(int momentid, boolean like) {
				// The like flag is sent as the text "true" or "false"; the row is not changed
				// here, and case 1033 only logs the status.
				requestAsync(
						1033, 
						"Moments/Like", 
						BaseBean.class, 
						"momentid", String.valueOf(momentid), 
						"like", String.valueOf(like));
			}

			@Override
			public void onDelClick(final int momentid, final int position) {
				// Deleting asks for confirmation first; nothing is sent unless the positive button
				// is pressed.
				final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(mActivity, "", getString(R.string.confirm_delete_moment), getString(R.string.cancel), getString(R.string.ok), true, true, true, null, null);
				dialog.setOnPositiveClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The progress dialog is shown by hand, and the request passes false for
						// its own dialog; case 1095 dismisses it.
						showProgressDialog();
						// The adapter position is the tag, so case 1095 removes exactly that row
						// once the server confirms.
						requestAsync(
								1095, 
								"Moments/Delete", 
								position, false, 
								BaseBean.class,
								"momentid", String.valueOf(momentid)
								);
					}
				});
				dialog.show();
			}
		});
		
		
		
		mSocialGroupListView1 = (XListView) findViewById(R.id.social_group_list1);
		mSocialGroupListView1.setPullLoadEnable(true);
		mSocialGroupListView1.setXListViewListener(this);
		// The last argument tells the adapter which topic list it serves: 0, 1 or 2, the same
		// value as the request type.
		mSocialGroupAdapter1 = new SocialGroupListAdapter(mActivity, mSocialGroupList1, 0);
		mSocialGroupListView1.setAdapter(mSocialGroupAdapter1);
		
		mSocialGroupListView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same one-row shift and bounds check as the moments list, against this tab's own
				// topic list.
				int pos = position - 1;
				if (!(pos >= 0 && pos <= mSocialGroupList1.size() - 1)) {
					return;
				}
				Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
				Topic topic = mSocialGroupList1.get(pos);
				intent.putExtra("TOPIC_ID", topic.getTopicid());
				startActivityForResult(intent, 3);
			}
		});
		
		mSocialGroupListView2 = (XListView) findViewById(R.id.social_group_list2);
		mSocialGroupListView2.setPullLoadEnable(true);
		mSocialGroupListView2.setXListViewListener(this);
		mSocialGroupAdapter2 = new SocialGroupListAdapter(mActivity, mSocialGroupList2, 1);
		mSocialGroupListView2.setAdapter(mSocialGroupAdapter2);
		
		mSocialGroupListView2.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position - 1;
				if (!(pos >= 0 && pos <= mSocialGroupList2.size() - 1)) {
					return;
				}
				Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
				Topic topic = mSocialGroupList2.get(pos);
				intent.putExtra("TOPIC_ID", topic.getTopicid());
				startActivityForResult(intent, 3);
			}
		});
		
		mSocialGroupListView3 = (XListView) findViewById(R.id.social_group_list3);
		mSocialGroupListView3.setPullLoadEnable(true);
		mSocialGroupListView3.setXListViewListener(this);
		mSocialGroupAdapter3 = new SocialGroupListAdapter(mActivity, mSocialGroupList3, 2);
		mSocialGroupListView3.setAdapter(mSocialGroupAdapter3);
		
		mSocialGroupListView3.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int pos = position - 1;
				if (!(pos >= 0 && pos <= mSocialGroupList3.size() - 1)) {
					return;
				}
				Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
				Topic topic = mSocialGroupList3.get(pos);
				intent.putExtra("TOPIC_ID", topic.getTopicid());
				startActivityForResult(intent, 3);
			}
		});
		
		// Like and follow handling for topic list 0; the two listeners below repeat it for lists 1
		// and 2, each notifying its own adapter.
		mSocialGroupAdapter1.setOnLikeClickListener(new SocialGroupListAdapter.OnLikeClickListener() {

			@Override
			public void onLikeClick(int topicid, boolean like) {
				int taskKey;
				String urlPath;
				// Liking and unliking use separate endpoints and task keys, with the topic id as
				// the only parameter.
				if (like) {
					taskKey = 1111;
					urlPath = "Topic/Like";
				} else {
					taskKey = 1112;
					urlPath = "Topic/UnLike";
				}
				requestAsync(
						taskKey, 
						urlPath, 
						BaseBean.class, 
						"topicid", String.valueOf(topicid));
			}

			@Override
			public void onFollowClick(final Topic topic, boolean follow) {
				// Following is sent at once with the community id and is not shown locally until
				// the reply; case 1108 then hides the recommend header.
				if (follow) {
					requestAsync(
							1108, 
							"Topic/Follow", 
							BaseBean.class, 
							"follow", topic.getCommunityid());
				} else {
					final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(mActivity, "", getString(R.string.confirm_unfollow), getString(R.string.cancel), getString(R.string.ok), true, true, true, null, null);
					dialog.setOnPositiveClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Unfollow marks the topic as not followed and redraws before the
							// request is sent, so the row changes even if the server call later
							// fails.
							topic.setFollowstatus(0);
							mSocialGroupAdapter1.notifyDataSetChanged();
							requestAsync(
									1109, 
									"Topic/UnFollow", 
									BaseBean.class, 
									"unFollow", topic.getCommunityid());
						}
					});
					dialog.show();
				}
			}
		});
		
		mSocialGroupAdapter2.setOnLikeClickListener(new SocialGroupListAdapter.OnLikeClickListener() {

			@Override
			public void onLikeClick(int topicid, boolean like) {
				int taskKey;
				String urlPath;
				if (like) {
					taskKey = 1111;
					urlPath = "Topic/Like";
				} else {
					taskKey = 1112;
					urlPath = "Topic/UnLike";
				}
				requestAsync(
						taskKey, 
						urlPath, 
						BaseBean.class, 
						"topicid", String.valueOf(topicid));
			}

			@Override
			public void onFollowClick(final Topic topic, boolean follow) {
				if (follow) {
					requestAsync(
							1108, 
							"Topic/Follow", 
							BaseBean.class, 
							"follow", topic.getCommunityid());
				} else {
					final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(mActivity, "", getString(R.string.confirm_unfollow), getString(R.string.cancel), getString(R.string.ok), true, true, true, null, null);
					dialog.setOnPositiveClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							topic.setFollowstatus(0);
							mSocialGroupAdapter2.notifyDataSetChanged();
							requestAsync(
									1109, 
									"Topic/UnFollow", 
									BaseBean.class, 
									"unFollow", topic.getCommunityid());
						}
					});
					dialog.show();
				}
			}
		});
		
		mSocialGroupAdapter3.setOnLikeClickListener(new SocialGroupListAdapter.OnLikeClickListener() {

			@Override
			public void onLikeClick(int topicid, boolean like) {
				int taskKey;
				String urlPath;
				if (like) {
					taskKey = 1111;
					urlPath = "Topic/Like";
				} else {
					taskKey = 1112;
					urlPath = "Topic/UnLike";
				}
				requestAsync(
						taskKey, 
						urlPath, 
						BaseBean.class, 
						"topicid", String.valueOf(topicid));
			}

			@Override
			public void onFollowClick(final Topic topic, boolean follow) {
				if (follow) {
					requestAsync(
							1108, 
							"Topic/Follow", 
							BaseBean.class, 
							"follow", topic.getCommunityid());
				} else {
					final CommonTextDialog dialog = CommonDialogUtils.showCommonDialogText(mActivity, "", getString(R.string.confirm_unfollow), getString(R.string.cancel), getString(R.string.ok), true, true, true, null, null);
					dialog.setOnPositiveClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							topic.setFollowstatus(0);
							mSocialGroupAdapter3.notifyDataSetChanged();
							requestAsync(
									1109, 
									"Topic/UnFollow", 
									BaseBean.class, 
									"unFollow", topic.getCommunityid());
						}
					});
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Reloads the moments list from page 1, replacing its contents; used when the sort type
	 * changes.
	 */
	private void refreshList() {
		mPageIndex = ORIGIN_PAGE_INDEX;
		requestData(false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 2 comes from the compose and homepage screens, code 3 from the moment and topic
		// detail screens; the body of each case is keyed on resultCode.
		switch (requestCode) {
		case 2:
			
			if (data != null) {
				// The new item arrives as a serialized list bean under "item"; resultCode 1 means
				// a moment and 2 means a topic.
				SocialGroupListBean bean = (SocialGroupListBean) data.getSerializableExtra("item");
				if (bean != null) {
					// Only a list that already holds rows gets the item prepended; an empty list
					// is left alone so it still loads in full the next time its tab is selected.
					if (resultCode == 1 && mList.size() > 0) {
						mList.add(0, bean.getData().getItem());
						mAdapter.notifyDataSetChanged();
					}
					if (resultCode == 2 && mSocialGroupList3.size() > 0) {
						Topic topic = bean.getData().getTopic();
						mSocialGroupList3.add(0, topic);
						mSocialGroupAdapter3.notifyDataSetChanged();
					}
				}
			}
			
			break;
		case 3:
			if (resultCode == 1) {
				if (data != null) {
					// Result code 1 is a moment: its counts and like state are written back to the
					// row at "pos", and the row is removed if the detail screen reports it was
					// deleted.
					int pos = 0;
					int likecount = data.getIntExtra("likeCount", 0);
					int commentcount = data.getIntExtra("commentCount", 0);
					boolean deleted = data.getBooleanExtra("delMoment", false);
					boolean mylike = data.getBooleanExtra("mylike", false);
					pos = data.getIntExtra("pos", 0);
					// Bounds guard: with 3 rows, pos 3 is skipped, while pos 2 is updated.
					if (mList.size() > pos) {
						mList.get(pos).setLikecount(likecount);
						mList.get(pos).setCommentcount(commentcount);
						mList.get(pos).setMylike(mylike);
						if (deleted) {
							mList.remove(pos);
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			} else if (resultCode == 2) {
				// Result code 2 is a topic: it is matched by id in all three topic adapters, since
				// any of them may hold it, and removed from them or updated there.
				if (data != null) {
					int topicid = data.getIntExtra("topicId", 0);
					int likecount = data.getIntExtra("likeCount", 0);
					int commentcount = data.getIntExtra("commentCount", 0);
					int follow = data.getIntExtra("follow", 0);
					boolean mylike = data.getBooleanExtra("mylike", false);
					boolean delMoment = data.getBooleanExtra("delMoment", false);
					if (delMoment) {
						mSocialGroupAdapter1.removeItem(topicid);
						mSocialGroupAdapter2.removeItem(topicid);
						mSocialGroupAdapter3.removeItem(topicid);
					} else {
						mSocialGroupAdapter1.updateItem(topicid, likecount, commentcount, follow, mylike);
						mSocialGroupAdapter2.updateItem(topicid, likecount, commentcount, follow, mylike);
						mSocialGroupAdapter3.updateItem(topicid, likecount, commentcount, follow, mylike);
					}
					mSocialGroupAdapter1.notifyDataSetChanged();
					mSocialGroupAdapter2.notifyDataSetChanged();
					mSocialGroupAdapter3.notifyDataSetChanged();
				}
			}
			break;
		case 4:
			// Applies a follow state, keyed by the "communityid" string, to every topic adapter
			// and redraws all three.
			if (data != null) {
				String topicid = data.getStringExtra("communityid");
				int follow = data.getIntExtra("follow", 0);
				mSocialGroupAdapter1.updateItem(topicid, follow);
				mSocialGroupAdapter2.updateItem(topicid, follow);
				mSocialGroupAdapter3.updateItem(topicid, follow);
				mSocialGroupAdapter1.notifyDataSetChanged();
				mSocialGroupAdapter2.notifyDataSetChanged();
				mSocialGroupAdapter3.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Tells the base fragment that this screen has a foot menu.
	 */
	@Override
	protected boolean isHasFootMenuFragment() {
		return true;
	}

	/**
	 * Handles the popup buttons (by the ids given to them in initView), the avatar and the search
	 * bar.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Both post options open the compose screen and differ only in the "fromtag" extra, 0 or
		// 1; request code 2 sends the new item back to onActivityResult.
		case select_album:
			mListPopWindow.dismiss();
			intent = new Intent(mContext, SendMomentActivity.class);
			intent.putExtra("fromtag", 0);
			startActivityForResult(intent, 2);
			break;
		case select_photograph:
			mListPopWindow.dismiss();
			intent = new Intent(mContext, SendMomentActivity.class);
			intent.putExtra("fromtag", 1);
			startActivityForResult(intent, 2);
			break;
		case select_cancel:
			mListPopWindow.dismiss();
			break;
		case R.id.iv_photo:
			intent = new Intent(mContext, HomepageActivity.class);
			startActivityForResult(intent, 2);
			// Opening the homepage counts as having seen the new fans: the cached count is zeroed
			// and the event makes checkNewMsg hide the badge.
			FollowCache.getInstance().setNewFansCount(0);
			// 通知刷新消息个数
			EventBus.getDefault().post("TOPIC_NEW_MSG");
			break;
		case R.id.search_view:
			intent = new Intent(mContext, TopicSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requests the avatar with "_180_180" appended to the file name, drawn with rounded
		// corners of 90 and falling back to the default head drawable.
		ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(
				AccountSession.getInstance().getAccount2().getHead(), "_180_180"),
				mAvatarIv, R.drawable.my_data_head, 90);
		// Badge and headers are recomputed on every resume from the cached counts, without a
		// network call.
		checkNewMsg();
	}

	/**
	 * Single callback for every request sent here; tag is whatever was passed when the request was
	 * made, so each case casts it to the type its request used.
	 */
	@Override
	public void onTaskResult(int taskId, Object tag, BaseBean bean) {
		super.onTaskResult(taskId, tag, bean);
		switch (taskId) {
		case 2040:
			// The Boolean tag from requestData: true for load-more (append), false for refresh
			// (replace).
			boolean more = (Boolean) tag;
			if (bean.isStatusSuccess()) {
				SocialGroupListBean momentsBean = (SocialGroupListBean) bean;
				ArrayList<Moment> list = momentsBean.getData().getMoments();
				// A non-empty page sets load-more from its size: 20 rows leave it on, while 7 rows
				// mean the last page and turn it off.
				if (list != null && list.size() > 0) {
					LogUtils.logInfo("--ccc TabHealthy list size = " + list.size());
					if (list.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					if (more) {
						mList.addAll(list);
					} else {
						mList.clear();
						mList.addAll(list);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// An empty page on page 1 drops the end footer; an empty but non-null page
					// after page 1 adds it. Either way load-more is turned off.
					if (mPageIndex == ORIGIN_PAGE_INDEX) {
						if (list == null || list.size() == 0) {
							mListView.removeFooterView(mEndFooter);
						}
					} else if (list != null && list.size() < PAGE_SIZE) {
						addEndFooter(mListView);
					}
					mListView.setPullLoadEnable(false);
					// The page that came back empty is given back: from page 3 the counter returns
					// to 2, so the next load-more asks for page 3 again.
					if (mPageIndex > ORIGIN_PAGE_INDEX) {
						mPageIndex--;
					}
				}
			} else {
				// On failure the server message is shown, and the counter is rolled back in the
				// same way so the failed page is retried.
				showToast(bean.getMsg());
				if (mPageIndex > ORIGIN_PAGE_INDEX) {
					mPageIndex--;
				}
			}
			// Ends whichever spinner the request started, whether the request succeeded or not.
			if (more) {
				mListView.stopLoadMore();
			} else {
				mListView.stopRefresh();
			}
			break;
		case 1107:
			// The tag is the SocialGroupRequest built in requestSocialGroupData, giving the target
			// list and the append flag.
			SocialGroupRequest request = (SocialGroupRequest) tag;
			boolean loadMore = request.loadMore;
			int fromtype = request.groupIndex;
			if (bean.isStatusSuccess()) {
				SocialGroupListBean momentsBean = (SocialGroupListBean) bean;
				ArrayList<Topic> list = momentsBean.getData().getTopics();
				// List 0 only: if it has no topics, the recommended topics are shown instead, and
				// on page 1 the recommend header appears above them.
				if (fromtype == 0) {
					if (list != null && list.size() > 0) {
						mSocialGroupAdapter1.setShowRecommendHeader(false);
					} else {
						list = momentsBean.getData().getRecommendtopics();
						if (mPageIndex1 == ORIGIN_PAGE_INDEX) {
							mSocialGroupAdapter1.setShowRecommendHeader(true);
						}
					}
				}
				// The rest of this case repeats the moments logic for whichever topic list
				// fromtype names: set load-more from the page size, then append or clear-and-fill
				// through that list's adapter.
				if (list != null && list.size() > 0) {
					if (list.size() < PAGE_SIZE) {
						if (fromtype == 0) {
							mSocialGroupListView1.setPullLoadEnable(false);
						} else if (fromtype == 1) {
							mSocialGroupListView2.setPullLoadEnable(false);
						} else if (fromtype == 2) {
							mSocialGroupListView3.setPullLoadEnable(false);
						}
					} else {
						if (fromtype == 0) {
							mSocialGroupListView1.setPullLoadEnable(true);
						} else if (fromtype == 1) {
							mSocialGroupListView2.setPullLoadEnable(true);
						} else if (fromtype == 2) {
							mSocialGroupListView3.setPullLoadEnable(true);
						}
					}
					if (loadMore) {
						if (fromtype == 0) {
							mSocialGroupAdapter1.addAll(list);
						} else if (fromtype == 1) {
							mSocialGroupAdapter2.addAll(list);
						} else if (fromtype == 2) {
							mSocialGroupAdapter3.addAll(list);
						}
					} else {
						if (fromtype == 0) {
							mSocialGroupAdapter1.clear();
							mSocialGroupAdapter1.addAll(list);
						} else if (fromtype == 1) {
							mSocialGroupAdapter2.clear();
							mSocialGroupAdapter2.addAll(list);
						} else if (fromtype == 2) {
							mSocialGroupAdapter3.clear();
							mSocialGroupAdapter3.addAll(list);
						}
					}
					if (fromtype == 0) {
						mSocialGroupAdapter1.notifyDataSetChanged();
					} else if (fromtype == 1) {
						mSocialGroupAdapter2.notifyDataSetChanged();
					} else if (fromtype == 2) {
						mSocialGroupAdapter3.notifyDataSetChanged();
					}
				} else {
					// Empty page: footer handling, turning load-more off and rolling back the
					// counter, done separately for each of the three lists.
					if (fromtype == 0) {
						if (mPageIndex1 == ORIGIN_PAGE_INDEX) {
							if (list == null || list.size() == 0) {
								mSocialGroupListView1.removeFooterView(mEndFooter);
							}
						} else if (list != null && list.size() < PAGE_SIZE) {
							addEndFooter(mSocialGroupListView1);
						}
						mSocialGroupListView1.setPullLoadEnable(false);
						if (mPageIndex1 > ORIGIN_PAGE_INDEX) {
							mPageIndex1--;
						}
					} else if (fromtype == 1) {
						if (mPageIndex2 == ORIGIN_PAGE_INDEX) {
							if (list == null || list.size() == 0) {
								mSocialGroupListView2.removeFooterView(mEndFooter);
							}
						} else if (list != null && list.size() < PAGE_SIZE) {
							addEndFooter(mSocialGroupListView2);
						}
						mSocialGroupListView2.setPullLoadEnable(false);
						if (mPageIndex2 > ORIGIN_PAGE_INDEX) {
							mPageIndex2--;
						}
					} else if (fromtype == 2) {
						if (mPageIndex3 == ORIGIN_PAGE_INDEX) {
							if (list == null || list.size() == 0) {
								mSocialGroupListView3.removeFooterView(mEndFooter);
							}
						} else if (list != null && list.size() < PAGE_SIZE) {
							addEndFooter(mSocialGroupListView3);
						}
						mSocialGroupListView3.setPullLoadEnable(false);
						if (mPageIndex3 > ORIGIN_PAGE_INDEX) {
							mPageIndex3--;
						}
					}
				}
			} else {
				// Failure: show the server message and give back the page for this list only.
				showToast(bean.getMsg());
				if (fromtype == 0) {
					if (mPageIndex1 > ORIGIN_PAGE_INDEX) {
						mPageIndex1--;
					}
				} else if (fromtype == 1) {
					if (mPageIndex2 > ORIGIN_PAGE_INDEX) {
						mPageIndex2--;
					}
				} else if (fromtype == 2) {
					if (mPageIndex3 > ORIGIN_PAGE_INDEX) {
						mPageIndex3--;
					}
				}
			}
			// Stops the refresh or load-more spinner on the list that asked.
			if (fromtype == 0) {
				if (loadMore) {
					mSocialGroupListView1.stopLoadMore();
				} else {
					mSocialGroupListView1.stopRefresh();
				}
			} else if (fromtype == 1) {
				if (loadMore) {
					mSocialGroupListView2.stopLoadMore();
				} else {
					mSocialGroupListView2.stopRefresh();
				}
			} else if (fromtype == 2) {
				if (loadMore) {
					mSocialGroupListView3.stopLoadMore();
				} else {
					mSocialGroupListView3.stopRefresh();
				}
			}
			break;
		case 1033:
			LogUtils.logVerbose(TAG, "TaskKey.MOMENT_LIKE status = " + bean.getStatus());
			if (bean.isStatusSuccess()) {
				
			}
			break;
		case 1095:
			dismissProgressDialog();
			if (bean.isStatusSuccess()) {
				// The tag is the row position captured when delete was confirmed.
				int delPos = (Integer) tag;
				mList.remove(delPos);
				mAdapter.notifyDataSetChanged();
			}
			break;
		// A follow from list 0 means the user now follows something, so the recommend header on
		// list 0 is hidden.
		case 1108:
			if (bean.isStatusSuccess()) {
				ToastUtils.showMessage(mContext, "成功关注TA");
				mSocialGroupAdapter1.setShowRecommendHeader(false);
			}
			break;
		// Stores the new comment and fan counts, then broadcasts the event so onEventReceive runs
		// checkNewMsg with them.
		case 1117:
			if (bean.isStatusSuccess()) {
				TopicExsitMsgBean msgBean = (TopicExsitMsgBean) bean;
				int newComment = msgBean.getData().getNewcomment();
				int newFansCount = msgBean.getData().getNewfans();
				FollowCache.getInstance().setNewFansCount(newFansCount);
				FollowCache.getInstance().setNewCommentCount(newComment);
				// 通知更新消息个数
				EventBus.getDefault().post("TOPIC_NEW_MSG");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs for each list's pull-to-refresh, picked by view id; every refresh also checks for new
	 * messages first.
	 */
	@Override
	public void onRefresh(View view) {
		requestTopicMsg();
		switch (view.getId()) {
		case R.id.health_list:
			// Clears the end footer before going back to page 1, so an earlier "no more" marker is
			// not left on a fresh list.
			mListView.removeFooterView(mEndFooter);
			mPageIndex = ORIGIN_PAGE_INDEX;
			requestData(false);
			break;
		case R.id.social_group_list1:
			mSocialGroupListView1.removeFooterView(mEndFooter);
			mPageIndex1 = ORIGIN_PAGE_INDEX;
			requestSocialGroupData(0, false);
			break;
		case R.id.social_group_list2:
			mSocialGroupListView2.removeFooterView(mEndFooter);
			mPageIndex2 = ORIGIN_PAGE_INDEX;
			requestSocialGroupData(1, false);
			break;
		case R.id.social_group_list3:
			mSocialGroupListView3.removeFooterView(mEndFooter);
			mPageIndex3 = ORIGIN_PAGE_INDEX;
			requestSocialGroupData(2, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The footer is one view and can have only one parent, so it is taken off all four lists and
	 * any remaining parent before it is added under listView.
	 */
	private void addEndFooter(XListView listView) {
		mListView.removeFooterView(mEndFooter);
		mSocialGroupListView1.removeFooterView(mEndFooter);
		mSocialGroupListView2.removeFooterView(mEndFooter);
		mSocialGroupListView3.removeFooterView(mEndFooter);
		// Also detaches the footer from any parent the removeFooterView calls did not clear.
		if (mEndFooter.getParent() instanceof ViewGroup) {
			((ViewGroup) mEndFooter.getParent()).removeViewInLayout(mEndFooter);
		}
		listView.addFooterView(mEndFooter);
	}

	/**
	 * Asks for new-message counts only for a logged-in account; otherwise nothing is sent and the
	 * badge keeps its cached values.
	 */
	private void requestTopicMsg() {
		if (AccountSession.getInstance().isLoggedIn()) {
			requestAsync(1117, "Topic/ExsitMessage", TopicExsitMsgBean.class);
		}
	}

	/**
	 * Load-more bumps the list's page counter before requesting; if the page comes back empty or
	 * fails, onTaskResult takes it back.
	 */
	@Override
	public void onLoadMore(View view) {
		switch (view.getId()) {
		case R.id.health_list:
			mPageIndex++;
			requestData(true);
			break;
		case R.id.social_group_list1:
			mPageIndex1++;
			requestSocialGroupData(0, true);
			break;
		case R.id.social_group_list2:
			mPageIndex2++;
			requestSocialGroupData(1, true);
			break;
		case R.id.social_group_list3:
			mPageIndex3++;
			requestSocialGroupData(2, true);
			break;
		default:
			break;
		}
	}

	/**
	 * On being shown, reloads moments only if the host's sort type changed while hidden; on being
	 * hidden, resets the host's sort type to 0.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		if (!hidden) {
			if (setListSortType()) {
				refreshList();
			}
		} else {
			((UiLogicActivity) getActivity()).setHealthySortType(0);
		}
	}

	/**
	 * Copies the host activity's sort type into mSortType and returns true only if it changed; the
	 * host must be a UiLogicActivity or the cast throws.
	 */
	private boolean setListSortType() {
		int sortType = ((UiLogicActivity) getActivity()).getHealthySortType();
		boolean ret;
		if (sortType == mSortType) {
			ret = false;
		} else {
			mSortType = sortType;
			ret = true;
		}
		return ret;
	}
	
	/**
	 * Subscribes to String events; only "TOPIC_NEW_MSG" has an effect.
	 */
	@Subscriber
	public void onEventReceive(String info) {
		if ("TOPIC_NEW_MSG".equals(info)) {
			checkNewMsg();
		}
	}
	
	/**
	 * Shows the fan count on the avatar badge and hides it at 0; the comment count turns the
	 * new-message header on or off in all four adapters.
	 */
	private void checkNewMsg() {
		int commentCount = FollowCache.getInstance().getNewCommentCount();
		int newFansCount = FollowCache.getInstance().getNewFansCount();
		if (newFansCount > 0) {
			mNewMsgCount.setVisibility(View.VISIBLE);
			mNewMsgCount.setText(String.valueOf(newFansCount));
		} else {
			mNewMsgCount.setVisibility(View.GONE);
		}
		if (commentCount > 0) {
			mSocialGroupAdapter1.setShowNewMsgHeader(true);
			mSocialGroupAdapter2.setShowNewMsgHeader(true);
			mSocialGroupAdapter3.setShowNewMsgHeader(true);
			mAdapter.setShowNewMsgHeader(true);
			
			mSocialGroupAdapter1.setNewMsgCount(commentCount);
			mSocialGroupAdapter2.setNewMsgCount(commentCount);
			mSocialGroupAdapter3.setNewMsgCount(commentCount);
			mAdapter.setNewMsgCount(commentCount);
		} else {
			mSocialGroupAdapter1.setShowNewMsgHeader(false);
			mSocialGroupAdapter2.setShowNewMsgHeader(false);
			mSocialGroupAdapter3.setShowNewMsgHeader(false);
			mAdapter.setShowNewMsgHeader(false);
		}
	}
	
	/**
	 * Redraws only the adapter for the given tab, and only while its list is visible; each tab
	 * handler calls it right after making its list visible.
	 */
	private void groupAdapterDataSetChanged(int tabId) {
		switch (tabId) {
		case R.id.rb_1:
			if (mSocialGroupListView1.getVisibility() == View.VISIBLE) {
				mSocialGroupAdapter1.notifyDataSetChanged();
			}
			break;
		case R.id.rb_2:
			if (mSocialGroupListView2.getVisibility() == View.VISIBLE) {
				mSocialGroupAdapter2.notifyDataSetChanged();
			}
			break;
		case R.id.rb_3:
			if (mSocialGroupListView3.getVisibility() == View.VISIBLE) {
				mSocialGroupAdapter3.notifyDataSetChanged();
			}
			break;
		case R.id.rb_4:
			if (mListView.getVisibility() == View.VISIBLE) {
				mAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}

    /**
     * Tag for topic requests: groupIndex is the list 0..2, and loadMore tells onTaskResult whether
     * to append or replace.
     */
    public class SocialGroupRequest {
		public int groupIndex;
		public boolean loadMore;
	}
}
