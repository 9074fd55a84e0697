/*
 * Runs phone-number registration: the user types an 11-digit number, asks for a verification code,
 * then submits the code, a password and the stored care profile to "Account/Zhuce". The code
 * request (command 1000) returns a vtoken and starts a 60-second countdown that locks the code
 * button. The register request (command 1007) must send that same vtoken. A broadcast receiver
 * registered in onCreate copies a code found in incoming SMS text into the code field, and
 * onDestroy cancels the timer and unregisters the receiver. On success the account and care id go
 * to AccountSession, and the screen either jumps to the main tab or posts a refresh event and
 * closes.
 */
package com.solverex.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.local.AddCareParams;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.LogUtils;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.UmengUtils;

import org.simple.eventbus.EventBus;

/**
 * Registration screen. It needs AddCareParams to be stored already, because the register request
 * sends its fields as one "parameter" value; without them it opens login instead.
 */
public class RegisterActivity extends BaseTaskActivity implements View.OnClickListener {
    private static final String TAG = RegisterActivity.class.getCanonicalName();
    EditText mEditPhone;
    EditText mEditPwd;
    EditText mEditVerifyCode;
    TextView mGetVerifyCode;
    TextView mBtnLogin;
    TextView mAgreeMent;

    /**
     * Created only in the else branch of onCreate, so it stays null when the activity closes
     * early; onDestroy relies on that null check.
     */
    private SmsReveicer mSmsReveicer;
    private CountDownTimer mCountDownTimer;
    /**
     * Set on every tick and cleared in onFinish; the phone watcher reads it so that typing during
     * the countdown cannot re-enable the code button.
     */
    private boolean mIsCounting;

    CheckBox mCheckBoxPwdVisible;

    /**
     * Token from a successful code request (command 1000), sent as "vtoken" with registration; it
     * stays null until such a reply arrives.
     */
    private String mVToken;
    /**
     * Captured when registration is submitted, because the reply handler later needs the phone
     * number as the user id and as an extra for RegedActivity.
     */
    private String mPhoneNum, mPwd;

