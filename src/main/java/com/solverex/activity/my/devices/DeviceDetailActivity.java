/*
 * Shows one bound device and lets the user unbind it. onCreate reads the two ids from the
 * launching intent and, if both are present, requests the device info. onTaskResult fills the four
 * text views from the reply and only then wires the unbind button. Confirming the dialog sends the
 * unbind request with the checkbox state. A successful reply sets result code 38 and closes the
 * screen so the caller can reload its list.
 */
package com.solverex.activity.my.devices;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.DeviceInfoBean;
import com.solverex.task.bean.MyDevicesBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonCheckBoxDialog;

public class DeviceDetailActivity extends BaseTaskActivity {

    private TextView mNameTv;
    private TextView mTypeTv;
    private TextView mImeiTv;
    private TextView mTimeTv;
    private TextView mUnbindTv;

    /**
     * Ids handed over by the list screen under the keys BINDDEVICEID and DEVICEID. The first keys
     * the info request and the second keys the unbind request.
     */
    private String mBindDeviceId = "";
    private String mDevideId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail_activity_layout);
        mBindDeviceId = getIntent().getStringExtra("BINDDEVICEID");
        mDevideId = getIntent().getStringExtra("DEVICEID");
        initView();

        // If either id is missing or blank, no request is made. The fields then stay as the layout
        // leaves them, and the unbind view never gets a click listener.
        if (StringUtils.isBlank(mBindDeviceId) || StringUtils.isBlank(mDevideId)) {
            return;
        }

        showProgressDialog();
        // Request id 1106 is matched in onTaskResult, and the body carries bindDeviceId.
        requestAsync(1106, "Account/DeviceInfo", DeviceInfoBean.class, "bindDeviceId", mBindDeviceId);
    }

    private void initView() {
        setCommonTitleText(R.string.my_smart_device);
        mNameTv = (TextView) findViewById(R.id.tv_device_name);
        mTypeTv = (TextView) findViewById(R.id.tv_type);
        mImeiTv = (TextView) findViewById(R.id.tv_imei);
        mTimeTv = (TextView) findViewById(R.id.tv_bind_time);
        mUnbindTv = (TextView) findViewById(R.id.tv_unbind);
    }

    @Override
    public void onTaskResult(int resid, Object param, BaseBean result) {
        super.onTaskResult(resid, param, result);
        switch (resid) {
            case 1106:
                // The dialog is dismissed before the status check, so it closes on a failed reply
                // too.
                dismissProgressDialog();
                if(result.isStatusSuccess()) {
                    DeviceInfoBean bean = (DeviceInfoBean)result;
                    mNameTv.setText(bean.getData().getProductname());
                    mTypeTv.setText(bean.getData().getModel());
                    mImeiTv.setText(bean.getData().getImei());
                    mTimeTv.setText(bean.getData().getTime());
                    // The listener is attached only after a successful load, so unbinding cannot
                    // start until the device details are on screen.
                    mUnbindTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonCheckBoxDialog dialog = new CommonCheckBoxDialog(DeviceDetailActivity.this);
                            dialog.setOnSureListener(new CommonCheckBoxDialog.OnSureListener() {
                                @Override
                                public void onSure(boolean isChecked) {
                                    showProgressDialog();
                                    // isChecked + "" sends the checkbox state, which is labelled
                                    // by clear_history, as "true" or "false" under isdelete.
                                    requestAsync(2130, "BindedDeviceOperate/UnBindedDevice", BaseBean.class,
                                            "deviceid", mDevideId, "isdelete", isChecked + "");
                                }
                            });
                            dialog.setText(R.string.unbundle_tips);
                            dialog.setCheckBoxText(R.string.clear_history);
                            dialog.show();
                        }
                    });
                }
                break;
            case 2130:
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    // On success the device list is requested again and the server message is
                    // shown as a toast.
                    requestAsync(2070, "Account/MyDevice", MyDevicesBean.class);
                    ToastUtils.showMessage(mContext, result.getMsg());
                    // MySmartDevicesActivity starts this screen with request code 37 and reloads
                    // its list only when it gets 38 back.
                    setResult(38);
                    finish();
                }
                break;

            default:
                break;
        }
    }
}
