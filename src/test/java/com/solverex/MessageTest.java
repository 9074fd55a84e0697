/*
 * Robolectric tests of the message centre, its per-type message lists, session expiry and the IM
 * hooks, run against the backend started in setUp. Each test makes its own user with
 * MyTest.newUser on a distinct mobile, then seeds or reads the server's message and token stores
 * directly to check what the screens show and what they changed. Screens are built with
 * Robolectric, filled by requests the tests wait for, and tapped through their adapters; the
 * screens they start are read from the activity shadows.
 */
package com.solverex;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.solverex.account.AccountSession;
import com.solverex.activity.im.MeterMsgActivity;
import com.solverex.activity.im.MsgActivity;
import com.solverex.activity.im.openim.ChattingOperationCustomSample;
import com.solverex.activity.im.openim.NotificationInitSampleHelper;
import com.solverex.activity.login.LoginActivity;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.my.coupon.MyCouponsActivity;
import com.solverex.activity.my.myorder.OrderDetailsActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.UiLogicActivity;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.im.IMHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static com.solverex.MyTest.newUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre and its categories, session expiry, and the IM hooks (chat, product links,
 * notification settings), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

	/**
	 * Kept so the tests can seed messages, issue tokens and build page URLs on the same server the
	 * app talks to.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** The text of a view of row i of the list, as the adapter draws it. */
	private static String row(ListView list, int i, int id) {
		// The row is built fresh by the adapter, so it shows the adapter's current data even
		// before any layout; the cast fails if the id is not a TextView.
		View v = list.getAdapter().getView(i, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void theMessageCentreListsTheCategoriesAndMarksOneRead() throws Exception {
		// newUser also logs the app in, which the message centre needs for its request.
		Store.User u = newUser("13912000001");
		MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listview);
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		// Five categories are listed; row 1 is the system category, where the new user already has
		// one unread message.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("系统消息", row(list, 1, R.id.title));
		assertEquals("1", row(list, 1, R.id.msg_count));
		assertTrue(row(list, 1, R.id.content).startsWith("新人优惠券"));
		// no refund message: no badge
		View refund = list.getAdapter().getView(0, null, list);
		assertEquals(View.GONE, refund.findViewById(R.id.msg_count).getVisibility());
		// opening a category marks it read and shows its messages
		list.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MeterMsgActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.intent.getIntExtra("type", -1));
		assertEquals("活动消息", next.intent.getStringExtra("title"));
		// The category opens for a result with request code 16, which is how the centre learns to
		// reload when the user comes back.
		assertEquals(16, next.requestCode);
		// Marking read is a request, so the test waits until the stored activity message is read;
		// the system message at index 0 must stay unread.
		Backend.waitFor(() -> server.message.messages.get(u.userId).get(1).read);
		assertTrue(server.message.messages.get(u.userId).get(1).read);
		assertFalse(server.message.messages.get(u.userId).get(0).read);
		// back from it, the counts are fetched again
		shadowOf(a).receiveResult(next.intent, 0, null);
		// The unread value is compared through String.valueOf, so the check holds whatever type
		// getUnread returns.
		Backend.waitFor(() -> "0".equals(String.valueOf(((com.solverex.task.bean.HomeMessageBean.Item) list.getAdapter().getItem(2)).getUnread())));
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.msg_count).getVisibility());
	}

	/** The messages of one type, as MsgActivity opens them. */
	private MeterMsgActivity category(int type, String title) throws Exception {
		// Builds the list with the same type and title extras the message centre passes, and waits
		// until its first answer has filled the list.
		MeterMsgActivity a = Robolectric.buildActivity(MeterMsgActivity.class,
				new Intent().putExtra("type", type).putExtra("title", title)).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.listView);
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void eachCategoryOpensWhatItsMessagesName() throws Exception {
		Store.User u = newUser("13912000002");
		// Type 0 is the refund category; the last argument is the order id a refund message leads
		// to.
		server.message.add(u, 0, "退款成功", "退款已原路退回", "", "T20001");
		server.message.add(u, 0, "退款申请已提交", "等待卖家处理", "", "T20002");
		MeterMsgActivity a = category(0, "退款消息");
		ListView list = (ListView) a.findViewById(R.id.listView);
		assertEquals(2, list.getAdapter().getCount());
		// newest first, one day: the day shows above the first only
		assertEquals("退款申请已提交", row(list, 0, R.id.title));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.time).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.time).getVisibility());
		// Row 1 is the older refund, so the order screen must receive its id T20001.
		list.performItemClick(null, 1, 1);
		Intent order = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("T20001", order.getStringExtra(OrderDetailsActivity.tid));
		// system messages lead to the coupons, activities to their page
		a = category(1, "系统消息");
		((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		// A system message leads to the coupon list, compared by class name.
		assertEquals(MyCouponsActivity.class.getName(), StartTest.next(a));
		a = category(2, "活动消息");
		((ListView) a.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), page.getComponent().getClassName());
		// The activity page URL is built by the same server, so it points at the backend the test
		// started.
		assertEquals(server.url("activity/1.html"), page.getStringExtra("WEBVIEW_URL"));
	}

	@Test
	public void anExpiredSessionLeadsToLogin() throws Exception {
		Store.User u = newUser("13912000003");
		// logged in elsewhere: the old token stops working
		server.store.newToken(u);
		final MsgActivity a = Robolectric.buildActivity(MsgActivity.class).setup().get();
		// The centre finishes itself on that answer, so waiting for isFinishing also waits for the
		// request.
		Backend.waitFor(() -> a.isFinishing());
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("登录信息已失效，请重新登录", Backend.toast());
		// The local session is cleared too, so the user must log in again.
		assertFalse(AccountSession.getInstance().isLoggedIn());
	}

	@Test
	public void chatNeedsTheImAccount() throws Exception {
		UiLogicActivity a = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		// Building the main frame may already start screens, so they are cleared before the chat
		// call is checked.
		shadowOf(a).clearNextStartedActivities();
		// With nobody logged in, starting a chat sends the user to login with a toast.
		IMHelper.startChat(a, 0, 0);
		assertEquals(LoginActivity.class.getName(), StartTest.next(a));
		assertEquals("请先登录", Backend.toast());
		newUser("13912000004");
		// idle runs the queued work, including the IM login started by newUser, so the connection
		// flag is set before the chat starts.
		Backend.idle();
		assertTrue(AngApplication.isConnect);
		IMHelper.startChat(a, 1, 0);
		// the chat screen of the IM stand-in (it names none)
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertNotNull(chat);
		// The started Intent names no component because the chat screen comes from the IM library
		// used here.
		assertNull(chat.getComponent());
		// The group type passed to startChat, 1, is kept in shared preferences under the key
		// shown.
		assertEquals(1, SharedPrefsUtils.getInt2("KEY_IM_GOURPTYPE", -1));
	}

	@Test
	public void aProductLinkInAChatOpensTheProduct() {
		UiLogicActivity a = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		Fragment fragment = (Fragment) a.getCurrentVisibleFragment();
		// A conversation with a service contact stands for a chat with the shop.
		com.alibaba.mobileim.conversation.a shopChat = AngApplication.mIMKit.getConversationService()
				.getConversationCreater().a(new EServiceContact("service", 9001));
		// onUrlClick returns true when it handles the link itself; a product page URL on the
		// shop's host opens the goods detail with the id taken from the path, here 101.
		assertTrue(new ChattingOperationCustomSample(null).onUrlClick(fragment, null,
				"http://www.shop.example/product/101.shtml", shopChat));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(101, intent.getIntExtra("PRODUCT_ID", 0));
		// A product path on another host gives -1, so such links are not turned into goods.
		assertEquals(-1, IMHelper.parseProductId("http://www.other.example/product/101.shtml"));
	}

	@Test
	public void imNotificationsFollowTheSoundAndVibrationSettings() {
		// need_sound=0 is written to the preferences file the app reads, before the app starts
		// again.
		RuntimeEnvironment.getApplication().getSharedPreferences("SimpleKVStore", Context.MODE_PRIVATE).edit()
				.putInt("need_sound", 0).commit();
		// onCreate is run again so the app reads the settings it keeps from preferences.
		RuntimeEnvironment.getApplication().onCreate();
		NotificationInitSampleHelper helper = new NotificationInitSampleHelper(null);
		// Sound follows the stored 0 and is off, while vibration keeps its default and stays on.
		assertFalse(helper.needSound(null, null));
		assertTrue(helper.needVibrator(null, null));
	}
}
