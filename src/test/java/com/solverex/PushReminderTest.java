/*
 * Checks two flows. A tapped JPush notification is routed by its JSON type and value to a screen.
 * Flash-sale reminders work in steps: the remind button stores a BuyingRemindDao row and schedules
 * an RTC_WAKEUP alarm two minutes before the slot, and when the alarm fires, RemindBroadcast opens
 * BuyAlertDialogActivity if the app is in front, or posts notification 5 if it is not. The
 * remindButton and flashSale helpers find the buttons inside the pager's lists after forcing a
 * layout. All tests read the shadow alarm, notification and activity managers through the
 * application set in setUp.
 */
package com.solverex;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solverex.activity.login.LoginActivity;
import com.solverex.activity.main.BuyAlertDialogActivity;
import com.solverex.activity.main.TodayBuyingActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.my.myorder.OrderActivity;
import com.solverex.db.dao.BuyingRemindDao;
import com.solverex.framework.UiLogicActivity;
import com.solverex.receiver.RemindBroadcast;
import com.solverex.util.reminder.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapped push notifications and the flash-sale reminders (table, alarm, receiver, dialog,
 * notification).
 */
@RunWith(RobolectricTestRunner.class)
public class PushReminderTest {

	/**
	 * Application context, used to send broadcasts and to reach the shadow system services and
	 * started intents.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
	}

	/** JPush's broadcast for a tapped notification with these extras; answers the screen it opened. */
	private Intent openPush(String extra) {
		// The category and package aim the broadcast at the app's own receiver. EXTRA_EXTRA
		// carries a JSON object whose type picks the target and whose value gives its id.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.solverex")
				.setPackage("com.solverex").putExtra(JPushInterface.EXTRA_ALERT, "新消息")
				.putExtra(JPushInterface.EXTRA_EXTRA, extra));
		Backend.idle();
		// Returns null when the push leads nowhere.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void aTappedPushOpensItsTarget() throws Exception {
		// Without a logged-in user, a goods push opens the login screen instead of the goods.
		assertEquals(LoginActivity.class.getName(), openPush("{\"type\":1,\"value\":\"101\"}").getComponent().getClassName());
		Backend.loginNewUser("13913000001");
		Intent goods = openPush("{\"type\":1,\"value\":\"101\"}");
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(101, goods.getIntExtra("PRODUCT_ID", 0));
		// The intent is started from a broadcast receiver rather than an activity, so it carries
		// FLAG_ACTIVITY_NEW_TASK.
		assertTrue((goods.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Intent orders = openPush("{\"type\":3,\"value\":\"\"}");
		assertEquals(OrderActivity.class.getName(), orders.getComponent().getClassName());
		// Type 3 opens the order list on tab 4, the shipped tab.
		assertEquals(4, orders.getIntExtra(OrderActivity.index, 0));
		Intent home = openPush("{\"type\":0}");
		assertEquals(UiLogicActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(R.id.tab_main, home.getIntExtra("select_main_tab", 0));
		// An unknown type, a non-numeric goods id, type 4 and missing extras all start nothing.
		assertNull(openPush("{\"type\":-999}"));
		assertNull(openPush("{\"type\":1,\"value\":\"abc\"}"));
		assertNull(openPush("{\"type\":4,\"value\":\"\"}"));
		assertNull(openPush(null));
	}

	/** The "提醒我" / "取消提醒" button of the first goods of the shown flash-sale pages that has one. */
	private static View remindButton(TodayBuyingActivity a, String text) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// the pages are made when the pager is laid out
		View root = a.getWindow().getDecorView();
		// Measuring and laying out the decor view at its current size creates the pager's pages,
		// so their lists can be searched.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		for (int p = 0; p < pager.getChildCount(); p++) {
			AbsListView list = StartTest.findList(pager.getChildAt(p));
			ListAdapter adapter = list == null ? null : (ListAdapter) list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Each row is built fresh with a null convert view, so its text reflects the
				// adapter's current data. Clicking the returned button still runs the row's
				// listener.
				TextView button = (TextView) adapter.getView(i, null, list).findViewById(R.id.btn);
				if (button != null && text.equals(button.getText().toString())) {
					return button;
				}
			}
		}
		// Null when no page has a button with that text.
		return null;
	}

	private static TodayBuyingActivity flashSale(int page) throws Exception {
		final TodayBuyingActivity a = Robolectric.buildActivity(TodayBuyingActivity.class,
				new Intent().putExtra("pageindex", page)).setup().get();
		// The goods list loads asynchronously, so the activity is returned only once some goods
		// shows a remind button in either state.
		Backend.waitFor(() -> remindButton(a, "提醒我") != null || remindButton(a, "取消提醒") != null);
		return a;
	}

	@Test
	public void aReminderSetsAnAlarmThatOpensTheFlashSale() throws Exception {
		TodayBuyingActivity a = flashSale(3);
		remindButton(a, "提醒我").performClick();
		assertEquals("设置成功，将在开始前2分钟提醒您", Backend.toast());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
		Intent remind = shadowOf(alarm.operation).getSavedIntent();
		long time = remind.getLongExtra(ReminderManager.EXTRA_REMIND_TIME, 0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The alarm fires two minutes before the remind time stored in its intent: for a time T it
		// is set for T − 120000 ms.
		assertEquals(time - 2 * 60 * 1000, alarm.triggerAtTime);
		assertEquals(1, BuyingRemindDao.getInstance().countByRemindTime(time));
		// the alarm goes off with the app in front: the reminder dialog
		alarms.fireAlarm(alarm);
		Backend.idle();
		// Firing the alarm while the app's activity is in front starts the dialog activity and
		// passes on the page index 3.
		Intent dialog = shadowOf(app).getNextStartedActivity();
		assertEquals(BuyAlertDialogActivity.class.getName(), dialog.getComponent().getClassName());
		assertEquals(3, dialog.getIntExtra("pageindex", -1));
		// cancelling the only reminder of that time cancels the alarm
		remindButton(a, "取消提醒").performClick();
		assertEquals("已取消提醒", Backend.toast());
		// Cancelling the only reminder at that time also cancels the alarm and deletes its row.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, BuyingRemindDao.getInstance().countByRemindTime(time));
	}

	@Test
	public void cancellingBothRemindersOfASlotCancelsItsAlarm() throws Exception {
		TodayBuyingActivity a = flashSale(3);
		remindButton(a, "提醒我").performClick();
		// The first goods now reads 取消提醒, so this lookup finds the next goods. Both goods share
		// one remind time, so there are two rows but the alarm for it is the first scheduled one.
		remindButton(a, "提醒我").performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		long time = shadowOf(alarms.getScheduledAlarms().get(0).operation).getSavedIntent()
				.getLongExtra(ReminderManager.EXTRA_REMIND_TIME, 0);
		assertEquals(2, BuyingRemindDao.getInstance().countByRemindTime(time));
		remindButton(a, "取消提醒").performClick();
		remindButton(a, "取消提醒").performClick();
		assertEquals(0, BuyingRemindDao.getInstance().countByRemindTime(time));
		// Only after both reminders of the slot are cancelled is the alarm gone.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void theReminderDialogOpensTheFlashSale() {
		BuyAlertDialogActivity a = Robolectric.buildActivity(BuyAlertDialogActivity.class,
				new Intent().putExtra("pageindex", 3)).setup().get();
		// 立即查看 opens the flash sale on the dialog's page and finishes the dialog.
		StartTest.clickInDialog("立即查看");
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(TodayBuyingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(3, intent.getIntExtra("pageindex", -1));
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(BuyAlertDialogActivity.class).setup().get();
		// 稍后再说 just finishes the dialog and starts nothing; no page index is given this time.
		StartTest.clickInDialog("稍后再说");
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void inTheBackgroundTheReminderIsANotification() {
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		other.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		// A running task whose top activity belongs to another package makes the receiver treat
		// the app as being in the background.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(other));
		new RemindBroadcast().onReceive(app, new Intent(ReminderManager.ACTION_REMIND_TODAY_BUYING)
				.putExtra(ReminderManager.EXTRA_REMIND_TIME, System.currentTimeMillis()).putExtra("pageindex", 2));
		assertNull(shadowOf(app).getNextStartedActivity());
		// No activity is started; instead notification 5 is posted, and its content intent opens
		// the flash sale on page 2.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(TodayBuyingActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("pageindex", -1));
	}

	@Test
	public void theFlashSaleDropsPastRemindersAndMarksSetOnes() throws Exception {
		JsonObject slot = Backend.call("ShopV2/FasetBuy").getAsJsonObject("data").getAsJsonArray("times")
				.get(2).getAsJsonObject();
		// The third slot's remaintime is used as the remind time, so the stored row matches a real
		// upcoming slot.
		long start = slot.get("remaintime").getAsLong();
		int product = slot.getAsJsonArray("products").get(0).getAsJsonObject().get("productid").getAsInt();
		BuyingRemindDao.getInstance().insert(product, start);
		// A second row for the same goods, one hour in the past, must be deleted when the page
		// loads.
		long past = System.currentTimeMillis() - 3600 * 1000L;
		BuyingRemindDao.getInstance().insert(product, past);
		final TodayBuyingActivity a = flashSale(2);
		Backend.waitFor(() -> remindButton(a, "取消提醒") != null);
		assertTrue(remindButton(a, "取消提醒") != null);
		assertEquals(0, BuyingRemindDao.getInstance().countByRemindTime(past));
		// The upcoming row survives, and its goods is shown with the cancel button.
		assertEquals(1, BuyingRemindDao.getInstance().countByProductAndTime(product, start));
	}
}
