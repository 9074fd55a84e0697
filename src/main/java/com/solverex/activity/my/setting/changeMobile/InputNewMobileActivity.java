/*
 * Second step of changing the account's mobile number: the user enters a new number, which is sent
 * to the server together with the token from the old-number check. Next is enabled only while the
 * field holds exactly 11 characters. A click checks the connection and the length, disables the
 * button and fires request 1103. onTaskResult handles the reply and, on success, hands the
 * returned token, the code token and the number to VerifyNewMobileActivity before closing this
 * screen. mNewMobile is captured at click time and read again when the reply arrives.
 */
package com.solverex.activity.my.setting.changeMobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChangeMobileBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.LogUtils;
import com.solverex.util.ToastUtils;

public class InputNewMobileActivity extends BaseTaskActivity implements View.OnClickListener {
    private String mNewMobile;
    private TextView mNextTv;
    private EditText mMobileEt;

    private String mCodeToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_new_mobile_activity_layout);

        // Token that VerifyOldMobileActivity passes on after the old number's code is accepted; it
        // goes back to the server as VToken together with the new number.
        mCodeToken = getIntent().getStringExtra("CODE_TOKEN");

        initView();

        LogUtils.logVerbose("CHANGE_MOBILE", "step2===");
    }

    private void initView() {
        setCommonTitleText(R.string.safe_verify);
        mMobileEt = (EditText) findViewById(R.id.et_mobile);
        mNextTv = (TextView) findViewById(R.id.tv_next);
        mNextTv.setEnabled(false);
        mNextTv.setOnClickListener(this);

        mMobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the character count is tested, so any 11-character text enables Next and
                // anything else disables it.
                if (s.toString().length() == 11) {
                    mNextTv.setEnabled(true);
                } else {
                    mNextTv.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onTaskResult(int ridWhat, Object target1,
                                BaseBean responseResult) {
        super.onTaskResult(ridWhat, target1, responseResult);

        switch (ridWhat) {
            case 1103:
                // Re-enabled before the status is checked, so after a failure toast the user can
                // tap Next again.
                mNextTv.setEnabled(true);
                dismissProgressDialog();

                ToastUtils.showMessage(mContext, responseResult.getMsg());

                if (responseResult.isStatusSuccess()) {
                    // The cast relies on request 1103 having been issued with
                    // ChangeMobileBean.class in onClick.
                    ChangeMobileBean mobileBean = (ChangeMobileBean) responseResult;
                    Intent verifyIntent = new Intent(this, VerifyNewMobileActivity.class);
                    verifyIntent.putExtra("NEW_TOKEN", mobileBean.getData().getVtoken());
                    verifyIntent.putExtra("CODE_TOKEN", mCodeToken);
                    verifyIntent.putExtra("NEW_MOBILE", mNewMobile);
                    startActivity(verifyIntent);

                    // Finishing here removes this screen from the back stack, so leaving the
                    // verify screen does not return to a stale entry form.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    return;
                }
                // Kept in a field because onTaskResult forwards it to the next screen once the
                // asynchronous reply arrives.
                mNewMobile = mMobileEt.getText().toString();
                // Empty or shorter input is rejected. Longer input would pass this check, but the
                // watcher keeps Next disabled unless the length is exactly 11.
                if (TextUtils.isEmpty(mNewMobile) || mNewMobile.length() < 11) {
                    showToast(R.string.input_correct_mobile);
                    return;
                }
                // Disabled while the request is pending so repeated taps cannot send duplicates;
                // onTaskResult enables it again.
                mNextTv.setEnabled(false);
                showProgressDialog();
                requestAsync(1103, "Account/ValidateNewMobile_CM", ChangeMobileBean.class,
                        "VToken", mCodeToken, "NewMobile", mNewMobile);

                break;
        }
    }

}
