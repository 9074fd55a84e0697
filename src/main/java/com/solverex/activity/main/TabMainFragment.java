/*
 * Lays out the chosen home sections in one container, keeps their views in mSectionViews by
 * section id, and fetches each section's goods with its own request. onResume compares the saved
 * order with the one last laid out and rebuilds only on a change. mSortValue is reset to null in
 * onActivityCreated, so a new view is always laid out on its first resume. onTaskResult turns the
 * four bean shapes into GoodsItem lists and hands them to showGoods, which drops a result whose
 * section is no longer laid out. The event and the broadcast reload the current sections without
 * re-reading the order.
 */
package com.solverex.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskFragment;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MayLikeBean;
import com.solverex.task.bean.NewPublishGoodsBean;
import com.solverex.task.bean.SmartDeviceBean;
import com.solverex.task.bean.TodayBuyingBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.SharedPrefsUtils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 推荐 (footer tab 1). Shows the home sections of R.array.home_sort_array in the order and
 * selection saved by PageSettingActivity under "key_home_sort". Each section shows the first goods
 * of its market screen and opens that screen. The header opens the page setting. Reloads on the
 * broadcast ACTION_REFRESH_HOME_DATA
 * and the event COM_SOLVEREX_ACTION_REFRESH_MAIN_PAGE.
 */
public class TabMainFragment extends BaseTaskFragment implements View.OnClickListener {

    /**
     * Section ids are the indices into home_sort_array:
     * 0 今日抢购, 1 猜你喜欢, 2 新品上架, 3 智能设备.
     */
    private static final int SECTION_TODAY_BUYING = 0;
    /**
     * These ids key mSectionViews and pick the request in loadSections, the screen in
     * openSectionScreen and the result branch in onTaskResult, so all these switches must agree.
     */
    private static final int SECTION_MAY_LIKE = 1;
    private static final int SECTION_NEW_PUBLISH = 2;
    private static final int SECTION_SMART_DEVICE = 3;

    /** Without a saved order PageSettingActivity shows the first two sections. */
    private static final int DEFAULT_SHOW_COUNT = 2;
    /** Goods shown in one section row. */
    private static final int SECTION_GOODS_COUNT = 3;

    /**
     * Task keys matched in onTaskResult; each is requested only while its section is laid out.
     */
    private static final int TASK_TODAY_BUYING = 1155;
    private static final int TASK_MAY_LIKE = 1156;
    private static final int TASK_NEW_PUBLISH = 1157;
    private static final int TASK_SMART_DEVICE = 1158;

