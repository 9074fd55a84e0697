package com.solverex.activity.market;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Category taps of ClassificationActivity: selects the category and shows what is stored for it
 * (its products and banners, or its loading, failed or empty state). The placeholder header row
 * of the list is no category.
 */
public class CategoryItemClickListener implements AdapterView.OnItemClickListener {

    /** Load state of a category whose products or banners arrived (see ClassificationActivity.showState). */
    private static final int STATE_LOADED = 4;
    private static final int STATE_LOADING = 2;

    private ClassificationActivity mActivity;

    public CategoryItemClickListener(ClassificationActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = position - ((ListView) parent).getHeaderViewsCount();
        if (index < 0 || index >= mActivity.productBeans.size()) {
            return;
        }
        mActivity.selectedIndex = index;
        mActivity.categoryAdapter.setSelectedIndex(index);

        // The key under which ClassificationActivity stores the category's state.
        Integer state = mActivity.productStates.get("SHOP_CATEGORY_" + index);
        if (state == null) {
            state = STATE_LOADING;
        }
        mActivity.showState(state);
        if (state == STATE_LOADED) {
            mActivity.productAdapter.setProducts(mActivity.productBeans.get(index).getData().getProducts());
            mActivity.updateBanners(index);
            mActivity.goodsList.setSelection(0);
        }
    }
}
