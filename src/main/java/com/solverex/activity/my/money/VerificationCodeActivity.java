/*
 * Collects the SMS code, plus a six-character cash password when one is needed, and sends it with
 * the vtoken either to add the Alipay account or to reset its cash password. onCreate reads the
 * extras into fields, and initView builds the views and the resend countdown. The countdown then
 * starts at once, because a code is already out. A tap on resend repeats the check of the previous
 * screen; its answer replaces mVToken and restarts the countdown. The confirm answer is handled in
 * onTaskResult, which closes the screen only on success.
 */
package com.solverex.activity.my.money;

import android.os.Bundle;
import android.os.CountDownTimer;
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

import org.simple.eventbus.EventBus;

/**
 * Confirms an Alipay account with the SMS code the server sent when the previous screen checked
 * it. From AddAccountActivity the account is added; from VerifyAlipayInfoActivity (COME_SOURCE 1,
 * forgotten cash password) the cash password of that account is set again. A new cash password
 * is asked for with the first account (ADD_NEW) and after a forgotten password. On success
 * WithdrawCashActivity reloads on the event ADD_CASH_ACCOUNT.
 * Extras: ALIPAY_ACCOUNT, ALIPAY_NAME, ALIPAY_MOBILE, ALIPAY_TOKEN (vtoken of the code sent),
 * MOBILE_SHOW (masked mobile), ADD_NEW, COME_SOURCE, ALIPAY_ID.
 */
public class VerificationCodeActivity extends BaseTaskActivity implements View.OnClickListener {

    /** COME_SOURCE of VerifyAlipayInfoActivity: the cash password was forgotten. */
    private static final int SOURCE_FIND_PSW = 1;
    /**
     * The cash password must be exactly this many characters long. Only the length is checked, and
     * spaces count because the password is not trimmed.
     */
    private static final int PSW_LENGTH = 6;

    private TextView mSendTipsTv;
    private TextView mGetVerifyTv;
    private EditText mCodeEt;
    private EditText mPswEt;
    private Button mConfirmBtn;
    private CountDownTimer mCountDownTimer;

