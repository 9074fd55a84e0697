/*
 * Shows the customer's coupons, loads them with task 2120 when the screen is created, and deletes
 * them with task 2121. The title-bar button switches between normal and edit mode, and it keeps
 * the local mStatus and the adapter's mode in step. In edit mode, row checkboxes and the
 * select-all box send the selected ids back through onSelect, which stores them in mDeleteIds for
 * the delete button. A long press deletes a single coupon in either mode. The response of each
 * task replaces the adapter's list and switches between the list and the empty view.
 */
package com.solverex.activity.my.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CouponsBean;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

public class MyCouponsActivity extends BaseTaskActivity implements View.OnClickListener, CouponsListAdapter.OnSelectListener {
    private ListView mCouponLv;
    private CouponsListAdapter mCouponAdapter;
    private int mStatus = CouponsListAdapter.STATE_NORMAL;
    private CheckBox mSelectAllCb;
    private TextView mDeleteTv;
    private RelativeLayout mOperateRl;
    /**
     * A "-"-joined id string, updated only through onSelect; empty means nothing is selected.
     */
    private String mDeleteIds = "";
    /**
     * Kept in a field so the confirm handler can dismiss the dialog that opened it.
     */
    private CommonTextDialog dialog;
    private TextView mEmptyTv;
    private LinearLayout mEmptyLay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_coupons_fragment_layout);
        // initView has to run before the request, because onTaskResult uses the adapter and views
        // that it creates.
        initView();
        showProgressDialog();
        // 2120: load the customer's coupons
        requestAsync(2120, "Coupon/CustomerCoupon", CouponsBean.class);
    }

    private void initView() {
        setCommonTitleText(R.string.my_coupon);
        // Each press flips the mode, pushes it to the adapter and shows or hides the bar with the
        // select-all and delete controls.
        setOperationTextView(getString(R.string.manage), 0, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mStatus) {
                    case CouponsListAdapter.STATE_NORMAL:
                        mStatus = CouponsListAdapter.STATE_EDIT;
                        mCouponAdapter.setCouponStatus(mStatus);
                        mTitleBar.setOperationText(getString(R.string.complete));
                        mOperateRl.setVisibility(View.VISIBLE);
                        break;
                    case CouponsListAdapter.STATE_EDIT:
                        mStatus = CouponsListAdapter.STATE_NORMAL;
                        mCouponAdapter.setCouponStatus(mStatus);
                        mTitleBar.setOperationText(getString(R.string.manage));
                        mOperateRl.setVisibility(View.GONE);
                        break;
                }
            }
        }, 0);
        // The manage button stays hidden until a load returns at least one coupon.
        mTitleBar.setOperationTextVisible(View.GONE);
        mCouponLv = (ListView) findViewById(R.id.lv_coupon);
        mOperateRl = (RelativeLayout) findViewById(R.id.rl_operate);
        mSelectAllCb = (CheckBox) findViewById(R.id.cb_select_all);
        mDeleteTv = (TextView) findViewById(R.id.tv_delete);
        mEmptyLay = (LinearLayout) findViewById(R.id.ll_empty);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty_view);
        // A click listener is used instead of a checked-change listener, so the setChecked call in
        // onSelect does not start selectAll again.
        mSelectAllCb.setOnClickListener(this);
        mDeleteTv.setOnClickListener(this);
        mCouponAdapter = new CouponsListAdapter(mContext);
        mCouponAdapter.setOnSelectListener(this);
        mCouponLv.setAdapter(mCouponAdapter);
        mCouponLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Deletes only the pressed coupon and ignores any checkbox selection. Returning
                // true consumes the long press.
                final CouponsBean.Coupon coupon = (CouponsBean.Coupon) mCouponAdapter.getItem(position);
                dialog = CommonDialogUtils.showCommonDialogText(MyCouponsActivity.this, "", getString(R.string.sure_delete_coupons), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        LogUtils.logInfo("mDeleteIds" + coupon.getId());

                        showProgressDialog();
                        requestAsync(2121, "Coupon/DeleteCoupon", CouponsBean.class, "IDs", "" + coupon.getId());
                    }
                });
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_delete:
                if (!StringUtils.isBlank(mDeleteIds)) {
                    dialog = CommonDialogUtils.showCommonDialogText(MyCouponsActivity.this, "", getString(R.string.sure_delete_coupons), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // mDeleteIds is read when the user confirms, not when the dialog
                            // opened.
                            if (!StringUtils.isBlank(mDeleteIds)) {
                                LogUtils.logInfo("mDeleteIds" + mDeleteIds);
                                // 2121: delete the coupons, IDs separated by "-"
                                showProgressDialog();
                                requestAsync(2121, "Coupon/DeleteCoupon", CouponsBean.class, "IDs", mDeleteIds);
                            }
                        }
                    });

                } else {
                    ToastUtils.showMessage(mContext, R.string.coupon_delete_warning);
                }
                break;
            case R.id.cb_select_all:
                if (mCouponAdapter != null) {
                    // The box has already toggled itself by this point. selectAll then flips the
                    // flags, and onSelect sets the box to the real result.
                    mCouponAdapter.selectAll();
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, Object params, BaseBean result) {
        super.onTaskResult(taskId, params, result);
        switch (taskId) {
            case 2120:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    CouponsBean couponsBean = (CouponsBean) result;
                    // After a successful load or delete, the server's list replaces the rows and
                    // every row becomes unchecked.
                    mCouponAdapter.setData(couponsBean.getData().getCoupons());
                    // An empty or null list hides the list, the edit bar and the manage button.
                    // Only the empty message is left.
                    if (couponsBean.getData().getCoupons() == null
                            || couponsBean.getData().getCoupons().size() == 0) {
                        mEmptyTv.setText(R.string.coupon_null);
                        mEmptyLay.setVisibility(View.VISIBLE);
                        mCouponLv.setVisibility(View.GONE);
                        mOperateRl.setVisibility(View.GONE);
                        mTitleBar.setOperationTextVisible(View.GONE);
                    } else {
                        mEmptyLay.setVisibility(View.GONE);
                        mCouponLv.setVisibility(View.VISIBLE);
                        mTitleBar.setOperationTextVisible(View.VISIBLE);
                    }
                }
                // This check is separate from the success check above and shows the failure text
                // in the same empty view.
                if (result.isFailed()) {
                    mEmptyTv.setText(R.string.return_fail);
                    mEmptyLay.setVisibility(View.VISIBLE);
                    mCouponLv.setVisibility(View.GONE);
                    mOperateRl.setVisibility(View.GONE);
                    mTitleBar.setOperationTextVisible(View.GONE);
                }
                break;
            case 2121:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    CouponsBean couponsBean = (CouponsBean) result;
                    // The delete response carries the remaining coupons, which are shown directly
                    // without a separate reload.
                    mCouponAdapter.setData(couponsBean.getData().getCoupons());
                    if (couponsBean.getData().getCoupons() == null
                            || couponsBean.getData().getCoupons().size() == 0) {
                        mEmptyTv.setText(R.string.coupon_null);
                        mEmptyLay.setVisibility(View.VISIBLE);
                        mCouponLv.setVisibility(View.GONE);
                        mOperateRl.setVisibility(View.GONE);
                        mTitleBar.setOperationTextVisible(View.GONE);
                    } else {
                        mEmptyLay.setVisibility(View.GONE);
                        mCouponLv.setVisibility(View.VISIBLE);
                        mTitleBar.setOperationTextVisible(View.VISIBLE);
                    }

                }
                break;
        }
    }

    @Override
    public void onSelect(String ids, boolean isSelectAll) {
        mDeleteIds = ids;
        // Sets the box only when it differs from the adapter's answer, so a value that is already
        // correct is not set again.
        if (mSelectAllCb.isChecked() != isSelectAll) {
            mSelectAllCb.setChecked(isSelectAll);
        }
    }
}
