package com.solverex.activity.my.myorder;

import android.os.Bundle;
import android.view.View;

import com.solverex.R;
import com.solverex.framework.BaseCommonTitleActivity;

import org.simple.eventbus.EventBus;

/**
 * Thank-you page shown after an order was evaluated. Its button takes the user back to the
 * order list, which switches to its first tab on ACTION_THANKEVLUATE_CHECK.
 */
public class OrderThankEvaluateActivity extends BaseCommonTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_thank_evaluate);
        setCommonTitleText(R.string.order_thank_evaluate_title);
        findViewById(R.id.tv_check_order).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_order:
                EventBus.getDefault().post("ACTION_THANKEVLUATE_CHECK");
                finish();
                break;
            default:
                break;
        }
    }
}
