/*
 * Logs a user in with an 11-character phone number and a password, and links to registration and
 * to password recovery. A successful 1006 reply is saved as the session with the phone number as
 * user id; the screen then either finishes with a refresh event or opens the main tab. Password
 * recovery runs ForgetPwdActivity with request code 5, and its result 1 also opens the main tab.
 */
package com.solverex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.AddCareBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.DeviceUtils2;

import org.simple.eventbus.EventBus;

public class LoginActivity extends BaseTaskActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getCanonicalName();

    private EditText mEditPhone;
    private EditText mEditPwd;
    private String mPhoneNum;
    private String mPwd;
    private String mVToken;
    /**
     * Read from the 'fromlogin' extra. It decides where the register link goes and whether a cared
     * login finishes in place.
     */
    private boolean mFromRegister;
    private String mStrMobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mFromRegister = getIntent().getBooleanExtra("fromlogin", false);
        // Pre-fills the phone field, e.g. when RegedActivity passes the registered number.
        mStrMobile = getIntent().getStringExtra("mobile");

        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditPwd = (EditText) findViewById(R.id.edit_pwd);

        if (!TextUtils.isEmpty(mStrMobile)) {
            mEditPhone.setText(mStrMobile);
        }

        setBackImageViewVisible(false);
        setCommonTitleText(R.string.login);

        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.new_register).setOnClickListener(this);
        findViewById(R.id.forget_pwd).setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                // 登录
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    break;
                }

                // Checks stop at the first failure: network, non-empty phone, exactly 11
                // characters, non-empty password.
                String phoneNum = mEditPhone.getText().toString();
                String pwd = mEditPwd.getText().toString();

                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(R.string.please_input_phone_num);
                    break;
                }
                if (phoneNum.length() != 11) {
                    showToast(R.string.input_phone_num_invalid);
                    break;
                }

                if (TextUtils.isEmpty(pwd)) {
                    showToast(R.string.txt_pwd_hint);
                    break;
                }

                mPhoneNum = phoneNum;
                mPwd = pwd;

                // The reply is handled in onTaskResult as 1006, where the progress dialog is
                // dismissed.
                requestAsync(1006, "Account/Denglu", AccountLoginBean.class, "mobile", mPhoneNum, "password",
                        mPwd);

                showProgressDialog();
                break;

            case R.id.new_register:
                // With the flag set, this returns to RegisterActivity by clearing activities above
                // it and closes this screen. Otherwise it opens the add-follow screen on top.
                if (mFromRegister) {
                    Intent intent = new Intent(this, com.solverex.activity.login.RegisterActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else {
                    startActivity(new Intent(this, com.solverex.activity.addfollow.AddFollowActivity.class));
                }

                break;
            case R.id.forget_pwd:
                // 忘记密码
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                // fromLogin makes ForgetPwdActivity take the typed number even if a session
                // exists.
                intent.putExtra("fromLogin", true);
                startActivityForResult(intent, 5);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5:
                // Result 1 means the reset succeeded and the session was saved, so the user goes
                // straight to the main tab.
                if (resultCode == 1) {
                    toMainTab();
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int requestId, Object requestObject, BaseBean data) {
        super.onTaskResult(requestId, requestObject, data);

        switch (requestId) {
            case 1003:
                showToast(data.getMsg());
                if (data.isStatusSuccess()) {
                    AddCareBean bean = (AddCareBean) data;
                    bean.getData().getCareid();
                }
                break;

            case 1006:
                dismissProgressDialog();

                if (data.isStatusSuccess()) {
                    AccountLoginBean bean = (AccountLoginBean) data;
                    // The reply gets the typed number as user id before the session is saved.
                    bean.getData().setUserId(mPhoneNum);

                    AccountSession.getInstance().saveLoginAccount(bean);
                    setAlias(AccountSession.getInstance().getPreviousJpush());

                    // Copies the session's most care id into the saved care id only when it is
                    // non-empty.
                    String careId = AccountSession.getInstance().getMostCareId();
                    if (!TextUtils.isEmpty(careId)) {
                        AccountSession.getInstance().saveCareId(careId);
                    }

                    // Only a cared account opened with the flag stays in the existing task: it
                    // posts a refresh event and finishes. Every other success opens the main tab.
                    if (bean.getData().getCare()) {
                        if (mFromRegister) {
                            EventBus.getDefault().post("COM_SOLVEREX_ACTION_REFRESH_MAIN_PAGE");
                            finish();
                        }
                        else {
                            toMainTab();
                        }
                    }
                    else {
                        toMainTab();
                    }

                }
                else {
                    showToast(data.getMsg());
                }
                break;
        }
    }

    /**
     * Starts UiLogicActivity with FLAG_ACTIVITY_NEW_TASK and closes this screen.
     */
    private void toMainTab() {
        Intent intent = new Intent(this, UiLogicActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

}
