/*
 * Final step of the number change: it shows the new number, runs a 60-second countdown that blocks
 * resending, and lets the user confirm the 6-character code sent to that number. Resend issues
 * request 1103 with the code token and the number; on success it replaces mNewToken and restarts
 * the countdown. Confirm issues request 1104 with mNewToken, the code and the number. On success,
 * the returned account is saved as the logged-in session, setAlias receives the session's previous
 * push value, and the screen closes. The three intent extras are read once in onCreate and reused
 * by both requests.
 */
package com.solverex.activity.my.setting.changeMobile;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChangeMobileBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

public class VerifyNewMobileActivity extends BaseTaskActivity implements View.OnClickListener {
    private CountDownTimer mCountDownTimer;
    private boolean mIsCounting;
    private TextView mMobileTv;
    private TextView mGetVerifyTv;
    private TextView mSureTv;
    private EditText mVerifyEt;

    private String mNewMobile;
    private String mNewToken;
    private String mCodeToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_new_mobile_activity_layout);

        mNewMobile = getIntent().getStringExtra("NEW_MOBILE");
        mNewToken = getIntent().getStringExtra("NEW_TOKEN");
        mCodeToken = getIntent().getStringExtra("CODE_TOKEN");

        initView();

        LogUtils.logVerbose("CHANGE_MOBILE", "step 3===  mNewMobile:   " + mNewMobile);

        // Total of 60000 ms with a tick every 1000 ms. onTick shows whole seconds left, for
        // example 59400 ms / 1000 = 59.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetVerifyTv.setClickable(false);
                // The resource string holds the literal placeholder XXXX, which is replaced by the
                // seconds count.
                String normal = getString(R.string.verify_code_count_down)
                        .replace("XXXX", String.valueOf(millisUntilFinished / 1000));
                mGetVerifyTv.setText(normal);
                mIsCounting = true;

                mGetVerifyTv.setEnabled(false);

                mGetVerifyTv.setTextColor(getResources().getColor(
                        R.color.commom_hint_textcolor));

            }

            @Override
            public void onFinish() {
                // When the countdown ends, the resend label becomes clickable again, but the
                // enabled state then depends on whether a number is known.
                mGetVerifyTv.setClickable(true);

                mGetVerifyTv.setText(R.string.get_verify_again);
                mIsCounting = false;
                // With a blank new number a resend would have nothing to send, so the label stays
                // disabled and grey.
                if (StringUtils.isBlank(mNewMobile)) {
                    mGetVerifyTv.setEnabled(false);
                    mGetVerifyTv.setTextColor(getResources().getColor(
                            R.color.commom_hint_textcolor));
                } else {
                    mGetVerifyTv.setEnabled(true);
                    mGetVerifyTv.setTextColor(getResources().getColor(
                            R.color.white));

                }
            }
        };
        // Starts at once because this screen opens only after request 1103 succeeded on the
        // previous screen, so a code has just been sent.
        mCountDownTimer.start();

        mVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Confirm is enabled only at exactly 6 characters; for example, 5 or 7 characters
                // keep it disabled.
                if (s.toString().length() == 6) {
                    mSureTv.setEnabled(true);
                } else {
                    mSureTv.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Cancelled so that pending ticks do not update views of a destroyed activity.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        setCommonTitleText(R.string.safe_verify);
        mMobileTv = (TextView) findViewById(R.id.tv_mobile);
        mGetVerifyTv = (TextView) findViewById(R.id.tv_get_verify);
        mSureTv = (TextView) findViewById(R.id.tv_sure);
        mVerifyEt = (EditText) findViewById(R.id.et_verify);
        mMobileTv.setText("我们已经发送验证码到您的手机:\n" + mNewMobile);

        mGetVerifyTv.setOnClickListener(this);
        mSureTv.setOnClickListener(this);
        mSureTv.setEnabled(false);
    }

    @Override
    public void onTaskResult(int ridWhat, Object target1,
                                BaseBean responseResult) {
        super.onTaskResult(ridWhat, target1, responseResult);

        switch (ridWhat) {
            case 1103:
                dismissProgressDialog();
                ToastUtils.showMessage(mContext, responseResult.getMsg());

                if (responseResult.isStatusSuccess()) {
                    ChangeMobileBean mobileBean = (ChangeMobileBean) responseResult;
                    // The resend returns a fresh token, and Confirm must send this one rather than
                    // the token received from the previous screen.
                    mNewToken = mobileBean.getData().getVtoken();

                    // CountDownTimer.start restarts from the full 60 seconds, even if the earlier
                    // run is still active.
                    mCountDownTimer.start();
                }

                break;
            case 1104:
                dismissProgressDialog();
                ToastUtils.showMessage(mContext, responseResult.getMsg());

                if (responseResult.isStatusSuccess()) {
                    AccountLoginBean loginBean = (AccountLoginBean) responseResult;
                    // The user id is overwritten with the mobile number from the same reply before
                    // saving, so the stored session carries the new number as its user id.
                    loginBean.getData().setUserId(loginBean.getData().getMobile());

                    // The session is saved before setAlias runs, because setAlias reads its
                    // argument back from that same session instance.
                    AccountSession.getInstance().saveLoginAccount(loginBean);
                    setAlias(AccountSession.getInstance().getPreviousJpush());
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify:
                // The resend label is not disabled here; only a successful reply restarts the
                // countdown, which then disables it.
                showProgressDialog();
                requestAsync(1103, "Account/ValidateNewMobile_CM", ChangeMobileBean.class,
                        "VToken", mCodeToken, "NewMobile", mNewMobile);
                break;
            case R.id.tv_sure:
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    return;
                }
                String code = mVerifyEt.getText().toString();

                // Only emptiness is checked here. The 6-character rule is enforced solely by the
                // watcher, which controls whether Confirm is enabled.
                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.txt_verification_code_hint);
                    return;
                }
                // Disabled to block duplicate submissions while the request is pending.
                mSureTv.setEnabled(false);

                showProgressDialog();
                // mNewToken may have been replaced by a resend, so the latest token is sent.
                requestAsync(1104, "Account/ValidateNewCode_CM", AccountLoginBean.class,
                        "VToken", mNewToken, "Code", code, "NewMobile", mNewMobile);
                break;
        }
    }
}
