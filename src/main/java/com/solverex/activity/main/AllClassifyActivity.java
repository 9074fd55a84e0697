/*
 * Shows a two-pane category browser: a list of top-level labels and a grid of sub-categories for
 * the selected label. On create it requests the label list (task 1081). A successful non-empty
 * reply fills the list and at once requests the grid for the first label (task 1082). Clicking
 * another label either restores its grid from a per-category cache or requests it. Clicking a grid
 * cell opens CategorySubActivity. Both replies go through onTaskResult, and the refresh button
 * repeats the label request until a grid has been requested, then repeats the current grid
 * request.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CategoryGridBean;
import com.solverex.task.bean.CategoryLabelBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class AllClassifyActivity extends BaseTaskActivity implements View.OnClickListener{
	/**
	 * Category id of the latest grid request. -1 means no grid has been requested yet, and onClick
	 * then reloads the label list itself.
	 */
	private int mCurCategoryId = -1;
	private int mCurCateType;
	private ListView mListView;
	private GridView mGridView;
	private LabelListAdapter mAdapter;
	private View mLoadFailedView;
	private ArrayList<CategoryLabelBean.Category> mList = new ArrayList<CategoryLabelBean.Category>();
	private ArrayList<CategoryGridBean.Item> mGrid = new ArrayList<CategoryGridBean.Item>();
	private GridAdapter mGridAdapter;
	/**
	 * Holds successful non-empty grid replies keyed by category id, so reselecting a label shows
	 * its grid without a new request. Empty replies and replies for a label no longer selected are
	 * not stored, so those labels are fetched again.
	 */
	private SparseArray<ArrayList<CategoryGridBean.Item>> mGridDataCache = new SparseArray<ArrayList<CategoryGridBean.Item>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_classify);
		// initView must run first, because onTaskResult notifies the adapters it creates when the
		// request below returns.
		initView();
		requestLabelData();
	}
	
	private void requestLabelData() {
		requestAsync(1081, "Category/Categories", "GET", null, CategoryLabelBean.class, true);
		// The dialog shown here stays up through the follow-up grid request. onTaskResult
		// dismisses it when the 1081 reply is empty or failed, or when the 1082 reply arrives.
		showProgressDialog();
	}
	
	private void requestGridData(int categoryId, int cateType) {
		// Recorded before the request so the refresh button can repeat this exact request if it
		// fails.
		mCurCategoryId = categoryId;
		mCurCateType = cateType;
		requestAsync(1082, "Category/SubCategories", categoryId, "GET", CategoryGridBean.class,
				"CategoryId", String.valueOf(categoryId),
				"CateType", String.valueOf(cateType));
	}
	
	
	
	private void initView() {
		mListView = (ListView)findViewById(R.id.list_label);
		mGridView = (GridView)findViewById(R.id.grid_goods);
		// The adapter holds the same list object as mList, so onTaskResult must change mList in
		// place with clear and addAll, not replace it. Otherwise notifyDataSetChanged would not
		// show the new labels. mGrid and the grid adapter share a list in the same way.
		mAdapter = new LabelListAdapter(mContext, mList);
		mListView.setAdapter(mAdapter);
		setCommonTitleText(getIntent().getStringExtra("title"));
		mGridAdapter = new GridAdapter(mContext, mGrid);
		mGridView.setAdapter(mGridAdapter);
		mLoadFailedView = findViewById(R.id.load_failed);
		findViewById(R.id.click_refresh).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the label that is already selected does nothing. Otherwise the highlight
				// moves at once, before any reply, so a late reply for the previous label is seen
				// as stale in onTaskResult.
				if (mAdapter.getCurrentItem() != position) {
					mAdapter.setCurrentItem(position);
					mAdapter.notifyDataSetChanged();
					int categoryId = mList.get(position).getCategoryid();
					ArrayList<CategoryGridBean.Item> list = mGridDataCache.get(categoryId);
					// With no cached grid, the grid is fetched. It keeps showing the old items
					// until the reply arrives.
					if (list == null) {
						requestGridData(categoryId, mList.get(position).getType());
					}
					else {
						// On a cache hit, any failure view left from an earlier label is hidden
						// and the cached items are copied into the shared grid list.
						mLoadFailedView.setVisibility(View.GONE);
						mGridView.setVisibility(View.VISIBLE);
						mGrid.clear();
						mGrid.addAll(list);
						mGridAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CategoryGridBean.Item item = mGrid.get(position);
				// The tapped cell's subcategory id, type and title go out as the "id", "type" and
				// "title" extras.
				int categoryId = item.getSubcategoryid();
				int cateType = item.getType();
				String title = item.getTitle();
				Intent intent = new Intent(mContext, CategorySubActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("id", categoryId);
				intent.putExtra("type", cateType);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 分类列表Adapter
	 */
	private class LabelListAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<CategoryLabelBean.Category> mList;
		private static final int SELECT_BG_COLOR = R.color.bg;
		private static final int SELECT_TEXT_COLOR = R.color.common_ff7800;
		private static final int NORMAL_BG_COLOR = R.color.white;
		private static final int NORMAL_TEXT_COLOR = R.color.common_141414;
		/**
		 * Starts at 0 so the first label is highlighted, which matches the grid that onTaskResult
		 * requests for list.get(0) once the labels load.
		 */
		private int mCurrentItem = 0;

		public LabelListAdapter(Context context, ArrayList<CategoryLabelBean.Category> lables) {
			this.mContext = context;
			this.mList = lables;
		}
		
		public int getCurrentItem() {
			return mCurrentItem;
		}
		
		public void setCurrentItem(int currentItem) {
			this.mCurrentItem = currentItem;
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
			LabelViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new LabelViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.classification_lable_item_layout, null);
				viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_label_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (LabelViewHolder)convertView.getTag();
			}
			viewHolder.labelView.setText(mList.get(position).getTitle());
			// Each row sets both colors and the left drawable, because a recycled row may still
			// carry the selected styling.
			if (position == getCurrentItem()) {
				convertView.setBackgroundColor(mContext.getResources().getColor(SELECT_BG_COLOR));
				viewHolder.labelView.setTextColor(mContext.getResources().getColor(SELECT_TEXT_COLOR));
				viewHolder.labelView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_flexible_left2, 0, 0, 0);
			}
			else {
				convertView.setBackgroundColor(mContext.getResources().getColor(NORMAL_BG_COLOR));
				viewHolder.labelView.setTextColor(mContext.getResources().getColor(NORMAL_TEXT_COLOR));
				viewHolder.labelView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return convertView;
		}
		
		private class LabelViewHolder {
			public TextView labelView;
		}
	}
	
	private class GridAdapter extends BaseAdapter {
		private ArrayList<CategoryGridBean.Item> mGrid;
		private Context mContext;
		public GridAdapter(Context context, ArrayList<CategoryGridBean.Item> grid) {
			this.mContext = context;
			this.mGrid = grid;
		}
		@Override
		public int getCount() {
			return mGrid.size();
		}

		@Override
		public Object getItem(int position) {
			return mGrid.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CategoryGridViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new CategoryGridViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.classification_grid_item_layout, null);
				viewHolder.titleView = (TextView)convertView.findViewById(R.id.tv_label_name);
				viewHolder.imageView = (ImageView)convertView.findViewById(R.id.img);
				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (CategoryGridViewHolder)convertView.getTag();
			}
			CategoryGridBean.Item item = mGrid.get(position);
			viewHolder.titleView.setText(item.getTitle());
			// Requests the image at the name that appendToFileName builds with the "_200_200"
			// suffix, and shows a loading placeholder until it arrives.
			String imgUrl = FileNameUtils.appendToFileName(item.getImage(), "_200_200");
			ImageLoaderUtils.displayImageCacheableWithPlaceholder(imgUrl, viewHolder.imageView, R.drawable.comme_picture_loading, true);
			return convertView;
		}
		
		private class CategoryGridViewHolder {
			public TextView titleView;
			public ImageView imageView;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.click_refresh:
			mLoadFailedView.setVisibility(View.GONE);
			mGridView.setVisibility(View.VISIBLE);
			// Example: if the label list failed, mCurCategoryId is still -1 and the labels are
			// requested again. If the labels loaded and the grid for category 5 failed, category 5
			// is requested again with its saved type.
			if (mCurCategoryId == -1) {
				requestLabelData();
			}
			else {
				requestGridData(mCurCategoryId, mCurCateType);
			}
			break;

		default:
			break;
		}
		
	}
	
	@Override
	public void onTaskResult(int taskID, Object tag, BaseBean response) {
		super.onTaskResult(taskID, tag, response);
		switch (taskID) {
		case 1081:
			if (response.isStatusSuccess()) {
				CategoryLabelBean categories = (CategoryLabelBean)response;
				ArrayList<CategoryLabelBean.Category> list = categories.getData().getItems();
				// An empty or missing label list only closes the progress dialog. The grid stays
				// empty and no failure view is shown.
				if (list != null && list.size() > 0) {
					mList.clear();
					mList.addAll(list);
					mAdapter.notifyDataSetChanged();
					requestGridData(list.get(0).getCategoryid(), list.get(0).getType());
				}
				else {
					dismissProgressDialog();
				}
			}
			else {
				mGridView.setVisibility(View.GONE);
				mLoadFailedView.setVisibility(View.VISIBLE);
				dismissProgressDialog();
			}
			
			break;
		case 1082:
			// Dismissed before the status check, so it closes on success, on failure and for stale
			// replies alike.
			dismissProgressDialog();
			if (response.isStatusSuccess()) {
				// A reply for a label that is no longer selected is not shown.
				if ((Integer) tag != mList.get(mAdapter.getCurrentItem()).getCategoryid()) {
					break;
				}
				CategoryGridBean categories = (CategoryGridBean)response;
				mLoadFailedView.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
				ArrayList<CategoryGridBean.Item> list = categories.getData().getItems();
				if (list != null && list.size() > 0) {
					mGrid.clear();
					mGrid.addAll(list);
					mGridAdapter.notifyDataSetChanged();
					// Only a successful non-empty list is cached, under the tag that was checked
					// against the selected category id above.
					mGridDataCache.put((Integer)tag, list);
				}
				else {
					// An empty result clears the grid so the previous label's items are not left
					// on screen.
					mGrid.clear();
					mGridAdapter.notifyDataSetChanged();
				}
				
			}
			else {
				// A failed grid request replaces the grid with the failure view, and its refresh
				// button retries with mCurCategoryId.
				mGridView.setVisibility(View.GONE);
				mLoadFailedView.setVisibility(View.VISIBLE);
			}
			
			break;

		default:
			break;
		}
	}
	
	
}
