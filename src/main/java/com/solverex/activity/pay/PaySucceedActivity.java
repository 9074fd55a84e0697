/*
 * Shows the confirmation screen after a successful payment. Its extras use the key names defined
 * here and are filled in by PaymentActivity. initView reads the order id, total, origin tag and
 * pay type from those extras and shows them. The three buttons then lead to order details, a share
 * screen or a device list. Leaving the screen posts an EventBus string; which string depends on
 * the tag and on which exit was taken.
 */
package com.solverex.activity.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.main.SmartDeviceActivity;
import com.solverex.activity.my.myorder.OrderDetailsActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.util.UmengUtils;
import com.solverex.util.StringUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.simple.eventbus.EventBus;

public class PaySucceedActivity extends BaseTaskActivity implements View.OnClickListener {
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private int returnValue = 0;

	/**
	 * Static, so the last order id shown stays readable from outside this instance after the
	 * screen closes.
	 */
	public static String morderid;

	/**
	 * Extra keys shared with PaymentActivity and PaySucceedShareActivity; the sender must use
	 * these same strings or the values read in initView come back null or 0.
	 */
	public static String orderid = "tid";
	public static String total = "total";
	public static String frompaytype = "frompaytype";
	public static int paytype = 0;

	public static String fromtag = "fromtag";

	private int tag;
	private Bundle mBundle;
	private String mTotal;

	private TextView mtv_payment_share;
	private TextView mtv_payment_order;
	private TextView mtv_payment_market;
	private TextView mtv_tid;
	private TextView mtv_count;
	private TextView mtv_paytype;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_succeed);
		initView();
	}

	private void initView() {
		setCommonTitleText("订单完成");
		setBackImageView(this);
		// The right title button goes to the main tab activity and asks it to open the market tab
		// by its view id.
		setOperatButton(getResources().getString(R.string.market), 0, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext, UiLogicActivity.class);
				intent.putExtra("select_main_tab", R.id.tab_market);
				mContext.startActivity(intent);
			}
		});
		mBundle = getIntent().getExtras();
		if (mBundle != null) {
			morderid = mBundle.getString(orderid);
			mTotal = mBundle.getString(total);
			tag = mBundle.getInt(fromtag);
			paytype = mBundle.getInt(frompaytype);
		}
		mtv_payment_share = (TextView) findViewById(R.id.tv_payment_share);
		mtv_payment_order = (TextView) findViewById(R.id.tv_payment_order);
		mtv_payment_market = (TextView) findViewById(R.id.tv_payment_market);
		mtv_tid = (TextView) findViewById(R.id.tv_tid);
		mtv_count = (TextView) findViewById(R.id.count);
		mtv_paytype = (TextView) findViewById(R.id.tv_paytype);

		// Concatenating with an empty string makes a String for setText even when morderid is
		// null.
		mtv_tid.setText(morderid + "");
		mtv_count.setText(StringUtils.getFormattedString(R.string.order_price, mTotal + ""));
		// Only pay type 1 gets the first label; every other value, including the default 0, gets
		// the second.
		mtv_paytype.setText(paytype == 1 ? "货到付款" : "在线支付");

		mtv_payment_share.setOnClickListener(this);
		mtv_payment_order.setOnClickListener(this);
		mtv_payment_market.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes and posts the "from my order" event, then still passes the key to super so the
		// normal back handling runs too.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			EventBus.getDefault().post("ACTION_PAY_SUCCEED_TO_MY_ORDER_FROM_MYORDER");
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (resultCode) {
			case 13:
				finish();
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_button:
				finish();
				EventBus.getDefault().post("ACTION_PAY_SUCCEED_TO_MY_ORDER_FROM_MYORDER");
				break;
			case R.id.tv_payment_order:
				UmengUtils.onEvent("paySucceed_001_click");
				// Tag 1, passed through from PaymentActivity's fromtag, picks a different event so
				// listeners can tell where the payment flow began.
				if (tag == 1) {
					EventBus.getDefault().post("ACTION_PAY_SUCCEED_TO_MY_ORDER");
				} else {
					EventBus.getDefault().post("ACTION_PAY_SUCCEED_TO_MY_ORDER_FROM_MYORDER");
				}
				Intent intent = new Intent(mContext, OrderDetailsActivity.class);
				Bundle rBundle = new Bundle();
				rBundle.putString(OrderDetailsActivity.tid, morderid);
				intent.putExtras(rBundle);
				startActivityForResult(intent, 13);
				break;
			case R.id.tv_payment_share:
				UmengUtils.onEvent("paySucceed_002_click");
				Intent intent1 = new Intent(mContext, PaySucceedShareActivity.class);
				// Only the order id is forwarded, under the same key this screen reads it with.
				intent1.putExtra(orderid, morderid);
				startActivity(intent1);
				break;
			case R.id.tv_payment_market:
				Intent intent2 = new Intent(mContext, SmartDeviceActivity.class);
				intent2.putExtra("title", getResources().getString(R.string.pay_succeed_text_5));
				startActivity(intent2);
				UmengUtils.onEvent("paySucceed_003_click");
				break;
		}
	}
}
