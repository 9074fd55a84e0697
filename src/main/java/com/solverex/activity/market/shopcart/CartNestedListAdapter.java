/*
 * Lists the products of one enabled cart branch, one row each, with a selection icon, price, spec,
 * quantity controls, gifts and an over-stock marker. The cart status fixed at construction decides
 * how a row behaves. In normal state the quantity controls and price are shown, a tap opens
 * GoodsDetailActivity and a long press asks for deletion. In edit state those controls give way to
 * a more-specs label and a tap asks for a spec change. Selection, delete, spec and quantity
 * actions are not applied here but passed to OnProductListener, which CartMainListAdapter forwards
 * to its own listener with the group position added.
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
import com.solverex.util.ToastUtils;

import java.util.ArrayList;

/**
 * 购物车
 * @className CartNestedListAdapter
 */
public class CartNestedListAdapter extends BaseAdapter {

    /**
     * Either STATE_NORMAL or STATE_EDIT from CartMainListAdapter, set once in the constructor; the
     * switch in getView handles only these two values.
     */
    private int mCartStatus;

    private ArrayList<Product> mProducts = new ArrayList<Product>();

    private LayoutInflater mInflater;

    /**
     * Null until setOnProductListener is called; most handlers check it and drop the action while
     * it is unset.
     */
    private OnProductListener mOnProductListener;
    
    private Context mContext;

    /**
     * 构造函数
     */
    public CartNestedListAdapter(Context context, ArrayList<Product> datas, int status) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mCartStatus = status;
        // Only a non-empty list is copied; otherwise the adapter shows no rows.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = mInflater.inflate(R.layout.cart_nested_list_adapter_layout, null);
            holder.rlProduct = (RelativeLayout) convertView.findViewById(R.id.rl_product);
            holder.llCountEdit = (LinearLayout) convertView.findViewById(R.id.ll_count_edit);
            holder.llGift = (LinearLayout) convertView.findViewById(R.id.ll_gift);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            holder.ivProduct = (ImageView) convertView.findViewById(R.id.iv_product);
            holder.tvSku = (TextView) convertView.findViewById(R.id.tv_sku);
            holder.tvMoreSku = (TextView) convertView.findViewById(R.id.tv_more_sku);
            holder.tvGoodsCount = (TextView) convertView.findViewById(R.id.tv_goods_count);
            holder.rlGoodsCount = (RelativeLayout) convertView.findViewById(R.id.rl_goods_count);
            holder.ivMinus = (ImageView) convertView.findViewById(R.id.tv_minus);
            holder.ivPlus = (ImageView) convertView.findViewById(R.id.tv_plus);
            holder.ivOverflow = (ImageView) convertView.findViewById(R.id.iv_overflow);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        final Product product = mProducts.get(position);
        if (product != null) {
            holder.tvName.setText(product.getProductname());
            // The price is shown as returned, prefixed with ¥ and with no number formatting.
            holder.tvPrice.setText("¥" + product.getSellingprice());
            holder.tvGoodsCount.setText("" + product.getCount());
            holder.tvSku.setText("规格: " + product.getSkutitle());
            // The icon mirrors the product's check flag; toggling is left to the listener through
            // onProductClick.
            holder.ivSelect.setImageResource(product.ischeck() ? R.drawable.eva_sele_red : R.drawable.eva_not_grey);
            // Count above stock shows the marker: count 5 with stock 3 shows it, and count 3 with
            // stock 3 hides it.
            holder.ivOverflow.setVisibility(product.getCount() > product.getStock() ? View.VISIBLE : View.GONE);
            ImageLoaderUtils.displayImageCacheable(FileNameUtils.appendToFileName(product.getImage(), "_150_150"), holder.ivProduct, true);
            setGiftView(holder.llGift, product.getGifts());
        }
        