    /**
     * Holds the inflated section views in the saved order.
     */
    private LinearLayout mSectionsLayout;
    /**
     * Indexed by section id; its length also bounds the ids accepted from the saved order.
     */
    private String[] mSectionTitles;
    /** Views of the sections currently shown, by section id. */
    private SparseArray<View> mSectionViews = new SparseArray<View>();
    /**
     * The "key_home_sort" value the sections were laid out with; null before the view's first
     * layout.
     */
    private String mSortValue;
    private HomeDataReceiver mHomeDataReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister calls in onDestroy, so each fragment instance registers once
        // and unregisters once.
        EventBus.getDefault().register(this);
        mHomeDataReceiver = new HomeDataReceiver();
        registerReceiver(mHomeDataReceiver, new IntentFilter("ACTION_REFRESH_HOME_DATA"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUnNeedCommonTitleBar();
        return inflater.inflate(R.layout.tab_main_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSectionsLayout = (LinearLayout) findViewById(R.id.ll_sections);
        // A new view starts with no sections, so clearing the remembered order makes the next
        // onResume lay them out even when the order has not changed.
        mSortValue = null;
        findViewById(R.id.tv_page_setting).setOnClickListener(this);
        mSectionTitles = getResources().getStringArray(R.array.home_sort_array);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back from PageSettingActivity: lay the sections out again only if the order
        // changed.
        String sortValue = SharedPrefsUtils.getString3("key_home_sort", PageSettingActivity.DEFAULT_ORDER);
        // mSectionsLayout is null until onActivityCreated. A non-null value never equals null,
        // which forces the first layout.
        if (mSectionsLayout != null && !sortValue.equals(mSortValue)) {
            mSortValue = sortValue;
            // Layout comes first because loadSections requests only the sections now in
            // mSectionViews.
            layoutSections(getShownSections(sortValue));
            loadSections();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(mHomeDataReceiver);
    }

    @Override
    protected boolean isHasFootMenuFragment() {
        return true;
    }

    /**
     * Section ids to show, in order. The saved value joins them with "-", e.g. "2-0"; an empty
     * value hides all of them.
     */
    private ArrayList<Integer> getShownSections(String sortValue) {
        ArrayList<Integer> sections = new ArrayList<Integer>();
        // Without a saved order, the first DEFAULT_SHOW_COUNT ids are shown, limited by the number
        // of titles: that gives 0 and 1.
        if (PageSettingActivity.DEFAULT_ORDER.equals(sortValue)) {
            for (int i = 0; i < DEFAULT_SHOW_COUNT && i < mSectionTitles.length; i++) {
                sections.add(i);
            }
        } else if (!TextUtils.isEmpty(sortValue)) {
            // Each part that is not a number or falls outside the title array is skipped on its
            // own, so "3-x-9" with four titles gives [3]. A repeated id gets two views, but
            // mSectionViews keeps only the later one.
            for (String value : sortValue.split("-")) {
                try {
                    int id = Integer.parseInt(value);
                    if (id >= 0 && id < mSectionTitles.length) {
                        sections.add(id);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return sections;
    }

    private void layoutSections(ArrayList<Integer> sections) {
        // Old views and their map entries are cleared together, so results for sections no longer
        // shown find no view and are dropped by showGoods.
        mSectionsLayout.removeAllViews();
        mSectionViews.clear();
        // The id is final, so each click listener keeps the section it was built for.
        for (final int id : sections) {
            View sectionView = View.inflate(mContext, R.layout.tab_main_section, null);
            ((TextView) sectionView.findViewById(R.id.tv_section_title)).setText(mSectionTitles[id]);
            sectionView.findViewById(R.id.tv_section_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSectionScreen(id);
                }
            });
            mSectionsLayout.addView(sectionView);
            mSectionViews.put(id, sectionView);
        }
    }

    /**
     * Requests the data of every section shown, through the path its own screen uses.
     */
    private void loadSections() {
        // SparseArray iterates its keys in ascending order, so requests go out by section id
        // rather than display order; each result is matched by its task key.
        for (int i = 0; i < mSectionViews.size(); i++) {
            switch (mSectionViews.keyAt(i)) {
                case SECTION_TODAY_BUYING:
                    requestAsync(TASK_TODAY_BUYING, "ShopV2/FasetBuy", "GET", TodayBuyingBean.class);
                    break;
                case SECTION_MAY_LIKE:
                    requestAsync(TASK_MAY_LIKE, "ShopV2/MayLike", "GET", MayLikeBean.class);
                    break;
                case SECTION_NEW_PUBLISH:
                    requestAsync(TASK_NEW_PUBLISH, "ShopV2/NewPublish", "GET", NewPublishGoodsBean.class);
                    break;
                case SECTION_SMART_DEVICE:
                    requestAsync(TASK_SMART_DEVICE, "ShopV2/SmartDevice", "GET", SmartDeviceBean.class);
                    break;
                default:
                    break;
            }
        }
    }

    private void openSectionScreen(int id) {
        Intent intent;
        // Any other id returns without starting anything.
        switch (id) {
            case SECTION_TODAY_BUYING:
                intent = new Intent(mContext, TodayBuyingActivity.class);
                break;
            case SECTION_MAY_LIKE:
                intent = new Intent(mContext, MayLikeActivity.class);
                break;
            case SECTION_NEW_PUBLISH:
                intent = new Intent(mContext, NewPublishGoodsActivity.class);
                break;
            case SECTION_SMART_DEVICE:
                intent = new Intent(mContext, SmartDeviceActivity.class);
                break;
            default:
                return;
        }
        // The opened screen gets the same title that the section shows.
        intent.putExtra("title", mSectionTitles[id]);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_page_setting:
                startActivity(new Intent(mContext, PageSettingActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        super.onTaskResult(taskKey, params, result);
        // A fresh empty list is made for each result, so a failed or empty answer reaches
        // showGoods with no goods and shows the matching empty text.
        ArrayList<GoodsItem> goods = new ArrayList<GoodsItem>();
        switch (taskKey) {
            case TASK_TODAY_BUYING:
                if (result.isStatusSuccess()) {
                    TodayBuyingBean.Data data = ((TodayBuyingBean) result).getData();
                    // The first running slot (status 1) is shown, as TodayBuyingActivity selects it,
                    // else the first slot; its time is the subtitle.
                    if (data != null && data.getTimes() != null && data.getTimes().size() > 0) {
                        // Falls back to the first slot when none has status 1; slots with statuses
                        // 2, 1, 0 show the second one.
                        TodayBuyingBean.Time time = data.getTimes().get(0);
                        for (TodayBuyingBean.Time slot : data.getTimes()) {
                            if (slot.getStatus() == 1) {
                                time = slot;
                                break;
                            }
                        }
                        setSectionSubtitle(SECTION_TODAY_BUYING, time.getTitle());
                        if (time.getProducts() != null) {
                            for (TodayBuyingBean.Product product : time.getProducts()) {
                                // The selling price is used as given, while may-like and
                                // new-publish prices are formatted from numbers by formatPrice.
                                goods.add(new GoodsItem(product.getProductid(), product.getProductname(),
                                        product.getImage(), product.getSellingprice()));
                            }
                        }
                    }
                }
                showGoods(SECTION_TODAY_BUYING, goods, result.isStatusSuccess());
                break;
            case TASK_MAY_LIKE:
                if (result.isStatusSuccess()) {
                    MayLikeBean.Data data = ((MayLikeBean) result).getData();
                    if (data != null && data.getProducts() != null) {
                        for (MayLikeBean.Product product : data.getProducts()) {
                            goods.add(new GoodsItem(product.getProductid(), product.getTitle(),
                                    product.getImage(), formatPrice(product.getPrice())));
                        }
                    }
                }
                showGoods(SECTION_MAY_LIKE, goods, result.isStatusSuccess());
                break;
            case TASK_NEW_PUBLISH:
                if (result.isStatusSuccess()) {
                    NewPublishGoodsBean.Data data = ((NewPublishGoodsBean) result).getData();
                    if (data != null && data.getSections() != null) {
                        // Products of every section are joined in order; showGoods keeps only the
                        // first three overall.
                        for (NewPublishGoodsBean.Section section : data.getSections()) {
                            if (section.getProducts() != null) {
                                for (NewPublishGoodsBean.Product product : section.getProducts()) {
                                    goods.add(new GoodsItem(product.getProductid(), product.getProductname(),
                                            product.getImage(), formatPrice(product.getPrice())));
                                }
                            }
                        }
                    }
                }
                showGoods(SECTION_NEW_PUBLISH, goods, result.isStatusSuccess());
                break;
            case TASK_SMART_DEVICE:
                if (result.isStatusSuccess()) {
                    SmartDeviceBean.Data data = ((SmartDeviceBean) result).getData();
                    if (data != null && data.getItems() != null) {
                        for (SmartDeviceBean.Item item : data.getItems()) {
                            if (item.getProducts() != null) {
                                // Products of all items are joined in order, and the price is
                                // passed on as the bean gives it.
                                for (SmartDeviceBean.Product product : item.getProducts()) {
                                    goods.add(new GoodsItem(product.getProductid(), product.getProductname(),
                                            product.getImage(), product.getPrice()));
                                }
                            }
                        }
                    }
                }
                showGoods(SECTION_SMART_DEVICE, goods, result.isStatusSuccess());
                break;
            default:
                break;
        }
    }

    private void setSectionSubtitle(int id, String subtitle) {
        View sectionView = mSectionViews.get(id);
        // A section removed by a new layout is skipped.
        if (sectionView != null) {
            ((TextView) sectionView.findViewById(R.id.tv_section_subtitle)).setText(subtitle);
        }
    }

    /**
     * Fills the goods row of a section with its first SECTION_GOODS_COUNT goods, laid out like the
     * weekly picks of the market tab. Nothing to show, or a failed request, shows the empty text.
     */
    private void showGoods(final int id, ArrayList<GoodsItem> goods, boolean success) {
        View sectionView = mSectionViews.get(id);
        // The section may have been removed by a layout change after its request went out; its
        // result is then dropped.
        if (sectionView == null) {
            return;
        }
        LinearLayout goodsLayout = (LinearLayout) sectionView.findViewById(R.id.ll_section_goods);
        TextView emptyText = (TextView) sectionView.findViewById(R.id.tv_section_empty);
        // Old cells are removed first, so a reload replaces the row instead of appending to it.
        goodsLayout.removeAllViews();
        if (goods.isEmpty()) {
            // The two texts tell an empty successful answer apart from a failed request.
            emptyText.setText(success ? R.string.no_data : R.string.get_data_failed);
            emptyText.setVisibility(View.VISIBLE);
            return;
        }
        emptyText.setVisibility(View.GONE);
        // Five goods give three cells; one good gives one cell.
        int count = Math.min(SECTION_GOODS_COUNT, goods.size());
        for (int i = 0; i < count; i++) {
            final GoodsItem item = goods.get(i);
            View view = View.inflate(mContext, R.layout.home_weekly_goods, null);
            ((TextView) view.findViewById(R.id.home_weekly_name)).setText(item.name);
            ((TextView) view.findViewById(R.id.home_weekly_price)).setText(
                    AngApplication.getContext().getString(R.string.order_price_sign) + item.price);
            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(item.image, "_250_250"),
                    (ImageView) view.findViewById(R.id.home_weekly_img), R.drawable.comme_picture_loading, true);
            // The last cell drops its vertical divider so no line trails the row; with a single
            // good, that cell is the first one.
            if (i == count - 1) {
                view.findViewById(R.id.weekly_line_vertical).setVisibility(View.GONE);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", item.productId);
                    // Flash-sale goods open with the flash-sale entrance, as in TodayBuyingActivity.
                    if (id == SECTION_TODAY_BUYING) {
                        intent.putExtra("ENTRANCE_TYPE", 2);
                    }
                    startActivity(intent);
                }
            });
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Weight 1 on every cell shares the row's space equally among the cells shown.
            layoutParams.weight = 1;
            goodsLayout.addView(view, layoutParams);
        }
    }

    private String formatPrice(double price) {
        // Always two decimals and at least one integer digit: 3 gives "3.00" and 12.5 gives
        // "12.50".
        return new DecimalFormat("#0.00").format(price);
    }

    @Subscriber
    public void onEventReceive(String event) {
        // Sent after login and registration.
        if ("COM_SOLVEREX_ACTION_REFRESH_MAIN_PAGE".equals(event)) {
            // Reloads the goods of the sections already laid out; the order is re-read only in
            // onResume.
            loadSections();
        }
    }

    /**
     * ACTION_REFRESH_HOME_DATA: sent after a device was bound or data was entered by hand.
     */
    private class HomeDataReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits the action; the check keeps the receiver to that one
            // action.
            if ("ACTION_REFRESH_HOME_DATA".equals(intent.getAction())) {
                loadSections();
            }
        }
    }

    /** One goods cell: what the four sections' beans have in common. */
    private static class GoodsItem {
        /**
         * The price is kept as display text without the currency sign, which showGoods prepends.
         */
        final int productId;
        final String name;
        final String image;
        final String price;

        GoodsItem(int productId, String name, String image, String price) {
            this.productId = productId;
            this.name = name;
            this.image = image;
            this.price = price;
        }
    }
}
