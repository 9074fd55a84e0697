/*
 * Shows a two-pane category browser: a label list on the left and, on the right, a grid of
 * sub-items for the selected label, with the "type" extra choosing between the professional and
 * the symptom endpoints. Startup requests the labels. A successful reply fills the list and at
 * once requests the grid for the first label, whose reply fills the grid and is cached by category
 * id. Later label taps serve the grid from that cache or request it, and grid taps open
 * CategorySubActivity for the tapped sub-item. Failed replies swap the grid for a retry view that
 * repeats the last needed request.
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
import com.solverex.activity.market.search.SearchActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CategoryGridBean;
import com.solverex.task.bean.CategoryLabelBean;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.FileNameUtils;

import java.util.ArrayList;

/**
 * 左边TAB分类
 */
public class LeftTabActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Chooses the endpoint pair; read from the "type" extra in initView, and 0 when the extra is
     * absent.
     */
    private int mType;
    private ListView mListView;
    private GridView mGridView;
    private LabelListAdapter mAdapter;
    private GridAdapter mGridAdapter;
    private View mLoadFailedView;

    /**
     * Category id of the last grid request; -1 means no grid request has been made yet, which the
     * retry button uses to choose between reloading labels and reloading the grid.
     */
    private int mCurCategoryId = -1;
    private int mCurCateType;

    /**
     * These lists are shared by reference with the two adapters, so they are cleared and refilled
     * in place, each time followed by notifyDataSetChanged.
     */
    private ArrayList<CategoryLabelBean.Category> mList = new ArrayList<CategoryLabelBean.Category>();
    private ArrayList<CategoryGridBean.Item> mGrid = new ArrayList<CategoryGridBean.Item>();
    /**
     * Grid items per category id, so reselecting a label shows its grid without a request; only
     * non-empty replies are stored, so an empty category is requested again each time it is
     * selected.
     */
    private SparseArray<ArrayList<CategoryGridBean.Item>> mGridDataCache = new SparseArray<ArrayList<CategoryGridBean.Item>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // initView must run first because it sets mType, which picks the endpoint.
        requestLabelData();
    }

    private void requestLabelData() {
        int taskId = 0;
        String url = "";
        // Example: type 1 requests task 1079 at Category/Symptoms; any value other than 0 or 1
        // falls back to task 1075 at Category/Professional, the same as 0.
        switch (mType) {
            case 0: // 分类
                taskId = 1075;
                url = "Category/Professional";
                break;
            case 1: // 症状
                taskId = 1079;
                url = "Category/Symptoms";
                break;
            default:
                taskId = 1075;
                url = "Category/Professional";
                break;
        }
        requestAsync(taskId, url, "GET", CategoryLabelBean.class);
        // The dialog stays up across the follow-up grid request and is dismissed by whichever
        // reply ends that chain.
        showProgressDialog();
    }

    private void requestGridData(int id, int type) {
        // Stored before the request goes out so the retry button can repeat this exact request
        // after a failure.
        mCurCategoryId = id;
        mCurCateType = type;

        int taskId = 0;
        String url = "";
        switch (mType) {
            case 0: // 分类
                taskId = 1076;
                url = "Category/SubProfessional";
                break;
            case 1: // 症状
                taskId = 1080;
                url = "Category/SubSymptoms";
                break;
            default:
                taskId = 1076;
                url = "Category/SubProfessional";
                break;
        }
        // The category id is passed along as the request's extra value; onTaskResult treats the
        // returned t as that id to key the cache and to drop stale replies. Grid requests started
        // by label taps show no progress dialog.
        requestAsync(taskId, url, id, "GET", CategoryGridBean.class, "CategoryId", String.valueOf(id), "CateType", String.valueOf(type));
    }

    private void initView() {
        setContentView(R.layout.activity_left_tab);

        Intent intent = getIntent();
        mType = intent.getIntExtra("type", 0);

        String title = intent.getStringExtra("title");
        setCommonTitleText(title);
        setBackImageView(this);
        mListView = (ListView) this.findViewById(R.id.list_label);
        mGridView = (GridView) this.findViewById(R.id.grid_goods);

        mAdapter = new LabelListAdapter(mContext, mList);
        mListView.setAdapter(mAdapter);

        mGridAdapter = new GridAdapter(mContext, mGrid);
        mGridView.setAdapter(mGridAdapter);

        mLoadFailedView = this.findViewById(R.id.load_failed);
        this.findViewById(R.id.click_refresh).setOnClickListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the label that is already selected does nothing.
                if (mAdapter.getCurrentItem() != position) {
                    mAdapter.setCurrentItem(position);
                    mAdapter.notifyDataSetChanged();

                    int categoryId = mList.get(position).getCategoryid();
                    ArrayList<CategoryGridBean.Item> data = mGridDataCache.get(categoryId);
                    // On a cache miss the highlight moves at once, while the old grid stays on
                    // screen until the reply arrives.
                    if (data == null) {
                        requestGridData(categoryId, mList.get(position).getType());
                    } else {
                        // A cache hit also hides a retry view left over from an earlier failure.
                        mLoadFailedView.setVisibility(View.GONE);
                        mGridView.setVisibility(View.VISIBLE);
                        mGrid.clear();
                        mGrid.addAll(data);
                        mGridAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryGridBean.Item item = mGrid.get(position);
                int subcategoryId = item.getSubcategoryid();
                int type = item.getType();
                String title = item.getTitle();

                // Passes the sub-item's title, id and type on under the same extra keys this
                // activity reads.
                Intent intent = new Intent(mContext, CategorySubActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("id", subcategoryId);
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                finish();
                break;
            case R.id.tv_search:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.click_refresh:
                mLoadFailedView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);

                // -1 means the labels never led to a grid request, so the labels themselves are
                // fetched again.
                if (mCurCategoryId == -1) {
                    requestLabelData();
                } else {
                    requestGridData(mCurCategoryId, mCurCateType);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, Object t, BaseBean bean) {
        super.onTaskResult(taskId, t, bean);
        switch (taskId) {
            case 1075:
            case 1079:
                if (bean.isStatusSuccess()) {
                    ArrayList<CategoryLabelBean.Category> items = ((CategoryLabelBean) bean).getData().getItems();
                    if (items != null && items.size() > 0) {
                        mList.clear();
                        mList.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        // The first label is already highlighted because the adapter's selection
                        // starts at 0, so its grid is fetched straight away.
                        requestGridData(items.get(0).getCategoryid(), items.get(0).getType());
                    } else {
                        // With no labels there is no grid request left to end the chain, so the
                        // dialog is closed here.
                        dismissProgressDialog();
                    }
                } else {
                    // A label failure hides the grid and shows the retry view; retry reloads the
                    // labels only while mCurCategoryId is still -1.
                    mGridView.setVisibility(View.GONE);
                    mLoadFailedView.setVisibility(View.VISIBLE);

                    dismissProgressDialog();
                }
                break;
            case 1076:
            case 1080:
                // Closes the dialog on every grid reply, whether it succeeded or failed.
                dismissProgressDialog();

                if (bean.isStatusSuccess()) {
                    ArrayList<CategoryGridBean.Item> items = ((CategoryGridBean) bean).getData().getItems();
                    // A reply for a label that is no longer selected is not shown.
                    if ((Integer) t != mList.get(mAdapter.getCurrentItem()).getCategoryid()) {
                        break;
                    }
                    mLoadFailedView.setVisibility(View.GONE);
                    mGridView.setVisibility(View.VISIBLE);
                    // An empty reply clears the grid but is not cached.
                    if (items != null && items.size() > 0) {
                        mGrid.clear();
                        mGrid.addAll(items);
                        mGridAdapter.notifyDataSetChanged();
                        mGridDataCache.put((Integer) t, items);
                    } else {
                        mGrid.clear();
                        mGridAdapter.notifyDataSetChanged();
                    }
                } else {
                    // After a failure mCurCategoryId still holds the failed id, so the retry
                    // button repeats that grid request.
                    mGridView.setVisibility(View.GONE);
                    mLoadFailedView.setVisibility(View.VISIBLE);
                }

                break;

            default:
                break;
        }
    }

    /**
     * Renders the label column and highlights the row at mCurrentItem.
     */
    private class LabelListAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<CategoryLabelBean.Category> mList;

        /**
         * These are resource ids, not colors; getView resolves them through getResources on every
         * bind.
         */
        private final static int NORMAL_TEXT_COLOR = R.color.common_141414;
        private final static int SELECT_TEXT_COLOR = R.color.common_ff7800;

        private final static int NORMAL_BG_COLOR = R.color.white;
        private final static int SELECT_BG_COLOR = R.color.bg;

        /**
         * Index of the highlighted label; its default of 0 matches the first label, which the
         * activity loads a grid for.
         */
        private int mCurrentItem = 0;

        public int getCurrentItem() {
            return mCurrentItem;
        }

        public void setCurrentItem(int currentItem) {
            this.mCurrentItem = currentItem;
        }

        private class LabelViewHolder {
            public TextView nameText;
        }

        public LabelListAdapter(Context context, ArrayList<CategoryLabelBean.Category> list) {
            this.mContext = context;
            this.mList = list;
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
            LabelViewHolder viewHolder = null;
            // Rows are recycled through the tag holder, so both branches below must set the
            // background, text color and left icon to clear a previous row's highlight.
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.classification_lable_item_layout, null);
                viewHolder = new LabelViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_label_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (LabelViewHolder) convertView.getTag();
            }

            viewHolder.nameText.setText(mList.get(position).getTitle());

            // 当前选中的
            if (position == getCurrentItem()) {
                convertView.setBackgroundColor(mContext.getResources().getColor(SELECT_BG_COLOR));
                viewHolder.nameText.setTextColor(mContext.getResources().getColor(SELECT_TEXT_COLOR));
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_flexible_left2, 0, 0, 0);
            } else {
                convertView.setBackgroundColor(mContext.getResources().getColor(NORMAL_BG_COLOR));
                viewHolder.nameText.setTextColor(mContext.getResources().getColor(NORMAL_TEXT_COLOR));
                viewHolder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            return convertView;
        }

    }

    /**
     * Renders each sub-item as a title above an image.
     */
    private class GridAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<CategoryGridBean.Item> mGrid;

        private class GridViewHolder {
            public TextView nameText;
            public ImageView iconImage;
        }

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
            GridViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.classification_grid_item_layout, null);
                viewHolder = new GridViewHolder();
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_label_name);
                viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }

            CategoryGridBean.Item item = mGrid.get(position);
            viewHolder.nameText.setText(item.getTitle());
            // Loads the image under its file name with "_200_200" appended, showing the loading
            // placeholder until it arrives.
            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(item.getImage(), "_200_200"), viewHolder.iconImage, R.drawable.comme_picture_loading, true);

            return convertView;

        }

    }

}
