/*
 * Shows a paged grid of products for one category, loaded with requestAsync and handled in
 * onTaskResult under task id 1083. The activity and its GridViewAdapter share one mList instance,
 * so new pages appear by appending to that list and calling notifyDataSetChanged. mPageIndex
 * starts at 1 and moves forward only after a non-empty page arrives, so each pull-to-refresh asks
 * for the next page. A failed request swaps the grid for a reload view, whose button clears the
 * list and page index before fetching again. A popup under the title bar's right button opens the
 * market tab of the main screen, or opens chat or registration depending on login state.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CategorySubBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.im.IMHelper;
import com.solverex.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.widget.pulltorefresh.PullToRefreshGridView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class CategorySubActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Category id from the intent's "id" extra; -1 when the extra is missing, and it is sent to
     * the server unchanged.
     */
    private int mCatId;
    private int mCatType;
    private TextView mNoContent;
    /**
     * The same instance is handed to mAdapter, so any clear or addAll here is what the grid shows
     * after notifyDataSetChanged.
     */
    private ArrayList<CategorySubBean.Product> mList = new ArrayList<>();
    private PullToRefreshGridView mGridView;
    private GridViewAdapter mAdapter;
    private View mLoadFailedView;

    // 分页
    private int mPageIndex = 1;
    /**
     * Sent as PageSize; the server signals the end of the list by returning an empty page rather
     * than a short one.
     */
    private static final int PAGE_SIZE = 10;
    private PopupWindow mPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getProductsData();
    }

    private void initView() {
        setContentView(R.layout.activity_category_sub);

        Intent intent = getIntent();

        mCatId = intent.getIntExtra("id", -1); // 分类Id
        mCatType = intent.getIntExtra("type", -1); // 类型
        String title = intent.getStringExtra("title");
        setCommonTitleText(title);
        setBackImageView(this);

        // right
        View contentView = View.inflate(this, R.layout.popwindow_category_sub_title_right, null);
        mPopWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        // Gives the popup a background, which together with setFocusable lets a touch outside it
        // or the back key dismiss it.
        mPopWindow.setBackgroundDrawable(new ColorDrawable());
        contentView.findViewById(R.id.pop_home).setOnClickListener(this);
        contentView.findViewById(R.id.pop_message).setOnClickListener(this);
        setOperatImageView(R.drawable.comm_titlebar_btn_more_selector, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The popup is anchored under the title bar's operate button; if the title bar is
                // missing, the tap does nothing.
                if (mTitleBar != null) {
                    mPopWindow.showAsDropDown(mTitleBar.findViewById(R.id.common_title_operat_imageButton));
                }
            }
        });

        mLoadFailedView = findViewById(R.id.load_failed);
        findViewById(R.id.click_refresh).setOnClickListener(this);
        mNoContent = (TextView) findViewById(R.id.tv_empty);
        mGridView = (PullToRefreshGridView) findViewById(R.id.gridview);
        mAdapter = new GridViewAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        // Pulling does not reset paging, so it fetches page mPageIndex and appends it; once the
        // server runs out, the pull only shows the "no more goods" toast.
        mGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                getProductsData();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Takes the product id from the shared list at the tapped position and opens the
                // detail screen with it as the "PRODUCT_ID" extra.
                int id = mList.get(position).getProductid();
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("PRODUCT_ID", id);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the page given by mPageIndex for the current category type and id; the answer comes
     * back asynchronously in onTaskResult under task 1083.
     */
    private void getProductsData() {

        // Only the first page shows a blocking dialog; later pages rely on the pull-to-refresh
        // indicator.
        if (mPageIndex == 1) {
            showProgressDialog();
        }

        // pageIndex pageSize
        requestAsync(1083, "Category/Products", "GET", CategorySubBean.class,
                new String[]{"CateType", String.valueOf(mCatType),
                        "CategoryId", String.valueOf(mCatId),
                        "PageSize", String.valueOf(PAGE_SIZE),
                        "PageIndex", String.valueOf(mPageIndex)
                });
    }

    @Override
    public void onTaskResult(int taskId, Object httpResponse, BaseBean data) {
        super.onTaskResult(taskId, httpResponse, data);
        switch (taskId) {
            case 1083: // 分类商品列表
                // Both the dialog and the refresh indicator are closed for every response, success
                // or not, so neither stays stuck on screen.
                dismissProgressDialog();
                mGridView.onRefreshComplete();
                if (data.isStatusSuccess()) {
                    CategorySubBean bean = (CategorySubBean) data;
                    ArrayList<CategorySubBean.Product> products = bean.getData().getProducts();
                    // Example: the first response has 10 products, so mList grows to 10 and
                    // mPageIndex becomes 2; the next pull sends PageIndex 2 and appends behind
                    // them.
                    if (products != null && products.size() > 0) {
                        mList.addAll(products);
                        mAdapter.notifyDataSetChanged();
                        mPageIndex++;
                    } else {
                        // An empty page after page 1 means the end of the list, so loaded items
                        // stay visible; an empty first page replaces the grid with the
                        // empty-content view.
                        if (mPageIndex > 1) {
                            showToast(R.string.goods_no_more);
                        } else { // 初始无数据
                            mNoContent.setVisibility(View.VISIBLE);
                            mGridView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Any failure hides the grid, even when earlier pages were already loaded.
                    mLoadFailedView.setVisibility(View.VISIBLE);
                    mGridView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    // 重置参数
    private void resetData() {
        // Clears the shared list and returns paging to the first page; callers must call
        // notifyDataSetChanged afterwards so the grid drops the old rows.
        mList.clear();
        mPageIndex = 1;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button: // 返回
                finish();
                break;
            case R.id.click_refresh: // 重新加载
                mLoadFailedView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
                // Resetting first makes the next request page 1, so the progress dialog shows and
                // the results replace rather than extend the old list.
                resetData();
                mAdapter.notifyDataSetChanged();
                getProductsData();
                break;
            case R.id.pop_home:
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }

                // Opens the main screen with the "select_main_tab" extra set to the market tab's
                // id.
                Intent intent = new Intent(mContext, UiLogicActivity.class);
                intent.putExtra("select_main_tab", R.id.tab_market);
                mContext.startActivity(intent);

                break;
            case R.id.pop_message:
                if (mPopWindow.isShowing()) {
                    mPopWindow.dismiss();
                }
                // 未登录跳转到注册界面
                if (!AccountSession.getInstance().isLoggedIn()) {
                    // Without a login the message entry sends the user to registration instead of
                    // chat.
                    Intent intent1 = new Intent(this, RegisterActivity.class);
                    startActivity(intent1);
                } else {
                    IMHelper.startChat(mContext, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads the activity's list by reference; its row count always matches mList at the time of
     * the last notify.
     */
    private class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<CategorySubBean.Product> mList;

        public GridViewAdapter(Context context, ArrayList<CategorySubBean.Product> list) {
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
            // Row position is used as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryGridViewHolder holder = null;
            // A recycled row already carries its holder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView != null) {
                holder = (CategoryGridViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.week_choice_item, null);
                holder = new CategoryGridViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.saleCount = (TextView) convertView.findViewById(R.id.sale_count);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);

                convertView.setTag(holder);
            }

            // update view
            CategorySubBean.Product item = mList.get(position);

            holder.name.setText(item.getProductname());

            StringBuffer buffer = new StringBuffer();
            // Price text is the currency sign resource followed by two fixed decimals, for example
            // 5 becomes "5.00" and 0.5 becomes "0.50".
            buffer.append(AngApplication.getContext().getString(R.string.order_price_sign)).append(new DecimalFormat("#0.00").format(item.getSellingprice()));
            holder.price.setText(buffer);

            holder.giftIcon.setVisibility(item.isGift() ? View.VISIBLE : View.GONE);

            // Puts the count where the placeholder "XXXX" sits in the sale_count string resource.
            String displayText = AngApplication.getContext().getString(R.string.sale_count).replace("XXXX", String.valueOf(item.getSalecount()));
            holder.saleCount.setText(displayText);
            // Loads the image name with "_400_400" appended by FileNameUtils, showing a loading
            // placeholder until it arrives.
            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(item.getImage(), "_400_400"), holder.image, R.drawable.comme_picture_loading, true);

            return convertView;
        }

        private class CategoryGridViewHolder {
            TextView name;
            TextView price;
            TextView saleCount;
            ImageView image;
            ImageView giftIcon;
        }
    }
}
