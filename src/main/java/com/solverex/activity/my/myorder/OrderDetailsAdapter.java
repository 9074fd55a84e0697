/*
 * Lists an order's branches. Each row shows a branch title and an inner NestedListView of that
 * branch's products, built with MyorderNestedListAdapter. Tapping a product opens
 * GoodsDetailActivity with startActivityForResult and request code 17, passing the product id. The
 * row count comes from mList, which the constructor sets first and setData replaces. setData also
 * rebuilds a list of selection flags that selectedAll overwrites.
 */
package com.solverex.activity.my.myorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.task.bean.MyOrderBean;
import com.solverex.task.bean.OrderDetailsBean;
import com.solverex.util.LogUtils;
import com.solverex.widget.NestedListView;

import java.util.ArrayList;

public class OrderDetailsAdapter extends BaseAdapter {
    private boolean mEditMode;
    private ArrayList<OrderDetailsBean.Branches> mList;
    private ArrayList<OrderDetailsBean.Branches> mItems = new ArrayList<OrderDetailsBean.Branches>();
    private Context mContext;
    /**
     * Holds one selection flag per item, matched to mItems by index. setData resets each flag to
     * false.
     */
    private ArrayList<Boolean> mSelectStatus = new ArrayList<Boolean>();
    /**
     * Holds the views of the row bound most recently. getView reassigns it on every call.
     */
    ViewHolder viewHolder;

    public OrderDetailsAdapter(Context context, ArrayList<OrderDetailsBean.Branches> list) {
        this.mContext = context;
        this.mList = list;
    }

    /**
     * Null or empty input is ignored. Otherwise mItems is replaced and one false selection flag is
     * added per item. Row count then comes from this list.
     */
    public void setData(ArrayList<OrderDetailsBean.Branches> list) {
        if (list != null && list.size() > 0) {
            mItems = null;
            mItems = list;
            mList = list;
            mSelectStatus.clear();
            for (int i = 0; i < list.size(); i++) {
                mSelectStatus.add(false);
            }
            notifyDataSetChanged();
        }
    }

    private OnSelecteAllListener mOnSelecteAllListener;

    public interface OnSelecteAllListener {
        void isSelectAll(boolean result, float total, String date);
    }

    public void setOnSelecteAllListener(OnSelecteAllListener listener) {
        this.mOnSelecteAllListener = listener;
    }

    /**
     * If setData was never called, mItems is still the empty initial list, so the loop does
     * nothing.
     */
    public void selectedAll(boolean isSelected) {
        for (int i = 0; i < mItems.size(); ++i) {
            mSelectStatus.set(i, isSelected);
        }
        notifyDataSetChanged();
    }

    private void refreshSelect() {
    }

    public int getCount() {
        return mList.size();
    }

    public Object getItem(int position) {
        return mList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is given. Its views are then cached in
        // a holder stored as the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.my_order_details_middle_item_layout,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.nestedListView = (NestedListView) convertView.findViewById(R.id.my_order_nested_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final OrderDetailsBean.Branches mBranches = mList.get(position);
        // A fresh inner adapter is built on every bind, so a recycled row shows the products of
        // its current branch.
        MyorderNestedListAdapter nestedListAdapter = new MyorderNestedListAdapter(mContext, mBranches.getProducts());
        viewHolder.titleView.setText(mBranches.getTitle());
        viewHolder.nestedListView.setAdapter(nestedListAdapter);
        // The click listener is replaced on every bind. It captures this row's branch through the
        // final mBranches.
        viewHolder.nestedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                LogUtils.logVerbose("setOnItemClickListener", "position" + position);
                if (mBranches.getProducts() != null) {
                    if (mBranches.getProducts().size() >= position) {
                        // Products are cast to MyOrderBean.Orders to read the product id sent as
                        // PRODUCT_ID. mContext must be an Activity for startActivityForResult.
                        intent.putExtra("PRODUCT_ID", ((MyOrderBean.Orders) mBranches.getProducts().get(position)).getProductid());
                        ((Activity) mContext).startActivityForResult(intent, 17);
                    }
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        TextView titleView;
        NestedListView nestedListView;
    }
}
