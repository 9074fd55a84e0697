/*
 * Robolectric tests that drive the login, registration, registered-number, password reset,
 * password change and logout screens by typing into their fields and pressing their buttons. Each
 * test then checks the screen that was started, the AccountSession state and the records the
 * StandInServer keeps. setUp gets a fresh server from Backend.start, and each test seeds users
 * through server.store before it opens a screen. The login and register helpers build an activity,
 * fill it with Backend.type and submit, then return the activity so the test can wait on its
 * finishing, a toast or its next started intent. Registration and reset type the SMS and picture
 * codes that the server recorded in server.account, so each code must be requested before it is
 * read.
 */
package com.solverex;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.account.AccountSession;
import com.solverex.activity.login.ForgetPwdActivity;
import com.solverex.activity.login.LoginActivity;
import com.solverex.activity.login.ModifyPwdActivity;
import com.solverex.activity.login.RegedActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.my.setting.SettingActivity;
import com.solverex.activity.runchart.TabRunChartFragment;
import com.solverex.app.AngApplication;
import com.solverex.framework.UiLogicActivity;
import com.solverex.local.AddCareParams;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.util.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static com.solverex.Backend.settle;
import static com.solverex.Backend.type;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login, registration (with the first care), the "already registered" page, the password reset
 * and change, and logging out, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Assigned again before every test; tests seed users in its store and read the codes and
	 * records it keeps.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		// Backend.start hands back the server this test talks to, so every test starts from the
		// server it returns rather than one a previous test changed.
		server = Backend.start();
	}

	/**
	 * Fills in and saves the care form that registration reads. In
	 * registrationChecksTheCodeAndTheNumber, emptying the saved form makes RegisterActivity close
	 * at once and open login, so tests that open RegisterActivity call this first.
	 */
	private static AddCareParams careForm() {
		AddCareParams p = new AddCareParams();
		p.setNickName("妈妈");
		p.setGender("2");
		p.setBirthYear("1960");
		p.setHeight("158");
		p.setWeight("55");
		p.setBgstage("");
		p.setFollowType("高血压");
		p.setIsdefault(true);
		// saveObject stores the form where RegisterActivity looks for it; callers ignore the
		// returned object.
		p.saveObject();
		return p;
	}

	/**
	 * Opens LoginActivity with the fromlogin extra, types the number and password and presses
	 * login, then returns at once. The request finishes later, so callers wait on isFinishing or a
	 * toast. The flag changes what a successful login does: with false the main frame
	 * UiLogicActivity is started, and with true the screen finishes without starting anything.
	 */
	private LoginActivity login(String mobile, String password, boolean fromRegister) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("fromlogin", fromRegister)).setup().get();
		type(a, R.id.edit_phone, mobile);
		type(a, R.id.edit_pwd, password);
		a.findViewById(R.id.login).performClick();
		return a;
	}

	@Test
	public void loginOpensTheMainFrame() throws Exception {
		server.store.addUser("13911000001", "abc123", "老李");
		// Cleared first, so that finding it true at the end shows this login connected the IM
		// account.
		AngApplication.isConnect = false;
		final LoginActivity a = login("13911000001", "abc123", false);
		// The screen finishes only after a successful login has started the main frame, so the
		// intent read next is present.
		Backend.waitFor(() -> a.isFinishing());
		Intent main = shadowOf(a).getNextStartedActivity();
		assertEquals(UiLogicActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(AccountSession.getInstance().isLoggedIn());
		// The session must hold the exact token the server issued to this user, because later
		// requests are sent with it.
		assertEquals(server.store.usersByMobile.get("13911000001").token, AccountSession.getInstance().getToken2());
		assertEquals("老李", AccountSession.getInstance().getAccount2().getNickname());
		// pushes to this user reach the phone
		assertEquals(server.store.usersByMobile.get("13911000001").userId, JPushInterface.alias);
		// the IM account logs in with it, without asking to log in again
		Backend.idle();
		// Read after Backend.idle so queued work has run; because the flag was reset above, a true
		// value here comes from this login.
		assertTrue(AngApplication.isConnect);
		// Nothing was started on the application itself, so no second login prompt appeared.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aUserWithACareLoggingInOnANewPhoneSeesTheTrend() throws Exception {
		server.store.addUser("13911000009", "abc123", "老李");
		// The care is created straight through the API, with a token from Account/Denglu, so the
		// app holds nothing about it before the login below and has to get it from the server.
		CareTest.addCare(Backend.call("Account/Denglu", "mobile", "13911000009", "password", "abc123")
				.getAsJsonObject("data").get("token").getAsString(), "老爸", true);
		final LoginActivity a = login("13911000009", "abc123", false);
		Backend.waitFor(() -> a.isFinishing());
		UiLogicActivity main = StartTest.main();
		main.findViewById(R.id.tab_run_chart).performClick();
		assertTrue(main.getCurrentVisibleFragment() instanceof TabRunChartFragment);
		// The trend title is filled by a later request, so the test waits for it before asserting.
		Backend.waitFor(() -> "老爸".equals(Backend.text(main, R.id.title_text)));
		assertEquals("老爸", Backend.text(main, R.id.title_text));
	}

	@Test
	public void aWrongLoginIsRefused() throws Exception {
		server.store.addUser("13911000002", "abc123", "老李");
		final LoginActivity a = login("13911000002", "wrong1", false);
		Backend.waitFor(() -> "手机号或密码错误".equals(Backend.toast()));
		assertEquals("手机号或密码错误", Backend.toast());
		// A refused login must leave no session behind and must keep the login screen open.
		assertFalse(AccountSession.getInstance().isLoggedIn());
		assertFalse(a.isFinishing());
		// a short number is not sent
		login("1391100", "abc123", false);
		// The seven-digit number is rejected on the device. The toast is checked straight after
		// the click with no wait, which works only because no request has to come back.
		assertEquals("请输入正确的手机号", Backend.toast());
	}

	/** Registers through RegisterActivity: asks for the code, types it and submits. */
	private RegisterActivity register(String mobile, boolean fromAddFollow) throws Exception {
		// Requests an SMS code and waits until the code button is disabled, the sign that the
		// request went out. It then types the code the server stored for this number, together
		// with the password pass1234, which callers later compare with the stored user.
		final RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("fromAddFollow", fromAddFollow)).setup().get();
		type(a, R.id.edit_phone, mobile);
		a.findViewById(R.id.get_verify_code).performClick();
		final TextView button = (TextView) a.findViewById(R.id.get_verify_code);
		Backend.waitFor(() -> !button.isEnabled());
		// smsCodes holds the code the server sent to each number; the entry can be read only after
		// the wait above.
		type(a, R.id.edit_sms_code, server.account.smsCodes.get(mobile));
		type(a, R.id.edit_pwd, "pass1234");
		a.findViewById(R.id.register).performClick();
		return a;
	}

	@Test
	public void registrationCreatesTheUserAndItsFirstCare() throws Exception {
		careForm();
		final RegisterActivity a = register("13911000003", true);
		Backend.waitFor(() -> a.isFinishing());
		// When fromAddFollow is true, a finished registration opens the main frame.
		assertEquals(UiLogicActivity.class.getName(), StartTest.next(a));
		Store.User u = server.store.usersByMobile.get("13911000003");
		assertEquals("pass1234", u.password);
		// The new user's first care must be the one built from careForm, so its fields match the
		// values set there.
		Store.Care care = server.store.caresOf(u).get(0);
		assertEquals("妈妈", care.nickname);
		assertEquals("1960", care.birthyear);
		assertEquals("高血压", care.caretype);
		assertTrue(AccountSession.getInstance().isLoggedIn());
		// The session keeps the server's numeric careid as a string; for example, careid 7 becomes
		// "7".
		assertEquals(String.valueOf(care.careid), AccountSession.getInstance().getCareId());
		// logging in later: the user has a care
		AngApplication.loginAccount = null;
		final LoginActivity login = login("13911000003", "pass1234", true);
		Backend.waitFor(() -> login.isFinishing());
		// This user already has a care, so a login with fromlogin true only finishes and starts no
		// next screen.
		assertNull(StartTest.next(login));
	}

	@Test
	public void registrationChecksTheCodeAndTheNumber() throws Exception {
		careForm();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.edit_phone, "13911000004");
		a.findViewById(R.id.get_verify_code).performClick();
		Backend.waitFor(() -> server.account.smsCodes.containsKey("13911000004"));
		Backend.waitFor(() -> "验证码已发送".equals(Backend.toast()));
		assertEquals("验证码已发送", Backend.toast());
		// Picks a code that is sure to differ from the real one: 111111 when the real code is
		// 000000, and 000000 otherwise.
		type(a, R.id.edit_sms_code, "000000".equals(server.account.smsCodes.get("13911000004")) ? "111111" : "000000");
		type(a, R.id.edit_pwd, "pass1234");
		a.findViewById(R.id.register).performClick();
		Backend.waitFor(() -> "验证码错误".equals(Backend.toast()));
		assertEquals("验证码错误", Backend.toast());
		// A refused code must not create the user.
		assertFalse(server.store.usersByMobile.containsKey("13911000004"));
		// a number already registered: the registered page shows it masked
		final RegisterActivity r = register("13800000000", false);
		// A one-slot array lets the lambda store the intent it found, since a lambda cannot assign
		// to a captured local variable.
		final Intent[] reged = new Intent[1];
		Backend.waitFor(() -> (reged[0] = shadowOf(r).getNextStartedActivity()) != null);
		assertEquals(RegedActivity.class.getName(), reged[0].getComponent().getClassName());
		// The display form keeps the first three and the last four digits, so 13800000000 becomes
		// 138****0000.
		assertEquals("138****0000", reged[0].getStringExtra("mobiledisplay"));
		// The stored password is unchanged, which shows the attempt did not overwrite the existing
		// user.
		assertEquals("123456", server.store.usersByMobile.get("13800000000").password);
		// without a care form the screen closes at once
		SharedPrefsUtils.saveString("key_add_care_param", "");
		ActivityController<RegisterActivity> gate = Robolectric.buildActivity(RegisterActivity.class).setup();
		assertTrue(gate.get().isFinishing());
		assertEquals(LoginActivity.class.getName(), StartTest.next(gate.get()));
		// Takes the finished activity through the rest of its lifecycle so that it is torn down.
		gate.pause().stop().destroy();
	}

	@Test
	public void registerScreenLinks() {
		careForm();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class,
				new Intent().putExtra("fromAddFollow", true)).setup().get();
		a.findViewById(R.id.agreement).performClick();
		Intent html = shadowOf(a).getNextStartedActivity();
		assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
		// The agreement page's URL is the server_address_formal string with Home/Agreement
		// appended.
		assertEquals(a.getString(R.string.server_address_formal) + "Home/Agreement", html.getStringExtra("WEBVIEW_URL"));
		// 随便逛逛: on as a guest
		a.findViewById(R.id.common_title_operat_text).performClick();
		assertEquals(UiLogicActivity.class.getName(), StartTest.next(a));
		assertTrue(SharedPrefsUtils.getBoolean2("key_scan_without_login", false));
		// from elsewhere the same text leads to login
		a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		a.findViewById(R.id.common_title_operat_text).performClick();
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("fromlogin", false));
	}

	@Test
	public void theRegisteredPageLeadsToLoginWithTheNumber() {
		RegedActivity a = Robolectric.buildActivity(RegedActivity.class, new Intent()
				.putExtra("mobile", "13800000000").putExtra("mobiledisplay", "138****0000")
				.putExtra("noteinfo", "该手机号已注册")).setup().get();
		assertEquals("138****0000", ((TextView) a.findViewById(R.id.tv_nickname)).getText().toString());
		// The intent from the login button is fed to a new LoginActivity, which shows that the
		// mobile extra ends up already typed in the phone field.
		a.findViewById(R.id.btn_im_login).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertEquals("13800000000", ((EditText) login.findViewById(R.id.edit_phone)).getText().toString());
	}

	/** The reset screen opened from login, with its first picture code shown. */
	private ForgetPwdActivity forget() throws Exception {
		ForgetPwdActivity a = Robolectric.buildActivity(ForgetPwdActivity.class,
				new Intent().putExtra("fromLogin", true)).setup().get();
		// Counts the pictures issued so far, so the wait below can tell when this screen's first
		// picture has arrived.
		final int pictures = server.account.captchas.size();
		// Moves the main looper clock forward 600 ms before waiting, so that work the screen
		// posted with a delay of up to that long gets to run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
		Backend.waitFor(() -> server.account.captchas.size() > pictures);
		settle(a);
		return a;
	}

	@Test
	public void theForgottenPasswordIsReset() throws Exception {
		server.store.addUser("13911000005", "old123", "老张");
		final ForgetPwdActivity a = forget();
		type(a, R.id.edit_phone, "13911000005");
		// lastCaptcha is the most recent picture code the server issued, which is the one this
		// screen shows.
		type(a, R.id.edit_image_code, server.account.lastCaptcha());
		a.findViewById(R.id.imagecode_next).performClick();
		// the picture code passes and the SMS code is asked for at once
		Backend.waitFor(() -> server.account.smsCodes.containsKey("13911000005"));
		settle(a);
		// findpwd_page1 is the SMS step; it shows the number masked, so 13911000005 appears as
		// 139****0005.
		assertEquals(View.VISIBLE, a.findViewById(R.id.findpwd_page1).getVisibility());
		assertTrue(((TextView) a.findViewById(R.id.verify_ph_num)).getText().toString().contains("139****0005"));
		type(a, R.id.edit_sms_code, server.account.smsCodes.get("13911000005"));
		a.findViewById(R.id.page2_next).performClick();
		Backend.waitFor(() -> a.findViewById(R.id.findpwd_page2).getVisibility() == View.VISIBLE);
		type(a, R.id.input_pwd, "new123");
		type(a, R.id.input_pwd2, "new124");
		a.findViewById(R.id.pwd_submit).performClick();
		// The mismatch is caught on the device, so the toast is checked with no wait.
		assertEquals("两次输入的密码不一致", Backend.toast());
		type(a, R.id.input_pwd2, "new123");
		a.findViewById(R.id.pwd_submit).performClick();
		// A successful reset also logs the user in, and the wait watches for that.
		Backend.waitFor(() -> AccountSession.getInstance().isLoggedIn());
		assertEquals("new123", server.store.usersByMobile.get("13911000005").password);
		// The OK in the success dialog closes the screen and hands result code 1 back to the
		// screen that opened it.
		StartTest.clickInDialog(a.getString(R.string.ok));
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void theResetChecksEachCode() throws Exception {
		server.store.addUser("13911000006", "old123", "老张");
		final ForgetPwdActivity a = forget();
		type(a, R.id.edit_phone, "13911000006");
		// Putting x in front makes the picture code wrong, whatever the real code is.
		type(a, R.id.edit_image_code, "x" + server.account.lastCaptcha());
		a.findViewById(R.id.imagecode_next).performClick();
		Backend.waitFor(() -> "图片验证码错误".equals(Backend.toast()));
		// A wrong picture code keeps the first step, findpwd_page0, on screen.
		assertEquals(View.VISIBLE, a.findViewById(R.id.findpwd_page0).getVisibility());
		// an unknown number
		type(a, R.id.edit_phone, "13911000099");
		type(a, R.id.edit_image_code, server.account.lastCaptcha());
		a.findViewById(R.id.imagecode_next).performClick();
		Backend.waitFor(() -> "该手机号未注册".equals(Backend.toast()));
		assertEquals("该手机号未注册", Backend.toast());
		// a new picture, the right number, a wrong SMS code
		final int pictures = server.account.captchas.size();
		a.findViewById(R.id.get_image_code).performClick();
		Backend.waitFor(() -> server.account.captchas.size() > pictures);
		settle(a);
		type(a, R.id.edit_phone, "13911000006");
		type(a, R.id.edit_image_code, server.account.lastCaptcha());
		a.findViewById(R.id.imagecode_next).performClick();
		Backend.waitFor(() -> server.account.smsCodes.containsKey("13911000006"));
		settle(a);
		// The same trick as before gives an SMS code sure to differ from the real one.
		type(a, R.id.edit_sms_code, "000000".equals(server.account.smsCodes.get("13911000006")) ? "111111" : "000000");
		a.findViewById(R.id.page2_next).performClick();
		Backend.waitFor(() -> "验证码错误".equals(Backend.toast()));
		// A wrong SMS code keeps the SMS step on screen and leaves the old password in place.
		assertEquals(View.VISIBLE, a.findViewById(R.id.findpwd_page1).getVisibility());
		assertEquals("old123", server.store.usersByMobile.get("13911000006").password);
	}

	@Test
	public void thePasswordIsChanged() throws Exception {
		// The new user's password is 123456; the test types it as the old password and succeeds
		// with it later.
		Backend.loginNewUser("13911000007");
		final ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		type(a, R.id.edit_old_pwd, "123456");
		type(a, R.id.edit_pwd1, "123456");
		type(a, R.id.edit_pwd2, "123456");
		a.findViewById(R.id.btn_complete).performClick();
		// A new password equal to the old one is refused on the device before any request, so
		// there is no wait.
		assertEquals("新密码不能与原密码相同", Backend.toast());
		type(a, R.id.edit_old_pwd, "654321");
		type(a, R.id.edit_pwd1, "abcdef");
		type(a, R.id.edit_pwd2, "abcdef");
		a.findViewById(R.id.btn_complete).performClick();
		Backend.waitFor(() -> "原密码错误".equals(Backend.toast()));
		assertEquals("原密码错误", Backend.toast());
		// Only the old-password field changes here; both new-password fields still hold abcdef
		// from the attempt before.
		type(a, R.id.edit_old_pwd, "123456");
		a.findViewById(R.id.btn_complete).performClick();
		Backend.waitFor(() -> a.isFinishing());
		assertEquals("密码修改成功", Backend.toast());
		Store.User u = server.store.usersByMobile.get("13911000007");
		assertEquals("abcdef", u.password);
		// the new session is kept
		assertEquals(u.token, AccountSession.getInstance().getToken2());
		// 忘记密码 opens the reset for this account
		ModifyPwdActivity b = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		// The forgot-password link starts its screen for a result, so the test reads
		// getNextStartedActivityForResult.
		b.findViewById(R.id.forget_pwd).performClick();
		assertEquals(ForgetPwdActivity.class.getName(), shadowOf(b).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void loggingOutClearsTheSession() throws Exception {
		Backend.loginNewUser("13911000008");
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.tv_exit).performClick();
		// Logout asks for confirmation; login is started only after OK is pressed.
		StartTest.clickInDialog(a.getString(R.string.ok));
		Intent login = shadowOf(a).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// FLAG_ACTIVITY_CLEAR_TASK on the login intent drops the screens the logged-in user had
		// open.
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(AccountSession.getInstance().isLoggedIn());
		// With x as the default, the check passes only if the stored token reads back as an empty
		// string.
		assertEquals("", SharedPrefsUtils.getString3("key_token", "x"));
	}
}
