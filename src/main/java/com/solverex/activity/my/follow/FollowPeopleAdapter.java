/*
 * Backs the list of followed people: each row shows a nickname, coloured with one colour for the
 * person flagged as default and another for everyone else. Rows are recycled through a ViewHolder
 * kept in the view's tag, and the list shown is the one last passed to setData.
 */
package com.solverex.activity.my.follow;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.FollowPeopleBean;

import java.util.ArrayList;

/**
 * 关注人适配器
 */
public class FollowPeopleAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before any data is set.
     */
    private ArrayList<FollowPeopleBean.Cares> mPeople = new ArrayList<FollowPeopleBean.Cares>();

    private LayoutInflater mInflater;

    /**
     * Both text colours are resolved once here instead of on every row bind.
     */
    public FollowPeopleAdapter(Context context) {
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Resources res = context.getResources();
        mDefaultColor = res.getColor(R.color.black);
        mCareColor = res.getColor(R.color.common_title_bar_bg_color);
    }

    /**
     * A null list is ignored and the previous one kept; otherwise the caller's own list object is
     * stored, so later changes to it show on the next refresh.
     */
    public void setData(ArrayList<FollowPeopleBean.Cares> people) {
        if (people != null) {
            mPeople = null;
            mPeople = people;
            this.notifyDataSetChanged();
        }
    }

    private int mDefaultColor, mCareColor;

    @Override
    public int getCount() {
        return mPeople.size();
    }

    @Override
    public Object getItem(int position) {
        return mPeople.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.follow_people_adapter_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.people_name);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null entry leaves the recycled row with its previous text and colour.
        if (mPeople.get(position) != null) {
            holder.nameText.setText(mPeople.get(position).getNickname());
            holder.nameText.setTextColor(mPeople.get(position).getIsdefault() ? mCareColor : mDefaultColor);
        }

        return convertView;
    }

    /**
     * rootLayout is looked up and stored but not read inside this adapter.
     */
    public final class ViewHolder {
        public TextView nameText;
        public RelativeLayout rootLayout;
    }

}
