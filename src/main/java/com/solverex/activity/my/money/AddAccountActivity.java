/*
 * Collects an Alipay withdrawal account, holder name and mobile number, and submits them with
 * request 1134 once none of them is blank. On a successful reply it forwards the three values to
 * VerificationCodeActivity, together with the token and display mobile from the response, and then
 * closes. The entered values are kept in fields between onClick and onTaskResult, so the result
 * handler passes exactly what was sent. The ADD_NEW flag read at creation is passed on unchanged.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddAlipayPayAccountBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

/**
 * 设置提现账号界面
 */
public class AddAccountActivity extends BaseTaskActivity implements View.OnClickListener {
    private EditText mAccountEt;
    private EditText mNameEt;
    private EditText mPhoneEt;
    private Button   mNextBtn;

    /**
     * The inputs are captured at submit time, and onTaskResult reads these fields instead of the
     * EditTexts, so edits made while the request is pending are not forwarded.
     */
    private String mAccount;
    private String mName;
    private String mMobile;
    /**
     * Comes from the ADD_NEW intent extra and defaults to false; this screen only relays it to the
     * verification screen.
     */
    private boolean mAddNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);
        mAddNew = getIntent().getBooleanExtra("ADD_NEW", false);
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.set_alipay_account);

        mAccountEt = (EditText) findViewById(R.id.et_alipay_account);
        mNameEt = (EditText) findViewById(R.id.et_alipay_name);
        mPhoneEt = (EditText) findViewById(R.id.et_alipay_phone);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 下一步
            case R.id.btn_next:
                // 填写账号信息
                mAccount = mAccountEt.getText().toString();
                mName = mNameEt.getText().toString();
                mMobile = mPhoneEt.getText().toString();
                // 检验账号
                if (StringUtils.isBlank(mAccount))
                    ToastUtils.showMessage(mContext, R.string.alipay_account_hint);
                else if (StringUtils.isBlank(mName))
                    ToastUtils.showMessage(mContext, R.string.alipay_name_hint);
                else if (StringUtils.isBlank(mMobile))
                    ToastUtils.showMessage(mContext, R.string.alipay_phone_hint);
                // 添加提现账号
                else {
                    // This dialog is dismissed in onTaskResult for task 1134 whatever the returned
                    // status is.
                    showProgressDialog();
                    // Request parameters follow the bean class as alternating key and value
                    // strings.
                    requestAsync(1134, "Fx/AddAlipayPayAccount",
                            AddAlipayPayAccountBean.class,
                            "AlipayAccount", mAccount,
                            "AliPayName", mName,
                            "Mobile", mMobile);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, Object result, BaseBean bean) {
        super.onTaskResult(taskId, result, bean);
        switch (taskId) {
            // 添加提现账号
            case 1134:
                dismissProgressDialog();
                // On a non-success status this handler only hides the dialog, and the form stays
                // open for another try.
                if (bean.isStatusSuccess()) {
                    AddAlipayPayAccountBean addBean = (AddAlipayPayAccountBean) bean;
                    Intent intent = new Intent(AddAccountActivity.this, VerificationCodeActivity.class);
                    intent.putExtra("ALIPAY_ACCOUNT", mAccount);
                    intent.putExtra("ALIPAY_NAME", mName);
                    intent.putExtra("ALIPAY_MOBILE", mMobile);
                    intent.putExtra("ALIPAY_TOKEN", addBean.getData().getVtoken());
                    intent.putExtra("MOBILE_SHOW", addBean.getData().getMobile());
                    intent.putExtra("ADD_NEW", mAddNew);
                    startActivity(intent);
                    // Finishing here takes the form out of the back stack, so going back from
                    // verification does not return to it.
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
