/*
 * List adapter for category names that highlights the row whose index matches mSelectedIndex. Both
 * setCategories and setSelectedIndex trigger a redraw, and every bind recolors the row from the
 * current index.
 */
package com.solverex.activity.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ShopCategoryBean;

import java.util.ArrayList;

/**
 * Category names on the left of ClassificationActivity; the selected one is highlighted as in
 * the category lists of LeftTabActivity.
 */
public class CategoryAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ShopCategoryBean.Category> mCategories = new ArrayList<ShopCategoryBean.Category>();
    /**
     * Starts on the first row. No bounds check is made, so an index outside 0..count-1 highlights
     * no row.
     */
    private int mSelectedIndex = 0;

    public CategoryAdapter(Context context) {
        mContext = context;
    }

    public void setCategories(ArrayList<ShopCategoryBean.Category> categories) {
        // A null list is ignored and the previous categories stay. Otherwise the caller's list
        // reference is kept as is.
        if (categories != null) {
            mCategories = categories;
            notifyDataSetChanged();
        }
    }

    /**
     * Index in the categories of the highlighted row.
     */
    public void setSelectedIndex(int index) {
        mSelectedIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mCategories.size();
    }

    @Override
    public Object getItem(int position) {
        return mCategories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.classification_lable_item_layout, null);
        }
        TextView nameText = (TextView) convertView.findViewById(R.id.tv_label_name);
        nameText.setText(mCategories.get(position).getName());
        // Both the background and the text color are set on every bind, so a recycled row that was
        // highlighted loses the highlight.
        boolean selected = position == mSelectedIndex;
        convertView.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.bg : R.color.white));
        nameText.setTextColor(mContext.getResources().getColor(selected ? R.color.common_ff7800
                : R.color.common_141414));
        return convertView;
    }
}
