/*
 * Grid adapter for theme products. Each cell uses the weekly-pick layout, with the sales count and
 * gift icon hidden, the price formatted to two decimals after the price sign, and the image
 * requested with the "_400_400" name suffix.
 */
package com.solverex.activity.market;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.task.bean.CategoryBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Product grid of MarketThemeActivity, in the grid cells of the weekly picks.
 */
public class ThemeAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<CategoryBean.Product> mProducts = new ArrayList<CategoryBean.Product>();

    public ThemeAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list is ignored and the current products stay. Otherwise the given reference is kept
     * without a copy.
     */
    public void setProducts(ArrayList<CategoryBean.Product> products) {
        if (products != null) {
            mProducts = products;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mProducts.size();
    }

    @Override
    public Object getItem(int position) {
        return mProducts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.week_choice_item, null);
            // Hidden once, when the cell is created. Reused cells keep them hidden because no bind
            // shows them.
            convertView.findViewById(R.id.sale_count).setVisibility(View.GONE);
            convertView.findViewById(R.id.iv_gift).setVisibility(View.GONE);
        }
        // No view holder is used, so each bind looks up the name, price and image views again.
        CategoryBean.Product product = mProducts.get(position);
        ((TextView) convertView.findViewById(R.id.name)).setText(product.getProductname());
        ((TextView) convertView.findViewById(R.id.price)).setText(AngApplication.getContext().getString(
                R.string.order_price_sign) + new DecimalFormat("#0.00").format(product.getPrice()));
        ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(product.getImage(), "_400_400"),
                (ImageView) convertView.findViewById(R.id.img), R.drawable.comme_picture_loading, true);
        return convertView;
    }
}
