/*
 * Offers three ways to bind a device: typing a serial number, scanning a QR code, or a third item
 * that returns at once. It turns each child screen's outcome into its own result code before
 * finishing.
 */
package com.solverex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solverex.R;
import com.solverex.activity.qrscan.CaptureActivityPortrait;
import com.solverex.framework.BaseTaskActivity;

/**
 * 绑定设备入口页面
 */
public class BindDeviceActivity extends BaseTaskActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		initView();
	}

	private void initView() {
		setCommonTitleText(R.string.bind_device);
		setBackImageView(this);
		findViewById(R.id.bind_device_item1).setOnClickListener(this);
		findViewById(R.id.bind_device_item2).setOnClickListener(this);
		findViewById(R.id.bind_device_item3).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_button:
			finish();
			break;
		case R.id.bind_device_item1:// 手动输入序列号
			startActivityForResult(new Intent(this, InputSnActivity.class), 0x2);
			break;
		case R.id.bind_device_item2:// 扫描二维码
			startActivityForResult(new Intent(this, CaptureActivityPortrait.class), 0x1);
			break;
		case R.id.bind_device_item3:
			setResult(0x1);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Outcomes: a scan returning 0x1 passes its data on as 0x2, and a scan returning 0x2 gives
		// 0x3. Manual entry returning 0x1 reaches the shared check below and also gives 0x3. Any
		// other request code returns early.
		switch(requestCode)
		{
		case 0x1:
			if(resultCode == 0x1)
			{
				setResult(0x2, data);
				finish();
				return;
			}else if(resultCode == 0x2) {
				setResult(0x3);
				finish();
			}
			break;
		case 0x2:
			break;
		default:
			return;
		}
		// 两种请求共用的结果处理
		if(resultCode == 0x1) {
			setResult(0x3);
			finish();
		}
	}
}
