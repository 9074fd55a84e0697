/*
 * Shows the full, paged list for one section of a search: accounts when the "type" extra is 0,
 * topics for any other value, for the keyword in the "keyword" extra. Loading is started by
 * mListView.performRefresh in onCreate and continues as the user pulls to load more. Both
 * onRefresh and onLoadMore go through requestData, which picks the request code and endpoint from
 * the type and sends a PageRequest that comes back in onTaskResult. The handler appends or
 * replaces pages in mList, which is shared with a TopicSearchAdapter, and decides whether more
 * pages may be loaded.
 */
package com.solverex.activity.healthy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solverex.R;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.TopicSearchBean;
import com.solverex.widget.exlistview.XListView;

import java.util.ArrayList;

public class TopicSearchMoreActivity extends BaseTaskActivity implements XListView.IXListViewListener {
	
	/** 页面索引，初始为1 */
	private static final int ORIGIN_PAGE_INDEX = 1;
	
	private static final int PAGE_SIZE = 10;
	
	private int mSearchType;
	
	private XListView mListView;
	
	private String mKeyword;
	/**
	 * A 1-based page number sent as "pageindex". It is raised before a load-more request and
	 * lowered again when that page brings nothing or fails.
	 */
	private int mPageIndex = ORIGIN_PAGE_INDEX;
	private ArrayList<Object> mList = new ArrayList<Object>();
	
	private TopicSearchAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mKeyword = getIntent().getStringExtra("keyword");
		// 0：用户账号搜索，1：话题搜索
		mSearchType = getIntent().getIntExtra("type", 0);
		
		initView();
		// Called after initView because it needs mListView to exist.
		mListView.performRefresh();
	}
	
	private void initView() {
		setContentView(R.layout.activity_topic_search_more);
		setCommonTitleText(R.string.whole);
		mListView = (XListView) findViewById(R.id.list);
		mListView.setPullLoadEnable(true);
		// Pull-to-refresh is off, so pulling only loads further pages.
		mListView.setPullRefreshEnable(false);
		mListView.setXListViewListener(this);
		mAdapter = new TopicSearchAdapter(this, mList);
		mAdapter.setKeyWord(mKeyword);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener treats position 1 as the first entry of mList; any position that
				// does not map into the list is ignored.
				int i = position - 1;
				if( i < 0 || i > mList.size() - 1) return;
				Object object = mList.get(i);
				if (object instanceof TopicSearchBean.Account) {
					TopicSearchBean.Account account = (TopicSearchBean.Account) object;
					Intent intent = new Intent(mContext, HomepageActivity.class);
					intent.putExtra("mCommunityId", account.getCommunityid());
					startActivity(intent);
				} else if(object instanceof TopicSearchBean.Topic) {
					TopicSearchBean.Topic topic = (TopicSearchBean.Topic) object;
					Intent intent = new Intent(mContext, TopicDetailActivity.class);
					intent.putExtra("TOPIC_ID", topic.getTopicid());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onRefresh(View v) {
		mPageIndex = ORIGIN_PAGE_INDEX;
		requestData(mSearchType, false);
	}

	@Override
	public void onLoadMore(View v) {
		// Incremented before the request so the request carries the next page number.
		mPageIndex++;
		requestData(mSearchType, true);
	}

	private void requestData(int searchType, boolean loadMore) {
		PageRequest pageRequest = new PageRequest();
		pageRequest.searchType = searchType;
		pageRequest.loadMore = loadMore;
		
		int taskRequest = -1;
		String url = null;
		// Type 0 queries accounts with code 1121; any other type queries topics with code 1122.
		if(searchType == 0) {
			taskRequest = 1121;
			url = "Topic/SearchAccount";
		} else {
			taskRequest = 1122;
			url = "Topic/SearchTopic";
		}
		// pageRequest is passed as the task param so that onTaskResult knows the type and whether
		// to append.
		requestAsync(taskRequest, url, pageRequest, TopicSearchBean.class, "pagesize", String.valueOf(PAGE_SIZE), "pageindex", String.valueOf(mPageIndex), "keyword", mKeyword);
	}
	
	@Override
	public void onTaskResult(int method, Object param, BaseBean result) {
		super.onTaskResult(method, param, result);
		switch (method) {
		case 1121:
		case 1122:
			PageRequest pageRequest = (PageRequest) param;
			boolean isLoadMore = pageRequest.loadMore;
			int searchType = pageRequest.searchType;
			if (result.isStatusSuccess()) {
				TopicSearchBean searchBean = (TopicSearchBean) result;
				ArrayList<?> list = null;
				if(searchType == 0) {
					list = searchBean.getData().getAccounts();
				} else {
					list = searchBean.getData().getTopics();
				}
				
				if (null != list && list.size() > 0) {
					// A page shorter than PAGE_SIZE is taken as the last one. With 10 per page, a
					// reply of 7 items disables further loading, while exactly 10 keeps it
					// enabled.
					if(list.size() < PAGE_SIZE) {
						mListView.setPullLoadEnable(false);
					} else {
						mListView.setPullLoadEnable(true);
					}
					// A load-more reply is appended; a refresh reply replaces the whole list.
					if (isLoadMore) {
						mList.addAll(list);
					} else {
						mList.clear();
						mList.addAll(list);
					}

					mAdapter.notifyDataSetChanged();

				} else {
					mListView.setPullLoadEnable(false);
					showToast(R.string.alert_no_data_more);
					// After an empty reply the page index steps back, for example from 3 to 2, so
					// it again names the last page that had data; page 1 is never lowered.
					if(mPageIndex > ORIGIN_PAGE_INDEX) {
						mPageIndex--;
					}
				}
			} else {
				if(mPageIndex > ORIGIN_PAGE_INDEX) {
					mPageIndex--;
				}
			}
			// The matching indicator is stopped after success or failure alike.
			if (isLoadMore) {
				mListView.stopLoadMore();
			} else {
				mListView.stopRefresh();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Carries the request's type and load mode from requestData to onTaskResult.
	 */
	private class PageRequest {
		
		public int searchType;
		public boolean loadMore;

	}

}
