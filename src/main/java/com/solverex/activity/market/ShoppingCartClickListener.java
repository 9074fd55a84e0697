package com.solverex.activity.market;

import android.content.Intent;
import android.view.View;

import com.solverex.activity.market.shopcart.ShopCartActivity;

/**
 * Cart button in the title bar of ClassificationActivity: opens the cart, or registration when
 * not logged in.
 */
public class ShoppingCartClickListener implements View.OnClickListener {

    private ClassificationActivity mActivity;

    public ShoppingCartClickListener(ClassificationActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        mActivity.startActivity(new Intent(mActivity, ShopCartActivity.class), true);
    }
}
