/*
 * Shows a grid of products for one theme, which arrives as a Shortcut in the "THEME_KEY" intent
 * extra. The theme supplies the title and the category id used for the request with task id 2023.
 * A successful reply fills the grid adapter and is also kept in products.
 */
package com.solverex.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.solverex.R;
import com.solverex.activity.market.search.SearchActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CategoryBean;
import com.solverex.task.bean.ShopHomeBean;

import java.util.ArrayList;

public class MarketThemeActivity extends BaseTaskActivity implements View.OnClickListener {

    private GridView themeGrid;
    private ThemeAdapter themeAdapter;
    private ShopHomeBean.Shortcut theme;

    /**
     * Latest product list from a successful reply; it is null until that reply arrives.
     */
    ArrayList<CategoryBean.Product> products;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market_theme_fragment_layout);
        // Must come before initViews and the request, because both read theme.
        theme = (ShopHomeBean.Shortcut) getIntent().getSerializableExtra("THEME_KEY");
        initViews();
        requestAsync(2023, "Shop/Category", "GET", CategoryBean.class,
                "categoryid", theme.getCategoryid() + "");
    }

    private void initViews() {
        setCommonTitleText(theme.getTitle());
        themeAdapter = new ThemeAdapter(mContext);
        themeGrid = findViewById(R.id.gv_theme);
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(new ThemeItemClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.solverex.util.ImageLoaderUtils.imageLoader.clearMemoryCache();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(mContext, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onTaskResult(int id, Object requestTag, BaseBean resultBean) {
        super.onTaskResult(id, requestTag, resultBean);

        switch (id) {
            case 2023:
                // A failed status leaves the grid empty and products unchanged.
                if (resultBean.isStatusSuccess()) {
                    CategoryBean temp = (CategoryBean) resultBean;
                    themeAdapter.setProducts(temp.getData().getProducts());
                    products = temp.getData().getProducts();
                }
                break;
        }
    }

}
