/*
 * Binds point-history entries into rows of title, time, order number and a signed, coloured score.
 * setData takes the caller's list by reference, so the history screen can keep appending to that
 * list and refresh by passing it again. getView reuses rows through a ViewHolder stored as the
 * tag.
 */
package com.solverex.activity.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.IntegralHistoryBean;

import java.util.ArrayList;

public class IntegralHistoryAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Empty until setData, so the list has no rows before the first page arrives.
     */
    private ArrayList<IntegralHistoryBean.Data.Item> mHistory = new ArrayList<IntegralHistoryBean.Data.Item>();

    public IntegralHistoryAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Null is ignored; otherwise the given list object itself becomes the adapter's data and the
     * rows are redrawn.
     */
    public void setData(ArrayList<IntegralHistoryBean.Data.Item> history) {
        if(history != null) {
            mHistory = null;
            mHistory = history;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return mHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.integral_history_adapter_layout, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.orderIdText = (TextView) convertView.findViewById(R.id.tv_order_id);
            holder.integralText = (TextView) convertView.findViewById(R.id.tv_integral);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titleText.setText(mHistory.get(position).getTitle());
        holder.timeText.setText(mHistory.get(position).getTime());
        // The order-number row puts a fixed label in front of the trade id.
        holder.orderIdText.setText("订单号: " + mHistory.get(position).getTradeid());
        // Zero and negative scores use one colour and print as they are, while positive ones use
        // the other colour with a plus sign: -20 shows "-20", 0 shows "0", 15 shows "+15".
        if(mHistory.get(position).getScore() <= 0) {
            holder.integralText.setTextColor(mContext.getResources().getColor(R.color.common_00baff));
            holder.integralText.setText(mHistory.get(position).getScore() + "");
        } else {
            holder.integralText.setTextColor(mContext.getResources().getColor(R.color.common_ff7800));
            holder.integralText.setText("+" + mHistory.get(position).getScore());
        }
        return convertView;
    }

    class ViewHolder {
        public TextView titleText;
        public TextView timeText;
        public TextView orderIdText;
        public TextView integralText;
    }
}
