/*
 * Runs the coupon list for the coupons screen and tracks which rows are checked for deletion.
 * setData replaces the list and rebuilds a flag list of the same length, all unchecked. getView
 * styles each row by the coupon's status and, in edit mode, shows a checkbox that writes into
 * those flags. Every change in selection, from a row or from selectAll, is reported through
 * OnSelectListener as a "-"-joined id string plus whether every row is checked. The adapter is
 * then told to redraw, so the visible checkboxes are set from the flags again.
 */
package com.solverex.activity.my.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.CouponsBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.StringUtils;

import java.util.ArrayList;

public class CouponsListAdapter extends BaseAdapter {
    private ArrayList<CouponsBean.Coupon> mCoupons = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Holds STATE_NORMAL or STATE_EDIT; getView reads it on every bind to decide whether the
     * checkbox column is shown.
     */
    private int mCouponStatus = CouponsListAdapter.STATE_NORMAL;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_EDIT = 2;
    /**
     * One flag per entry of mCoupons at the same index; only setData resizes it, so each index
     * getView or getSelectIds reads is backed by a flag.
     */
    private ArrayList<Boolean> mSelectStatus = new ArrayList<>();
    private OnSelectListener mOnSelectListener;

    public CouponsListAdapter(Context context) {
        this.mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored, so the rows already shown stay as they were. Any list, even an empty
     * one, clears every earlier selection.
     */
    public void setData(ArrayList<CouponsBean.Coupon> data) {
        if (data != null) {
            mCoupons = null;
            mCoupons = data;
            mSelectStatus.clear();
            for (int i = 0; i < data.size(); i++) {
                mSelectStatus.add(false);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mCoupons.size();
    }

    @Override
    public Object getItem(int position) {
        return mCoupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the holder stored in the view's tag, so findViewById runs only when a row is first
     * inflated.
     */
    @Override
    public View getView(final int index, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.coupons_list_adapter_layout, null);
            holder.content = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.select = (CheckBox) view.findViewById(R.id.cb_select);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.leftImage = (ImageView) view.findViewById(R.id.iv_left);
            holder.rightLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
            holder.price = (TextView) view.findViewById(R.id.tv_price);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.period = (TextView) view.findViewById(R.id.tv_period);
            holder.rightImage = (ImageView) view.findViewById(R.id.iv_right);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        int colorEffective = mContext.getResources().getColor(R.color.common_141414);
        int colorInvalid = mContext.getResources().getColor(R.color.common_838383);
        int colorInUseAndInvalid = mContext.getResources().getColor(R.color.common_c8c8c8);
        final CouponsBean.Coupon coupon = mCoupons.get(index);
        holder.name.setText(coupon.getName());
        holder.price.setText(coupon.getPrice());
        holder.title.setText("使用条件: " + coupon.getTitle());
        holder.period.setText("使用期限:" + coupon.getPeriod());
        // Statuses 0 and 2 share the first styling, and 1 uses the faded colours and shows the
        // right-hand icon. Every branch sets the same fields, so a recycled row does not keep the
        // look of its previous coupon.
        switch (coupon.getStatus()) {
            case 0:
            case 2:
                holder.leftImage.setImageResource(R.drawable.my_coupons_effective_a);
                holder.rightLayout.setBackgroundResource(R.drawable.my_coupons_effective_b);
                holder.name.setTextColor(colorEffective);
                holder.title.setTextColor(colorInvalid);
                holder.period.setTextColor(colorInvalid);
                holder.rightImage.setVisibility(View.GONE);
                break;
            case 1:
                holder.leftImage.setImageResource(R.drawable.my_coupons_invalid_a);
                holder.rightLayout.setBackgroundResource(R.drawable.my_coupons_invalid_b);
                holder.name.setTextColor(colorInUseAndInvalid);
                holder.title.setTextColor(colorInUseAndInvalid);
                holder.period.setTextColor(colorInUseAndInvalid);
                holder.rightImage.setImageResource(R.drawable.my_coupons_invalid_fai);
                holder.rightImage.setVisibility(View.VISIBLE);
                break;
        }
        switch (mCouponStatus) {
            case STATE_NORMAL:
                holder.select.setVisibility(View.GONE);
                // The reset to zero is needed because row views are recycled and may still carry
                // the edit-mode offset.
                holder.content.scrollTo(0, 0);
                break;
            case STATE_EDIT:
                holder.select.setVisibility(View.VISIBLE);
                // Resetting before scrollBy keeps the offset at exactly one 38 dp step instead of
                // adding another step on each rebind. The negative x shifts the content right to
                // make room for the checkbox.
                holder.content.scrollTo(0, 0);
                holder.content.scrollBy(-DensityUtils.dpToPx(mContext, 38.0F), 0);
                // The listener is set before setChecked. A recycled checkbox that changes state
                // therefore reports this row's index with this row's own stored value, and the
                // flag is left as it was.
                holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // The flag is stored only while a listener is registered. When it is, the
                        // new selection is reported and the list rebinds so the other rows stay in
                        // step.
                        if (mOnSelectListener != null) {
                            mSelectStatus.set(index, b);
                            mOnSelectListener.onSelect(getSelectIds(), isSelectAll());
                            notifyDataSetChanged();
                        }

                    }
                });
                holder.select.setChecked(mSelectStatus.get(index));
                break;
        }
        return view;
    }

