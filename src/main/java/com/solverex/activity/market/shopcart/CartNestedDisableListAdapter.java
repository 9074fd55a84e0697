/*
 * Lists the products of a disabled branch for CartMainListAdapter in read-only form: name,
 * quantity, an over-stock marker, a thumbnail and any gifts, with no selection or quantity
 * controls. The cart status passed to the constructor decides whether tapping a product or gift
 * opens GoodsDetailActivity with its id; in edit state those taps do nothing. The product list is
 * copied in the constructor and not changed afterwards.
 */
package com.solverex.activity.market.shopcart;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.task.bean.ProductDetailBean;
import com.solverex.task.bean.ShopCartBean.Product;
import com.solverex.util.DensityUtils;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

/**
 * 购物车
 * @className CartNestedDisableListAdapter
 */
public class CartNestedDisableListAdapter extends BaseAdapter {

    /**
     * Fixed for this adapter's lifetime; CartMainListAdapter builds a new instance on each bind,
     * which picks up a changed status.
     */
    private int mCartStatus;

    private ArrayList<Product> mProducts = new ArrayList<Product>();

    private LayoutInflater mInflater;
    
    private Context mContext;

    public CartNestedDisableListAdapter(Context context, ArrayList<Product> datas, int status) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCartStatus = status;
        // A null or empty list leaves mProducts empty, so getCount returns zero.
        if (datas != null && datas.size() > 0) {
            mProducts.clear();
            mProducts.addAll(datas);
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
        DisableItemViewHolder holder;
        if (convertView == null) {
            holder = new DisableItemViewHolder();
            convertView = mInflater.inflate(R.layout.cart_nested_disable_list_adapter_layout, null);
            holder.rlProduct = (RelativeLayout) convertView.findViewById(R.id.rl_product);
            holder.llGift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.ivOverflow = (ImageView) convertView.findViewById(R.id.iv_overflow);
            convertView.setTag(holder);
        } else {
            holder = (DisableItemViewHolder) convertView.getTag();
        }
        final Product product = mProducts.get(position);
        if (product != null) {
            holder.tvName.setText(product.getProductname());
            holder.tvCount.setText("X" + product.getCount());
            // The marker shows when the cart quantity exceeds stock. For example, count 4 with
            // stock 2 shows it, and count 2 with stock 2 hides it.
            holder.ivOverflow.setVisibility(product.getCount() > product.getStock() ? View.VISIBLE : View.GONE);
            // Requests the thumbnail by passing the image path with the suffix "_150_150" through
            // FileNameUtils.appendToFileName.
            ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(product.getImage(), "_150_150"), holder.ivProduct, true);
            setGiftView(holder.llGift, product.getGifts());
        }
        // Set on every bind because the captured product changes as rows are recycled.
        holder.rlProduct.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only rlProduct carries this listener, so the rl_product case is the one taken.
                switch (v.getId()) {
                case R.id.rl_product:
                    if (mCartStatus == CartMainListAdapter.STATE_NORMAL) {
                        Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                        intent.putExtra("PRODUCT_ID", product.getProductid());
                        mContext.startActivity(intent);
                    }
                    break;
                default:
                    break;
                }
            }
        });
        return convertView;
    }
    
    private void setGiftView(LinearLayout giftContainer, final ArrayList<ProductDetailBean.Gift> gifts) {
        // Old gift rows are removed only when there are new ones to add. With no gifts the
        // container is hidden instead, so its old children stay but are not shown.
        int giftSize = gifts != null ? gifts.size() : 0;
        if (gifts != null && gifts.size() > 0) {
            giftContainer.removeAllViews();
            for (int i = 0; i < giftSize; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each gift row gets a 6dp top margin, converted to pixels for the screen density.
                params.setMargins(0, DensityUtils.dpToPx(mContext, 6.0F), 0, 0);
                // Holds a copy of the loop index so the click listener created in this pass refers
                // to its own gift.
                final int index = i;
                View giftView = mInflater.inflate(R.layout.shop_cart_gift_adapter_layout, null);
                LinearLayout llContainer = (LinearLayout) giftView.findViewById(R.id.ll_container);
                TextView tvGiftName = (TextView) giftView.findViewById(R.id.tv_gift_name);
                TextView tvGiftCount = (TextView) giftView.findViewById(R.id.tv_gift_count);
                tvGiftName.setText(gifts.get(i).getGifttitle());
                tvGiftCount.setText("" + gifts.get(index).getCount());
                llContainer.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.ll_container:
                            if (mCartStatus == CartMainListAdapter.STATE_NORMAL) {
                                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                                // Opens the gift's own product id, not the id of the product the
                                // gift came with.
                                intent.putExtra("PRODUCT_ID", gifts.get(index).getGiftproductid());
                                mContext.startActivity(intent);
                            }
                            break;
                        default:
                            break;
                        }
                        
                    }
                });
                llContainer.setLayoutParams(params);
                giftContainer.addView(giftView);
            }
            giftContainer.setVisibility(View.VISIBLE);
        } else {
            giftContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 无效状态的ItemView的ViewHolder
     */
    public final class DisableItemViewHolder {
        public RelativeLayout rlProduct;
        public LinearLayout llGift;
        public TextView tvName;
        public ImageView ivProduct;
        public TextView tvCount;
        public ImageView ivOverflow;
    }
}
