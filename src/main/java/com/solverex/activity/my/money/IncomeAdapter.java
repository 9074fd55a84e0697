/*
 * Binds income and expenditure records to list rows, reusing views through a holder. Each row
 * shows a title, short title, month-and-day, amount text and a rounded avatar. The list is the
 * caller's own instance, so the caller updates it and then calls notifyDataSetChanged.
 */
package com.solverex.activity.my.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.IncomeExpenditureBean;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class IncomeAdapter extends BaseAdapter {

    /**
     * This is the caller's list instance, and getCount, getItem and getView all read it live.
     */
    private ArrayList<IncomeExpenditureBean.Incomeexpenditure> mPartners;

    private Context mContext;
    public IncomeAdapter(Context context, ArrayList<IncomeExpenditureBean.Incomeexpenditure> items) {
        mContext = context;
        mPartners = items;
    }

    @Override
    public int getCount() {
        return mPartners.size();
    }

    @Override
    public Object getItem(int position) {
        return mPartners.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        IncomeViewHolder holder;
        // Child views are looked up once per new row view and cached in its tag; recycled views
        // get their holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.income_adapter_item, null);
            holder = new IncomeViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            // The holder uses the partner-style view ids: tv_nickname holds the title, tv_platform
            // holds the short title and tv_status holds the amount.
            holder.title = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.platform = (TextView) convertView.findViewById(R.id.tv_platform);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (IncomeViewHolder) convertView.getTag();
        }

        IncomeExpenditureBean.Incomeexpenditure partner = mPartners.get(position);
        holder.title.setText(partner.getTitle());
        holder.time.setText(partner.getMonthandday());
        holder.platform.setText(partner.getShorttitle());

        // The amount is shown exactly as the record returns it, with no formatting or sign added
        // here.
        holder.status.setText(partner.getAmount());

        // The avatar is loaded rounded, with the default head drawable as the fallback; 55 is
        // passed here, where the partner adapter passes 90.
        ImageLoaderUtils.displayRoundedImageWithFallback(partner.getHeadimage(), holder.avatar, R.drawable.my_data_head, 55);

        return convertView;
    }
    class IncomeViewHolder {
        public ImageView avatar;
        public TextView title;
        public TextView platform;
        public TextView time;
        public TextView status;
    }
}
