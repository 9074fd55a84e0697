/*
 * Shows each Alipay account as a single text row labelled with its account string. The item list
 * is held by reference, and a null list is replaced with an empty one, so the row count is then 0.
 */
package com.solverex.activity.my.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.CustomerAlipayAccountBean;

import java.util.ArrayList;

public class FindCashPswAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * This empty default stays in place when the constructor gets null, so getCount returns 0.
     */
    private ArrayList<CustomerAlipayAccountBean.AlipayItem> mItems = new ArrayList<>();

    public FindCashPswAdapter(Context context, ArrayList<CustomerAlipayAccountBean.AlipayItem> items) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (items != null)
            mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FindCashPswViewHolder holder;
        if (convertView == null) {
            holder = new FindCashPswViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_find_cash_psw, null);
            holder.accountText = (TextView) convertView.findViewById(R.id.tv_account);
            convertView.setTag(holder);
        } else
            holder = (FindCashPswViewHolder) convertView.getTag();

        // Null entries are skipped while binding, and the row keeps whatever text its view already
        // had.
        if (mItems.get(position) != null) {
            // For an account value of "abc", the row reads 支付宝(abc).
            holder.accountText.setText("支付宝(" + mItems.get(position).getAlipayaccount() + ")");
        }

        return convertView;
    }

    public final class FindCashPswViewHolder {
        public TextView accountText;
    }
}