    AddCareParams mAddCareParams;
    /**
     * Read from the "fromAddFollow" extra. It picks the title-bar label, what that action does,
     * and where a successful registration leads.
     */
    private boolean mFromAddCare;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Without stored AddCareParams the activity opens login and closes, because the register
        // request reads every field from it.
        mAddCareParams = AddCareParams.readObject();
        if (mAddCareParams == null) {
            LogUtils.logInfo("RegisterActivity mAddCareParams == null");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            mFromAddCare = getIntent().getBooleanExtra("fromAddFollow", false);
            setCommonTitleText(R.string.register);
            setOperationTextView(mFromAddCare ? getString(R.string.offline_go) : getString(R.string.login), 0, this, 0);
            setBackImageView(this);
            mEditPhone = (EditText) findViewById(R.id.edit_phone);
            mEditPwd = (EditText) findViewById(R.id.edit_pwd);
            mEditVerifyCode = (EditText) findViewById(R.id.edit_sms_code);

            mGetVerifyCode = (TextView) findViewById(R.id.get_verify_code);
            mGetVerifyCode.setOnClickListener(this);
            // Starts disabled with hint colour; it becomes usable only when the phone field holds
            // exactly 11 characters, a rule checked both by the watcher and by the timer's
            // onFinish.
            mGetVerifyCode.setEnabled(false);
            mGetVerifyCode.setTextColor(getResources().getColor(R.color.commom_hint_textcolor));

            mAgreeMent = (TextView) findViewById(R.id.agreement);
            mAgreeMent.setOnClickListener(this);
            mBtnLogin = (TextView) findViewById(R.id.register);
            mBtnLogin.setOnClickListener(this);

            mCheckBoxPwdVisible = (CheckBox) findViewById(R.id.checkbox_pwd_visible);
            mCheckBoxPwdVisible.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The cursor position is saved before setInputType, which can move the cursor,
                    // and restored afterwards, clamped to the text length so setSelection never
                    // gets an index past the end.
                    int index = mEditPwd.getSelectionEnd();
                    int length = mEditPwd.getText().length();
                    if (isChecked) { // 选中
                        mEditPwd.setInputType(InputType.TYPE_CLASS_TEXT);
                    } else {
                        mEditPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    mEditPwd.setSelection(length >= index ? index : length);
                }
            });
            mCheckBoxPwdVisible.setChecked(false);

            mSmsReveicer = new SmsReveicer();
            // Matches the platform SMS-received broadcast so the code field can be filled without
            // typing.
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(mSmsReveicer, intentFilter);

            // 60000 ms in total with a tick every 1000 ms. The label shows whole seconds by
            // integer division, so millisUntilFinished 45300 replaces "XXXX" with 45.
            mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Every tick reapplies the disabled state and counting style, because the
                    // phone watcher also changes the colour and background while counting.
                    mGetVerifyCode.setClickable(false);
                    String remainStr = getString(R.string.verify_code_count_down).replace("XXXX",
                            String.valueOf(millisUntilFinished / 1000));
                    mGetVerifyCode.setText(remainStr);
                    mIsCounting = true;
                    mGetVerifyCode.setEnabled(false);
                    mGetVerifyCode.setBackgroundResource(R.drawable.btn_get_verift_counting_selector);
                    mGetVerifyCode.setTextColor(getResources().getColor(R.color.white));
                }

                @Override
                public void onFinish() {
                    mGetVerifyCode.setClickable(true);
                    mGetVerifyCode.setText(R.string.get_verify_code);
                    mIsCounting = false;
                    mGetVerifyCode.setBackgroundResource(R.drawable.btn_get_verift_normal_selector);


                    // When the countdown ends the button is re-enabled only if the phone field now
                    // holds exactly 11 characters, so a number edited during the countdown is
                    // checked again here.
                    if (StringUtils.isBlank(mEditPhone.getText().toString()) || mEditPhone.getText().toString().length() != 11) {
                        mGetVerifyCode.setEnabled(false);
                        mGetVerifyCode.setTextColor(getResources().getColor(R.color.commom_hint_textcolor));

                    } else {
                        mGetVerifyCode.setEnabled(true);
                        mGetVerifyCode.setTextColor(getResources().getColor(R.color.white));

                    }


                }
            };

            mEditPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // While counting, only the counting style is restored and the enabled state is
                    // left to the timer; otherwise the length decides it, e.g. 10 characters keeps
                    // the button disabled.
                    if (!mIsCounting) {
                        mGetVerifyCode.setBackgroundResource(R.drawable.btn_get_verift_normal_selector);
                        if (s.toString().length() == 11) {
                            mGetVerifyCode.setEnabled(true);
                            mGetVerifyCode.setTextColor(getResources().getColor(R.color.white));
                        } else {
                            mGetVerifyCode.setEnabled(false);
                            mGetVerifyCode.setTextColor(getResources().getColor(R.color.commom_hint_textcolor));
                        }
                    } else {
                        mGetVerifyCode.setTextColor(getResources().getColor(R.color.white));
                        mGetVerifyCode.setBackgroundResource(R.drawable.btn_get_verift_counting_selector);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would keep touching views after the activity is gone; both
        // null checks cover the early-finish path in onCreate.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mSmsReveicer != null) {
            unregisterReceiver(mSmsReveicer);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.get_verify_code:
                // Checks run in this order: network, empty number, then length other than 11. Each
                // failure shows a toast and returns before any request or progress dialog.
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    return;
                }

                String phone = mEditPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showToast(R.string.please_input_phone_num);
                    return;
                }

                if (phone.length() != 11) {
                    showToast(R.string.input_phone_num_invalid);
                    return;
                }

				// The command id 1000 routes the reply to onTaskResult; the trailing arguments
				// alternate key and value.
				requestAsync(1000, "Account/ValidateMobile", AccountLoginBean.class, "mobile", phone);

                showProgressDialog();
                break;
            case R.id.titlebar_left_button:
                finish();
                break;
            case R.id.common_title_operat_text:
                // In the add-care flow the title action skips registration: it opens the main tab
                // and stores key_scan_without_login as true. Otherwise it reopens LoginActivity
                // with "fromlogin" and closes this screen.
                if (mFromAddCare) {
                    toMainTab();
                    UmengUtils.onEvent("register_002_click");
                    //不注册直接以游客登录
                    SharedPrefsUtils.saveBoolean("key_scan_without_login", true);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("fromlogin", true);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.register:

                // Checks run in order: network, code, password, phone. The password must be 6 to
                // 20 characters inclusive, so 5 fails and 20 passes.
                if (!DeviceUtils2.isNetworkConnected(this)) {
                    showToast(R.string.err_internet);
                    return;
                }

                String phoneNum = mEditPhone.getText().toString();
                String verifyCode = mEditVerifyCode.getText().toString();
                String pwd = mEditPwd.getText().toString();

                if (TextUtils.isEmpty(verifyCode)) {
                    showToast(R.string.txt_verification_code_hint);
                    return;
                }

                if (TextUtils.isEmpty(pwd)) {
                    showToast(R.string.txt_pwd_hint);
                    return;
                }

                if (pwd.length() < 6 || pwd.length() > 20) {
                    showToast(R.string.err_password_len);
                    return;
                }

                if (TextUtils.isEmpty(phoneNum)) {
                    showToast(R.string.please_input_phone_num);
                    return;
                }

                if (phoneNum.length() != 11) {
                    showToast(R.string.input_phone_num_invalid);
                    return;
                }
                mPhoneNum = phoneNum;
                mPwd = pwd;

				String c2nickname = mAddCareParams.getNickName();
				String c2gender = mAddCareParams.getGender();
				String c2birthyear = mAddCareParams.getBirthYear();
				String c2height = mAddCareParams.getHeight();
				String c2weight = mAddCareParams.getWeight();
				String c2bgstage = mAddCareParams.getBgstage();
				String c2followtype = mAddCareParams.getFollowType();
				String strDefault = String.valueOf(mAddCareParams.isdefault());

				// Eight profile values are joined with "|" in a fixed order: nickname, gender,
				// birth year, height, weight, bgstage, follow type, default flag, e.g.
				// "a|b|1980|170|60|s|t|true". A null getter result is appended as the text "null".
				StringBuffer strBuffer = new StringBuffer()
						.append(c2nickname).append("|").append(c2gender).append("|").append(c2birthyear)
						.append("|").append(c2height).append("|").append(c2weight).append("|")
						.append(c2bgstage).append("|").append(c2followtype).append("|").append(strDefault);
				// Command 1007; the vtoken comes from the earlier code request, and the joined
				// profile goes as "parameter".
				requestAsync(1007, "Account/Zhuce", AccountLoginBean.class,
						"mobile",phoneNum ,
						"validatecode",verifyCode
						,"vtoken",mVToken
						,"password", pwd,
						"parameter",strBuffer.toString());

                showProgressDialog();
                break;
            case R.id.agreement:
                // The URL is the formal server address string followed by the agreement path
                // string; HtmlActivity receives it through the WEBVIEW_URL extra.
                String url = getAgreeUrl();
				LogUtils.logInfo("agreement url = " + url);
                Intent agreeIntent = new Intent(mContext, HtmlActivity.class);
                agreeIntent.putExtra("WEBVIEW_URL", url);
                startActivity(agreeIntent);
                break;
        }
    }

    /**
     * NEW_TASK together with CLEAR_TASK empties the task, so back from the main tab cannot return
     * to registration or login.
     */
    private void toMainTab() {
        Intent intent = new Intent(this, UiLogicActivity.class);
        //清空task下的所有Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onTaskResult(int command, Object object, BaseBean resultBean) {
        super.onTaskResult(command, object, resultBean);
        switch (command) {
            case 1000:
                // The server message is shown whether the request succeeds or fails. On success
                // the reply's data is read without a null check, its vtoken is kept, and the
                // countdown starts.
                dismissProgressDialog();
                showToast(resultBean.getMsg());
                if (resultBean.isStatusSuccess()) {
                    AccountLoginBean accountLoginBean = (AccountLoginBean) resultBean;
                    AccountLoginBean.Data data = accountLoginBean.getData();
                    mVToken = data.getVtoken();
                    mCountDownTimer.start();
                }
                break;

			case 1007:
				dismissProgressDialog();
				if (resultBean.isStatusSuccess()) {

					AccountLoginBean accountLoginBean = (AccountLoginBean) resultBean;
					// The phone number is written into the reply as the user id before the account
					// is saved.
					accountLoginBean.getData().setUserId(mPhoneNum);
					AccountSession.getInstance().saveLoginAccount(accountLoginBean);
					int careid = accountLoginBean.getData().getCareid();
					// The same care id is stored as both the current and the "most" care id.
					AccountSession.getInstance().saveCareId(String.valueOf(careid));
					AccountSession.getInstance().saveMostCareId(String.valueOf(careid));
					setAlias(AccountSession.getInstance().getPreviousJpush());
					//跳转至首页
					if (mFromAddCare) {
						toMainTab();
					} else {
						// Outside the add-care flow, an EventBus string event asks listeners to
						// refresh the main page, and this screen closes.
						EventBus.getDefault().post("COM_SOLVEREX_ACTION_REFRESH_MAIN_PAGE");
						finish();
					}
				} else {
					// Status -1 with data marked as registered opens RegedActivity, passing the
					// typed phone number plus the mobile, icon and info returned by the server.
					if (resultBean.getStatus() == -1) {
						AccountLoginBean bean = (AccountLoginBean) resultBean;
						AccountLoginBean.Data data = bean.getData();
						if (data != null && data.isregisted()) {
							Intent intent = new Intent(this, RegedActivity.class);
							intent.putExtra("mobile", mPhoneNum);
							intent.putExtra("mobiledisplay", data.getMobile());
							intent.putExtra("headurl", data.getIcon());
							intent.putExtra("noteinfo", data.getInfo());
							startActivity(intent);
						}

					}
				}
				break;
        }
    }

    private void requestAddCare() {
    }

    /**
     * Reads incoming SMS broadcasts and fills the verification code field from the message text.
     */
    private class SmsReveicer extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 在这里描写当收到短信时的动作
            Bundle bundle = intent.getExtras();
            // The "pdus" extra holds one raw PDU per message part, and each part is parsed on its
            // own. Only parts with a non-empty sender are used; a non-empty result from
            // StringUtils.extractPostalCode replaces the field, so with several parts the last
            // match wins.
            Object messages[] = (Object[]) bundle.get("pdus");
            SmsMessage smsMessage[] = new SmsMessage[messages.length];
            for (int n = 0; n < messages.length; n++) {
                smsMessage[n] = SmsMessage.createFromPdu((byte[]) messages[n]);
                String message = smsMessage[n].getMessageBody();
                String fromNum = smsMessage[n].getOriginatingAddress();

                LogUtils.logVerbose(TAG, "from = " + fromNum);

                if (!TextUtils.isEmpty(fromNum)) {
                    String code = StringUtils.extractPostalCode(message);
                    if (!TextUtils.isEmpty(code)) {
                        mEditVerifyCode.setText(code);
                    }
                }

            }
        }
    }

    private String getAgreeUrl() {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(getString(R.string.server_address_formal)).append(getString(R.string.agreement)); // 正式环境
        return urlBuilder.toString();
    }
}
