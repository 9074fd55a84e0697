/*
 * Turns a flat product list into rows of two for a list view, each row drawn by two GoodsViews.
 * The adapter also acts as the buy listener of every GoodsView and opens the goods detail screen
 * with the product id it is given.
 */
package com.solverex.activity.market;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.task.bean.CategoryProductBean;
import com.solverex.task.bean.ProductWrapper;

import java.util.ArrayList;

/**
 * Products of the selected category of ClassificationActivity, two GoodsViews per row; a tap
 * opens the goods.
 */
public class ProductAdapter extends BaseAdapter implements GoodsView.BuyListener {

    private Context mContext;
    private ArrayList<ProductWrapper> mRows = new ArrayList<ProductWrapper>();

    public ProductAdapter(Context context) {
        mContext = context;
    }

    /**
     * Pairs the products into rows; an odd last product gets a row of its own. Null shows none.
     */
    public void setProducts(ArrayList<CategoryProductBean.Product> products) {
        // Old rows are dropped first, so a null or empty list leaves zero rows.
        mRows.clear();
        if (products != null) {
            // Steps two at a time: 5 products give rows (0,1), (2,3) and (4,null), which is 3
            // rows.
            for (int i = 0; i < products.size(); i += 2) {
                ProductWrapper row = new ProductWrapper();
                row.productA = products.get(i);
                row.productB = i + 1 < products.size() ? products.get(i + 1) : null;
                mRows.add(row);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.product_adapter_item, null);
        }
        GoodsView goodsA = (GoodsView) convertView.findViewById(R.id.goods_view_a);
        GoodsView goodsB = (GoodsView) convertView.findViewById(R.id.goods_view_b);
        ProductWrapper row = mRows.get(position);
        goodsA.setData(row.productA);
        // productB is null on an odd last row and is passed to setData as is.
        goodsB.setData(row.productB);
        // The listener is set again on each bind, because GoodsViews are reused across rows.
        goodsA.setBuyListener(this);
        goodsB.setBuyListener(this);
        return convertView;
    }

    @Override
    public void onBuyClick(int productId) {
        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
        // Uses the same "PRODUCT_ID" extra key as the other screens that open goods detail.
        intent.putExtra("PRODUCT_ID", productId);
        mContext.startActivity(intent);
    }
}
