/*
 * Collects the real name and phone number for an Alipay account whose id and masked hints arrive
 * as intent extras, checks them with the server, and on success hands the entered values plus the
 * returned token to VerificationCodeActivity. onCreate reads the extras before initView, because
 * initView builds the input hints from them. onClick submits task 1140, and onTaskResult consumes
 * its answer.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddAlipayPayAccountBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

public class VerifyAlipayInfoActivity extends BaseTaskActivity implements View.OnClickListener {

    private EditText mNameEt;
    private EditText mPhoneEt;
    private TextView mAccountTv;
    private Button mNextBtn;
    private String mAccountHint;
    private String mNameHint;
    private String mMobileHint;
    /**
     * mName and mMobile hold the values at the moment of submission, so the result handler
     * forwards exactly what was sent even if the fields are edited while the request runs.
     */
    private String mName;
    private String mMobile;
    /**
     * Account id from the ALIPAY_ID extra, -1 when the extra is absent; it is sent to the server
     * and forwarded unchanged.
     */
    private int mAlipayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_alipay_info);
        mAlipayId = getIntent().getIntExtra("ALIPAY_ID", -1);
        mAccountHint = getIntent().getStringExtra("ACCOUNT_HINT");
        mNameHint = getIntent().getStringExtra("NAME_HINT");
        mMobileHint = getIntent().getStringExtra("MOBILE_HINT");
        initView();
    }

    private void initView() {
        setCommonTitleText("验证支付宝信息");
        mAccountTv = (TextView) findViewById(R.id.tv_alipay_account);
        mNameEt = (EditText) findViewById(R.id.et_alipay_name);
        mPhoneEt = (EditText) findViewById(R.id.et_alipay_phone);
        mNextBtn = (Button) findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);

        mAccountTv.setText(mAccountHint);
        // Masks every character of the name hint except the last, e.g. a hint "abcd" becomes
        // "***d"; the hint must be non-null and non-empty for the substring calls to succeed.
        mNameEt.setHint(getStar(mNameHint.substring(0, mNameHint.length() - 1)) +
                mNameHint.subSequence(mNameHint.length() - 1, mNameHint.length()));
        // Shows only the first 11 characters of the mobile hint, so the hint needs at least that
        // many characters.
        mPhoneEt.setHint(mMobileHint.substring(0, 11));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_next:
                mName = mNameEt.getText().toString();
                mMobile = mPhoneEt.getText().toString();
                // The name is checked before the phone, so only the first missing field is
                // reported.
                if (StringUtils.isBlank(mName)) {
                    ToastUtils.showMessage(mContext, R.string.alipay_name_hint);
                } else if (StringUtils.isBlank(mMobile)) {
                    ToastUtils.showMessage(mContext, R.string.alipay_phone_hint);
                } else {
                    showProgressDialog();
                    requestAsync(1140, "Fx/ForgetPwdCheckAlipayNo",
                            AddAlipayPayAccountBean.class, "AlipayId", String.valueOf(mAlipayId),
                            "AliPayName", mName, "Mobile", mMobile);
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int taskCode, Object data, BaseBean response) {
        super.onTaskResult(taskCode, data, response);
        switch (taskCode) {
            case 1140:
                dismissProgressDialog();
                // On failure nothing more happens here beyond closing the progress dialog, and the
                // screen stays open for another attempt.
                if (response.isStatusSuccess()) {
                    AddAlipayPayAccountBean resultData = (AddAlipayPayAccountBean) response;
                    Intent intent = new Intent(this, VerificationCodeActivity.class);
                    intent.putExtra("COME_SOURCE", 1);
                    intent.putExtra("ALIPAY_ID", mAlipayId);
                    intent.putExtra("ALIPAY_ACCOUNT", mAccountHint);
                    intent.putExtra("ALIPAY_NAME", mName);
                    intent.putExtra("ALIPAY_MOBILE", mMobile);
                    intent.putExtra("ALIPAY_TOKEN", resultData.getData().getVtoken());
                    intent.putExtra("MOBILE_SHOW", resultData.getData().getMobile());
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the code screen does not
                    // return here.
                    finish();
                }
                break;
        }
    }

    /**
     * Builds one asterisk per character of s, e.g. "abc" gives "***", and an empty string gives
     * "".
     */
    private String getStar(String s) {
        String str = "";
        int l = s.length();
        for (int i = 0; i < l; i++) {
            str += "*";
        }
        return str;
    }

}
