package com.solverex.activity.my.myorder;

import android.os.Bundle;
import android.view.View;

import com.solverex.R;
import com.solverex.framework.BaseCommonTitleActivity;

/**
 * Shown after the refund application was withdrawn (Trade/CancelRefund); the refund details
 * screen has already closed, so its button simply closes this page.
 */
public class OrderCancleRefundSucced extends BaseCommonTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_cancle_refund_succed);
        setCommonTitleText(R.string.order_cancle_refund_title);
        findViewById(R.id.tv_cancle_refund_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle_refund_back:
                finish();
                break;
            default:
                break;
        }
    }
}
