/*
 * Shows the shipment of an order or of a return. The goods row is built at once from the list
 * passed in, and then one Trade/Logistics request fills the courier, the tracking number and the
 * list of steps. The adapter is attached in initView but receives data only when the answer has
 * steps; otherwise the empty text takes the list's place. fromType is passed to the server
 * unchanged.
 */
package com.solverex.activity.my.myorder;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ExpressBean;
import com.solverex.task.bean.MyOrderBean;
import com.solverex.task.bean.OrderDetailsBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 物流信息 of an order, or of a return shipment when fromType is 1. Shows the goods sent, the
 * courier and its tracking steps (LogisticsInfo2Adapter). Extras: tradeid (String), productList
 * (the order's goods: a list of MyOrderBean.Orders from the order list, or of
 * OrderDetailsBean.Branches from the order details; absent for a return), fromType (int).
 */
public class OrderLogisticsInfoActivity extends BaseTaskActivity {

    /**
     * Extra keys under which callers put the values this screen reads.
     */
    public static final String tradeid = "tradeid";
    public static final String productList = "productList";
    public static final String fromType = "fromType";

    private ListView mListView;
    private TextView mEmptyView;
    private TextView mCompanyTv;
    private TextView mNumberTv;
    private LogisticsInfo2Adapter mAdapter;

    private String mTradeId;
    private int mFromType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_logistics_info);
        mTradeId = getIntent().getStringExtra(tradeid);
        // This is 0 when the extra is absent, which is the order's own shipment; 1 is the
        // return's.
        mFromType = getIntent().getIntExtra(fromType, 0);
        initView();
        // The goods row does not wait for the request, since it needs only the extra.
        showGoods(getIntent().getSerializableExtra(productList));
        showProgressDialog();
        requestAsync(1150, "Trade/Logistics", ExpressBean.class, "tradeid", mTradeId,
                "fromType", String.valueOf(mFromType));
    }

    private void initView() {
        setCommonTitleText(R.string.order_logistics_title);
        mListView = (ListView) findViewById(R.id.lv_logistics);
        mEmptyView = (TextView) findViewById(R.id.tv_logistics_empty);
        mCompanyTv = (TextView) findViewById(R.id.tv_logistics_company);
        mNumberTv = (TextView) findViewById(R.id.tv_logistics_number);
        mAdapter = new LogisticsInfo2Adapter(mContext);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Shows the first product's picture and the number of pieces. Both list kinds callers pass are
     * read; anything else hides the goods row.
     */
    private void showGoods(Serializable list) {
        // Both list kinds are flattened into one list of products: a Branches item adds all its
        // products, while an Orders item is a product itself.
        ArrayList<MyOrderBean.Orders> orders = new ArrayList<MyOrderBean.Orders>();
        // A missing extra is null and fails this test, so a return hides the goods row.
        if (list instanceof ArrayList) {
            for (Object item : (ArrayList<?>) list) {
                if (item instanceof MyOrderBean.Orders) {
                    orders.add((MyOrderBean.Orders) item);
                } else if (item instanceof OrderDetailsBean.Branches
                        && ((OrderDetailsBean.Branches) item).getProducts() != null) {
                    orders.addAll(((OrderDetailsBean.Branches) item).getProducts());
                }
            }
        }
        if (orders.isEmpty()) {
            findViewById(R.id.ll_logistics_goods).setVisibility(View.GONE);
            return;
        }
        // Pieces are summed over all products; for example, counts of 2 and 3 show 5.
        int count = 0;
        for (MyOrderBean.Orders order : orders) {
            count += order.getCount();
        }
        // Only the first product's picture is shown, using its file name with _150_150 appended by
        // FileNameUtils.
        ImageLoaderUtils.displayImageCacheableWithPlaceholder(
                FileNameUtils.appendToFileName(orders.get(0).getImage(), "_150_150"),
                (ImageView) findViewById(R.id.iv_logistics_goods), R.drawable.comme_picture_loading, true);
        ((TextView) findViewById(R.id.tv_logistics_goods_count)).setText(
                StringUtils.getFormattedString(R.string.order_logistics_goods_count, count));
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        super.onTaskResult(taskKey, params, result);
        switch (taskKey) {
            case 1150:
                dismissProgressDialog();
                // A failed answer is treated the same as an answer without data.
                ExpressBean.Data data = result.isStatusSuccess() ? ((ExpressBean) result).getData() : null;
                // Without data, the courier and number views keep their layout text.
                if (data != null) {
                    mCompanyTv.setText(StringUtils.getFormattedString(R.string.order_logistics_company,
                            data.getCompany()));
                    mNumberTv.setText(StringUtils.getFormattedString(R.string.order_logistics_number,
                            data.getNumber()));
                }
                // The steps list shows only when there is at least one step. A failure, missing
                // data or an empty list of steps all show the empty text instead.
                if (data != null && data.getItems() != null && data.getItems().size() > 0) {
                    mAdapter.setData(data.getItems());
                    mAdapter.notifyDataSetChanged();
                    mListView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }
}
