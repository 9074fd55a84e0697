/*
 * Loads a list of products from "ShopV2/MayLike" with a GET request under flag 1064 and shows them
 * in a ListView. The adapter holds the same list instance as the activity, so onTaskResult
 * refreshes the rows by clearing and refilling that list and then notifying the adapter. Tapping a
 * row opens GoodsDetailActivity with the product id. A failed request swaps the list for a
 * load-failed view, whose refresh button shows the list again and repeats the request.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MayLikeBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 猜你喜欢
 */
public class MayLikeActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * This instance is shared with DataAdapter. It must be changed in place, because reassigning
     * it would cut off the adapter.
     */
    private ArrayList<MayLikeBean.Product> mList = new ArrayList<MayLikeBean.Product>();
    private DataAdapter mAdapter;
    private ListView mListView;
    private View mLoadFailedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        getProductsData();
    }

    /**
     * 设置界面
     */
    private void initView() {
        setContentView(R.layout.activity_may_like);
        // The screen title comes from the launching intent's "title" extra.
        setCommonTitleText(getIntent().getStringExtra("title"));
        setBackImageView(this);
        mLoadFailedView = findViewById(R.id.load_failed);
        findViewById(R.id.click_refresh).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new DataAdapter(this, mList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes mList directly, in the same order the adapter shows it.
                int productid = mList.get(position).getProductid();
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("PRODUCT_ID", productid);
                startActivity(intent);
            }
        });
    }

    /**
     * 获取数据
     */
    private void getProductsData() {
        showProgressDialog();
        requestAsync(1064, "ShopV2/MayLike", "GET", MayLikeBean.class);
    }

    /**
     * 请求结果回调
     */
    @Override
    public void onTaskResult(int flag, Object param, BaseBean result) {
        super.onTaskResult(flag, param, result);
        switch (flag) {
            case 1064:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    // The cast relies on the request having been made with MayLikeBean.class.
                    ArrayList<MayLikeBean.Product> list = ((MayLikeBean) result).getData().getProducts();
                    // A null or empty product list leaves the current rows as they are and does
                    // not show the failure view.
                    if (list != null && list.size() > 0) {
                        mList.clear();
                        mList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    mLoadFailedView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                finish();
                break;
            case R.id.click_refresh:
                // Restores the list view before retrying. A new failure hides it again in
                // onTaskResult.
                mLoadFailedView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
                getProductsData();
                break;
            default:
                break;
        }
    }

    /**
     * Reads rows straight from the activity's shared list. getItemId just returns the position.
     */
    private class DataAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<MayLikeBean.Product> mList;

        public DataAdapter(Context context, ArrayList<MayLikeBean.Product> list) {
            mContext = context;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates a new row only when no recycled view is offered. The holder is stored
                // in the view's tag for later reuse.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.may_like_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.contentView = (TextView) convertView.findViewById(R.id.content);
                holder.priceView = (TextView) convertView.findViewById(R.id.price);
                holder.saleCountView = (TextView) convertView.findViewById(R.id.sale_count);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MayLikeBean.Product product = mList.get(position);
            holder.nameView.setText(product.getTitle());
            holder.contentView.setText(product.getDescription());
            StringBuffer buffer = new StringBuffer();
            buffer.append(AngApplication.getContext().getString(R.string.order_price_sign))
                    .append(new DecimalFormat("#0.00").format(product.getPrice()));
            holder.priceView.setText(buffer);
            String saleCount = AngApplication.getContext().getString(R.string.sale_count);
            // The sale-count string contains an "XXXX" placeholder that is replaced by the count.
            saleCount = saleCount.replace("XXXX", String.valueOf(product.getSalecount()));
            holder.saleCountView.setText(saleCount);
            // Loads the product image under its name with "_300_300" added by FileNameUtils,
            // showing the loading drawable until it arrives.
            ImageLoaderUtils.displayImageCacheableWithPlaceholder(
                    FileNameUtils.appendToFileName(product.getImage(), "_300_300"), holder.imageView,
                    R.drawable.comme_picture_loading, true);
            return convertView;
        }

        /**
         * Caches the row's child views so that recycled rows skip repeated findViewById calls.
         */
        private class ViewHolder {
            TextView nameView, contentView, priceView, saleCountView;
            ImageView imageView;
        }
    }
}
