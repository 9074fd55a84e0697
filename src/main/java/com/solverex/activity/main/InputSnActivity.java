/*
 * Lets the user type a device serial number and bind it to the session's care id through task
 * 1027. On success it broadcasts "ACTION_REFRESH_HOME_DATA", returns result code 1 to its caller
 * and closes; on failure it only shows the server's message.
 */
package com.solverex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;

public class InputSnActivity extends BaseTaskActivity implements View.OnClickListener {

    EditText mEditText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_sn);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setCommonTitleText(R.string.input_sn);
        setBackImageView(this);
        // The "complete" text button in the title bar sends its clicks to onClick.
        setOperationTextView(getString(R.string.complete), 0, this, 0);
        mEditText = (EditText) findViewById(R.id.edit_sn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button: { // 返回按钮
                finish();
                break;
            }
            case R.id.common_title_operat_text: { // 完成
                String sn = mEditText.getText().toString();
                // Only an empty field is rejected; whitespace is not trimmed, so a blank-looking
                // entry is still sent.
                if (TextUtils.isEmpty(sn)) {
                    showToast(R.string.toast_empty_input);
                } else {
                    // Binds using the logged-in session's care id as "careid" and the typed text
                    // as "deviceid".
                    requestAsync(1027, "BindedDeviceOperate/BindedDevice", BaseBean.class, "careid", AccountSession.getInstance().getCareId(), "deviceid", sn);
                    showProgressDialog();
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onTaskResult(int taskId, Object httpResponse, BaseBean data) {
        super.onTaskResult(taskId, httpResponse, data);
        switch (taskId) {
            case 1027:
                dismissProgressDialog();
                // The server's message is shown whether the bind worked or not.
                showToast(data.getMsg());
                if (data.isStatusSuccess()) {
                    // The broadcast tells listeners to reload home data, and result code 1 tells
                    // the caller the bind succeeded.
                    sendBroadcast(new Intent("ACTION_REFRESH_HOME_DATA"));
                    setResult(1);
                    finish();
                }
                break;
        }
    }
}