    /**
     * Rebinds only when the mode actually changes, so repeated calls with the same value cost
     * nothing.
     */
    public void setCouponStatus(int couponStatus) {
        if (mCouponStatus != couponStatus) {
            mCouponStatus = couponStatus;
            notifyDataSetChanged();
        }
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    /**
     * Joins the ids of the checked rows in list order. For example, rows 0 and 2 checked with ids
     * 5 and 9 give "5-9". With nothing checked the result stays empty, because the separator is
     * only added once something is already in the string.
     */
    private String getSelectIds() {
        String ids = "";
        for (int i = 0; i < mCoupons.size(); ++i) {
            if (mSelectStatus.get(i)) {
                if (StringUtils.isBlank(ids)) {
                    ids = "" + mCoupons.get(i).getId();
                } else {
                    ids = ids + "-" + mCoupons.get(i).getId();
                }
            }
        }
        return ids;
    }

    /**
     * This toggles the selection: if every row is checked all are cleared, otherwise all are
     * checked. onSelect is told of the new selection here, and the rebind then sets each visible
     * checkbox.
     */
    public void selectAll() {
        boolean selectAll = !isSelectAll();
        for (int i = 0; i < mCoupons.size(); ++i) {
            mSelectStatus.set(i, selectAll);
        }
        if (mOnSelectListener != null) {
            mOnSelectListener.onSelect(getSelectIds(), isSelectAll());
        }
        notifyDataSetChanged();
    }

    /**
     * Returns false at the first unchecked flag. So [true, false, true] gives false, while an
     * empty list gives true.
     */
    private boolean isSelectAll() {
        boolean selectAllCheck = false;
        for (int i = 0; i < mSelectStatus.size(); ++i) {
            if (!mSelectStatus.get(i)) {
                return selectAllCheck;
            }
        }
        selectAllCheck = true;
        return selectAllCheck;
    }

    public final class ViewHolder {
        public LinearLayout content;
        private CheckBox select;
        public TextView name;
        public ImageView leftImage;
        public RelativeLayout rightLayout;
        public TextView price;    // 面额
        public TextView title;   // 使用条件
        public TextView period;   // 使用期限
        public ImageView rightImage;    // 指示图标
    }

    /**
     * ids uses the format built by getSelectIds; isSelectAll reflects every flag after the change.
     */
    public interface OnSelectListener {
        void onSelect(String ids, boolean isSelectAll);
    }
}
