/*
 * Lets the user type a keyword, sends it as one topic search request, and shows the returned
 * accounts and topics in a single combined list, with a recent-keyword history shown while the box
 * is empty. The text watcher switches between the history panel and the result panel. The search
 * button, the keyboard search action and a history tap all run resetData and then search, and the
 * first two also store the keyword. The reply arrives in onTaskResult under request code 1120,
 * which fills mProducts, the list shared with the result adapter. History is read and written
 * through TopicSearchResultInfo, newest keyword first.
 */
package com.solverex.activity.healthy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.local.TopicSearchResultInfo;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.TopicSearchBean;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.util.ArrayList;

/**
 * 话题搜索
 */
public class TopicSearchActivity extends BaseTaskActivity implements View.OnClickListener{
	
	/**
	 * Upper bound on stored keywords; once the list holds this many, storeSearchHistory drops the
	 * last entry before adding a new one.
	 */
	private static final int MAX_HISTORY_SIZE = 10;
	
	// 用来保存每次点击的关键词，以便显示在历史记录中
	private ArrayList<String> mKeyWordsList = new ArrayList<String>();
	
	// 保存搜索结果
	private ArrayList<Object> mProducts = new ArrayList<Object>();
	
	private View mSearchHistoryView;
	
	private EditText mSearchEt;
	private TextView mEmptyTv;
	// 搜索历史
	private ListView mHistoryListView;
	// 搜索结果
	private ListView mResultLv;

	private LinearLayout mResultLl;
	
	/**
	 * Created on the first clear-history tap and reused afterwards; onDestroy dismisses it if it
	 * is still showing.
	 */
	private CommonTextDialog mDialog;
	
