/*
 * Turns the shared list of search results into list rows, each with a thumbnail, the product name,
 * a formatted price and a gift marker. SearchActivity passes in its product list and changes it
 * directly, so this adapter only reads that list. Each row view is inflated once and then reused
 * through a holder stored as its tag.
 */
package com.solverex.activity.market.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ShopSearchBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<ShopSearchBean.Product> mProducts;
    /**
     * The "#0.00" pattern always gives two decimals and at least one integer digit; for example, 5
     * becomes "5.00" and 0.5 becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");

    /**
     * The list is kept by reference, so getCount and getView reflect whatever the owning activity
     * has added or cleared.
     */
    public SearchResultAdapter(Context context, ArrayList<ShopSearchBean.Product> products) {
        mContext = context;
        mProducts = products;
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
        ResultViewHolder holder;
        // A new row is inflated and its child views are looked up only when no recycled view is
        // offered; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_adapter_layout, null);

            holder = new ResultViewHolder();
            holder.goodsIcon = (ImageView) convertView.findViewById(R.id.iv_goods_item_icon);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_item_name);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.tv_goods_item_price);
            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift);
            convertView.setTag(holder);
        } else {
            holder = (ResultViewHolder) convertView.getTag();
        }

        ShopSearchBean.Product goods = mProducts.get(position);

        // The image path goes through FileNameUtils.appendToFileName with "_250_250", and the
        // loading drawable is shown until the image arrives.
        ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(goods.getImage(), "_250_250"),
                holder.goodsIcon, R.drawable.comme_picture_loading, true);
        holder.goodsName.setText(goods.getProductname());
        StringBuffer priceBf = new StringBuffer();
        // The price text is the localized price sign followed by the formatted price, for example
        // the sign then "12.50".
        priceBf.append(mContext.getString(R.string.order_price_sign)).append(df.format(goods.getPrice()));
        holder.goodsPrice.setText(priceBf);
        // The gift marker is set on every bind, so a recycled row never keeps another product's
        // marker.
        holder.giftIcon.setVisibility(goods.isGift() ? View.VISIBLE : View.GONE);
        return convertView;
    }

    class ResultViewHolder {
        public ImageView giftIcon;
        public ImageView goodsIcon;
        public TextView goodsName;
        public TextView goodsPrice;
    }
}
