/*
 * Fetches the market home data once and shows its weekly picks in a grid, with an empty view when
 * nothing arrives. The activity and its DataAdapter share one ArrayList: onTaskResult refills it
 * in place and notifies, and the click listener reads the tapped item from it. Because both sides
 * hold the same instance, the list must be changed with clear/addAll and never reassigned, or the
 * grid would keep drawing the old list. The progress dialog opened before the request is closed in
 * the 1154 branch of onTaskResult.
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.HomeBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 每周精选 "more" of the market home: all weekly picks of ShopV2/Home in a grid; a tap opens the
 * goods.
 */
public class WeekChoiceActivity extends BaseTaskActivity {

    /**
     * The same instance is handed to DataAdapter, so this list is both the grid's data and the
     * lookup table for taps.
     */
    private ArrayList<HomeBean.WeekChoice> mList = new ArrayList<HomeBean.WeekChoice>();
    private DataAdapter mAdapter;
    private GridView mGridView;
    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week_choice);
        setCommonTitleText(R.string.week_choice_title);
        mEmptyView = findViewById(R.id.tv_week_choice_empty);
        mGridView = (GridView) findViewById(R.id.gv_week_choice);
        // The adapter keeps this reference rather than a copy, so later changes to mList show
        // after notifyDataSetChanged.
        mAdapter = new DataAdapter(this, mList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                // The grid position is the mList index, because the adapter's rows are exactly
                // mList in order.
                intent.putExtra("PRODUCT_ID", mList.get(position).getProductid());
                startActivity(intent);
            }
        });
        showProgressDialog();
        // The response comes back through onTaskResult under the same key, 1154, which is matched
        // there.
        requestAsync(1154, "ShopV2/Home", "GET", HomeBean.class);
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        super.onTaskResult(taskKey, params, result);
        switch (taskKey) {
            case 1154:
                dismissProgressDialog();
                ArrayList<HomeBean.WeekChoice> list = null;
                // A failed status or missing data leaves list null, which falls through to the
                // empty check below.
                if (result.isStatusSuccess() && ((HomeBean) result).getData() != null) {
                    list = ((HomeBean) result).getData().getWeekchoice();
                }
                // A new non-empty result replaces the old items. An empty or failed result keeps
                // any items already shown, and shows the empty view only if none were ever loaded.
                // For example, 6 picks followed by an empty reply still shows the 6.
                if (list != null && list.size() > 0) {
                    mList.clear();
                    mList.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    mGridView.setVisibility(View.VISIBLE);
                    mEmptyView.setVisibility(View.GONE);
                } else if (mList.isEmpty()) {
                    mGridView.setVisibility(View.GONE);
                    mEmptyView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    private static class DataAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<HomeBean.WeekChoice> mList;

        DataAdapter(Context context, ArrayList<HomeBean.WeekChoice> list) {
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // This runs only for a new cell. Recycled cells come through the else branch and
                // reuse their tagged holder.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.week_choice_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.price = (TextView) convertView.findViewById(R.id.price);
                holder.image = (ImageView) convertView.findViewById(R.id.img);
                // Weekly picks carry no sales count and no gift flag.
                convertView.findViewById(R.id.sale_count).setVisibility(View.GONE);
                // These are hidden only when the cell is created, which holds for reuse because no
                // bind ever shows them again.
                convertView.findViewById(R.id.iv_gift).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HomeBean.WeekChoice item = mList.get(position);
            holder.name.setText(item.getTitle());
            // The "#0.00" pattern gives two decimals and at least one integer digit: 12.5 becomes
            // "12.50" and 0.5 becomes "0.50", each after the price sign.
            holder.price.setText(AngApplication.getContext().getString(R.string.order_price_sign)
                    + new DecimalFormat("#0.00").format(item.getPrice()));
            // The image address with "_400_400" passed through FileNameUtils.appendToFileName is
            // loaded into the cell, with the loading drawable shown until it arrives.
            ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(item.getImage(), "_400_400"),
                    holder.image, R.drawable.comme_picture_loading, true);
            return convertView;
        }

        private static class ViewHolder {
            TextView name;
            TextView price;
            ImageView image;
        }
    }
}
