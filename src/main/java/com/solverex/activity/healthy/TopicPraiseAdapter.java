/*
 * Lists the users who praised a topic: each row shows an avatar, a badge and highlight name color
 * when target is 1, and the nickname. A tap anywhere on the row layout is passed, with that user's
 * community id, to the OnClickListener given through setOnClickListener.
 */
package com.solverex.activity.healthy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.TopicPraiseBean;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class TopicPraiseAdapter extends BaseAdapter
{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The empty list is replaced by the constructor's argument, so the adapter shows the caller's
     * list itself.
     */
    private ArrayList<TopicPraiseBean.Item> mItems = new ArrayList<TopicPraiseBean.Item>();
    private OnClickListener mOnClickListener;

    class TopicPraiseViewHolder
    {
        public LinearLayout itemLayout;
        public ImageView avatar;
        public ImageView niuIcon;
        public TextView nickname;
    }

    public TopicPraiseAdapter(Context context, ArrayList<TopicPraiseBean.Item> items)
    {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mItems = items;
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        TopicPraiseViewHolder viewHolder;
        // A null convertView means a new row is inflated and its holder saved as the tag;
        // otherwise the holder is taken from the tag.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.topic_praise_adapter_layout, null);
            viewHolder = new TopicPraiseViewHolder();
            viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_praise_item);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.niuIcon = (ImageView) convertView.findViewById(R.id.iv_niu);
            viewHolder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TopicPraiseViewHolder) convertView.getTag();
        }

        ImageLoaderUtils.displayRoundedImageWithFallback(mItems.get(position).getIcon(), viewHolder.avatar, R.drawable.my_data_head, 90);
        // The badge and the color are set both ways on each bind because recycled rows carry over
        // the previous item's state.
        viewHolder.niuIcon.setVisibility((mItems.get(position).getTarget() == 1) ? View.VISIBLE : View.GONE);
        viewHolder.nickname.setTextColor((mItems.get(position).getTarget() == 1) ? mContext.getResources().getColor(
                R.color.common_ff7800) : mContext.getResources().getColor(R.color.common_666666));
        viewHolder.nickname.setText(mItems.get(position).getNickname());

        // A new listener is made on each bind to hold this position; it reads the item when the
        // tap happens and does nothing while no listener is set.
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mOnClickListener != null)
                {
                    mOnClickListener.onClick(mItems.get(position).getCommunityid());
                }
            }
        };
        viewHolder.itemLayout.setOnClickListener(onClickListener);

        return convertView;
    }

    public void setOnClickListener(OnClickListener listener)
    {
        this.mOnClickListener = listener;
    }

    /**
     * Receives the community id of the user who gave the praise.
     */
    public interface OnClickListener
    {
        void onClick(String communityId);
    }
}