	private HistoryListAdapter mHistoryListAdapter;
	/** 搜索结果列表 */
	private TopicSearchAdapter mResultAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		setContentView(R.layout.activity_topic_search);
		
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_search).setOnClickListener(this);
		
		mSearchHistoryView = findViewById(R.id.search_history_view);
		mSearchEt = (EditText) findViewById(R.id.et_search);
		mEmptyTv = (TextView) findViewById(R.id.tv_empty_tips);
		mHistoryListView = (ListView) findViewById(R.id.history_list);
		View headerView = View.inflate(this, R.layout.search_history_header, null);
		View footerView = View.inflate(this, R.layout.search_history_footer, null);
		footerView.findViewById(R.id.clear_history).setOnClickListener(this);
		mHistoryListView.addHeaderView(headerView);
		mHistoryListView.addFooterView(footerView);
		// The history adapter must exist before refreshSearchHistory runs, because that method
		// calls notifyDataSetChanged on it.
		mHistoryListAdapter = new HistoryListAdapter(TopicSearchActivity.this, mKeyWordsList);
		mHistoryListView.setAdapter(mHistoryListAdapter);
		refreshSearchHistory();
		mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has a header view at position 0, so the tapped position is shifted down
				// by one; taps on the header or footer fall outside the keyword range and are
				// ignored.
				int i = position - 1;
				if( i < 0 || i >= mKeyWordsList.size()) return;
				String text = mKeyWordsList.get(i);
				mSearchEt.setText(text);
				resetData();
				search();
			} 
		});
		
		mResultLl = (LinearLayout) findViewById(R.id.ll_search_result);
		mResultLv = (ListView) findViewById(R.id.lv_search_result);
		mResultAdapter = new TopicSearchAdapter(mContext, mProducts);
		mResultLv.setAdapter(mResultAdapter);
		mResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The result list has no header, so the position indexes mProducts directly;
				// accounts open the homepage by community id, and topics open the topic detail by
				// topic id.
				Object object = mProducts.get(position);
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
		
		mSearchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box hides the results and the empty tip, shows the history if any
				// is stored, and drops the old results so they do not come back. Any non-empty
				// text hides the history and shows the result panel, even before a search runs.
				if(TextUtils.isEmpty(s.toString())) {
					mResultLl.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.GONE);
					// 展示历史搜索关键词
					refreshSearchHistory();
					resetData();
				} else {
					mSearchHistoryView.setVisibility(View.GONE);
					mResultLl.setVisibility(View.VISIBLE);
				}
			}
		});
		mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a search; returning false leaves the
				// default handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					 resetData();
					 search();
					 storeSearchHistory();
				}
				return false;
			}
		});
		
		mSearchEt.requestFocus();
		
		showSoftInput();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mDialog != null && mDialog.isShowing()) {
			try {
				mDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// The keyboard is hidden first, and finish runs only after delayedTime, a delay taken
			// from the base activity.
			hideSoftInput();
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					finish();
				}
			}, delayedTime);
			break;
		case R.id.tv_search:
			hideSoftInput();
			// Old results are cleared before the request because the reply handler appends to
			// mProducts.
			resetData();
			search();
			storeSearchHistory();
			
			break;
		case R.id.clear_history:
			if (mDialog == null) {
				mDialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.confirm_clear_history), 
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Clears the stored value under the history key, then reloads the
								// history panel from TopicSearchResultInfo.
								SharedPrefsUtils.saveString("key_topic_search_history", null);
								refreshSearchHistory();
								mDialog.dismiss();
							}
						});
			}
			if(!mDialog.isShowing()) {
				mDialog.show();
			}
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onTaskResult(int method, Object param, BaseBean result) {
		super.onTaskResult(method, param, result);
		switch (method) {
		// Request code 1120 is the one search() sends. The progress dialog is dismissed whatever
		// the status; on a failed status nothing else changes.
		case 1120:
			dismissProgressDialog();
			if (result.isStatusSuccess()) {
				TopicSearchBean searchBean = (TopicSearchBean) result;
				ArrayList<TopicSearchBean.Account> accounts = searchBean.getData().getAccounts();
				ArrayList<TopicSearchBean.Topic> topics = searchBean.getData().getTopics();
				
				// A reply with neither accounts nor topics, whether the lists are null or empty,
				// shows the empty tip in place of the result panel.
				if((accounts == null || accounts.size() <= 0)
						&& (topics == null || topics.size() <= 0)) {
					mResultLl.setVisibility(View.GONE);
					mEmptyTv.setVisibility(View.VISIBLE);
					return;
				}
				
				// Only the first item of each section gets a header, and only a section of three
				// or more items gets a "view more" footer on its last item. For example, two
				// accounts and five topics give an accounts header, a topics header and a footer
				// on the fifth topic only.
				if (accounts != null) {
					if (accounts.size() >= 1)
						accounts.get(0).setShowHeader(true);
					if (accounts.size() >= 3)
						accounts.get(accounts.size() - 1).setShowFooter(true);
					// addAll appends, so this relies on resetData having cleared the list before
					// the request.
					mProducts.addAll(accounts);
				}

				if (topics != null) {
					if (topics.size() >= 1)
						topics.get(0).setShowHeader(true);
					if (topics.size() >= 3)
						topics.get(topics.size() - 1).setShowFooter(true);
					mProducts.addAll(topics);
				}
				
				// Tells the adapter whether an accounts section comes before the topics, which
				// decides whether a divider is drawn above the topics header.
				if(accounts != null && accounts.size() > 0) {
					mResultAdapter.setHasUserItem(true);
				} else {
					mResultAdapter.setHasUserItem(false);
				}

				mResultAdapter.notifyDataSetChanged();
				
				mResultLl.setVisibility(View.VISIBLE);
				mEmptyTv.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}
	
	private void search() {
		String keyWord = mSearchEt.getText().toString();
		// A keyword that is empty or only whitespace shows a prompt instead of a request; the
		// untrimmed text is what gets sent and highlighted.
		if(TextUtils.isEmpty(keyWord) 
				|| TextUtils.isEmpty(keyWord.trim())) {
			showToast(R.string.please_write_sth);
			return;
		}
		// The adapter keeps the keyword for highlighting topic text and for its "view more" links.
		mResultAdapter.setKeyWord(keyWord);
		showProgressDialog();
		// The trailing arguments are the parameter name and its value; code 1120 routes the reply
		// to the matching case in onTaskResult.
		requestAsync(1120, "Topic/Search", TopicSearchBean.class, "keyword", keyWord);
	}
	 
	/**
	 * 重置 
	 */
	private void resetData() {
		mProducts.clear();
		mResultAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 每次搜索后，若输入框不为空书，则将其值保存到搜索历史
	 */
	private void storeSearchHistory() {
		String item = mSearchEt.getText().toString(); 
		if(TextUtils.isEmpty(item) || TextUtils.isEmpty(item.trim())) {
			return;
		}
		TopicSearchResultInfo result = TopicSearchResultInfo.readObject();
		if(result == null) {
			result = new TopicSearchResultInfo();
		}
		ArrayList<String> list = result.getList();
		if(list == null) {
			list = new ArrayList<String>();
		}
		// An existing copy is removed first, so a repeated keyword moves to the front instead of
		// appearing twice.
		if(list.contains(item)) {
			list.remove(item);
		}
		// When the list is still full after the duplicate check, the oldest entry is dropped.
		int historySize = list.size();
		if(historySize >= MAX_HISTORY_SIZE) {
			list.remove(historySize - 1);
		}
		// The newest keyword goes to index 0, so the last index holds the oldest. With ten stored
		// and a new keyword, the tenth is removed and the list stays at ten.
		list.add(0, item);
		result.setList(list);
		result.saveObject();
	}
	
	/**
	 * 获取本地存储的历史记录关键词，并刷新界面
	 */
	private void refreshSearchHistory() {
		mKeyWordsList.clear();
		TopicSearchResultInfo result = TopicSearchResultInfo.readObject();
		// With nothing stored, the whole history panel is hidden, including its header and the
		// clear-history footer.
		if(result != null && result.getList() != null && result.getList().size() > 0) {
			mSearchHistoryView.setVisibility(View.VISIBLE);
			mKeyWordsList.addAll(result.getList());
		} else {
			mSearchHistoryView.setVisibility(View.GONE);
		}
		mHistoryListAdapter.notifyDataSetChanged();
	}
	
	/** 搜索历史 */
	private class HistoryListAdapter extends BaseAdapter {

		private Context mContext;

		private ArrayList<String> mList;

		public HistoryListAdapter(Context ctx, ArrayList<String> list) {
			mContext = ctx;
			mList = list;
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
			HistoryItemHolder holder = null;
			// A new row looks up its text view once and keeps it in a holder set as the tag; a
			// recycled row reads the holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
				holder = new HistoryItemHolder();
				holder.historyText = (TextView) convertView.findViewById(R.id.history_text);
				convertView.setTag(holder);
			} else {
				holder = (HistoryItemHolder) convertView.getTag();
			}
			
			String text = mList.get(position);
			holder.historyText.setText(text);
			
			return convertView;

		}

		private class HistoryItemHolder {
			TextView historyText;
		}

	}
}
