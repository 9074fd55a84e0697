/*
 * Walks a user through a password reset in three pages: an image captcha plus a phone number, then
 * an SMS code, then a new password. Each server step returns a vtoken that the next request must
 * send, so the chain runs 1034 (captcha, vtoken1) → 1035 (image check, vtoken2) → 1036 (send SMS,
 * vtoken3) → 1037 (check SMS, mVToken) → 1010 (reset). onClick starts each request, and
 * onTaskResult stores the returned token and moves to the next page with nextStep. An SMS receiver
 * fills the code field from incoming messages. After a successful reset the login is saved and the
 * activity finishes with result 1.
 */
package com.solverex.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ValidateImageBean;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.StringUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

public class ForgetPwdActivity extends BaseTaskActivity implements View.OnClickListener {

    private static final String TAG = ForgetPwdActivity.class.getCanonicalName();

    ImageView mImageCodeImg;
    TextView mSentSmsCodeNote;
    View mPage0;
    View mPage1;
    View mPage2;

    EditText mEditImageCode;

    EditText mEditPhone;
    TextView mTextBindPhoneNum;
    EditText mEditVerifyCode;
    TextView mGetVerifyCode;
    TextView mBtnPage2Next;

    EditText mInputPwd1;
    EditText mInputPwd2;
    TextView mSubmit;

    /**
     * Set from the 'fromLogin' extra. When true, the phone number always comes from the typed
     * field, even if a session is logged in.
     */
    private boolean mFromLogin = false;

    /**
     * Tokens chained between steps. vtoken1 comes from 1034, or from a failed 1035, and is sent
     * with the image code. vtoken2 comes from 1035 and is sent to request the SMS. vtoken3 comes
     * from 1036 and is sent with the SMS code.
     */
    private String mImageVToken1;
    private String mImageVToken2;
    private String mImageVToken3;

    private String mPhoneNum;
    private String mPwd;
    private String mVerifyCode;
    /**
     * Token returned by a successful 1037; it is the only credential sent with the new password in
     * 1010.
     */
    private String mVToken;

