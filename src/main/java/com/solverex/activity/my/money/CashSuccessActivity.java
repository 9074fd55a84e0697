/*
 * Shows the result of a withdrawal by displaying the account and amount passed in as the
 * CASH_ACCOUNT and CASH_AMOUNT extras. The complete button only closes the screen, and no request
 * is made.
 */
package com.solverex.activity.my.money;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;

/**
 * 提现成功
 */
public class CashSuccessActivity extends BaseTaskActivity implements View.OnClickListener {

    private TextView mAccountTv;
    private TextView mAmountTv;
    private Button   mCompleteBtn;

    private String mAccountStr;
    private String mAmountStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_success);

        mAccountStr = getIntent().getStringExtra("CASH_ACCOUNT");
        mAmountStr = getIntent().getStringExtra("CASH_AMOUNT");
        initView();
    }

    private void initView() {
        setCommonTitleText("提现详情");

        mAccountTv = (TextView) findViewById(R.id.tv_account);
        mAmountTv = (TextView) findViewById(R.id.tv_amount);
        mCompleteBtn = (Button) findViewById(R.id.btn_complete);

        mCompleteBtn.setOnClickListener(this);

        mAccountTv.setText(mAccountStr);
        // The amount string is shown as received with a yuan sign in front, so "50.00" appears as
        // "¥50.00".
        mAmountTv.setText("¥" + mAmountStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 完成
            case R.id.btn_complete:
                // Closing returns to whichever activity lies below this one in the task.
                finish();
                break;
            default:
                break;
        }
    }
}
