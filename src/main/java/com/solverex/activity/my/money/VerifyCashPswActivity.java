/*
 * Asks for the withdrawal password on a grid input that is tapped automatically shortly after the
 * screen opens, submits the finished entry as task 1139, and routes on the status the server
 * returns. Status -1 offers a retry, which clears and reopens the grid, or a switch to
 * FindCashPswActivity. Status 1 opens AddAccountActivity with ADD_NEW set to false. The request is
 * sent only from onInputFinish, so partial input does nothing.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MoneyStatusBean;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.gridpasswordview.GridPasswordView;

public class VerifyCashPswActivity extends BaseTaskActivity implements GridPasswordView.OnPasswordChangedListener {
    private GridPasswordView mGridPasswordView;
    private CommonTextDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_cash_psw);
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.input_psw);
        mGridPasswordView = (GridPasswordView) findViewById(R.id.gpv_input_psw);
        mGridPasswordView.setOnPasswordChangedListener(this);
        // Simulates a tap on the grid 300 ms later rather than inside onCreate, so entry can start
        // without the user tapping first.
        mGridPasswordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridPasswordView.performClick();
            }
        }, 300);
    }

    @Override
    public void onTaskResult(int taskCode, Object data, BaseBean response) {
        super.onTaskResult(taskCode, data, response);
        switch (taskCode) {
            case 1139:
                dismissProgressDialog();
                if (response.isStatusSuccess()) {
                    MoneyStatusBean resultData = (MoneyStatusBean) response;
                    // Statuses other than -1 and 1 have no case, leaving the user on this screen
                    // with only the progress dialog closed.
                    switch (resultData.getData().getStatus()) {
                        case -1:
                            // mDialog is assigned from the return value, and the button listeners
                            // read it only when a button is pressed, so it is set by then.
                            mDialog = CommonDialogUtils.showCommonDialogText(this, "",
                                    getString(R.string.psw_error_warning), getString(R.string.retry),
                                    getString(R.string.forget_password), true, true, false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                            // Clearing before the simulated tap lets the user type
                                            // a fresh password instead of keeping the rejected
                                            // digits.
                                            mGridPasswordView.clearPassword();
                                            mGridPasswordView.performClick();
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mDialog.dismiss();
                                            startActivity(new Intent(mContext, FindCashPswActivity.class));
                                            // Finishing here means the user does not come back to
                                            // this screen after password recovery.
                                            finish();
                                        }
                                    });
                            break;
                        case 1:
                            Intent intent = new Intent(this, AddAccountActivity.class);
                            intent.putExtra("ADD_NEW", false);
                            startActivity(intent);
                            finish();
                            break;

                    }
                }

                break;
        }
    }

    @Override
    public void onTextChanged(String psw) {

    }

    @Override
    public void onInputFinish(String psw) {
        // The keyboard is hidden and a progress dialog shown before the request; the dialog is
        // closed in onTaskResult when code 1139 answers.
        hideSoftInput();
        showProgressDialog();
        requestAsync(1139, "Fx/AddAlipayAccountPayPwdSubmit",
                MoneyStatusBean.class, "Password", psw);
    }
}
