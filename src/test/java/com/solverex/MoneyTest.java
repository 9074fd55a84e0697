/*
 * Robolectric tests of the pocket money screens, covering balance, history, partners, invites,
 * withdrawals and the SMS-checked account and password flows, against the backend started in
 * setUp. Each test seeds its own user, on a mobile used only there, through the MoneyApi object
 * and the backend's HTTP calls. SMS codes are read from money.smsCodes and wallet state from
 * money.wallet, so results are checked both on screen and on the server side. Multi-screen paths
 * are chained: next waits for a start, checks its class and returns the Intent, and start opens
 * the next screen with it so extras flow on as in the app.
 */
package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.my.money.AddAccountActivity;
import com.solverex.activity.my.money.CashSuccessActivity;
import com.solverex.activity.my.money.ChildPartnersActivity;
import com.solverex.activity.my.money.FindCashPswActivity;
import com.solverex.activity.my.money.IncomeExpenditureActivity;
import com.solverex.activity.my.money.InviteFriendsActivity;
import com.solverex.activity.my.money.MyMoneyActivity;
import com.solverex.activity.my.money.MyPartnersActivity;
import com.solverex.activity.my.money.SelectAccountActivity;
import com.solverex.activity.my.money.VerificationCodeActivity;
import com.solverex.activity.my.money.VerifyAlipayInfoActivity;
import com.solverex.activity.my.money.VerifyCashPswActivity;
import com.solverex.activity.my.money.WithdrawCashActivity;
import com.solverex.activity.qrscan.CaptureActivityPortrait;
import com.solverex.activity.qrscan.DecodeImageActivity;
import com.solverex.standin.MoneyApi;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.widget.gridpasswordview.GridPasswordView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Locale;

