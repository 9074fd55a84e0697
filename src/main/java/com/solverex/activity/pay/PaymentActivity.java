/*
 * Lets the user pay for one order by Alipay or WeChat and routes the outcome. initView reads the
 * order id and total from the extras, registers a receiver for WeChat results and requests the
 * current total (code 1089). The confirm button asks the server for a signed Alipay order (1005)
 * or WeChat prepay data (1004). Alipay runs on a worker thread and reports back through mHandler;
 * WeChat reports back through the broadcast receiver. Both paths end in sendPayResultBroadcast,
 * which closes this screen, opens the success or order-details screen and posts an EventBus
 * result.
 */
package com.solverex.activity.pay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.solverex.R;
import com.solverex.activity.my.myorder.OrderDetailsActivity;
import com.solverex.activity.pay.alipay.PayResult;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AlipayOrderBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.PayInfoBean;
import com.solverex.task.bean.WxResult;
import com.solverex.util.StringUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

public class PaymentActivity extends BaseTaskActivity implements View.OnClickListener {

	/** 支付宝支付业务 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	private int returnValue = 0;
	private IWXAPI api;
	/**
	 * Extra key names. The static tag and paytype hold the last values read, and they are
	 * forwarded unchanged to PaySucceedActivity.
	 */
	public static String tid = "tid";
	public static String fromtag = "fromtag";
	public static int tag = 0;
	public static String total = "total";
	public static String frompaytype = "frompaytype";
	public static int paytype = 0;

	private Button mbtn_sure;
	private TextView mtv_tid;
	private TextView mcount;
	private RadioButton mrb_zhifubao;
	private RadioButton mrb_weixin;
	private RelativeLayout mZhifubao;
	private RelativeLayout mWeixin;

