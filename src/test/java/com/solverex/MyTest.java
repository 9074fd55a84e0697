package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solverex.account.AccountSession;
import com.solverex.activity.main.ManualInputActivity;
import com.solverex.activity.my.IntegralHistoryActivity;
import com.solverex.activity.my.MyScoreActivity;
import com.solverex.activity.my.NicknameModifyActivity;
import com.solverex.activity.my.PersonalCenterActivity;
import com.solverex.activity.my.TabMyFragment;
import com.solverex.activity.my.follow.FollowPeopleManageActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.util.PhotoUploadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The personal centre (tab 我的): the summary, member level, avatar, nickname, score history and
 * the points screen, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/**
	 * Logs in a new user with this mobile and returns the store's record for it, looked up by
	 * mobile. Being static, it reaches the store through Backend.start() rather than the server
	 * field.
	 */
	static Store.User newUser(String mobile) throws Exception {
		Backend.loginNewUser(mobile);
		return Backend.start().store.usersByMobile.get(mobile);
	}

	/** Clicks the footer tab 我的; answers the tab's view. */
	private static View openMyTab(UiLogicActivity main) {
		// Drops any intents queued while the activity was set up, so a later
		// getNextStartedActivity sees only what the tab starts; the empty-care test relies on this
		// when it expects null.
		shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.tab_my).performClick();
		// The tab's fragment is found by type among those attached after the click; if none is
		// attached, the AssertionError below fails the test.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabMyFragment) {
				return f.getView();
			}
		}
		throw new AssertionError("no TabMyFragment");
	}

	@Test
	public void myTabShowsTheSummaryAndOpensTheCares() throws Exception {
		// Seeds one care, 150 points and one collection, so the summary should show 1 care, 0 cart
		// items and 1 collection. The expected nickname ends in the mobile's last four digits,
		// 0001 here.
		Store.User u = newUser("13940000001");
		Store.Care care = new Store.Care();
		care.careid = server.store.nextCareId++;
		care.nickname = "妈妈";
		server.store.caresOf(u).add(care);
		server.profile.addScore(u, "购物返积分", "T1", 150);
		Backend.call("Shop/CollectionHandler", "token", u.token, "productid", "101");

		UiLogicActivity main = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		View tab = openMyTab(main);
		// The summary loads asynchronously, so asserting before this wait would read the empty
		// layout.
		Backend.waitFor(() -> "用户0001".equals(text(tab, R.id.tv_nickname)));
		assertEquals("用户0001", text(tab, R.id.tv_nickname));
		// 150 seeded plus the 5 of today's login makes 155, inside V1.
		assertEquals("V1", text(tab, R.id.tv_level));
		assertEquals("1", text(tab, R.id.tv_care_count));
		assertEquals("0", text(tab, R.id.tv_cart_count));
		assertEquals("1", text(tab, R.id.tv_collection_count));

		// With one care on record, the care row navigates to the follow management screen instead
		// of showing a dialog.
		tab.findViewById(R.id.rl_care).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(FollowPeopleManageActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withNobodyCaredForTheCaresAskToAddOne() throws Exception {
		newUser("13940000002");
		UiLogicActivity main = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		View tab = openMyTab(main);
		// Waiting for the count to read "0" makes sure the summary has loaded before the click is
		// judged.
		Backend.waitFor(() -> "0".equals(text(tab, R.id.tv_care_count)));
		tab.findViewById(R.id.item_device).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNotNull(withText(dialog.getWindow().getDecorView(), main.getString(R.string.not_add_follow2)));
		// The dialog asking to add a care takes the place of navigation: nothing was started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void personalCenterShowsScoreAndLevelAndOpensTheHistory() throws Exception {
		Store.User u = newUser("13940000003");
		// on the 5 of today's login
		server.profile.addScore(u, "购物返积分", "T1", 145);
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		Backend.waitFor(() -> "150".equals(text(pc, R.id.tv_score)));
		assertEquals("150", text(pc, R.id.tv_growth_value));
		// V1 ends at 299: 300 - 150 to go
		assertEquals(pc.getString(R.string.growth_value_need, "150"), text(pc, R.id.tv_growth_value_need));
		// The score loaded by the centre is also written into the session's account.
		assertEquals("150", AccountSession.getInstance().getAccount2().getScore());

		pc.findViewById(R.id.tv_how_get).performClick();
		assertEquals(server.url("page/growth.html"), shadowOf(pc).getNextStartedActivity().getStringExtra("WEBVIEW_URL"));
		pc.findViewById(R.id.ll_integral).performClick();
		Intent next = shadowOf(pc).getNextStartedActivity();
		assertEquals(IntegralHistoryActivity.class.getName(), next.getComponent().getClassName());
		// The new user's avatar URL reaches the history screen as an empty extra.
		assertEquals("", next.getStringExtra("AVATAR_URL"));
	}

	@Test
	public void avatarFromTheGalleryIsUploadedAndSaved() throws Exception {
		Store.User u = newUser("13940000004");
		// Reports external storage as mounted before the centre is built, so the photo steps find
		// it available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		Backend.waitFor(() -> !text(pc, R.id.tv_score).isEmpty());

		pc.findViewById(R.id.rl_avatar).performClick();
		// The choice sheet is a PopupWindow, so it is found through the application shadow, not
		// the activity.
		PopupWindow sheet = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(sheet.isShowing());
		withText(sheet.getContentView(), pc.getString(R.string.select_album)).performClick();
		Intent pick = shadowOf(pc).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// A successful gallery result with a content URI must lead on to a crop request.
		shadowOf(pc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(pc).getNextStartedActivity();
		assertNotNull(crop);
		// the cropper writes the cut picture to the upload path
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getUploadTempPath())) {
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
		}
		// Returning from the crop uploads the file at the upload path. Success shows a toast, sets
		// the user's head to a URL under the server's upload path and keeps the same value in the
		// session.
		shadowOf(pc).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Backend.waitFor(() -> "更新成功".equals(toast()));
		assertEquals("更新成功", toast());
		assertTrue(u.head, u.head.startsWith(server.url("upload/")));
		assertEquals(u.head, AccountSession.getInstance().getAccount2().getHead());
	}

	@Test
	public void nicknameIsChangedAndTheCentreShowsIt() throws Exception {
		Store.User u = newUser("13940000005");
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		Backend.waitFor(() -> !text(pc, R.id.tv_score).isEmpty());
		pc.findViewById(R.id.ll_nickname).performClick();
		Intent open = shadowOf(pc).getNextStartedActivity();

		// Built with the very intent the centre started, so it receives the extras the centre
		// passed; the field comes prefilled with the current nickname.
		NicknameModifyActivity edit = Robolectric.buildActivity(NicknameModifyActivity.class, open).setup().get();
		assertEquals("用户0005", text(edit, R.id.et_nickname));
		((EditText) edit.findViewById(R.id.et_nickname)).setText("  ");
		// Two spaces count as no nickname and are refused with a toast.
		edit.findViewById(R.id.common_title_operat_text).performClick();
		assertEquals("请输入正确格式的昵称", toast());

		// a Chinese character counts 2 of the 20: the eleventh is cut off
		((EditText) edit.findViewById(R.id.et_nickname)).setText("一二三四五六七八九十百");
		// Ten characters at 2 each fill the 20 exactly; the eleventh would make 22.
		assertEquals("一二三四五六七八九十", text(edit, R.id.et_nickname));
		((EditText) edit.findViewById(R.id.et_nickname)).setText("小明");
		edit.findViewById(R.id.common_title_operat_text).performClick();
		// Saving goes through the backend, so the test waits until the screen finishes itself.
		Backend.waitFor(edit::isFinishing);
		// Result code 35 is what a successful change returns to the centre.
		assertEquals(35, shadowOf(edit).getResultCode());
		assertEquals("修改成功", toast());
		assertEquals("小明", u.nickname);

		// Handing 35 back makes the centre show the new nickname at once.
		shadowOf(pc).receiveResult(open, 35, null);
		assertEquals("小明", text(pc, R.id.tv_nickname));
		// After a 35 has arrived, leaving by the title-bar button sets result 15 for the caller.
		pc.findViewById(R.id.titlebar_left_button).performClick();
		assertEquals(15, shadowOf(pc).getResultCode());
	}

	@Test
	public void aChangedNicknameIsReportedWhenTheBackKeyClosesTheCentre() throws Exception {
		newUser("13940000006");
		PersonalCenterActivity pc = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		Backend.waitFor(() -> !text(pc, R.id.tv_score).isEmpty());
		pc.findViewById(R.id.ll_nickname).performClick();
		shadowOf(pc).receiveResult(shadowOf(pc).getNextStartedActivity(), 35, null);
		// The back key takes the same path as the title-bar button: finish with result 15.
		pc.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pc.isFinishing());
		assertEquals(15, shadowOf(pc).getResultCode());
	}

	@Test
	public void scoreHistoryComesInPagesOfTen() throws Exception {
		Store.User u = newUser("13940000007");
		// Records of 1 to 12 points sum to 78; with the -8 below that is 70, and the login's 5
		// brings it to 75. That is 14 records in all, 10 on the first page.
		for (int i = 1; i <= 12; i++) {
			server.profile.addScore(u, "购物返积分", "T" + i, i);
		}
		server.profile.addScore(u, "积分抵现", "T13", -8);
		IntegralHistoryActivity history = Robolectric.buildActivity(IntegralHistoryActivity.class,
				new Intent().putExtra("AVATAR_URL", "")).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		Backend.waitFor(() -> count(list) == 10);
		assertEquals(10, count(list));
		// with the 5 of today's login
		assertEquals("75", text(history, R.id.tv_integral));
		// Position 0 is the list's header view, so position 1 is the newest record, the -8 for
		// T13.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("-8", ((TextView) first.findViewById(R.id.tv_integral)).getText().toString());
		assertEquals("订单号: T13", ((TextView) first.findViewById(R.id.tv_order_id)).getText().toString());

		// Pulling the scroll view down loads the next page: 10 plus the remaining 4 makes 14.
		pullDown(history.findViewById(R.id.sv_history));
		Backend.waitFor(() -> count(list) == 14);
		assertEquals(14, count(list));
		assertEquals(View.GONE, history.findViewById(R.id.tv_empty).getVisibility());
	}

	@Test
	public void emptyScoreHistorySaysSo() throws Exception {
		// just registered (which logs in without Account/Denglu): no points yet
		String vtoken = Backend.call("Account/ValidateMobile", "mobile", "13940000008").getAsJsonObject("data")
				.get("vtoken").getAsString();
		AccountLoginBean bean = new Gson().fromJson(Backend.call("Account/Zhuce", "mobile", "13940000008",
				"validatecode", server.account.smsCodes.get("13940000008"), "vtoken", vtoken, "password", "123456",
				"parameter", "老爸|1|1950|170|65||1|true"), AccountLoginBean.class);
		// The bean goes straight into AccountSession, with the mobile as user id, so the history
		// screen sees this account as logged in.
		bean.getData().setUserId("13940000008");
		AccountSession.getInstance().saveLoginAccount(bean);
		IntegralHistoryActivity history = Robolectric.buildActivity(IntegralHistoryActivity.class).setup().get();
		Backend.waitFor(() -> history.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, history.findViewById(R.id.tv_empty).getVisibility());
		// No login through Denglu means no 5-point bonus either.
		assertEquals("0", text(history, R.id.tv_integral));
	}

	@Test
	public void aReadingTheAppStoresEarnsItsPoints() throws Exception {
		Store.User u = newUser("13940000010");
		// The reading is recorded for the session's current care, so a care is added and selected
		// first.
		AccountSession.getInstance().saveCareId(CareTest.addCare(u.token, "老爸", true));
		ManualInputActivity input = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
		CareTest.pick(input, R.id.item_time, 0, -1);
		CareTest.pick(input, R.id.item_presure1, 0, -1);
		CareTest.pick(input, R.id.item_presure2, 0, -1);
		CareTest.pick(input, R.id.item_presure3, 0, -1);
		// Saving the reading is asynchronous; the screen finishes once the backend has accepted
		// it.
		input.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(input::isFinishing);

		IntegralHistoryActivity history = Robolectric.buildActivity(IntegralHistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.lv_history);
		Backend.waitFor(() -> count(list) > 0);
		// 10 for the reading, on the 5 of today's login
		assertEquals("15", text(history, R.id.tv_integral));
		// Position 1 skips the header and gives the only record, the reading's +10.
		View first = list.getAdapter().getView(1, null, list);
		assertEquals("上传测量数据", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("+10", ((TextView) first.findViewById(R.id.tv_integral)).getText().toString());
	}

	/**
	 * The list wraps its adapter in a HeaderViewListAdapter, so counting the wrapped one leaves
	 * the header out.
	 */
	private static int count(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** A finger pulling the view down from its top and letting go. */
	private static void pullDown(View v) {
		// Touch down at y 10, then 12 moves from y 60 to 1160 in steps of 100 and lift at 1200.
		// Event times grow by the same amounts so the gesture runs forward in time.
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1200; y += 100) {
			v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1300, android.view.MotionEvent.ACTION_UP, 100, 1200, 0));
	}

	@Test
	public void pointsScreenShowsScoreRankLevelAndRules() throws Exception {
		Store.User u = newUser("13940000009");
		// on the 5 of today's login
		server.profile.addScore(u, "活动奖励", "", 199995);
		MyScoreActivity score = Robolectric.buildActivity(MyScoreActivity.class).setup().get();
		// Rank arrives last among the loaded values, so the test waits on it before checking the
		// rest.
		Backend.waitFor(() -> "1".equals(text(score, R.id.tv_ranking)));
		assertEquals("200000", text(score, R.id.tv_integral));
		assertEquals("5", text(score, R.id.tv_level));
		assertEquals("13940000009", text(score, R.id.tv_phone));
		assertEquals("用户0009", text(score, R.id.tv_nickname));
		LinearLayout rules = (LinearLayout) score.findViewById(R.id.scorelist);
		// The rules section holds four rows.
		assertEquals(4, rules.getChildCount());
		// The rank shown is also stored in the session's account.
		assertEquals("1", AccountSession.getInstance().getAccount2().getRank());
	}
}
