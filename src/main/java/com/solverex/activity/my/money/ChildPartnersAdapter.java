/*
 * Binds partner entries to list rows, reusing views through a holder. Each row shows an avatar,
 * nickname, creation time, source label and a status label. The list is the one passed in by the
 * caller, so the owning screen's changes appear after notifyDataSetChanged.
 */
package com.solverex.activity.my.money;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ChildPartnerBean;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class ChildPartnersAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ChildPartnerBean.Partner> mPartners;


    public ChildPartnersAdapter(Context context, ArrayList<ChildPartnerBean.Partner> items) {
        mContext = context;
        mPartners = items;
    }

    @Override
    public int getCount() {
        // The count is read live from the shared list on every call.
        return mPartners.size();
    }

    @Override
    public Object getItem(int position) {
        return mPartners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs follow row order rather than identifying a
        // partner.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChildPartnersViewHolder holder;
        // Child views are looked up once per new row view and cached in its tag; recycled views
        // get their holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_child_partner, null);
            holder = new ChildPartnersViewHolder();
            holder.root = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.platform = (TextView) convertView.findViewById(R.id.tv_platform);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ChildPartnersViewHolder) convertView.getTag();
        }

        ChildPartnerBean.Partner partner = mPartners.get(position);
        // Every binding sets both the background and the status visibility, because a recycled row
        // may carry the other state. An ispartner value of 0 gives a grey background and a visible
        // status; any other value gives white with the status invisible, which still keeps its
        // space.
        if (partner.getIspartner() == 0) {
            holder.root.setBackgroundColor(mContext.getResources().getColor(R.color.common_eeeeee));
            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.root.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.status.setVisibility(View.INVISIBLE);
        }

        holder.nickname.setText(partner.getNickname());
        holder.time.setText(partner.getCreatetime());
        // A partnerfrom value of "1" shows the WeChat source text, and any other value shows the
        // APP text.
        holder.platform.setText(partner.getPartnerfrom().equals("1") ? "来自微信" : "来自APP");

        // The avatar is loaded rounded, with the default head drawable used as the fallback; 90 is
        // passed through as given.
        ImageLoaderUtils.displayRoundedImageWithFallback(partner.getHeadimageurl(), holder.avatar,R.drawable.my_data_head,90);

        return convertView;
    }

    class ChildPartnersViewHolder {
        public RelativeLayout root;
        public ImageView avatar;
        public TextView nickname;
        public TextView platform;
        public TextView time;
        public TextView status;
    }

}
