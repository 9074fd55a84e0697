/*
 * Handles JPush broadcasts. Registration, unregistration and custom messages are only logged, and
 * received notifications have their extra JSON parsed. For an opened notification, onReceive
 * parses the extra and passes it to openTarget. openTarget reads type and value and starts the
 * matching activity, or calls openLogin when no session is active.
 */
package com.solverex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.LoginActivity;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.my.myorder.OrderActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class PushReceiver extends BroadcastReceiver {

	/**
	 * Alert text of the most recently opened notification; onReceive writes it and then only logs
	 * it.
	 */
	private String alert;

	/**
	 * Runs once per broadcast and branches on the action; an action matching no branch is only
	 * logged.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtils.logVerbose("Push onReceive - " + intent.getAction() + ", extras:  bundle:" + bundle.toString());

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			LogUtils.logVerbose("Push 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			LogUtils.logVerbose("Push 接收UnRegistration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			LogUtils.logVerbose("Push 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE) + "," + bundle.getString(JPushInterface.EXTRA_EXTRA));
			bundle.getString(JPushInterface.EXTRA_MESSAGE);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			LogUtils.logVerbose("Push 接收到推送下来的通知");
			LogUtils.logVerbose("Push 接收到推送下来的通知的ID: " + bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID));
			// An absent extra or the literal "{}" is skipped, so only a payload with content is
			// parsed; malformed JSON is printed and otherwise ignored.
			if (bundle.getString(JPushInterface.EXTRA_EXTRA) != null && !"{}".equals(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
				try {
					JSONObject cSource = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					int category = cSource.optInt("type", -1); // 类型 类型（int）
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			LogUtils.logVerbose("Push 用户点击打开了通知");
			alert = bundle.getString(JPushInterface.EXTRA_ALERT);
			LogUtils.logVerbose("Push 用户点击打开了通知: " + alert);
			//打开自定义的Activity
			if (bundle.getString(JPushInterface.EXTRA_EXTRA) != null && !"{}".equals(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
				try {
					JSONObject cSource = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					openTarget(context, cSource);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {
			LogUtils.logVerbose("Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * A missing type reads as -1 and a missing value as an empty string.
	 */
	public void openTarget(Context context, JSONObject cSource) {
		int category = cSource.optInt("type", -1); // 类型 类型（int）
		String value = cSource.optString("value", ""); // 跳转对象
		Intent i = new Intent();
		// A receiver's context is not an activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The session check comes before the type is read, so without a login every payload opens
		// the login screen.
		if (AccountSession.getInstance().isLoggedIn()) {
			switch (category) {
			case -999:

				break;
			case 0:// 去首页
				i.setClass(context, UiLogicActivity.class);
				i.putExtra("select_main_tab", R.id.tab_main);
				context.startActivity(i);
				break;
			case 1:// 去商品详情
				i.setClass(context, GoodsDetailActivity.class);
				try {
					// Example: value "1024" gives PRODUCT_ID 1024, while "" or "abc" throws and
					// the break leaves the switch before startActivity; type 4 parses the same
					// way.
					bundle.putInt("PRODUCT_ID", Integer.parseInt(value));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}
				i.putExtras(bundle);
				context.startActivity(i);
				break;
			case 2:// 去html网页
				i.setClass(context, HtmlActivity.class);
				bundle.putString("WEBVIEW_URL", value);
				i.putExtras(bundle);
				context.startActivity(i);
				break;
			case 3:// 去订单列表
				i.setClass(context, OrderActivity.class);
				i.putExtra("select_main_tab", R.id.tab_main);
				bundle.putInt(OrderActivity.index, 4);
				i.putExtras(bundle);
				context.startActivity(i);
				break;
			case 4:// 商品主图
				i.setClass(context, GoodsDetailActivity.class);
				try {
					bundle.putInt("PRODUCT_ID", Integer.parseInt(value));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}
				i.putExtras(bundle);
				context.startActivity(i);
				break;
			// Any unlisted type, including -1 for a missing type, opens the home tab as type 0
			// does.
			default:// 去首页
				LogUtils.logDebug("else");
				i.setClass(context, UiLogicActivity.class);
				i.putExtra("select_main_tab", R.id.tab_main);
				context.startActivity(i);
				break;
			}

		} else {
			openLogin(context);
		}
	}

	private static void openLogin(Context context) {
		Intent myIntent = new Intent(context, LoginActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(myIntent);
	}

}
