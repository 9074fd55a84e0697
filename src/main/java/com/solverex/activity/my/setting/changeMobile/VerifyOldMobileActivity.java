/*
 * First step of changing the account's mobile number: it shows the current number and checks the
 * code sent to it. The countdown length comes from REMAIN_SECONDS (default 60) and the starting
 * token from VTOKEN. Resend (request 1101) sends no parameters of its own; on success it replaces
 * mOldToken and mRemain and restarts the timer. Next (request 1102) sends mOldToken and the typed
 * code. On success, the token from that reply is forwarded as CODE_TOKEN to InputNewMobileActivity
 * and this screen closes.
 */
package com.solverex.activity.my.setting.changeMobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

public class VerifyOldMobileActivity extends BaseTaskActivity implements View.OnClickListener {
    /**
     * Countdown length in seconds, taken from the intent and later overwritten by the remain value
     * in a resend reply.
     */
    private int mRemain;
    private String mOldMobile;
    private CountDownTimer mCountDownTimer;
    private boolean mIsCounting;
    private TextView mMobileTv;
    private TextView mGetVerifyTv;
    private TextView mNextTv;
    private EditText mVerifyEt;
    private String mOldToken;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_old_mobile_activity_layout);
        mRemain = getIntent().getIntExtra("REMAIN_SECONDS",60);
        mOldMobile = getIntent().getStringExtra("OLD_MOBILE");
        // Token for the code already sent to the old number; Next sends it together with the code.
        mOldToken = getIntent().getStringExtra("VTOKEN");

        initView();

        LogUtils.logVerbose("CHANGE_MOBILE", "step1===  mOldMobile:   " + mOldMobile +"    mRemain:    "+mRemain);


        // The duration is fixed when the timer is built, for example 45 * 1000 = 45000 ms for a
        // remain of 45, so later changes to mRemain do not change this timer.
        mCountDownTimer = new CountDownTimer(mRemain * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetVerifyTv.setClickable(false);
                // The XXXX placeholder in the resource string is replaced by the whole seconds
                // left, for example 44800 ms / 1000 = 44.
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
                mGetVerifyTv.setClickable(true);

                mGetVerifyTv.setText(R.string.get_verify_again);
                mIsCounting = false;
                // After the countdown ends, resending stays disabled if no old number was passed
                // in, and is enabled otherwise.
                if (StringUtils.isBlank(mOldMobile)) {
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
        mCountDownTimer.start();

        mVerifyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only when the code has exactly 6 characters.
                if (s.toString().length() == 6) {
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

    private void initView() {
        setCommonTitleText(R.string.safe_verify);
        mMobileTv= (TextView) findViewById(R.id.tv_mobile);
        mGetVerifyTv= (TextView) findViewById(R.id.tv_get_verify);
        mNextTv= (TextView) findViewById(R.id.tv_next);
        mVerifyEt= (EditText) findViewById(R.id.et_verify);

        mMobileTv.setText("我们已经发送验证码到您的手机:\n"+mOldMobile);

        mGetVerifyTv.setOnClickListener(this);
        mNextTv.setOnClickListener(this);

        mNextTv.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Cancelled so that ticks do not reach views after the activity is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onTaskResult(int ridWhat, Object target1,
                                BaseBean responseResult) {
        super.onTaskResult(ridWhat, target1, responseResult);

        switch (ridWhat) {
            case 1101:
                dismissProgressDialog();
                ToastUtils.showMessage(mContext, responseResult.getMsg());

                if (responseResult.isStatusSuccess()) {
                    ChangeMobileBean mobileBean= (ChangeMobileBean) responseResult;
                    // The new token replaces the one from the intent, so the next Next click sends
                    // the token for the code that was just resent.
                    mOldToken= mobileBean.getData().getVtoken();
                    // Stored, but the restart below reuses the timer built in onCreate, so the
                    // countdown keeps its original length.
                    mRemain= mobileBean.getData().getRemain();

                    // CountDownTimer.start begins again from the full original duration.
                    mCountDownTimer.start();
                }
                break;
            case 1102:
                // Re-enabled whether or not the code was accepted, so the user can correct it and
                // retry.
                mNextTv.setEnabled(true);

                dismissProgressDialog();
                ToastUtils.showMessage(mContext, responseResult.getMsg());

                if (responseResult.isStatusSuccess()) {
                    ChangeMobileBean mobileBean= (ChangeMobileBean) responseResult;

                    Intent updateIntent= new Intent(this,InputNewMobileActivity.class);
                    // The token from this reply, not mOldToken, becomes the code token the next
                    // screen sends with the new number.
                    updateIntent.putExtra("CODE_TOKEN",mobileBean.getData().getVtoken());
                    startActivity(updateIntent);

                    // Closing this screen keeps back navigation from returning to an old-number
                    // check that is already done.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify:
                showProgressDialog();
                requestAsync(1101, "Account/ValidateMobile_CM", ChangeMobileBean.class);
                break;
            case R.id.tv_next:
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    return;
                }
                String code = mVerifyEt.getText().toString();

                if (TextUtils.isEmpty(code)) {
                    showToast(R.string.txt_verification_code_hint);
                    return;
                }
                // Disabled to stop duplicate submissions; the reply to request 1102 enables it
                // again.
                mNextTv.setEnabled(false);

                showProgressDialog();
                requestAsync(1102, "Account/ValidateCode_CM", ChangeMobileBean.class,
                        "VToken", mOldToken, "Code", code);
                break;
        }
    }
}
