/*
 * Checks that both fields are filled, then sends them with the trade id in one
 * Trade/UploadLogistics request. On success it posts ACTION_ORDER_NEED_REFRESH and closes. Nothing
 * is sent while either field is blank.
 */
package com.solverex.activity.my.myorder;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

import org.simple.eventbus.EventBus;

/**
 * 填写物流单号: the buyer sends the courier company and tracking number of a return (refund status
 * 1, waiting for the buyer's shipment). Extra tid: the trade id. On success the order screens are
 * told to reload and this screen closes; the refund details reload on resume.
 */
public class OrderUploadLogisticsinfoActivity extends BaseTaskActivity implements View.OnClickListener {

    public static final String tid = "tid";

    private EditText mCompanyEt;
    private EditText mNumberEt;
    private String mTradeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_upload_logisticsinfo);
        // This is null if the caller leaves out the tid extra, and it is sent as given.
        mTradeId = getIntent().getStringExtra(tid);
        setCommonTitleText(R.string.order_upload_logistics_title);
        mCompanyEt = (EditText) findViewById(R.id.et_logistics_company);
        mNumberEt = (EditText) findViewById(R.id.et_logistics_number);
        findViewById(R.id.tv_logistics_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logistics_submit:
                // Both fields are trimmed, so input made only of spaces counts as blank and
                // surrounding spaces are never sent.
                String company = mCompanyEt.getText().toString().trim();
                String number = mNumberEt.getText().toString().trim();
                // The company is checked first, so when both fields are blank only its hint shows.
                if (StringUtils.isBlank(company)) {
                    ToastUtils.showMessage(mContext, R.string.order_upload_logistics_company_hint);
                } else if (StringUtils.isBlank(number)) {
                    ToastUtils.showMessage(mContext, R.string.order_upload_logistics_number_hint);
                } else {
                    showProgressDialog();
                    requestAsync(1151, "Trade/UploadLogistics", BaseBean.class, "tradeid", mTradeId,
                            "company", company, "number", number);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        super.onTaskResult(taskKey, params, result);
        switch (taskKey) {
            case 1151:
                dismissProgressDialog();
                // On failure the screen stays open with the typed text for another try.
                if (result.isStatusSuccess()) {
                    EventBus.getDefault().post("ACTION_ORDER_NEED_REFRESH");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
