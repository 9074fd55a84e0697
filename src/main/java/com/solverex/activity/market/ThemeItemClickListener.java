/*
 * Opens goods detail for a tapped grid cell, reading the product list from the activity's products
 * field at tap time and passing the product id as "PRODUCT_ID".
 */
package com.solverex.activity.market;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;

/**
 * Product taps of MarketThemeActivity's grid: open the goods.
 */
public class ThemeItemClickListener implements AdapterView.OnItemClickListener {

    private MarketThemeActivity mActivity;

    public ThemeItemClickListener(MarketThemeActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns without opening anything when the activity has no product list yet, or when the
        // tapped position lies past its end.
        if (mActivity.products == null || position >= mActivity.products.size()) {
            return;
        }
        Intent intent = new Intent(mActivity, GoodsDetailActivity.class);
        intent.putExtra("PRODUCT_ID", mActivity.products.get(position).getProductid());
        mActivity.startActivity(intent);
    }
}
