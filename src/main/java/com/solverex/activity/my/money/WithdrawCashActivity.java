/*
 * Shows the withdrawable balance and the chosen Alipay account, validates an amount that is typed
 * or taken in full, collects the password in a WithdrawCashPW popup and submits the withdrawal.
 * getCashHome (task 1133) fills the account fields and mBalance. The TextWatcher trims the input
 * to two decimals and calls check, which sets mOverflow. onClick validates and calls showWindow,
 * and the popup's password reaches withdrawCash (task 1144), whose status selects a retry dialog,
 * a message or the success screen. The screen stays registered on EventBus for its whole life,
 * reloading on "ADD_CASH_ACCOUNT" and posting "CASH_SUCCESS" after a withdrawal.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CashHomeBean;
import com.solverex.task.bean.MoneyStatusBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.math.BigDecimal;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class WithdrawCashActivity extends BaseTaskActivity implements View.OnClickListener {
    private TextView mSetAccountTv;
    private TextView mAccountTv;
    private TextView mBalanceTv;
    private TextView mOverflowTv;
    private TextView mGetAllTv;
    private EditText mMoneyInputEt;
    private LinearLayout mBalanceLl;
    private Button mWithdrawCashBtn;
    /**
     * Balance last loaded from the server; it starts at 0.00, which blocks both withdraw paths
     * until data arrives.
     */
    private BigDecimal mBalance = new BigDecimal("0.00");
    /**
     * Stays empty until an account is known; while it is empty both withdraw paths ask the user to
     * set an account first.
     */
    private String mCurrentAccount = "";
    private int mCurrentId = -1;
    /**
     * Set only by check, which runs on text changes; true while the typed amount exceeds mBalance.
     */
    private boolean mOverflow = false;
    /**
     * Amount being withdrawn, kept so a password retry and the success screen use the same value.
     */
    private String mCurrentCash;
    private CommonTextDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_cash);
        initView();
        // Registration comes after initView, so an incoming event already finds the views bound;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        getCashHome();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setCommonTitleText(R.string.withdraw_cash);
        mSetAccountTv = (TextView) findViewById(R.id.tv_set_account);
        mAccountTv = (TextView) findViewById(R.id.tv_account);
        mBalanceTv = (TextView) findViewById(R.id.tv_balance);
        mGetAllTv = (TextView) findViewById(R.id.tv_get_all);
        mOverflowTv = (TextView) findViewById(R.id.tv_overflow);
        mMoneyInputEt = (EditText) findViewById(R.id.et_money_input);
        mBalanceLl = (LinearLayout) findViewById(R.id.ll_balance);
        mWithdrawCashBtn = (Button) findViewById(R.id.btn_withdraw_cash);

        mSetAccountTv.setOnClickListener(this);
        mAccountTv.setOnClickListener(this);
        mGetAllTv.setOnClickListener(this);
        mWithdrawCashBtn.setOnClickListener(this);

        mMoneyInputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();
                int posDot = temp.indexOf(".");
                // With no dot there is nothing to trim, so only the overflow check runs.
                if (posDot < 0) {
                    check();
                } else {
                    if (posDot == 0) {
                        // A leading dot becomes "0.", e.g. ".5" turns into "0.5"; the insert fires
                        // this watcher again, and that nested call runs check, so none is needed
                        // in this branch.
                        s.insert(0, "0");
                    } else {
                        // keep at most two decimal places
                        if (temp.length() - posDot - 1 > 2) {
                            // Deletes the single character at posDot+3, the third decimal digit:
                            // for "1.234" posDot is 1, so delete(4, 5) yields "1.23". Each
                            // deletion fires the watcher again, so a pasted "1.23456" shrinks one
                            // digit per pass until "1.23" remains.
                            s.delete(posDot += 3, posDot += 1);
                        }
                        check();
                    }
                }

            }
        });
    }

    @Override
    public void onTaskResult(int taskCode, Object data, BaseBean response) {
        super.onTaskResult(taskCode, data, response);
        switch (taskCode) {
            case 1133:
                dismissProgressDialog();
                if (response.isStatusSuccess()) {
                    CashHomeBean resultData = (CashHomeBean) response;
                    // A blank account shows the set-account link instead of the account row and
                    // leaves mCurrentAccount as it was.
                    if (StringUtils.isBlank(resultData.getData().getAlipayaccount())) {
                        mSetAccountTv.setVisibility(View.VISIBLE);
                        mAccountTv.setVisibility(View.GONE);
                    } else {
                        mSetAccountTv.setVisibility(View.GONE);
                        mAccountTv.setVisibility(View.VISIBLE);
                        mCurrentAccount = resultData.getData().getAlipayaccount();
                        mCurrentId = resultData.getData().getAlipayid();
                        mAccountTv.setText("支付宝(" + mCurrentAccount + ")");
                    }
                    // Adding to 0.00 gives the balance at least two decimal places, e.g. a balance
                    // of 5 is shown as "5.00元".
                    mBalance = new BigDecimal("0.00");
                    mBalance = mBalance.add(new BigDecimal(resultData.getData().getBalance()));
                    mBalanceTv.setText(mBalance.toString() + "元");
                }

                break;
            case 1144:
                dismissProgressDialog();
                if (response.isStatusSuccess()) {
                    MoneyStatusBean resultData = (MoneyStatusBean) response;
                    switch (resultData.getData().getStatus()) {
                        // Wrong password: retry reopens the popup for the same mCurrentCash, while
                        // forgot password opens recovery but keeps this screen open.
                        case -1:
                            mDialog = CommonDialogUtils.showCommonDialogText(this, "",
                                    getString(R.string.psw_error_warning), getString(R.string.retry),
                                    getString(R.string.forget_password), true, true, false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                            showWindow(mCurrentCash);
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                            startActivity(new Intent(mContext, FindCashPswActivity.class));
                                        }
                                    });
                            break;
                        // Status 0 shows the server's message and leaves the screen unchanged.
                        case 0:
                            ToastUtils.showMessage(mContext, resultData.getData().getMsg());
                            break;
                        case 1:
                            Intent intent = new Intent(this, CashSuccessActivity.class);
                            intent.putExtra("CASH_ACCOUNT", mCurrentAccount);
                            intent.putExtra("CASH_AMOUNT", formatNum(mCurrentCash));
                            startActivity(intent);
                            finish();
                            // Tells other subscribers that the withdrawal went through; the post
                            // happens after finish() has been called.
                            EventBus.getDefault().post("CASH_SUCCESS");
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_set_account:
                Intent intent = new Intent(this, AddAccountActivity.class);
                intent.putExtra("ADD_NEW", true);
                startActivity(intent);
                break;
            case R.id.tv_account:
                Intent intent1 = new Intent(this, SelectAccountActivity.class);
                intent1.putExtra("SELECTED_ACCOUNT", mCurrentAccount);
                intent1.putExtra("SELECTED_ID", mCurrentId);
                // Request code 45 is matched in onActivityResult together with result code 46.
                startActivityForResult(intent1, 45);
                break;
            case R.id.tv_get_all:
                // Taking all bypasses the typed amount and the overflow flag and withdraws the
                // whole balance.
                if (StringUtils.isBlank(mCurrentAccount)) {
                    ToastUtils.showMessage(mContext, "请先设置到账账户");
                } else if (mBalance.compareTo(new BigDecimal("0.00")) == 0) {
                    ToastUtils.showMessage(mContext, "您当前没有可提现金额");
                } else {
                    mCurrentCash = mBalance.toString();
                    showWindow(mCurrentCash);
                }

                break;
            case R.id.btn_withdraw_cash:
                if (StringUtils.isBlank(mCurrentAccount)) {
                    ToastUtils.showMessage(mContext, "请先设置到账账户");
                } else if (mBalance.compareTo(new BigDecimal("0.00")) == 0) {
                    ToastUtils.showMessage(mContext, "您当前没有可提现金额");
                } else if (mOverflow) {
                    ToastUtils.showMessage(mContext, "提现金额不可超过零花钱余额");
                } else if (StringUtils.isBlank(mMoneyInputEt.getText().toString())) {
                    ToastUtils.showMessage(mContext, "请输入提现金额");
                } else if (new BigDecimal(mMoneyInputEt.getText().toString()).compareTo(new BigDecimal("0.00")) <= 0) {
                    ToastUtils.showMessage(mContext, "请输入有效的提现金额");
                } else {
                    mCurrentCash = mMoneyInputEt.getText().toString();
                    showWindow(mCurrentCash);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The account is replaced only when the result carries a non-blank account that differs
        // from the current one; SELECT_ID falls back to -1 if it is missing.
        if (requestCode == 45 && resultCode == 46 && data != null &&
                !StringUtils.isBlank(data.getStringExtra("SELECT_ACCOUNT")) &&
                !mCurrentAccount.equals(data.getStringExtra("SELECT_ACCOUNT"))) {

            mCurrentAccount = data.getStringExtra("SELECT_ACCOUNT");
            mCurrentId = data.getIntExtra("SELECT_ID", -1);
            mAccountTv.setText("支付宝(" + mCurrentAccount + ")");
        }
    }

    /**
     * Parses the current input, treating blank as 0.00, and compares it with mBalance; compareTo
     * returns 1 only when the input is larger, e.g. 10.01 against a balance of 10.00 hides the
     * balance row, shows the overflow notice and sets mOverflow.
     */
    private void check() {
        BigDecimal inputCash = new BigDecimal("0.00");
        if (!StringUtils.isBlank(mMoneyInputEt.getText().toString())) {
            inputCash = inputCash.add(new BigDecimal(mMoneyInputEt.getText().toString()));
        }
        if (inputCash.compareTo(mBalance) == 1) {
            mBalanceLl.setVisibility(View.GONE);
            mOverflowTv.setVisibility(View.VISIBLE);
            mOverflow = true;
        } else {
            mBalanceLl.setVisibility(View.VISIBLE);
            mOverflowTv.setVisibility(View.GONE);
            mOverflow = false;
        }
    }

    /**
     * Receives any String posted on the default EventBus; only "ADD_CASH_ACCOUNT" reloads the
     * account and balance.
     */
    @Subscriber
    public void onEventReceive(String extra) {
        if ("ADD_CASH_ACCOUNT".equals(extra)) {
            getCashHome();
        }
    }

    private void getCashHome() {
        showProgressDialog();
        requestAsync(1133, "Fx/CashHome", CashHomeBean.class);
    }

    /**
     * Sends the selected account id, the stored amount and the password; the reply arrives in
     * onTaskResult as code 1144.
     */
    private void withdrawCash(String psw) {
        showProgressDialog();
        requestAsync(1144, "Fx/AlipayPayPwdSubmit", MoneyStatusBean.class,
                "AlipayId", "" + mCurrentId, "Amount", mCurrentCash, "Password", psw);
    }

    /**
     * Normalises the amount the same way formatNum does, e.g. "12.5" is shown as 12.50, then opens
     * a new popup anchored to the title bar whose password goes straight into withdrawCash.
     */
    private void showWindow(String cash) {
        BigDecimal money = new BigDecimal("0.00");
        if (!StringUtils.isBlank(cash)) {
            money = money.add(new BigDecimal(cash));
        }
        new WithdrawCashPW(mContext, mTitleBar, money.toString(), new Handler(), new WithdrawCashPW.OnPswCheckListener() {
            @Override
            public void OnPswCheck(String psw) {
                withdrawCash(psw);
            }
        });
    }

    /**
     * Returns the amount with at least two decimal places, e.g. "12.5" gives "12.50" and a blank
     * string gives "0.00".
     */
    private String formatNum(String inputCash) {
        BigDecimal money = new BigDecimal("0.00");
        if (!StringUtils.isBlank(inputCash)) {
            money = money.add(new BigDecimal(inputCash));
        }
        return money.toString();
    }

}