import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.type;
import static com.solverex.Backend.withText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pocket money screens: balance, history, partners, invites, withdrawals to Alipay
 * accounts with the cash password, and the SMS-confirmed account and password changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {

	/**
	 * The backend started for this test; stopped and restarted by the load-more failure test.
	 */
	private StandInServer server;
	/**
	 * The backend's money part; tests credit wallets, read balances, history rows, accounts and
	 * sent SMS codes through it.
	 */
	private MoneyApi money;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		money = server.money;
	}

	// ---- helpers

	/** A new user of the stand-in, logged in to the app. */
	private Store.User me(String mobile) throws Exception {
		// Registers and logs in through Backend, then returns the server's own record for that
		// mobile so tests can read its token and wallet.
		Backend.loginNewUser(mobile);
		return server.store.usersByMobile.get(mobile);
	}

	/** A user of the stand-in who is not the app's user. */
	private Store.User other(String mobile, String nickname) {
		// The add and the token are made under the store's lock, so code that locks the same store
		// sees the user only once both exist.
		synchronized (server.store) {
			Store.User u = server.store.addUser(mobile, "123456", nickname);
			server.store.newToken(u);
			return u;
		}
	}

	private JsonObject join(Store.User who, Store.User inviter) throws Exception {
		// Becomes a partner with who's token and the inviter's invite token from the wallet,
		// returning the answer's "data" object whose status and msg the tests check.
		return Backend.call("Fx/BecomePartner", "token", who.token, "valtoken", money.wallet(inviter).inviteToken)
				.getAsJsonObject("data");
	}

	/** Adds an Alipay account through its paths (the first one sets the cash password). */
	private int addAccount(Store.User u, String account, String name, String mobile, String psw) throws Exception {
		// Once a cash password exists, the backend refuses a further account until that password
		// has been checked, so it is sent first; for the first account the Password of the final
		// call sets the password instead.
		if (money.wallet(u).cashPassword != null) {
			Backend.call("Fx/AddAlipayAccountPayPwdSubmit", "token", u.token, "Password", psw);
		}
		// The first call stores the details and sends an SMS code to the given mobile, returning a
		// vtoken that ties the final call to them.
		String vtoken = Backend.call("Fx/AddAlipayPayAccount", "token", u.token, "AlipayAccount", account,
				"AliPayName", name, "Mobile", mobile).getAsJsonObject("data").get("vtoken").getAsString();
		// Status 0 marks the account as added; the helper returns the wallet's commonAccountId
		// read afterwards, which after each add is the account just added, as the account-choice
		// test shows.
		assertEquals(0, Backend.call("Fx/AddAlipayAccount", "token", u.token, "VToken", vtoken,
				"Code", money.smsCodes.get(mobile), "Password", psw).get("status").getAsInt());
		return money.wallet(u).commonAccountId;
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static <T extends Activity> T start(Class<T> c) {
		// Builds an explicit Intent for the class, so screens that read no extras can be started
		// without one.
		return start(c, new Intent(RuntimeEnvironment.getApplication(), c));
	}

	/** The next activity the screen starts (waiting for the request that leads to it). */
	private static Intent next(Activity a, Class<?> expected) throws Exception {
		// Many starts follow a request's answer, so the helper waits until a start is queued
		// before taking it.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", i);
		// An Intent without a component is compared as its string form, so the failure message
		// shows the whole Intent.
		assertEquals(expected.getName(), String.valueOf(i.getComponent() == null ? i : i.getComponent().getClassName()));
		return i;
	}

	private static void typePassword(GridPasswordView v, String psw) {
		for (char c : psw.toCharArray()) {
			// A digit becomes its key code by offset from KEYCODE_0: '7' gives KEYCODE_0 + 7,
			// which is KEYCODE_7; only key-down events are sent.
			int code = KeyEvent.KEYCODE_0 + c - '0';
			v.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		}
	}

	private static PopupWindow popup() {
		// The password grids and filters show in popup windows, and the newest one is the one just
		// opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static View dialogButton(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null when the newest dialog has no view with that text, so waitFor can poll
		// until the button appears.
		return withText(d.getWindow().getDecorView(), text);
	}

	private static ListView list(View root) {
		// Searches depth-first, since the lists sit inside refresh wrappers; null when none is
		// found.
		if (root instanceof ListView) {
			return (ListView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			ListView v = list(((ViewGroup) root).getChildAt(i));
			if (v != null) {
				return v;
			}
		}
		return null;
	}

	private static ListAdapter rows(View root) {
		// The adapter of the first ListView under the root, taken through Backend.rows.
		return Backend.rows(list(root));
	}

	private static void animate() {
		// Two seconds of main-looper time let the balance animation reach its final text before it
		// is read.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	// ---- pocket-money home

	@Test
	public void homeShowsBalancePartnersAndVitalityAndOpensTheRules() throws Exception {
		Store.User me = me("13970000001");
		// A credit of 12.5 is shown as 12.50, and the one partner who joined gives the partner
		// count 1.
		money.credit(me, "伙伴消费返利", "12.5");
		join(other("13970000002", "小明"), me);
		MyMoneyActivity a = start(MyMoneyActivity.class);
		Backend.waitFor(() -> !text(a, R.id.tv_partner_count).isEmpty());
		animate();
		assertEquals("12.50", text(a, R.id.tv_money));
		assertEquals("1", text(a, R.id.tv_partner_count));
		assertEquals("低", text(a, R.id.tv_activeness));
		a.findViewById(R.id.tv_rule).performClick();
		assertEquals(server.url("html/money_rule.html"), next(a, HtmlActivity.class).getStringExtra("WEBVIEW_URL"));
	}

	@Test
	public void theBalanceIsShownWhereTheDecimalSeparatorIsAComma() throws Exception {
		Store.User me = me("13970000003");
		money.credit(me, "伙伴消费返利", "12.5");
		// The default locale is switched so the balance is formatted with a comma, 12.5 becoming
		// 12,50; the finally restores it for later tests.
		Locale old = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			MyMoneyActivity a = start(MyMoneyActivity.class);
			// settle is used because the balance text here differs from the usual form the other
			// waits look for.
			Backend.settle(a);
			animate();
			assertEquals("12,50", text(a, R.id.tv_money));
		} finally {
			Locale.setDefault(old);
		}
	}

	// ---- history

	@Test
	public void historyListsNewestFirstFiltersAndPagesByTen() throws Exception {
		Store.User me = me("13970000011");
		// Eleven credits plus the withdrawal below give twelve history rows, so a first page of
		// ten leaves two for the next.
		for (int i = 1; i <= 11; i++) {
			money.credit(me, "返利" + i, "1.00");
		}
		addAccount(me, "h@alipay.com", "王五", "13970000011", "111111");
		// The 5 withdrawn makes the newest row, so row 0 of the first page shows -5.00.
		Backend.call("Fx/AlipayPayPwdSubmit", "token", me.token, "AlipayId", "" + money.wallet(me).commonAccountId,
				"Amount", "5", "Password", "111111");
		IncomeExpenditureActivity a = start(IncomeExpenditureActivity.class);
		View lv = a.findViewById(R.id.xlv_income_expenditure);
		Backend.waitFor(() -> rows(lv).getCount() == 10);
		HistoryRow first = new HistoryRow(rows(lv).getView(0, null, list(lv)));
		assertEquals("提现", first.title);
		assertEquals("-5.00", first.amount);
		// Loading more fetches the second page and appends it, 10 + 2 = 12.
		a.onLoadMore(lv);
		Backend.waitFor(() -> rows(lv).getCount() == 12);
		assertEquals(12, rows(lv).getCount());

		a.findViewById(R.id.common_title_operat_imageButton).performClick();
		// The popup item with id 300 filters to spending, leaving only the withdrawal and changing
		// the title.
		popup().getContentView().findViewById(300).performClick();
		Backend.waitFor(() -> rows(lv).getCount() == 1);
		assertEquals(1, rows(lv).getCount());
		assertNotNull(withText(a.findViewById(R.id.titlebar), a.getString(R.string.expenditure_title)));
	}

	@Test
	public void aFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		Store.User me = me("13970000012");
		for (int i = 1; i <= 12; i++) {
			money.credit(me, "返利" + i, "1.00");
		}
		IncomeExpenditureActivity a = start(IncomeExpenditureActivity.class);
		View lv = a.findViewById(R.id.xlv_income_expenditure);
		Backend.waitFor(() -> rows(lv).getCount() == 10);
		// The port is kept so the server can come back where the app still sends its requests.
		int port = server.port();
		server.stop();
		try {
			a.onLoadMore(lv);
			Backend.waitFor(() -> ShadowToast.getLatestToast() != null);
			// The failed page shows the request-error toast.
			assertEquals(a.getString(R.string.http_request_exception), toast());
		} finally {
			// Restarting in finally keeps the backend up for later tests even when the assertion
			// above fails.
			server.start(port);
		}
		// The retry asks for page two again, so the count ends at 12, with no page skipped and
		// none repeated.
		a.onLoadMore(lv);
		Backend.waitFor(() -> rows(lv).getCount() == 12);
		assertEquals(12, rows(lv).getCount());
	}

	/** The texts of one history row. */
	private static class HistoryRow {
		/**
		 * The title is read from tv_nickname and the signed amount from tv_status.
		 */
		final String title;
		final String amount;

		HistoryRow(View row) {
			title = ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString();
			amount = ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
		}
	}

	// ---- partners

	@Test
	public void partnersAreCountedOnThreeLevelsAndListed() throws Exception {
		// me invites b and the last user, b invites c and c invites the fourth user, so me has two
		// partners on level one and one each on levels two and three.
		Store.User me = me("13970000021");
		Store.User b = other("13970000022", "乙");
		Store.User c = other("13970000023", "丙");
		join(b, me);
		join(c, b);
		join(other("13970000024", "丁"), c);
		join(other("13970000025", "戊"), me);
		MyPartnersActivity a = start(MyPartnersActivity.class);
		Backend.waitFor(() -> !text(a, R.id.tv_partner_count_one).isEmpty());
		assertEquals("2", text(a, R.id.tv_partner_count_one));
		assertEquals("1", text(a, R.id.tv_partner_count_two));
		assertEquals("1", text(a, R.id.tv_partner_count_three));
		a.findViewById(R.id.rl_partner_one).performClick();
		Intent level1 = next(a, ChildPartnersActivity.class);
		assertEquals(1, level1.getIntExtra("LEVEL", 0));

		// The level-one list uses the Intent the home screen built, with LEVEL 1.
		ChildPartnersActivity list = start(ChildPartnersActivity.class, level1);
		View lv = list.findViewById(R.id.xlv_partners);
		Backend.waitFor(() -> rows(lv).getCount() == 2);
		View row = rows(lv).getView(0, null, list(lv));
		// The partner who joined last is listed first.
		assertEquals("戊", ((TextView) row.findViewById(R.id.tv_nickname)).getText().toString());
		assertEquals("来自APP", ((TextView) row.findViewById(R.id.tv_platform)).getText().toString());

		// The same Intent with LEVEL 3 lists only the fourth user, invited by c.
		Intent level3 = new Intent(level1).putExtra("LEVEL", 3);
		ChildPartnersActivity third = start(ChildPartnersActivity.class, level3);
		View lv3 = third.findViewById(R.id.xlv_partners);
		Backend.waitFor(() -> rows(lv3).getCount() == 1);
		assertEquals("丁", ((TextView) rows(lv3).getView(0, null, list(lv3)).findViewById(R.id.tv_nickname)).getText().toString());
	}

	@Test
	public void aLevelWithoutPartnersShowsTheEmptyText() throws Exception {
		me("13970000031");
		ChildPartnersActivity a = start(ChildPartnersActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ChildPartnersActivity.class).putExtra("LEVEL", 2));
		// Level two has no partners for a new user, so the empty text shows and the list is
		// hidden.
		Backend.waitFor(() -> a.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.xlv_partners).getVisibility());
	}

	// ---- invite, become a partner

	@Test
	public void inviteSharesTheLinkOnceItHasArrived() throws Exception {
		me("13970000041");
		InviteFriendsActivity a = start(InviteFriendsActivity.class);
		// The share link comes by a request, so the button is tapped again on each poll until a
		// toast shows the share was tried.
		Backend.waitFor(() -> {
			a.findViewById(R.id.btn_invite_friends).performClick();
			return ShadowToast.getLatestToast() != null;
		});
		// the share goes to ShareSDK, which has no platforms here
		assertEquals(a.getString(R.string.share_no_platform), toast());
	}

	@Test
	public void scanningAnInviteMakesThePartnerOnce() throws Exception {
		Store.User inviter = other("13970000051", "老李");
		// the invite QR picture the inviter's app is given, among the friend's pictures
		String qr = Backend.call("Fx/BuildQrCodePicture", "token", inviter.token).getAsJsonObject("data")
				.get("qrcodeurl").getAsString();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		BitmapFactory.decodeStream(new URL(qr).openStream()).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picture = Uri.parse("content://media/external/images/media/51");
		// The PNG is served under a gallery URI, so picking that picture from the album hands the
		// QR image to the app.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(picture,
				() -> new ByteArrayInputStream(png.toByteArray()));
		Store.User me = me("13970000052");
		// Only create() is run; the scanner's title button is enough to reach the album path.
		CaptureActivityPortrait scan = Robolectric.buildActivity(CaptureActivityPortrait.class).create().get();
		scan.findViewById(R.id.common_title_operat_text).performClick();
		Intent album = next(scan, DecodeImageActivity.class);
		DecodeImageActivity decode = start(DecodeImageActivity.class, album);
		// The decoder's picker is answered with the registered picture, as if the user had chosen
		// it.
		shadowOf(decode).receiveResult(shadowOf(decode).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(picture));
		// The decoder's result is passed back to the scanner, which then opens the become-partner
		// page and joins with the inviter's token.
		shadowOf(scan).receiveResult(album, shadowOf(decode).getResultCode(), shadowOf(decode).getResultIntent());
		Intent page = next(scan, HtmlActivity.class);
		assertEquals(server.url("html/become_partner.html"), page.getStringExtra("WEBVIEW_URL"));
		assertEquals(inviter.userId, money.wallet(me).inviterId);

		// a second invite, or one's own, does not count
		JsonObject again = join(me, other("13970000053", "老张"));
		// A user who already has an inviter is refused with status 0 and that message.
		assertEquals(0, again.get("status").getAsInt());
		assertEquals("您已经是合伙人了", again.get("msg").getAsString());
		// Joining with one's own invite token is refused with status 0 too.
		assertEquals(0, join(inviter, inviter).get("status").getAsInt());
	}

	// ---- withdraw, result

	@Test
	public void withdrawalMovesTheBalanceAndReloadsTheHome() throws Exception {
		Store.User me = me("13970000061");
		// 50 is credited and the home is waited on until its animation shows 50.00, so a later
		// change to 30.00 can only come from the withdrawal.
		money.credit(me, "返利", "50");
		addAccount(me, "w@alipay.com", "赵六", "13970000061", "123123");
		MyMoneyActivity home = start(MyMoneyActivity.class);
		Backend.waitFor(() -> {
			animate();
			return text(home, R.id.tv_money).equals("50.00");
		});
		WithdrawCashActivity a = start(WithdrawCashActivity.class);
		Backend.waitFor(() -> text(a, R.id.tv_balance).equals("50.00元"));
		assertEquals("支付宝(w@alipay.com)", text(a, R.id.tv_account));
		type(a, R.id.et_money_input, "20");
		a.findViewById(R.id.btn_withdraw_cash).performClick();
		// The password popup repeats the amount with two decimals: 20 becomes ¥20.00.
		assertEquals("¥20.00", ((TextView) popup().getContentView().findViewById(R.id.tv_money)).getText().toString());
		// The six digits fill the grid, which submits the withdrawal without a further tap.
		typePassword((GridPasswordView) popup().getContentView().findViewById(R.id.gpv_password), "123123");
		Intent done = next(a, CashSuccessActivity.class);
		assertEquals("w@alipay.com", done.getStringExtra("CASH_ACCOUNT"));
		assertEquals("20.00", done.getStringExtra("CASH_AMOUNT"));
		// The balance falls from 50 to 30 and the newest history row holds -20.00.
		assertEquals("30.00", money.wallet(me).balance.toPlainString());
		MoneyApi.Row row = money.wallet(me).rows.get(money.wallet(me).rows.size() - 1);
		assertEquals("-20.00", row.amount.toPlainString());

		// the home screen heard CASH_SUCCESS and shows the new balance
		Backend.waitFor(() -> {
			animate();
			return text(home, R.id.tv_money).equals("30.00");
		});
		assertEquals("30.00", text(home, R.id.tv_money));

		CashSuccessActivity result = start(CashSuccessActivity.class, done);
		assertEquals("¥20.00", text(result, R.id.tv_amount));
		assertEquals("w@alipay.com", text(result, R.id.tv_account));
		// Completing the result screen finishes it.
		result.findViewById(R.id.btn_complete).performClick();
		assertTrue(result.isFinishing());
	}

	@Test
	public void wrongCashPasswordOffersRecoveryAndMovesNothing() throws Exception {
		Store.User me = me("13970000071");
		money.credit(me, "返利", "10");
		int id = addAccount(me, "x@alipay.com", "孙七", "13970000071", "123456");
		WithdrawCashActivity a = start(WithdrawCashActivity.class);
		Backend.waitFor(() -> text(a, R.id.tv_balance).equals("10.00元"));
		// Withdrawing the whole balance skips typing an amount; the wrong password then brings up
		// a dialog with a forget-password button.
		a.findViewById(R.id.tv_get_all).performClick();
		typePassword((GridPasswordView) popup().getContentView().findViewById(R.id.gpv_password), "654321");
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& dialogButton(a.getString(R.string.forget_password)) != null);
		dialogButton(a.getString(R.string.forget_password)).performClick();
		next(a, FindCashPswActivity.class);
		// A refused password leaves the balance at 10.00.
		assertEquals("10.00", money.wallet(me).balance.toPlainString());

		// more than the balance is refused by the server too
		JsonObject data = Backend.call("Fx/AlipayPayPwdSubmit", "token", me.token, "AlipayId", "" + id,
				"Amount", "10.01", "Password", "123456").getAsJsonObject("data");
		assertEquals(0, data.get("status").getAsInt());
		assertEquals("提现金额不可超过零花钱余额", data.get("msg").getAsString());
		assertEquals("10.00", money.wallet(me).balance.toPlainString());
	}

	@Test
	public void withoutAnAccountTheWithdrawalIsRefused() throws Exception {
		Store.User me = me("13970000081");
		money.credit(me, "返利", "3");
		WithdrawCashActivity a = start(WithdrawCashActivity.class);
		Backend.waitFor(() -> text(a, R.id.tv_balance).equals("3.00元"));
		// Without an account, the link to set one up shows on the withdrawal screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_set_account).getVisibility());
		type(a, R.id.et_money_input, "1");
		a.findViewById(R.id.btn_withdraw_cash).performClick();
		assertEquals("请先设置到账账户", toast());
	}

	// ---- choose the account

	@Test
	public void theChosenAccountComesBackToTheWithdrawal() throws Exception {
		Store.User me = me("13970000091");
		money.credit(me, "返利", "8");
		int first = addAccount(me, "first@alipay.com", "周八", "13970000091", "121212");
		addAccount(me, "second@alipay.com", "周八", "13970000091", "121212");
		WithdrawCashActivity a = start(WithdrawCashActivity.class);
		// The account added last is offered first.
		Backend.waitFor(() -> text(a, R.id.tv_account).equals("支付宝(second@alipay.com)"));
		a.findViewById(R.id.tv_account).performClick();
		Intent pick = next(a, SelectAccountActivity.class);

		SelectAccountActivity s = start(SelectAccountActivity.class, pick);
		ListView lv = (ListView) s.findViewById(R.id.lv_account);
		Backend.waitFor(() -> lv.getAdapter().getCount() == 2);
		assertTrue(Backend.onScreen(lv));
		assertEquals("支付宝(first@alipay.com)",
				((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_account)).getText().toString());
		lv.performItemClick(null, 0, 0);
		// Choosing an account ends the screen with result code 46 and the account's id in
		// SELECT_ID.
		assertEquals(46, shadowOf(s).getResultCode());
		Intent chosen = shadowOf(s).getResultIntent();
		assertEquals(first, chosen.getIntExtra("SELECT_ID", -1));

		// The chosen account is handed back to the withdrawal with the same request Intent and
		// result code.
		shadowOf(a).receiveResult(pick, 46, chosen);
		assertEquals("支付宝(first@alipay.com)", text(a, R.id.tv_account));
		type(a, R.id.et_money_input, "2");
		a.findViewById(R.id.btn_withdraw_cash).performClick();
		typePassword((GridPasswordView) popup().getContentView().findViewById(R.id.gpv_password), "121212");
		next(a, CashSuccessActivity.class);
		// The withdrawal row's short title names the chosen account, so the money went to it and
		// not to the default.
		assertEquals("支付宝(first@alipay.com)", money.wallet(me).rows.get(money.wallet(me).rows.size() - 1).shorttitle);
	}

	// ---- add the first account with the SMS code

	@Test
	public void firstAccountIsAddedWithTheSmsCodeAndSetsTheCashPassword() throws Exception {
		Store.User me = me("13970000101");
		WithdrawCashActivity w = start(WithdrawCashActivity.class);
		Backend.waitFor(() -> text(w, R.id.tv_balance).equals("0.00元"));
		w.findViewById(R.id.tv_set_account).performClick();
		AddAccountActivity a = start(AddAccountActivity.class, next(w, AddAccountActivity.class));
		type(a, R.id.et_alipay_account, "me@alipay.com");
		type(a, R.id.et_alipay_name, "吴九");
		type(a, R.id.et_alipay_phone, "13970000102");
		a.findViewById(R.id.btn_next).performClick();
		Intent code = next(a, VerificationCodeActivity.class);
		assertTrue(code.getBooleanExtra("ADD_NEW", false));
		VerificationCodeActivity v = start(VerificationCodeActivity.class, code);
		assertTrue(Backend.onScreen(v.findViewById(R.id.et_verify_code)));
		// The SMS tip masks the middle four digits of the mobile.
		assertEquals("验证码已发送至139****0102", text(v, R.id.tv_send_tips));
		// Because ADD_NEW is set, the screen also asks for the new cash password.
		assertEquals(View.VISIBLE, v.findViewById(R.id.ll_cash_psw).getVisibility());

		type(v, R.id.et_verify_code, money.smsCodes.get("13970000102"));
		// A four-digit password is refused on the screen before any request, so its toast is read
		// without waiting.
		type(v, R.id.et_cash_psw, "1357");
		v.findViewById(R.id.btn_confirm).performClick();
		assertEquals(v.getString(R.string.verification_code_psw_invalid), toast());

		// wrong always gives a code different from the real one, so the backend must answer that
		// the code is wrong and no account may be added.
		type(v, R.id.et_verify_code, wrong(money.smsCodes.get("13970000102")));
		type(v, R.id.et_cash_psw, "135790");
		v.findViewById(R.id.btn_confirm).performClick();
		Backend.waitFor(() -> "验证码错误".equals(toast()));
		assertEquals("验证码错误", toast());
		assertTrue(money.wallet(me).accounts.isEmpty());

		// The password field still holds 135790, so only the code is typed again.
		type(v, R.id.et_verify_code, money.smsCodes.get("13970000102"));
		v.findViewById(R.id.btn_confirm).performClick();
		Backend.waitFor(v::isFinishing);
		assertEquals("支付宝账户添加成功", toast());
		assertEquals("me@alipay.com", money.wallet(me).accounts.get(0).alipayaccount);
		assertEquals("135790", money.wallet(me).cashPassword);
		// the withdrawal screen heard ADD_CASH_ACCOUNT and offers the account
		Backend.waitFor(() -> text(w, R.id.tv_account).equals("支付宝(me@alipay.com)"));
		assertEquals(View.GONE, w.findViewById(R.id.tv_set_account).getVisibility());
	}

	private static String wrong(String code) {
		// "000000" is used unless it is the real code, in which case "111111" is used instead.
		return code.equals("000000") ? "111111" : "000000";
	}

	@Test
	public void aResentCodeReplacesTheFirst() throws Exception {
		Store.User me = me("13970000111");
		String vtoken = Backend.call("Fx/AddAlipayPayAccount", "token", me.token, "AlipayAccount", "r@alipay.com",
				"AliPayName", "郑十", "Mobile", "13970000111").getAsJsonObject("data").get("vtoken").getAsString();
		String firstCode = money.smsCodes.get("13970000111");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationCodeActivity.class)
				.putExtra("ALIPAY_ACCOUNT", "r@alipay.com").putExtra("ALIPAY_NAME", "郑十")
				.putExtra("ALIPAY_MOBILE", "13970000111").putExtra("ALIPAY_TOKEN", vtoken)
				.putExtra("MOBILE_SHOW", "139****0111").putExtra("ADD_NEW", true);
		VerificationCodeActivity v = start(VerificationCodeActivity.class, intent);
		// The resend link is disabled while its countdown runs; 61 seconds of looper time end it.
		assertTrue(!v.findViewById(R.id.tv_get_verify).isEnabled());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(v.findViewById(R.id.tv_get_verify).isEnabled());
		v.findViewById(R.id.tv_get_verify).performClick();
		// The resend is a request; the link is disabled again once its countdown restarts.
		Backend.waitFor(() -> !v.findViewById(R.id.tv_get_verify).isEnabled());

		// the old vtoken no longer works; the screen now holds the new one
		assertEquals(-1, Backend.call("Fx/AddAlipayAccount", "token", me.token, "VToken", vtoken,
				"Code", firstCode, "Password", "246810").get("status").getAsInt());
		// smsCodes now holds the resent code, which works with the vtoken the screen kept.
		type(v, R.id.et_verify_code, money.smsCodes.get("13970000111"));
		type(v, R.id.et_cash_psw, "246810");
		v.findViewById(R.id.btn_confirm).performClick();
		Backend.waitFor(v::isFinishing);
		assertEquals(1, money.wallet(me).accounts.size());
	}

	// ---- another account after the cash password

	@Test
	public void anotherAccountNeedsTheCashPasswordFirst() throws Exception {
		Store.User me = me("13970000121");
		addAccount(me, "one@alipay.com", "冯一", "13970000121", "112233");
		SelectAccountActivity s = start(SelectAccountActivity.class);
		s.findViewById(R.id.tv_add_account).performClick();
		// Adding another account starts with the cash password check.
		VerifyCashPswActivity a = start(VerifyCashPswActivity.class, next(s, VerifyCashPswActivity.class));
		GridPasswordView grid = (GridPasswordView) a.findViewById(R.id.gpv_input_psw);
		typePassword(grid, "000000");
		// A wrong password shows a dialog whose retry button clears the way to type it again.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogButton(a.getString(R.string.retry)) != null);
		dialogButton(a.getString(R.string.retry)).performClick();
		typePassword(grid, "112233");
		Intent add = next(a, AddAccountActivity.class);
		// After a correct check, the form is opened with ADD_NEW false, so no new password is
		// asked later.
		assertTrue(!add.getBooleanExtra("ADD_NEW", true));

		AddAccountActivity form = start(AddAccountActivity.class, add);
		type(form, R.id.et_alipay_account, "two@alipay.com");
		type(form, R.id.et_alipay_name, "冯一");
		type(form, R.id.et_alipay_phone, "13970000121");
		form.findViewById(R.id.btn_next).performClick();
		VerificationCodeActivity v = start(VerificationCodeActivity.class, next(form, VerificationCodeActivity.class));
		// Without ADD_NEW, the password field stays hidden and the old password is kept.
		assertEquals(View.GONE, v.findViewById(R.id.ll_cash_psw).getVisibility());
		type(v, R.id.et_verify_code, money.smsCodes.get("13970000121"));
		v.findViewById(R.id.btn_confirm).performClick();
		Backend.waitFor(v::isFinishing);
		assertEquals(2, money.wallet(me).accounts.size());
		assertEquals("112233", money.wallet(me).cashPassword);

		// without the password checked, a further account is refused
		String vtoken = Backend.call("Fx/AddAlipayPayAccount", "token", me.token, "AlipayAccount", "three@alipay.com",
				"AliPayName", "冯一", "Mobile", "13970000121").getAsJsonObject("data").get("vtoken").getAsString();
		JsonObject refused = Backend.call("Fx/AddAlipayAccount", "token", me.token, "VToken", vtoken,
				"Code", money.smsCodes.get("13970000121"));
		assertEquals("请先验证提现密码", refused.get("msg").getAsString());
		assertEquals(2, money.wallet(me).accounts.size());
	}

	// ---- forgotten cash password

	@Test
	public void aForgottenCashPasswordIsResetByTheAccountHolder() throws Exception {
		Store.User me = me("13970000131");
		// The account holder's mobile differs from the user's, and the reset code goes to the
		// holder's mobile.
		addAccount(me, "f@alipay.com", "陈小春", "13970000132", "111111");
		FindCashPswActivity find = start(FindCashPswActivity.class);
		ListView lv = (ListView) find.findViewById(R.id.lv_account);
		Backend.waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		lv.performItemClick(null, 0, 0);
		VerifyAlipayInfoActivity a = start(VerifyAlipayInfoActivity.class, next(find, VerifyAlipayInfoActivity.class));
		assertEquals("f@alipay.com", text(a, R.id.tv_alipay_account));
		// The name hint masks all but the last character, and the phone hint the middle four
		// digits.
		assertEquals("**春", ((EditText) a.findViewById(R.id.et_alipay_name)).getHint().toString());
		assertEquals("139****0132", ((EditText) a.findViewById(R.id.et_alipay_phone)).getHint().toString());

		type(a, R.id.et_alipay_name, "陈大春");
		type(a, R.id.et_alipay_phone, "13970000132");
		a.findViewById(R.id.btn_next).performClick();
		// A wrong name gets the mismatch toast, and no code screen opens.
		Backend.waitFor(() -> ShadowToast.getLatestToast() != null && toast().equals("姓名或手机号与该支付宝账户不符"));
		assertEquals("姓名或手机号与该支付宝账户不符", toast());

		type(a, R.id.et_alipay_name, "陈小春");
		a.findViewById(R.id.btn_next).performClick();
		Intent code = next(a, VerificationCodeActivity.class);
		// COME_SOURCE 1 tells the code screen it is resetting the password rather than adding an
		// account.
		assertEquals(1, code.getIntExtra("COME_SOURCE", 0));
		VerificationCodeActivity v = start(VerificationCodeActivity.class, code);
		type(v, R.id.et_verify_code, money.smsCodes.get("13970000132"));
		type(v, R.id.et_cash_psw, "808080");
		v.findViewById(R.id.btn_confirm).performClick();
		Backend.waitFor(v::isFinishing);
		assertEquals("提现密码已重置", toast());
		// The cash password is replaced and the account list stays unchanged.
		assertEquals("808080", money.wallet(me).cashPassword);
		assertEquals(1, money.wallet(me).accounts.size());
	}
}
