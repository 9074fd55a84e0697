/*
 * Changes the logged-in user's password after checking the entries locally, and offers a reset
 * path instead. Request 1012 sends the old and new passwords; on success the returned login is
 * saved under the stored account and the screen closes. The reset path opens ForgetPwdActivity
 * with request code 5, and its result 1 also closes this screen.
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
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;

public class ModifyPwdActivity extends BaseTaskActivity implements View.OnClickListener {

    private static final String TAG = ModifyPwdActivity.class.getCanonicalName();

    EditText mEditPwdOld;
    EditText mEditPwdNew1;
    EditText mEditPwdNew2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_modify_pwd);

        mEditPwdOld = (EditText) findViewById(R.id.edit_old_pwd);
        mEditPwdNew1 = (EditText) findViewById(R.id.edit_pwd1);
        mEditPwdNew2 = (EditText) findViewById(R.id.edit_pwd2);

        setCommonTitleText(R.string.txt_me_chpwd);
        setBackImageView(this);

        findViewById(R.id.forget_pwd).setOnClickListener(this);
        findViewById(R.id.btn_complete).setOnClickListener(this);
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
            case R.id.btn_complete: {
                String oldPwd = mEditPwdOld.getText().toString();
                String newPwd1 = mEditPwdNew1.getText().toString();
                String newPwd2 = mEditPwdNew2.getText().toString();

                // Checks stop at the first failure: all three fields non-empty, both new entries
                // equal, new differs from old, new length 6 to 20 inclusive. For example, old
                // 'abc123' with new 'abc123' is rejected as the same password.
                if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd1) || TextUtils.isEmpty(newPwd2)) {
                    showToast(R.string.txt_pwd_hint);
                    break;
                }

                if (!newPwd1.equals(newPwd2)) {
                    showToast(R.string.kj_create_account_tip_3);
                    break;
                }
                if( oldPwd.equals(newPwd2)) {
                    showToast(R.string.same_pwd);
                    break;
                }

                if (newPwd2.length() < 6 || newPwd2.length() > 20) {
                    showToast(R.string.err_password_len);
                    break;
                }

                // Sends newPwd2, which matches newPwd1 once the equality check has passed.
                requestAsync(1012, "Account/ChangePassword", AccountLoginBean.class, "oldpassword",
                        oldPwd, "newpassword", newPwd2);
                showProgressDialog();
            }
                break;

            case R.id.titlebar_left_button:
                onBack();
                break;

            case R.id.forget_pwd:
                // 忘记密码
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                // No fromLogin extra is passed, so a logged-in user resets the number of the saved
                // account.
                startActivityForResult(intent, 5);
                break;
        }
    }

    private void onBack() {
        finish();
    }

    @Override
    public void onTaskResult(int requestId, Object requestObject, BaseBean data) {
        super.onTaskResult(requestId, requestObject, data);

        switch (requestId) {
            case 1012: {
                dismissProgressDialog();
                // The server message is shown on both success and failure.
                showToast(data.getMsg());
                if (data.isStatusSuccess()) {
                    AccountLoginBean bean = (AccountLoginBean) data;
                    // Keeps the stored account as user id, because the reply is saved as the new
                    // session.
                    bean.getData().setUserId(AccountSession.getInstance().getPreviousLoginAccount());
                    AccountSession.getInstance().saveLoginAccount(bean);
                    setAlias(AccountSession.getInstance().getPreviousJpush());
                    onBack();
                }
            }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 5:
                if (resultCode == 1) {
                    onBack();
                }
                break;
        }
    }

}
