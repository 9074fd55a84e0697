/*
 * Supplies rows for a list of collected products, each showing title, selling price and a
 * thumbnail. The adapter shows nothing until setData hands it a list. getView binds each row
 * through a ViewHolder kept as the recycled row's tag.
 */
package com.solverex.activity.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.CollectionListBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class CollectionListAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts empty, so getCount is 0 before the first setData; setData replaces it rather than
     * copying into it.
     */
    private ArrayList<CollectionListBean.Collection> mCollection = new ArrayList<CollectionListBean.Collection>();

    public CollectionListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Null is ignored and the current rows stay. Otherwise the caller's own list object becomes
     * the adapter's list, so a caller that later removes from that same list only needs
     * notifyDataSetChanged to update the rows.
     */
    public void setData(ArrayList<CollectionListBean.Collection> collections) {
        if(collections != null) {
            mCollection = null;
            mCollection = collections;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mCollection.size();
    }

    @Override
    public Object getItem(int position) {
        return mCollection.get(position);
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
            convertView = mInflater.inflate(R.layout.collection_list_adapter_layout, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.iv_photo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CollectionListBean.Collection collection = mCollection.get(position);

        if(collection != null) {

            holder.nameText.setText(collection.getProducttitle());
            // The selling price is shown as given, with no currency sign added.
            holder.priceText.setText(collection.getSellingprice());
            // Loads the image name with "_150_150" appended, showing the loading placeholder
            // drawable until it arrives.
            ImageLoaderUtils.displayImageWithPlaceholder(FileNameUtils.appendToFileName(collection.getImageaddress(), "_150_150"),
                    holder.photoImage, R.drawable.comme_picture_loading);

        }

        return convertView;
    }

    public final class ViewHolder {

        public TextView nameText;
        public TextView priceText;
        public ImageView photoImage;
    }
}
