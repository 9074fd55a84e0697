/*
 * Product search screen. While the search box is empty it shows the saved keyword history. Typing
 * hides the history and shows the results area. Submitting a search, by the keyboard's search
 * action or the search button, first clears the results and resets paging, then sends the paged
 * request and stores the keyword in history. onTaskResult appends each returned page and advances
 * mPageIndex, and pull-to-refresh requests the next page with the same keyword. mKeyWordsList and
 * mProducts are the same list objects the two adapters read, so the activity changes them in place
 * and then notifies the adapter.
 */
package com.solverex.activity.market.search;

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
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.local.SearchResultInfo;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ShopSearchBean;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

public class SearchActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Number of products asked for per request, sent as the PageSize parameter.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Cap on stored history keywords; storeSearchHistory drops the oldest entry once this many are
     * held.
     */
    private static final int MAX_HISTORY_SIZE = 10;
    private CommonTextDialog mDialog;
    private EditText mSearchEt;
    private TextView mEmptyTv;
    private ListView mHistoryListView;
    private HistoryListAdapter mHistoryListAdapter;
    /**
     * Shared with mHistoryListAdapter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<String> mKeyWordsList = new ArrayList<String>();
    private LinearLayout mResultLl;
    private PullToRefreshListView mResultLv;
    private SearchResultAdapter mResultAdapter;
    /**
     * Shared with mResultAdapter; pages are appended to it and it is cleared by resetData.
     */
    private ArrayList<ShopSearchBean.Product> mProducts = new ArrayList<ShopSearchBean.Product>();
    /**
     * One-based page number for the next request; it is only advanced when a page comes back with
     * products.
     */
    private int mPageIndex = 1;
    private View mSearchHistoryView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        setContentView(R.layout.search_fragment_layout);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_search).setOnClickListener(this);
        mSearchHistoryView = findViewById(R.id.search_history_view);
        mSearchEt = (EditText) findViewById(R.id.et_search);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty_tips);
        mHistoryListView = (ListView) findViewById(R.id.history_list);
        View histroyHeaderView = View.inflate(this, R.layout.search_history_header, null);
        View histroyFooterView = View.inflate(this, R.layout.search_history_footer, null);
        histroyFooterView.findViewById(R.id.clear_history).setOnClickListener(this);
        mHistoryListView.addHeaderView(histroyHeaderView);
        mHistoryListView.addFooterView(histroyFooterView);
        mHistoryListAdapter = new HistoryListAdapter(this, mKeyWordsList);
        mHistoryListView.setAdapter(mHistoryListAdapter);
        // Loads saved history before any text is typed, which also decides whether the history
        // section starts visible.
        refreshSearchHistory();
        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                int selectedIndex = position - 1;
                // Clicks on the header or footer fall outside the keyword range. For example, with
                // 3 keywords the footer sits at position 4, which gives index 3 and is rejected.
                if (selectedIndex >= 0 && selectedIndex < mKeyWordsList.size()) {
                    String selectedStr = mKeyWordsList.get(selectedIndex);
                    mSearchEt.setText(selectedStr);
                    // Clears earlier results so the chosen keyword starts again from page 1.
                    resetData();
                    search();
                }
            }
        });

        mResultLl = (LinearLayout) findViewById(R.id.ll_search_result);
        mResultLv = (PullToRefreshListView) findViewById(R.id.lv_search_result);
        mResultAdapter = new SearchResultAdapter(mContext, mProducts);
        mResultLv.setAdapter(mResultAdapter);
        mResultLv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // No reset here, so each pull fetches the page after the last one loaded with the
                // keyword currently in the box.
                search();
            }
        });
        mResultLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the product at position - 1 and opens the detail screen, passing its
                // product id as the PRODUCT_ID extra.
                if (mProducts != null && position - 1 < mProducts.size()) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", mProducts.get(position - 1).getProductid());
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
                // Clearing the box brings back the history view and drops old results, so the next
                // search starts at page 1.
                if (TextUtils.isEmpty(s.toString())) {
                    mResultLl.setVisibility(View.GONE);
                    mEmptyTv.setVisibility(View.GONE);
                    refreshSearchHistory();
                    resetData();
                } else {
                    // Any typed text swaps the history view for the results container, even before
                    // a search is sent.
                    mSearchHistoryView.setVisibility(View.GONE);
                    mResultLl.setVisibility(View.VISIBLE);
                }
            }
        });
        mSearchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action follows the same reset, search and store sequence
                // as the search button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    resetData();
                    search();
                    storeSearchHistory();
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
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
    	// Only a dialog that was created and is still showing is dismissed; errors from dismissing
    	// during teardown are caught and printed.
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
                hideSoftInput();

                // finish is posted after delayedTime rather than called directly, so the keyboard
                // hide request is issued before the activity closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, delayedTime);
                break;

            case R.id.tv_search:
                hideSoftInput();
                resetData();
                search();
                storeSearchHistory();
                break;

            case R.id.clear_history:
                // The confirm dialog is built on first use and then reused; later clicks only show
                // it again if it is not already showing.
                if (mDialog == null) {
                    mDialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.confirm_clear_history),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Saves null under "key_search_history", reloads the history
                                    // list and then closes the dialog.
                                    SharedPrefsUtils.saveString("key_search_history", null);
                                    refreshSearchHistory();
                                    mDialog.dismiss();
                                }
                            });
                }
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object obj, BaseBean bean) {
        super.onTaskResult(requestCode, obj, bean);
        switch (requestCode) {
            // Matches the request code sent by search; the progress dialog and refresh indicator
            // are stopped before the status is checked.
            case 2060:
                dismissProgressDialog();
                mResultLv.onRefreshComplete();
                if (bean.isStatusSuccess()) {
                    ShopSearchBean searchBean = (ShopSearchBean) bean;
                    if (searchBean.getData().getProducts() != null && searchBean.getData().getProducts().size() > 0) {
                        // The page counter advances only on a non-empty page. For example, a first
                        // result of 10 products sets it to 2, so the next pull requests page 2.
                        mPageIndex++;
                        mProducts.addAll(searchBean.getData().getProducts());
                        mResultAdapter.notifyDataSetChanged();
                        mResultLl.setVisibility(View.VISIBLE);
                        mEmptyTv.setVisibility(View.GONE);
                    } else {
                        // An empty page 1 means no matches, so the empty tip replaces the results;
                        // an empty later page only reports that there is nothing more.
                        if (mPageIndex == 1) {
                            mResultLl.setVisibility(View.GONE);
                            mEmptyTv.setVisibility(View.VISIBLE);
                        } else {
                            showToast(R.string.goods_no_more);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    private void search() {
        String keyword = mSearchEt.getText().toString();
        // Blank input is rejected as well as empty input; "   " trims to empty and produces the
        // prompt toast instead of a request.
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
            // The blocking progress dialog appears only for a first page; later pages rely on the
            // pull-to-refresh indicator.
            if (mPageIndex == 1) {
                showProgressDialog();
            }
            // Parameters are passed as alternating name and value strings.
            requestAsync(2060, "Shop/Search", ShopSearchBean.class, "Keyword", keyword, "PageSize", String.valueOf(PAGE_SIZE),
                    "PageIndex", String.valueOf(mPageIndex));
        } else {
            // Stops a pull-to-refresh that was started even though no request was sent.
            mResultLv.onRefreshComplete();
            showToast(R.string.please_write_sth);
        }

    }

    private void resetData() {
        // Clears the shared product list, notifies the adapter so the list empties at once, and
        // sets paging back to page 1.
        mProducts.clear();
        mResultAdapter.notifyDataSetChanged();
        mPageIndex = 1;
    }

    private void storeSearchHistory() {
        String keyword = mSearchEt.getText().toString();
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(keyword.trim())) {
            // Reads the saved history object, or starts a new one if nothing is stored, then
            // updates its list and saves it back.
            SearchResultInfo info = SearchResultInfo.readObject();
            if (info == null) {
                info = new SearchResultInfo();
            }
            ArrayList<String> list = info.getList();
            if (list == null) {
                list = new ArrayList<String>();
            }
            // A repeated keyword is removed first, so it moves to the front instead of appearing
            // twice. For example, with 10 entries and the keyword at index 5, removal leaves 9,
            // and the insert brings the count back to 10 without dropping anything.
            if (list.contains(keyword)) {
                list.remove(keyword);
            }
            // When the list is still full after the duplicate check, the last (oldest) entry is
            // dropped.
            if (list.size() >= MAX_HISTORY_SIZE) {
                list.remove(list.size() - 1);
            }
            // The newest keyword goes to index 0, so the history shows the most recent first.
            list.add(0, keyword);
            info.setList(list);
            info.saveObject();
        }
    }

    private void refreshSearchHistory() {
        // Clears and refills the shared list in place so the adapter, which holds the same list,
        // sees the new contents.
        mKeyWordsList.clear();
        SearchResultInfo info = SearchResultInfo.readObject();
        if (info != null && info.getList() != null && info.getList().size() > 0) {
            mSearchHistoryView.setVisibility(View.VISIBLE);
            mKeyWordsList.addAll(info.getList());
        } else {
            mSearchHistoryView.setVisibility(View.GONE);
        }
        // Called on both branches so that an emptied history also clears the visible rows.
        mHistoryListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows one text row per stored keyword, reusing row views through a tag-held holder.
     */
    private class HistoryListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> mList;

        /**
         * Keeps the caller's list reference rather than a copy, so changes made by the activity
         * appear after notifyDataSetChanged.
         */
        public HistoryListAdapter(Context context, ArrayList<String> list) {
            mContext = context;
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int index) {
            return mList.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            HistoryViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.search_history_item, null);
                holder = new HistoryViewHolder();
                holder.historyText = (TextView) convertView.findViewById(R.id.history_text);
                convertView.setTag(holder);
            } else {
                holder = (HistoryViewHolder) convertView.getTag();
            }
            String text = mList.get(index);
            holder.historyText.setText(text);
            return convertView;
        }

        private class HistoryViewHolder {
            TextView historyText;
        }

    }
}
