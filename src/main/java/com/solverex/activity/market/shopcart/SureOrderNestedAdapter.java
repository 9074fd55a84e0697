/*
 * Binds one order-confirmation row per product: image, name, SKU title, price, count and any
 * gifts. The constructor copies the given products into the adapter's own list, and nothing
 * replaces them later, so later adds or removes on the caller's list do not reach the adapter.
 * getView reuses a ViewHolder stored as the row's tag, fills the fields, and hands the gift list
 * to setGiftView, which rebuilds the gift rows inside the row.
 */
package com.solverex.activity.market.shopcart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ProductDetailBean;
import com.solverex.task.bean.ShopCartBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class SureOrderNestedAdapter extends BaseAdapter {

    /**
     * Never null; a null or empty constructor argument leaves it empty, so getCount returns 0.
     */
    private ArrayList<ShopCartBean.Product> mProducts = new ArrayList<ShopCartBean.Product>();
    private Context mContext;
    private LayoutInflater mInflater;

    public SureOrderNestedAdapter(Context context, ArrayList<ShopCartBean.Product> products) {
        mContext = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(products != null && products.size() > 0) {
            mProducts.clear();
            mProducts.addAll(products);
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
        ViewHolder holder;
        // With no recycled row, inflate one and find its child views once, keeping them as the tag
        // so later binds skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.sure_order_nested_adapter_layout, null);
            holder.productImage = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.skuText = (TextView) convertView.findViewById(R.id.tv_sku);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_count);
            holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.ll_gift);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopCartBean.Product product = mProducts.get(position);

        if(product != null) {
            holder.nameText.setText(product.getProductname());
            holder.skuText.setText("规格: " + product.getSkutitle());
            holder.priceText.setText("\u00A5" + product.getSellingprice());
            holder.countText.setText("x" + product.getCount());
            // Requests the product image name with "_150_150" appended, through the cacheable
            // loader.
            ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(product.getImage(), "_150_150"),
                    holder.productImage, true);
            // Gift rows are rebuilt on every bind because a recycled row may still hold the
            // previous product's gifts.
            setGiftView(holder.giftLayout, product.getGifts());
        }

        return convertView;
    }

    /**
     * Adds one inflated gift row per gift after removeAllViews clears rows left from an earlier
     * bind, so three gifts leave exactly three children; a null or empty list only hides the
     * container.
     */
    private void setGiftView(LinearLayout giftLayout, ArrayList<ProductDetailBean.Gift> gifts) {
        if(gifts != null && gifts.size() > 0) {
            giftLayout.removeAllViews();
            for(int i = 0; i < gifts.size(); i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, DensityUtils.dpToPx(mContext, 6), 0, 0);
                View giftView = mInflater.inflate(R.layout.shop_cart_gift_adapter_layout, null);
                LinearLayout linearLayout = (LinearLayout) giftView.findViewById(R.id.ll_container);
                linearLayout.setClickable(false);
                TextView giftName = (TextView) giftView.findViewById(R.id.tv_gift_name);
                TextView giftCount = (TextView) giftView.findViewById(R.id.tv_gift_count);
                giftName.setText(gifts.get(i).getGifttitle());
                // The count is concatenated into a String because an int passed to setText would
                // be taken as a string resource id.
                giftCount.setText(gifts.get(i).getCount() + "");
                linearLayout.setLayoutParams(layoutParams);
                giftLayout.addView(giftView);
            }
            giftLayout.setVisibility(View.VISIBLE);
        } else {
            giftLayout.setVisibility(View.GONE);
        }
    }

    public final class ViewHolder {

        public ImageView productImage;
        public TextView nameText;
        public TextView priceText;
        public TextView skuText;
        public TextView countText;
        public LinearLayout giftLayout;
    }

}
