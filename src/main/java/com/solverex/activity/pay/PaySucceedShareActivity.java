/*
 * Loads a share link for one order and lets the user share it. onCreate reads the order id from
 * the extras and starts request 1057 with a progress dialog. onTaskResult stores the returned URL
 * in murl. The share button stays inert until murl is set.
 */
package com.solverex.activity.pay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.onekeyshare.ShareHelper;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.Shareurl;

public class PaySucceedShareActivity extends BaseTaskActivity {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private int returnValue = 0;

	/**
	 * Read with PaySucceedActivity.orderid as the key, because that is the key PaySucceedActivity
	 * puts the id under.
	 */
	private String morderid;

	public static String total = "total";
	public static String fromtag = "fromtag";

	private int tag;
	private String murl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_succeed_share);

		initView();

		Bundle extras = getIntent().getExtras();
		// Without extras no request is made, so murl stays null and the share button does nothing.
		if (extras == null)
			return;
		morderid = extras.getString(PaySucceedActivity.orderid);

		// Code 1057 is matched in onTaskResult. The progress dialog is shown after the request
		// starts and is closed by onTaskResult.
		requestAsync(1057, "Trade/ShareUrl", Shareurl.class, "tradeId", morderid);
		showProgressDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		setCommonTitleText("优惠分享");
		findViewById(R.id.bt_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards the window before 1057 returns or after it fails; a null or empty URL
				// skips sharing.
				if (!TextUtils.isEmpty(murl)) {
					ShareHelper oks = new ShareHelper(mContext);
					oks.share("优惠分享", getString(R.string.pay_succeed_share), murl, null);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onTaskResult(int taskCode, Object param, BaseBean result) {
		super.onTaskResult(taskCode, param, result);
		// Dismissed for every task code, before the switch, so the dialog from onCreate always
		// closes.
		dismissProgressDialog();
		switch (taskCode) {
			case 1057:
				// A failed status leaves murl unchanged, so sharing stays disabled.
				if (result.isStatusSuccess()) {
					Shareurl shareurl = (Shareurl) result;
					murl = shareurl.getData().getUrl();
				}
				break;
		}
	}
}