    private String mAccount;
    private String mName;
    private String mMobile;
    /**
     * Token of the last code sent. It starts from the extra and each successful resend replaces
     * it, so confirm always goes with the newest code.
     */
    private String mVToken;
    private boolean mFindPsw;
    /**
     * True whenever mFindPsw is true. It decides both whether the password row shows and whether a
     * password is checked and sent.
     */
    private boolean mNeedPsw;
    /**
     * This is -1 when the extra is absent. It is sent only on the forgotten-password requests.
     */
    private int mAlipayId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        mAccount = getIntent().getStringExtra("ALIPAY_ACCOUNT");
        mName = getIntent().getStringExtra("ALIPAY_NAME");
        mMobile = getIntent().getStringExtra("ALIPAY_MOBILE");
        mVToken = getIntent().getStringExtra("ALIPAY_TOKEN");
        mAlipayId = getIntent().getIntExtra("ALIPAY_ID", -1);
        mFindPsw = getIntent().getIntExtra("COME_SOURCE", 0) == SOURCE_FIND_PSW;
        // A forgotten password always needs a new one, while adding an account needs one only for
        // the first account.
        mNeedPsw = mFindPsw || getIntent().getBooleanExtra("ADD_NEW", false);
        // initView must run before the timer is started below, because it is what creates
        // mCountDownTimer.
        initView(getIntent().getStringExtra("MOBILE_SHOW"));
        // The code was sent when the previous screen checked the account.
        mCountDownTimer.start();
    }

    private void initView(String mobileShow) {
        setCommonTitleText(R.string.verification_code_title);
        mSendTipsTv = (TextView) findViewById(R.id.tv_send_tips);
        mGetVerifyTv = (TextView) findViewById(R.id.tv_get_verify);
        mCodeEt = (EditText) findViewById(R.id.et_verify_code);
        mPswEt = (EditText) findViewById(R.id.et_cash_psw);
        mConfirmBtn = (Button) findViewById(R.id.btn_confirm);
        mSendTipsTv.setText(StringUtils.getFormattedString(R.string.already_send_verify_code, mobileShow));
        // Without the password row, the password field stays empty and is never put into a
        // request.
        findViewById(R.id.ll_cash_psw).setVisibility(mNeedPsw ? View.VISIBLE : View.GONE);
        mGetVerifyTv.setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);

        // 60 s before the code can be asked for again, as on the register screen.
        mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mGetVerifyTv.setEnabled(false);
                // Seconds left are truncated, so 42500 ms left shows 42 in place of XXXX. The link
                // stays disabled until onFinish.
                mGetVerifyTv.setText(getString(R.string.verify_code_count_down).replace("XXXX",
                        String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                mGetVerifyTv.setEnabled(true);
                mGetVerifyTv.setText(R.string.get_verify_again);
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer change the views of a closed screen.
        mCountDownTimer.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify:
                // The code is sent again by the same check that sent the first one.
                showProgressDialog();
                // The task key of each branch matches a case of onTaskResult, and both branches
                // answer with an AddAlipayPayAccountBean.
                if (mFindPsw) {
                    requestAsync(1140, "Fx/ForgetPwdCheckAlipayNo", AddAlipayPayAccountBean.class,
                            "AlipayId", String.valueOf(mAlipayId), "AliPayName", mName, "Mobile", mMobile);
                } else {
                    requestAsync(1134, "Fx/AddAlipayPayAccount", AddAlipayPayAccountBean.class,
                            "AlipayAccount", mAccount, "AliPayName", mName, "Mobile", mMobile);
                }
                break;
            case R.id.btn_confirm:
                // The code is trimmed but the password is not.
                String code = mCodeEt.getText().toString().trim();
                String psw = mPswEt.getText().toString();
                // The code is checked first, so with an empty code and a bad password only the
                // code message shows.
                if (StringUtils.isBlank(code)) {
                    ToastUtils.showMessage(mContext, R.string.txt_verification_code_hint);
                } else if (mNeedPsw && psw.length() != PSW_LENGTH) {
                    ToastUtils.showMessage(mContext, R.string.verification_code_psw_invalid);
                } else {
                    showProgressDialog();
                    // There are three cases: reset with a password (1153), add with a password
                    // (1152) and add without one (1152). Both adds share one result case.
                    if (mFindPsw) {
                        requestAsync(1153, "Fx/ResetPayPwd", BaseBean.class, "AlipayId", String.valueOf(mAlipayId),
                                "VToken", mVToken, "Code", code, "Password", psw);
                    } else if (mNeedPsw) {
                        requestAsync(1152, "Fx/AddAlipayAccount", BaseBean.class, "VToken", mVToken, "Code", code,
                                "Password", psw);
                    } else {
                        requestAsync(1152, "Fx/AddAlipayAccount", BaseBean.class, "VToken", mVToken, "Code", code);
                    }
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
            case 1134:
            case 1140:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    // A successful resend gives a new vtoken and the mobile to show, and these
                    // replace the ones from the extras.
                    AddAlipayPayAccountBean.Data data = ((AddAlipayPayAccountBean) bean).getData();
                    mVToken = data.getVtoken();
                    mSendTipsTv.setText(StringUtils.getFormattedString(R.string.already_send_verify_code,
                            data.getMobile()));
                    // Restarting the countdown disables the resend link again for 60 s.
                    mCountDownTimer.start();
                }
                break;
            case 1152:
            case 1153:
                dismissProgressDialog();
                // On failure only the dialog closes, and the screen keeps its input for another
                // try.
                if (bean.isStatusSuccess()) {
                    ToastUtils.showMessage(mContext, bean.getMsg());
                    EventBus.getDefault().post("ADD_CASH_ACCOUNT");
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