    private CountDownTimer mCountDownTimer;
    private SmsReveicer mSmsReveicer;
    CommonTextDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forget_pwd);
        setCommonTitleText(R.string.txt_retrieve_pwd);
        setBackImageView(this);

        mEditImageCode = (EditText) findViewById(R.id.edit_image_code);
        mImageCodeImg = (ImageView) findViewById(R.id.get_image_code);
        mImageCodeImg.setOnClickListener(this);

        mSentSmsCodeNote = (TextView) findViewById(R.id.verify_ph_num);
        findViewById(R.id.imagecode_next).setOnClickListener(this);

        mPage0 = findViewById(R.id.findpwd_page0);
        mPage1 = findViewById(R.id.findpwd_page1);
        mPage2 = findViewById(R.id.findpwd_page2);

        mFromLogin = getIntent().getBooleanExtra("fromLogin", false);

        mTextBindPhoneNum = (TextView) findViewById(R.id.text_bind_phone);
        mEditPhone = (EditText) findViewById(R.id.edit_phone);

        mEditVerifyCode = (EditText) findViewById(R.id.edit_sms_code);
        mGetVerifyCode = (TextView) findViewById(R.id.get_verify_code);
        mGetVerifyCode.setOnClickListener(this);
        mBtnPage2Next = (TextView) findViewById(R.id.page2_next);
        mBtnPage2Next.setOnClickListener(this);

        mInputPwd1 = (EditText) findViewById(R.id.input_pwd);
        mInputPwd2 = (EditText) findViewById(R.id.input_pwd2);
        mSubmit = (TextView) findViewById(R.id.pwd_submit);
        mSubmit.setOnClickListener(this);

        // Registered here and unregistered in onDestroy, so it fills the code field only while
        // this screen exists.
        mSmsReveicer = new SmsReveicer();
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        registerReceiver(mSmsReveicer, filter);

        // Runs for 60 seconds with one tick per second and keeps the send-code button disabled
        // meanwhile. It is started only after 1036 succeeds.
        mCountDownTimer = new CountDownTimer(60 * 1000L, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                mGetVerifyCode.setClickable(false);
                mGetVerifyCode.setEnabled(false);

                String tmp = getString(R.string.verify_code_count_down);
                // The placeholder XXXX becomes the whole seconds left, e.g. 59400 ms gives 59.
                tmp = tmp.replace("XXXX", String.valueOf(millisUntilFinished / 1000));
                mGetVerifyCode.setText(tmp);
            }

            @Override
            public void onFinish() {
                mGetVerifyCode.setClickable(true);
                mGetVerifyCode.setEnabled(true);
                mGetVerifyCode.setText(R.string.get_verify_code);
            }
        };

        // A logged-in user who did not come from login resets the saved account. Its number is
        // shown masked and the phone field is hidden; this choice must stay consistent with
        // getPhoneNum.
        if (!mFromLogin && AccountSession.getInstance().isLoggedIn()) {
            mTextBindPhoneNum.setVisibility(View.VISIBLE);
            mEditPhone.setVisibility(View.GONE);

            String phoneNum = AccountSession.getInstance().getPreviousLoginAccount();
            // Masking keeps the first three and last four characters, e.g. 12345678901 becomes
            // 123****8901. A value of 10 or fewer characters leaves the label as laid out.
            if (phoneNum != null && phoneNum.length() > 10) {
                mTextBindPhoneNum.setText(phoneNum.substring(0, 3) + "****"
                        + phoneNum.substring(phoneNum.length() - 4, phoneNum.length()));
            }
        }
        else {
            mTextBindPhoneNum.setVisibility(View.GONE);
            mEditPhone.setVisibility(View.VISIBLE);
        }

        // Loads the first captcha 500 ms after creation; the reply arrives in onTaskResult as 1034
        // and sets mImageVToken1.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // 获取图片验证码
                requestAsync(1034, "Common/ValidateImage", ValidateImageBean.class, "type", "reset");
            }
        }, 500);
    }

    /**
     * Chooses the number by the same rule onCreate uses to pick the visible view: the typed text
     * when opened from login or not logged in, otherwise the saved account. The typed branches
     * yield a string, possibly empty.
     */
    private String getPhoneNum() {
        String ret = null;
        if (mFromLogin) {
            ret = mEditPhone.getText().toString();
        }
        else if (AccountSession.getInstance().isLoggedIn()) {
            ret = AccountSession.getInstance().getPreviousLoginAccount();
        }
        else {
            ret = mEditPhone.getText().toString();
        }

        return ret;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration from onCreate and stops the timer, so no tick updates the views
        // of a destroyed activity.
        unregisterReceiver(mSmsReveicer);
        mCountDownTimer.cancel();

        // A failure to dismiss is only printed, so teardown continues.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 刷新验证图片
            case R.id.get_image_code: {
                // Requests a fresh captcha; the new image and vtoken1 replace the old ones in
                // onTaskResult.
                requestAsync(1034, "Common/ValidateImage", ValidateImageBean.class, "type", "reset");
            }
                break;

            case R.id.imagecode_next: {
                // 提交图片验证码,请求下发验证码
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    break;
                }

                // Checks run in order and stop at the first failure: network, non-empty image
                // code, non-empty phone, exactly 11 characters.
                final String phoneNum = getPhoneNum();
                String imageCode = mEditImageCode.getText().toString();

                if (TextUtils.isEmpty(imageCode)) {
                    showToast(R.string.txt_verification_code_hint);
                    break;
                }

                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(R.string.please_input_phone_num);
                    break;
                }
                if (phoneNum.length() != 11) {
                    showToast(R.string.input_phone_num_invalid);
                    break;
                }
                // Kept for masking the number the SMS is sent to, and as the user id after a reset
                // when opened from login or not logged in.
                mPhoneNum = phoneNum;

                // Sends vtoken1 with the typed code; success yields vtoken2 and moves to the SMS
                // page.
                requestAsync(1035, "Account/ImageValidate", ValidateImageBean.class, "vtoken",
                        mImageVToken1, "code", imageCode, "type", "reset", "mobile", mPhoneNum);
                showProgressDialog();
            }
                break;

            case R.id.get_verify_code:
                // 下发验证码
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    break;
                }

                // Also triggered by performClick after 1035 succeeds. Success returns vtoken3 and
                // starts the countdown.
                requestAsync(1036, "Account/SendVCodeForRSPWD", ValidateImageBean.class, "vtoken",
                        mImageVToken2);

                break;

            case R.id.page2_next: {
                // 提交验证码
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    break;
                }

                String verifyCode = mEditVerifyCode.getText().toString();
                if (TextUtils.isEmpty(verifyCode)) {
                    showToast(R.string.txt_verification_code_hint);
                    break;
                }
                mVerifyCode = verifyCode;
                // vtoken3 ties the code to the SMS that was sent. Success returns mVToken and
                // moves to the password page.
                requestAsync(1037, "Account/ValidateCode", ValidateImageBean.class, "vtoken",
                        mImageVToken3, "validatecode", mVerifyCode);
            }
                break;

            case R.id.pwd_submit:

                String pwd1 = mInputPwd1.getText().toString();
                String pwd2 = mInputPwd2.getText().toString();

                // Both entries must be non-empty, equal, and 6 to 20 characters long inclusive,
                // e.g. 5 characters are rejected and 20 are accepted.
                if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
                    showToast(R.string.txt_pwd_hint);
                    break;
                }
                if (!pwd1.equals(pwd2)) {
                    showToast(R.string.kj_create_account_tip_3);
                    break;
                }
                if (pwd2.length() < 6 || pwd2.length() > 20) {
                    showToast(R.string.err_password_len);
                    break;
                }

                // mVToken from 1037 authorizes the reset; the reply is handled as 1010.
                requestAsync(1010, "Account/ResetPassword", AccountLoginBean.class, "vtoken", mVToken,
                        "newpassword", pwd2);
                break;

            case R.id.titlebar_left_button:
                onBack();
                break;
        }
    }

    private void onBack() {
        finish();
    }

    /**
     * The back key finishes the whole activity and consumes the event, so pages are not stepped
     * back one at a time. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBack();
                handled = true;
                break;
        }

        return handled ? handled : super.onKeyDown(keyCode, event);
    }

    /**
     * Advances one page from whichever of page0 or page1 is visible; when neither is visible, it
     * changes nothing.
     */
    private void nextStep() {
        if (mPage0.getVisibility() == View.VISIBLE) {
            mPage0.setVisibility(View.GONE);
            mPage1.setVisibility(View.VISIBLE);
            mPage2.setVisibility(View.GONE);
        }
        else if (mPage1.getVisibility() == View.VISIBLE) {
            mPage0.setVisibility(View.GONE);
            mPage1.setVisibility(View.GONE);
            mPage2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskResult(int requestId, Object requestObject, BaseBean data) {
        super.onTaskResult(requestId, requestObject, data);

        switch (requestId) {
            case 1010: {
                dismissProgressDialog();
                // On success the returned login is stored as the current session before the dialog
                // appears.
                if (data.isStatusSuccess()) {
                    AccountLoginBean bean = (AccountLoginBean) data;
                    // The user id is the typed number when opened from login or not logged in,
                    // otherwise the saved account, and is set before saving.
                    if (mFromLogin || !AccountSession.getInstance().isLoggedIn()) {
                        bean.getData().setUserId(mPhoneNum);
                    }
                    else {
                        bean.getData().setUserId(AccountSession.getInstance().getPreviousLoginAccount());
                    }
                    AccountSession.getInstance().saveLoginAccount(bean);
                    setAlias(AccountSession.getInstance().getPreviousJpush());

                    // The dialog is built once and reused. Its OK button returns result 1, which
                    // LoginActivity and ModifyPwdActivity treat as a finished reset.
                    if (mDialog == null) {
                        mDialog = CommonDialogUtils.showCommonDialogText(this, null,
                                getString(R.string.change_password_success), getString(R.string.ok), null);
                        mDialog.setOnPositiveClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                setResult(1);
                                finish();
                            }
                        });
                    }
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
                else {
                    showToast(data.getMsg());
                }
            }
                break;

            case 1037: {
                dismissProgressDialog();
                if (data.isStatusSuccess()) {
                    mVToken = ((ValidateImageBean) data).getData().getVtoken();

                    nextStep();
                }
                else {
                    showToast(data.getMsg());
                }
            }
                break;

            // Captcha reply: shows the image and stores vtoken1 for the next image-code
            // submission.
            case 1034: {
                if (data.isStatusSuccess()) {
                    ValidateImageBean imageData = (ValidateImageBean) data;
                    ImageLoaderUtils.displayImage(imageData.getData().getUrl(), mImageCodeImg);
                    mImageVToken1 = imageData.getData().getVtoken();
                }
                else {
                    showToast(data.getMsg());
                }
            }
                break;

            case 1035:
                // 提交图片验证码后
            {
                dismissProgressDialog();

                ValidateImageBean imageData = (ValidateImageBean) data;
                if (imageData.isStatusSuccess()) {
                    // vtoken2用于请求短信验证码
                    mImageVToken2 = imageData.getData().getVtoken();

                    nextStep();

                    // Shows the number the SMS goes to, masked as in onCreate, e.g. 12345678901
                    // becomes 123****8901. A number of 10 or fewer characters replaces XXXX with
                    // an empty string.
                    String tmp = getString(R.string.already_send_verify_code);
                    String tmpMobile = "";
                    if (mPhoneNum != null && mPhoneNum.length() > 10) {
                        tmpMobile = mPhoneNum.substring(0, 3) + "****" + mPhoneNum.substring(mPhoneNum.length() - 4);
                    }
                    tmp = tmp.replace("XXXX", tmpMobile);

                    mSentSmsCodeNote.setText(tmp);

                    // 自动点击获取短信验证码
                    mGetVerifyCode.performClick();
                }
                else {
                    showToast(data.getMsg());
                    // 刷新图片验证码，重新输入图片验证码或者重新发送验证码请求
                    if (imageData.getData() != null && !TextUtils.isEmpty(imageData.getData().getVtoken())) {
                        // Keeps the newer vtoken1 so the retried image code is checked against the
                        // new captcha.
                        mImageVToken1 = imageData.getData().getVtoken();
                    }
                }

                // Runs on both success and failure: whenever the reply carries an image URL, the
                // captcha image is replaced.
                if (imageData.getData() != null && !TextUtils.isEmpty(imageData.getData().getUrl())) {
                    ImageLoaderUtils.displayImage(imageData.getData().getUrl(), mImageCodeImg);
                }
            }
                break;

            case 1036:
                dismissProgressDialog();
                if (data.isStatusSuccess()) {
                    // vtoken3 is needed by the 1037 request, and the timer blocks new sends for 60
                    // seconds.
                    mImageVToken3 = ((ValidateImageBean) data).getData().getVtoken();
                    mCountDownTimer.start();
                }
                else {
                    showToast(data.getMsg());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Reads each PDU of an incoming SMS broadcast. For a message with a non-empty sender, a code
     * extracted from the body replaces the verify-code field, so with several PDUs the last one
     * that yields a code wins.
     */
    private class SmsReveicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Object obj = intent.getExtras().get("pdus");
            Object[] pdus = (Object[]) obj;
            for (Object pdu : pdus) {
                SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
                String message = sms.getMessageBody();
                String from = sms.getOriginatingAddress();

                LogUtils.logVerbose(TAG, "from = " + from);
                if (!TextUtils.isEmpty(from)) {
                    String code = StringUtils.extractPostalCode(message);
                    if (!TextUtils.isEmpty(code)) {
                        mEditVerifyCode.setText(code);
                    }
                }
            }
        }
    }
}
