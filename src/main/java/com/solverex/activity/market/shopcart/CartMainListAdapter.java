/*
 * Renders the shopping cart as one row per Branch, and each row holds a NestedListView whose
 * adapter is rebuilt on every getView. Enabled branches get a CartNestedListAdapter and disabled
 * ones get a CartNestedDisableListAdapter. Both receive the current mCartStatus, so setCartStatus
 * reaches the product rows only through the redraw that notifyDataSetChanged triggers.
 * Product-level events from the nested adapter are forwarded to a single OnCartListener, and the
 * group position is added to the count callbacks so the listener gets both the group and the child
 * index. Data arrives through setData, which copies the given list into the adapter's own list.
 */
package com.solverex.activity.market.shopcart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ShopCartBean.Branch;
import com.solverex.task.bean.ShopCartBean.Product;
import com.solverex.util.StringUtils;
import com.solverex.widget.NestedListView;

import java.util.ArrayList;

/**
 * 购物车
 * @className CartMainListAdapter
 */
public class CartMainListAdapter extends BaseAdapter {
    
    /** 正常状态. */
    public static final int STATE_NORMAL = 1;

    /** 编辑状态. */
    public static final int STATE_EDIT = 2;
    
    /**
     * Either STATE_NORMAL or STATE_EDIT; it is handed to each nested adapter when getView creates
     * it.
     */
    private int mCartStatus = STATE_NORMAL;

    /**
     * This list belongs to the adapter: setData replaces its contents rather than the reference,
     * and the positions passed to the listener index into it.
     */
    private ArrayList<Branch> mBranches = new ArrayList<Branch>();

    private LayoutInflater mInflater;

    /**
     * May be null; every forwarding call below checks it first, so events are dropped until
     * setOnCartListener is called.
     */
    private OnCartListener mOnCartListener;
    
    private boolean mIgnore;
    
    private Context mContext;

