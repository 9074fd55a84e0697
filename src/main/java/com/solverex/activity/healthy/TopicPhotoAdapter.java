/*
 * Shows photo URLs as square image cells, three per row; the cell size is computed once in the
 * constructor and applied to each image before ImageLoaderUtils loads it.
 */
package com.solverex.activity.healthy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.util.DensityUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class TopicPhotoAdapter extends BaseAdapter
{
    private Context mContext;
    private ArrayList<String> mPhotos;
    private AbsListView.LayoutParams mColLayoutParams;

    class TopicPhotoViewHolder
    {
        public ImageView photo;
    }

    public TopicPhotoAdapter(Context context, ArrayList<String> photos)
    {
        this.mContext = context;
        this.mPhotos = photos;
        int horizontalmargin = DensityUtils.dpToPx(this.mContext, 5.0F);
        int padding = DensityUtils.dpToPx(this.mContext, 17.0F) * 2;
        // Side = (screen width - two 5 dp margins - two 17 dp paddings) / 3; for example, on a
        // 1080 px screen where 5 dp is 15 px and 17 dp is 51 px, (1080 - 30 - 102) / 3 = 316 px.
        int itemSize = (DensityUtils.screenWidth - horizontalmargin * 2 - padding) / 3;
        mColLayoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
    }

    @Override
    public int getCount()
    {
        return mPhotos.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mPhotos.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TopicPhotoViewHolder viewHolder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.photo_item, null);
            viewHolder = new TopicPhotoViewHolder();
            viewHolder.photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (TopicPhotoViewHolder) convertView.getTag();
        }

        // The same LayoutParams object is set on every cell, so all cells get the same width and
        // height, including recycled ones.
        viewHolder.photo.setLayoutParams(mColLayoutParams);
        ImageLoaderUtils.displayImage(mPhotos.get(position), viewHolder.photo);

        return convertView;
    }
}
