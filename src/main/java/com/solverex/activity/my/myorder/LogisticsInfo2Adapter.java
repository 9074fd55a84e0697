/*
 * Feeds a list view with logistics tracking entries, one row per ExpressBean.Express, showing its
 * content and time. Callers hand in the entries through setData, and getView then styles each row
 * by its position. The first entry is drawn green with its upper connecting line hidden, the rest
 * grey, and the last has its lower line hidden, so the rows join into one vertical timeline.
 */
package com.solverex.activity.my.myorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ExpressBean;

import java.util.ArrayList;

public class LogisticsInfo2Adapter extends BaseAdapter {

    /**
     * Shared across getView calls and overwritten on each one, so it only refers to the holder of
     * the row being bound at that moment.
     */
    LogisticsItemHolder viewHolder;
    private Context mContext;
    /**
     * Starts empty so getCount returns 0 before setData is called.
     */
    private ArrayList<ExpressBean.Express> mList  = new ArrayList<ExpressBean.Express>();

    public LogisticsInfo2Adapter(Context context) {
        mContext = context;
    }

    /**
     * Null or empty input is ignored and the previous entries stay shown; no change notification
     * is sent from here.
     */
    public void setData(ArrayList<ExpressBean.Express> list){
        if( null != list && list.size() > 0){
            // When a different list arrives, the old one is emptied first; afterwards the adapter
            // holds the caller's list itself, not a copy.
            if (mList != list) {
                mList.clear();
            }
            mList = list;
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mList.get(arg0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Child views are inflated and looked up only for a new row; recycled rows reuse the
        // holder stored in their tag.
        if (null == convertView) {
            view = LayoutInflater.from(mContext).inflate(R.layout.logistics_info_bottom_item_layout, null);
            viewHolder = new LogisticsItemHolder();
            viewHolder.siteText = (TextView) view.findViewById(R.id.tv_site);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tv_time);
            viewHolder.topLine = view.findViewById(R.id.view_top_line);
            viewHolder.bottomLine = view.findViewById(R.id.view_top_line2);
            viewHolder.icon = (ImageView) view.findViewById(R.id.imageView11);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (LogisticsItemHolder) view.getTag();
        }
        final ExpressBean.Express express = mList.get(position);
        // Both lines are reset to visible first because a recycled row may still carry a line
        // hidden for its earlier position.
        viewHolder.topLine.setVisibility(View.VISIBLE);
        viewHolder.bottomLine.setVisibility(View.VISIBLE);
        // With a single entry, position 0 is also the last one and this branch wins: green, top
        // line hidden, bottom line left visible. With three entries, 0 is green, 1 takes the
        // middle branch and 2 hides its bottom line.
        if(position == 0){
            viewHolder.siteText.setTextColor(mContext.getResources().getColor(R.color.common_37a72c));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(R.color.common_37a72c));
            viewHolder.icon.setBackgroundResource(R.drawable.my_order_logi_green);
            viewHolder.topLine.setVisibility(View.INVISIBLE);
        }else if(position == mList.size()-1){
            viewHolder.siteText.setTextColor(mContext.getResources().getColor(R.color.common_c8c8c8));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(R.color.common_c8c8c8));
            viewHolder.icon.setBackgroundResource(R.drawable.my_order_logi_grey);
            viewHolder.bottomLine.setVisibility(View.INVISIBLE);
        }else{
            viewHolder.siteText.setTextColor(mContext.getResources().getColor(R.color.common_c8c8c8));
            viewHolder.timeText.setTextColor(mContext.getResources().getColor(R.color.common_c8c8c8));
            viewHolder.icon.setBackgroundResource(R.drawable.my_order_logi_grey);
            viewHolder.topLine.setVisibility(View.VISIBLE);
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

        viewHolder.siteText.setText(express.getContent());
        viewHolder.timeText.setText(express.getTime());
        return view;
    }

    /**
     * Holds the views found once per inflated row so rebinding avoids repeated lookups.
     */
    private class LogisticsItemHolder {
        TextView siteText;
        TextView timeText;
        View topLine;
        View bottomLine;
        ImageView icon;
    }
}