    /**
     * 构造函数
     */
    public CartMainListAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置数据.
     */
    public void setData(ArrayList<Branch> branches) {
        // Clearing first means a null or empty argument leaves the cart empty instead of keeping
        // the old branches.
        mBranches.clear();
        if (branches != null && branches.size() > 0) {
            mBranches.addAll(branches);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mBranches.size();
    }

    @Override
    public Object getItem(int position) {
        return mBranches.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay stable across setData calls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Branch branch;
        final GroupViewHolder holder;
        // A fresh row is inflated and its views are cached in the tag; a recycled row reuses the
        // cached views.
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = mInflater.inflate(R.layout.cart_main_list_adapter_layout, null);
            holder.ivTitle = ((ImageView) convertView.findViewById(R.id.iv_title));
            holder.tvTitle = ((TextView) convertView.findViewById(R.id.tv_title));
            holder.tvTitle2 = ((TextView) convertView.findViewById(R.id.tv_title2));
            holder.nlvProduct = ((NestedListView) convertView.findViewById(R.id.nlv_product));
            holder.rlClearDisable = (RelativeLayout) convertView.findViewById(R.id.rl_clear_disable);
            holder.tvClearDisable = (TextView) convertView.findViewById(R.id.tv_clear_disable);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        
        // The listener is reset on each bind. At click time it reads the branch from mBranches and
        // reports whether all its products are currently selected, so the toggle itself is left to
        // the listener.
        holder.ivTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnCartListener != null) {
                    mOnCartListener.onGroupClick(position, isAllChildrenSelected(mBranches.get(position).getProducts()));
                }
                
            }
        });
        
        branch =  mBranches.get(position);
        // Only a non-null branch with at least one product is bound; other rows are returned
        // without updating their views.
        if (null != branch && null != branch.getProducts() && branch.getProducts().size() > 0) {
            holder.tvTitle.setText(branch.getTitle());
            holder.tvTitle2.setText(branch.getTitle());
            // Enabled branches show the selection icon and tvTitle; disabled branches show
            // tvTitle2 and the clear-disabled bar instead.
            holder.ivTitle.setImageResource(isAllChildrenSelected(branch.getProducts()) ? R.drawable.eva_sele_red : R.drawable.eva_not_grey);
            holder.ivTitle.setVisibility(branch.isenabled() ? View.VISIBLE : View.GONE);
            holder.tvTitle.setVisibility(branch.isenabled() ? View.VISIBLE : View.GONE);
            holder.tvTitle2.setVisibility(branch.isenabled() ? View.GONE : View.VISIBLE);
            holder.rlClearDisable.setVisibility(branch.isenabled() ? View.GONE : View.VISIBLE);
            if (branch.isenabled()) {
                // A new nested adapter is created on each bind, so it always carries the branch's
                // current product list and mCartStatus.
                CartNestedListAdapter nestedAdapter = new CartNestedListAdapter(mContext, branch.getProducts(), mCartStatus);
                nestedAdapter.setOnProductListener(new CartNestedListAdapter.OnProductListener() {
                    
                    @Override
                    public void skuChange(Product product) {
                        if (mOnCartListener != null) {
                            mOnCartListener.skuChange(product);
                        }
                        
                    }

                    @Override
                    public void onProductClick(Product product) {
                        if (mOnCartListener != null) {
                            mOnCartListener.onProductClick(product);
                        }
                    }

                    @Override
                    public void onDelete(int scId) {
                        if (mOnCartListener != null) {
                            mOnCartListener.onDelete(scId);
                        }
                    }

                    @Override
                    public void countInput(Product product, int count, int stock, int innerPosition) {
                        if (mOnCartListener != null) {
                            // The nested adapter reports only the child index; the outer position
                            // is added here so the listener can find the product by group and
                            // child.
                            mOnCartListener.countInput(product, count, stock, position, innerPosition);
                        }
                    }

                    @Override
                    public void countAddSubtract(Product product, int count, int innerPosition) {
                        if (mOnCartListener != null) {
                            mOnCartListener.countAddSubtract(product, count, position, innerPosition);
                        }
                    }
                });
                holder.nlvProduct.setAdapter(nestedAdapter);
            } else {
                holder.tvClearDisable.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        if (mOnCartListener != null) {
                            // Sends all scIds of the disabled branch, joined by getProductScIds,
                            // so the whole group is cleared with one call.
                            mOnCartListener.clearDisable(getProductScIds(branch.getProducts()));
                        }
                        
                    }
                });
                CartNestedDisableListAdapter nestedDisabledAdapter = new CartNestedDisableListAdapter(mContext, branch.getProducts(), mCartStatus);
                holder.nlvProduct.setAdapter(nestedDisabledAdapter);
            }
            
        }
        return convertView;
    }

    public void setCartStatus(int status) {
        // Setting the same status does nothing and avoids a redraw. A different status triggers
        // notifyDataSetChanged, so getView rebuilds the nested adapters with it.
        if (mCartStatus == status) {
            return;
        }
        mCartStatus = status;
        notifyDataSetChanged();
    }
    
    public void setOnCartListener(OnCartListener listener) {
        mOnCartListener = listener;
    }
    
    /**
     * Returns true unless some non-null product is unchecked; null entries are skipped and an
     * empty list also gives true. Example: checked, null, checked gives true; checked, unchecked
     * gives false and stops at the second item.
     */
    private boolean isAllChildrenSelected(ArrayList<Product> products) {
        boolean allChildrenSeleted = true;
        for (int i = 0; i < products.size(); i++) {
            if (products.get(i) != null && !products.get(i).ischeck()) {
                allChildrenSeleted = false;
                break;
            }
        }
        return allChildrenSeleted;
    }
    
    /**
     * 一组商品的ViewHolder
     */
    public final class GroupViewHolder {
        public ImageView ivTitle;
        public TextView tvTitle;
        public TextView tvTitle2;
        public NestedListView nlvProduct;
        public RelativeLayout rlClearDisable;
        public TextView tvClearDisable;
    }
    
    /**
     * Callbacks for cart actions. In the count callbacks, groupPosition indexes mBranches and
     * childPosition indexes that branch's product list.
     */
    public interface OnCartListener {
        
        public void onProductClick(Product product);
        
        public void onDelete(int scId);
        
        public void skuChange(Product product);
        
        public void clearDisable(String scIds);
        
        public void onGroupClick(int position, boolean selected);
        
        public void countInput(Product product, int qty, int stock, int groupPosition, int childPosition);
        
        public void countAddSubtract(Product product, int qty, int groupPosition, int childPosition);
    }
    
    private String getProductScIds(ArrayList<Product> products) {
        String scIds = "";
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (StringUtils.isBlank(scIds)) {
                    scIds += products.get(i).getScid();
                } else {
                    scIds += "@ITEM@" + products.get(i).getScid();
                }
            }
        }
        return scIds;
    }
}