        // Every handler is reattached on each bind so that it captures this row's product and
        // position.
        holder.ivSelect.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mOnProductListener != null) {
                    mOnProductListener.onProductClick(product);
                }
            }
        });

        holder.rlGoodsCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnProductListener != null) {
                    // Passes the current count, stock and row index; the new quantity is not
                    // chosen here but left to the listener.
                    mOnProductListener.countInput(product, product.getCount(), product.getStock(), position);
                }
            }
        });

        holder.ivMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens at a count of 1 or below, so minus never requests zero. If the
                // count already exceeds stock, the request drops straight to stock: count 5 with
                // stock 3 requests 3, and count 3 with stock 10 requests 2.
                if (product.getCount() > 1 && mOnProductListener != null) {
                    if (product.getCount() > product.getStock()) {
                        mOnProductListener.countAddSubtract(product, product.getStock(), position);
                    } else {
                        mOnProductListener.countAddSubtract(product, product.getCount() - 1, position);
                    }
                    
                }
            }
        });

        holder.ivPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At or above stock the toast is shown even when no listener is set; otherwise
                // count plus one is requested. Example: count 3 with stock 3 shows the toast, and
                // count 2 with stock 3 requests 3. The product's count is not changed here.
                if (product.getCount() >= product.getStock()) {
                    ToastUtils.showMessage(mContext, R.string.can_not_more);
                } else if(mOnProductListener != null) {
                    mOnProductListener.countAddSubtract(product, product.getCount() + 1, position);
                }
            }
        });

        // The status decides which controls show and what a row tap does; the click listener on
        // rlProduct is replaced in both states.
        switch (mCartStatus) {
        case CartMainListAdapter.STATE_NORMAL:
            // 正常状态
            holder.llCountEdit.setVisibility(View.VISIBLE);
            holder.tvPrice.setVisibility(View.VISIBLE);
            holder.tvMoreSku.setVisibility(View.GONE);
            holder.rlProduct.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                    // Only rlProduct carries this listener, so the rl_product case is always the
                    // one taken.
                    case R.id.rl_product:
                        Intent intent = new Intent(mContext,
                                GoodsDetailActivity.class);
                        intent.putExtra("PRODUCT_ID", product.getProductid());
                        mContext.startActivity(intent);
                        break;
                    default:
                        break;
                    }
                }
            });
            // In normal state a long press asks the listener to delete by scId. Returning true
            // consumes the long press.
            holder.rlProduct.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    if (mOnProductListener != null) {
                        mOnProductListener.onDelete(product.getScid());
                    }
                    return true;
                }
            });
            break;
        case CartMainListAdapter.STATE_EDIT:
            // 编辑状态
            holder.llCountEdit.setVisibility(View.GONE);
            holder.tvPrice.setVisibility(View.GONE);
            holder.tvMoreSku.setVisibility(View.VISIBLE);
            // In edit state a tap asks for a spec change instead of opening the detail page.
            holder.rlProduct.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mOnProductListener != null) {
                        mOnProductListener.skuChange(product);
                    }
                }
            });
            
            break;
        default:
            break;
        }
        return convertView;
    }
    
    /**
     * 设置mOnProductListener.
     *
     * @param onProductListener the new mOnProductListener
     */
    public void setOnProductListener(OnProductListener onProductListener) {
        // Replaces any previous listener; later taps go to the new one.
        mOnProductListener = onProductListener;
    }
    
    /**
     * Renders gifts the same way as the disabled adapter. Old gift rows are removed only when new
     * ones exist, and a null or empty list just hides the container.
     */
    private void setGiftView(LinearLayout giftContainer, final ArrayList<ProductDetailBean.Gift> gifts) {
        int giftSize = gifts != null ? gifts.size() : 0;
        if (gifts != null && gifts.size() > 0) {
            giftContainer.removeAllViews();
            for (int i = 0; i < giftSize; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Each gift row gets a 6dp top margin, converted to pixels for the screen density.
                params.setMargins(0, DensityUtils.dpToPx(mContext, 6.0F), 0, 0);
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
                            // Gift taps open the gift's product only in normal state; in edit
                            // state they do nothing.
                            if (mCartStatus == CartMainListAdapter.STATE_NORMAL) {
                                Intent intent = new Intent(mContext, GoodsDetailActivity.class);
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
     * 一组中的商品ViewHolder
     */
    public final class ItemViewHolder {
        public RelativeLayout rlProduct;
        public LinearLayout llGift;
        public LinearLayout llCountEdit;
        public ImageView ivSelect;
        public TextView tvName;
        public TextView tvPrice;
        public ImageView ivProduct;
        public TextView tvSku;
        public RelativeLayout rlGoodsCount;   // 点击输入数量
        public TextView tvGoodsCount;   // 商品数量
        public TextView tvMoreSku;  // 更多规格
        public ImageView ivMinus;   // 点击减
        public ImageView ivPlus;    // 点击加
        public ImageView ivOverflow;  // 超出库存标识
    }

    /**
     * Package-private callbacks from this adapter; position is the row index within this branch's
     * product list.
     */
    interface OnProductListener {
        
        public void onProductClick(Product product);
        
        public void onDelete(int scId);
        
        public void skuChange(Product product);
        
        public void countInput(Product product, int qty, int stock, int position);
        
        public void countAddSubtract(Product product, int qty, int position);
    }
}