	private Bundle mBundle;
	private String mTid;
	private String mTotal;
	/**
	 * Kept in a field so the dialog's own click listener can dismiss it.
	 */
	private CommonTextDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_fragment_layout);
		initView();
		
	}

	private void initView() {

		setCommonTitleText("付款");
		setBackImageViewVisible(true);

		mBundle = this.getIntent().getExtras();
		if (mBundle != null) {
			mTid = mBundle.getString(tid);
			mTotal = mBundle.getString(total);
			tag = mBundle.getInt(fromtag);
			paytype = mBundle.getInt(frompaytype);
		}
		setBackImageViewListener(this);

		// 初始化控件
		mbtn_sure = (Button) findViewById(R.id.btn_sure);
		mtv_tid = (TextView) findViewById(R.id.tv_tid);
		mrb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		mrb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
		mZhifubao = (RelativeLayout) findViewById(R.id.ll_pay_zhifubao);
		mWeixin = (RelativeLayout) findViewById(R.id.ll_pay_weixin);
		mcount = (TextView) findViewById(R.id.count);

		// Starts with the total passed in the extras; a successful 1089 response replaces it with
		// the server's total.
		mcount.setText(StringUtils.getFormattedString(R.string.order_price, mTotal));
		mtv_tid.setText(StringUtils.getFormattedString(R.string.replace_xxxx, mTid));

		mZhifubao.setOnClickListener(this);
		mWeixin.setOnClickListener(this);
		mbtn_sure.setOnClickListener(this);
		mrb_zhifubao.setOnClickListener(this);
		mrb_weixin.setOnClickListener(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_REVEIVE_PAY_WX_RESULT");
		// From Android 13, registering a runtime receiver requires an export flag; NOT_EXPORTED
		// limits it to this app's own broadcasts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			// Exported below 13: the signature permission keeps other apps' broadcasts out.
			registerReceiver(receiver, filter, "com.solverex.permission.PAY_RESULT", null);
		}

		// Fired from initView, so the total is refreshed each time the screen is created.
		requestAsync(1089, "Trade/PayInfo", PayInfoBean.class, "tradeId", mTid);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.titlebar_left_button:
				paymenCancel();
				break;
			case R.id.btn_sure:

				// If neither radio button is checked, the confirm tap does nothing.
				if (mrb_zhifubao.isChecked()) {
					requestAsync(1005, "Pay/Alipay", AlipayOrderBean.class, "tradeId", mTid);
					showProgressDialog();
				} else if (mrb_weixin.isChecked()) {
					// Created on this path because sendPayReq, run from the 1004 result, calls it;
					// api is only non-null after the WeChat option is chosen.
					api = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID");

					requestAsync(1004, "Pay/Weixin", WxResult.class, "tradeId", mTid);
					showProgressDialog();
				}
				break;
			case R.id.ll_pay_zhifubao:
			case R.id.rb_zhifubao:
				// The two options are kept exclusive here by hand. Both the row and the radio
				// button itself route to the same case.
				mrb_zhifubao.setChecked(true);
				mrb_weixin.setChecked(false);
				break;
			case R.id.ll_pay_weixin:
			case R.id.rb_weixin:
				mrb_weixin.setChecked(true);
				mrb_zhifubao.setChecked(false);
				break;
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		exitAnimation();
		// Pairs with the registration in initView; the receiver must be unregistered here or it
		// leaks with the activity.
		unregisterReceiver(receiver);
	}

	@Override
	public void onTaskResult(int taskCode, Object param, BaseBean result) {
		super.onTaskResult(taskCode, param, result);
		switch (taskCode) {
			case 1089:
				// On failure the total from the extras stays on screen.
				if (result.isStatusSuccess()) {
					PayInfoBean payInfoBean = (PayInfoBean) result;
					mcount.setText(StringUtils.getFormattedString(R.string.order_price, payInfoBean.getData().getTotal()));
				}
				break;
			case 1005:
				// The progress dialog closes as soon as the signed order arrives. If signed is
				// null or the status fails, nothing further happens and the user stays on this
				// screen.
				dismissProgressDialog();
				// 支付宝支付
				if (result.isStatusSuccess()) {
					AlipayOrderBean order = (AlipayOrderBean) result;
					final String signed = order.getData().getSigned();

					if (signed != null) {
						final Runnable payRunnable = new Runnable() {

							@Override
							public void run() {
								// 构造PayTask 对象
								PayTask alipay = new PayTask(PaymentActivity.this);
								// 调用支付接口
								String result = alipay.pay(signed);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								// Posting through mHandler moves the result from the worker thread
								// back to the main thread, where toasts and activity starts are
								// allowed.
								mHandler.sendMessage(msg);
							}
						};

						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
				}
				break;
			case 1004:
				// 微信支付
				if (result.isStatusSuccess()) {
					WxResult wxResultBean = (WxResult) result;
					sendPayReq(wxResultBean.getData());
				} else {
					dismissProgressDialog();
					showToast(R.string.create_order_fail);
				}
				break;
			default:
				break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SDK_PAY_FLAG: {
					PayResult payResult = new PayResult((String) msg.obj);
					/**
					 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
					 */
					payResult.getResult();

					// Only 9000, 6001 and the fallback branch call sendPayResultBroadcast; 8000
					// just shows a toast and leaves this screen open.
					String resultStatus = payResult.getResultStatus();

					// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
					if (TextUtils.equals(resultStatus, "9000")) {
						showToast("支付成功");
						sendPayResultBroadcast(true);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						showToast("支付结果确认中");
					} else if (TextUtils.equals(resultStatus, "6001")) {
						showToast("已取消支付");
						sendPayResultBroadcast(false);
					} else {
						// 判断resultStatus 为非“9000”则代表可能支付失败
						// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
						Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
						sendPayResultBroadcast(false);
					}
					break;
				}
				case SDK_CHECK_FLAG: {
					showToast("检查结果为：" + msg.obj);
					break;
				}
				default:
					break;
			}
		};
	};
	public BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_REVEIVE_PAY_WX_RESULT".equals(intent.getAction())) {
				// A missing errCode defaults to -1 and falls into the failure branch. Only 0
				// counts as success and -2 as a cancel; both of those end in
				// sendPayResultBroadcast.
				int errCode = intent.getIntExtra("errCode", -1);
				if (errCode == 0) {
					showToast("支付成功");
					sendPayResultBroadcast(true);
				} else if (errCode == -2) {
					showToast("已取消支付");
					sendPayResultBroadcast(false);
				} else {
					showToast("支付失败");
					sendPayResultBroadcast(false);
				}
			}
		}
	};

	private void sendPayReq(WxResult.Data data) {
		if (!api.isWXAppInstalled()) {
			showToast(R.string.wx_uninstalled_tips);
			returnValue = 0;
		} else if (!api.isWXAppSupportAPI()) {
			showToast(R.string.wx_api_unsupport_tips);
			returnValue = 0;
		} else if (api.isWXAppInstalled()) {
			PayReq req = new PayReq();
			req.appId = data.getAppid();
			req.partnerId = data.getPartnerid();
			req.prepayId = data.getPrepayid();
			req.packageValue = data.getPackagevalue();
			req.nonceStr = data.getNoncestr();
			req.timeStamp = data.getTimestamp();
			req.sign = data.getSign();
			// regist to weixin
			api.registerApp(req.appId);
			returnValue = api.sendReq(req) ? 1 : 0;

		} else {
			returnValue = 0;
		}
		dismissProgressDialog();
	}

	public void sendPayResultBroadcast(boolean isok) {
		// finish() only schedules the close. The rest of the method still runs, so the next screen
		// starts and the event is posted after this call.
		finish();
		if (isok) {
			// Reports the client-side payment to the server. Code 1047 has no case in
			// onTaskResult, so its response is ignored.
			requestAsync(1047, "Trade/UpdateClientPaied", BaseBean.class, "tradeId", mTid);

			Intent intent = new Intent(mContext, PaySucceedActivity.class);
			intent.putExtra(PaySucceedActivity.orderid, mTid);
			intent.putExtra(PaySucceedActivity.total, mTotal);
			intent.putExtra(PaySucceedActivity.fromtag, tag);
			intent.putExtra(PaySucceedActivity.frompaytype, paytype);
			startActivity(intent);
		} else {
			// A failed or cancelled payment sends the user to that order's details so they can
			// retry from there.
			Intent intent = new Intent(mContext, OrderDetailsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(OrderDetailsActivity.tid, mTid);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		if (isok) {
			// Posted after the next screen is started; listeners get the outcome whichever screen
			// is now showing.
			EventBus.getDefault().post("ACTION_PAY_RESULT_SUCCEED");
		} else {
			EventBus.getDefault().post("ACTION_PAY_RESULT_FAIL");
		}
	}

	private void paytest() {
		Intent intent = new Intent(mContext, PaySucceedActivity.class);
		intent.putExtra(PaySucceedActivity.orderid, mTid);
		intent.putExtra(PaySucceedActivity.total, mTotal);
		intent.putExtra(PaySucceedActivity.fromtag, tag);
		intent.putExtra(PaySucceedActivity.frompaytype, paytype);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			paymenCancel();
			// Returning true consumes the back key, so the activity stays open until the user
			// confirms in the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void paymenCancel() {
		// On confirm, tag 1 closes this screen and reopens the order details; any other tag only
		// closes it.
		dialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.order_tips_title), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (tag == 1) {
					finish();
					Intent intent = new Intent(mContext, OrderDetailsActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString(OrderDetailsActivity.tid, mTid);
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					finish();
				}
			}
		});
	}
}
