package com.solverex.activity.my.myorder;

import android.view.View;

import com.solverex.task.bean.RefundInfoBean;

/**
 * Confirm button of the "withdraw the refund application" dialog of OrderAppRefundNextActivity:
 * closes the dialog and sends the cancel request (task 1055) for the screen's trade, whose result
 * the screen handles.
 */
public class RefundTipsListener implements View.OnClickListener {

    private OrderAppRefundNextActivity mActivity;

    public RefundTipsListener(OrderAppRefundNextActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        if (mActivity.tipsDialog != null) {
            mActivity.tipsDialog.dismiss();
        }
        // The screen's trade id, read the way its onCreate reads it.
        String tid = mActivity.getIntent().getExtras().getString(OrderAppRefundNextActivity.EXTRA_TID, "");
        mActivity.requestAsync(1055, "Trade/CancelRefund", RefundInfoBean.class, "tradeId", tid);
    }
}
