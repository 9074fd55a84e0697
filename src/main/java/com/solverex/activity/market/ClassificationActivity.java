/*
 * Shows a shop catalogue with two lists: categories on one side, and on the other the products of
 * the chosen category under an optional banner header. On create it requests every category (task
 * 2021). On success it sends one product request per category (task 2022), each tagged with the
 * category's cache key, and then fills the category list. Replies may arrive in any order. Each is
 * matched to its index by tag, stored in productBeans at that index and recorded in productStates,
 * but only the reply for selectedIndex changes the visible list, banner and state text.
 */
package com.solverex.activity.market;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.market.search.SearchActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CategoryProductBean;
import com.solverex.task.bean.ShopCategoryBean;
import com.solverex.widget.autoslideviewpager.BaseSliderView;
import com.solverex.widget.autoslideviewpager.InfiniteIndicatorLayout;
import com.solverex.widget.autoslideviewpager.PageInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassificationActivity extends BaseTaskActivity implements View.OnClickListener,
        BaseSliderView.OnSliderClickListener {

    private ListView labelList;
    ListView goodsList;
    CategoryAdapter categoryAdapter;
    ProductAdapter productAdapter;
    private InfiniteIndicatorLayout bannerLayout;

    private ShopCategoryBean shopCategoryBean;
    /**
     * Maps each cache key to a state code: 2 once the request is sent, then 3, 4 or 5 when its
     * reply arrives (codes as in showState).
     */
    HashMap<String, Integer> productStates = new HashMap<>();

    private TextView searchView;

    private View headerView;
    private TextView stateText;

    /**
     * Number of categories from the 2021 reply; it sets how many product requests and placeholder
     * beans are created.
     */
    private int categoryCount;

    private ArrayList<PageInfo> bannerPages = new ArrayList<>();
    /**
     * One bean per category index. It starts as an empty placeholder so that set(index) works
     * whatever order the replies arrive in.
     */
    ArrayList<CategoryProductBean> productBeans = new ArrayList<>();
    private ArrayList<String> categoryKeys = new ArrayList<>();

    /**
     * Prefix plus category index gives each request's tag and state key, e.g. "SHOP_CATEGORY_2"
     * for the category at position 2.
     */
    private final String cacheKeyPrefix = "SHOP_CATEGORY_";
    /**
     * Index of the category whose products are shown; replies for other indices only update the
     * stored bean and state.
     */
    int selectedIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classification_fragment_layout);
        initViews();
        showProgressDialog();
        // Task id 2021 is matched in onTaskResult, which also dismisses the progress dialog.
        requestAsync(2021, "Shop/AllCategory", "GET", ShopCategoryBean.class);
    }

    private void initViews() {
        setCommonTitleText(R.string.classification);
        setOperatImageView(R.drawable.market_shoppingcart, new ShoppingCartClickListener(this));
        stateText = findViewById(R.id.tv_state);

        labelList = findViewById(R.id.list_label);
        goodsList = findViewById(R.id.list_goods);

        searchView = findViewById(R.id.tv_search);
        searchView.setOnClickListener(this);

        // The placeholder header takes the first row of labelList, so item positions reported by
        // that list count it as well.
        labelList.addHeaderView(createPlaceholderView());
        categoryAdapter = new CategoryAdapter(mContext);
        labelList.setAdapter(categoryAdapter);
        labelList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        productAdapter = new ProductAdapter(mContext);
        headerView = getLayoutInflater().inflate(R.layout.classsification_headview_layout, null);
        bannerLayout = headerView.findViewById(R.id.headview_banner);

        goodsList.addHeaderView(headerView);
        goodsList.setAdapter(productAdapter);

        labelList.setOnItemClickListener(new CategoryItemClickListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees images cached in memory once the screen is destroyed.
        com.solverex.util.ImageLoaderUtils.imageLoader.clearMemoryCache();

        if (bannerLayout != null) {
            // Drops the banner sliders so their views are not kept after the activity ends.
            bannerLayout.getRecycleAdapter().removeAllSliders();
            bannerLayout = null;
        }
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onTaskResult(int id, Object requestTag, BaseBean resultBean) {
        super.onTaskResult(id, requestTag, resultBean);

        switch (id) {
            case 2021:
                dismissProgressDialog();
                // On a failed status no product requests are sent and the category list stays
                // empty.
                if (resultBean.isStatusSuccess()) {
                    shopCategoryBean = (ShopCategoryBean) resultBean;
                    if (shopCategoryBean != null && shopCategoryBean.getData() != null &&
                            shopCategoryBean.getData().getCategories() != null) {
                        categoryCount = shopCategoryBean.getData().getCategories().size();
                        // Runs before the adapter is filled; it reads the categories through
                        // shopCategoryBean, which is set just above.
                        requestCategoryProducts();
                        categoryAdapter.setCategories(shopCategoryBean.getData().getCategories());
                    }
                }
                break;
            case 2022:
                int index;
                // Finds the index whose key equals the reply's tag; a tag matching no key changes
                // nothing.
                if (categoryKeys != null) {
                    for (index = 0; index < categoryKeys.size(); index++) {
                        try {
                            if ((cacheKeyPrefix + index).equals(((String) requestTag))) {
                                if (resultBean.isStatusSuccess()) {
                                    CategoryProductBean productBean = (CategoryProductBean) resultBean;
                                    // Replaces the placeholder so that updateBanners and later
                                    // category switches read this reply.
                                    productBeans.set(index, productBean);

                                    // A category counts as loaded if it has either products or
                                    // banners. A null getData() counts as no data (state 5).
                                    if (productBean.getData() != null &&
                                            ((productBean.getData().getProducts() != null &&
                                            productBean.getData().getProducts().size() > 0) ||
                                            (productBean.getData().getBanners() != null &&
                                                    productBean.getData().getBanners().size() > 0))) {
                                        productStates.put(cacheKeyPrefix + index, 4);
                                        if (selectedIndex == index) {
                                            stateText.setVisibility(View.GONE);
                                            productAdapter.setProducts(productBean.getData().getProducts());
                                            // Reads productBeans at selectedIndex, which here is
                                            // the bean just stored.
                                            updateBanners(selectedIndex);
                                        }
                                    } else {
                                        productStates.put(cacheKeyPrefix + index, 5);
                                        if (selectedIndex == index) {
                                            showState(5);
                                        }
                                    }
                                } else {
                                    productStates.put(cacheKeyPrefix + index, 3);
                                    if (selectedIndex == index) {
                                        showState(3);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // An exception while handling one index moves on to the next index
                            // instead of ending the loop.
                            continue;
                        }
                    }
                }
                break;
        }
    }

    private void requestCategoryProducts() {
        // one placeholder bean and one request tag per category; the tag identifies the response
        for (int i = 0; i < categoryCount; i++) {
            CategoryProductBean productBean = new CategoryProductBean();
            productBeans.add(productBean);
            String cacheKey = cacheKeyPrefix + i;
            categoryKeys.add(cacheKey);
            // The cache key is passed as the request tag, and the category id is turned into a
            // string parameter.
            requestAsync(2022, "Shop/CategoryProduct",
                    cacheKey, "GET", CategoryProductBean.class, "categoryid",
                    shopCategoryBean.getData().getCategories().get(i).getId() + "");
            // Marks the category as loading right after its request is sent, before any reply can
            // be stored.
            productStates.put(cacheKey, 2);
        }
    }

    final void updateBanners(int index) {
        // No banner data: the banner is hidden, and the header is removed if it is attached (one
        // header counted).
        if (productBeans.get(index).getData() == null || productBeans.get(index)
                .getData().getBanners() == null || productBeans.get(index).getData()
                .getBanners().size() == 0) {
            bannerLayout.setVisibility(View.GONE);
            if (goodsList.getHeaderViewsCount() == 1) {
                goodsList.removeHeaderView(headerView);
            }
            return;
        }
        // The header may have been removed for an earlier category without banners, so it is
        // attached again first.
        if (goodsList.getHeaderViewsCount() == 0) {
            goodsList.addHeaderView(headerView);
        }
        bannerLayout.setVisibility(View.VISIBLE);
        // Old pages and sliders are cleared so that banners from the previously shown category do
        // not pile up.
        bannerPages.clear();
        bannerLayout.getRecycleAdapter().removeAllSliders();
        for (CategoryProductBean.Banner banner : productBeans.get(index).getData()
                .getBanners()) {
            bannerPages.add(new PageInfo(banner));
        }
        for (PageInfo p : bannerPages) {
            CategoryProductBean.Banner banner = (CategoryProductBean.Banner) p.getT();
            BaseSliderView sliderView = new BaseSliderView(mContext);
            // Builds the image URL by adding the suffix to the banner's file name through
            // FileNameUtils.
            sliderView.setUrl(com.solverex.util.FileNameUtils.appendToFileName(banner.getImage(), "_490_245")).
                    setScaleType(
                            ImageView.ScaleType.CENTER_CROP).setOnSliderClickListener(this);
            Bundle bundle = sliderView.getBundle();
            // The banner travels in the slider's bundle under BANNER_KEY so that onSliderClick can
            // read it back.
            bundle.putSerializable("BANNER_KEY", banner);
            bannerLayout.addSlider(sliderView);
        }
        bannerLayout.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition
                .Right_Bottom);
        bannerLayout.startAutoScroll();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Bundle bund = slider.getBundle();
        CategoryProductBean.Banner b = (CategoryProductBean.Banner) bund.getSerializable("BANNER_KEY");
        // Type 1 treats the content as a numeric product id; content that is not numeric is only
        // logged and nothing opens. Any other type passes the content on as a web page URL.
        if (b.getType() == 1) {
            try {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                intent.putExtra("PRODUCT_ID", Integer.parseInt(b.getContent()));
                startActivity(intent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(mContext, HtmlActivity.class);
            intent.putExtra("WEBVIEW_URL", b.getContent());
            startActivity(intent);
        }
    }

    // 2: loading, 3: failed, 4: loaded, 5: no data
    final void showState(int state) {
        // State 4 shows the product list and hides the text; states 2, 3 and 5 show the text and
        // hide the list; any other code leaves both views as they are.
        switch (state) {
            case 2:
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("正在加载中...");
                goodsList.setVisibility(View.GONE);
                break;
            case 3:
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("加载失败!");
                goodsList.setVisibility(View.GONE);
                break;
            case 4:
                stateText.setVisibility(View.GONE);
                goodsList.setVisibility(View.VISIBLE);
                break;
            case 5:
                stateText.setVisibility(View.VISIBLE);
                stateText.setText("暂无数据");
                goodsList.setVisibility(View.GONE);
                break;
        }
    }

    private View createPlaceholderView() {
        ImageView imageView = new ImageView(this);
        // Square side is a quarter of the screen width, e.g. a 1080 px wide screen gives a 270 ×
        // 270 image.
        imageView.setLayoutParams(new AbsListView.LayoutParams(AngApplication.screenDisplayMetrics().widthPixels * 1 / 4, AngApplication.screenDisplayMetrics().widthPixels * 1 / 4));
        imageView.setScaleType(ImageView.ScaleType.CENTER);
        imageView.setImageResource(R.drawable.market_ang);
        imageView.setBackgroundResource(R.color.bg);
        return imageView;
    }

}
