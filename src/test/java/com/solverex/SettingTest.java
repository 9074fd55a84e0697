package com.solverex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.SecurityCheckActivity;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.my.setting.AboutActivity;
import com.solverex.activity.my.setting.ExceptionAlertActivity;
import com.solverex.activity.my.setting.FeedbackActivity;
import com.solverex.activity.my.setting.FeedbackResultActivity;
import com.solverex.activity.my.setting.SettingActivity;
import com.solverex.activity.my.setting.changeMobile.InputNewMobileActivity;
import com.solverex.activity.my.setting.changeMobile.VerifyNewMobileActivity;
import com.solverex.activity.my.setting.changeMobile.VerifyOldMobileActivity;
import com.solverex.activity.runchart.TabRunChartFragment;
import com.solverex.framework.UiLogicActivity;
import com.solverex.standin.ProfileApi;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.PhotoUploadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.solverex.Backend.settle;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings of the personal centre: guide, image cache, about, feedback, alert switches and the
 * change of the bound mobile, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/**
	 * Waits until the activity has started another one, then takes that intent off the shadow's
	 * queue. Taking it means a later call returns the next start, not this one again.
	 */
	private static Intent started(Activity a) throws Exception {
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void operationGuideOpensItsPage() throws Exception {
		Backend.loginNewUser("13940000101");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.item_operation_instruction).performClick();
		Intent html = started(setting);
		// The guide is opened as an HTML page whose address is passed in the WEBVIEW_URL extra.
		assertEquals(HtmlActivity.class.getName(), html.getComponent().getClassName());
		assertEquals(server.url("page/guide.html"), html.getStringExtra("WEBVIEW_URL"));
	}

	@Test
	public void clearingTheCacheDeletesTheImageFolder() throws Exception {
		Backend.loginNewUser("13940000102");
		// An empty file in the image folder stands for cached images; the cache clean must remove
		// it.
		File cached = new File(DeviceUtils2.getImageFolder(), "old.jpg");
		new FileOutputStream(cached).close();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.item_clean_cache).performClick();
		// Cleaning asks for confirmation first; nothing is deleted until the dialog's OK is
		// tapped.
		withText(ShadowDialog.getLatestDialog(), setting.getString(R.string.ok)).performClick();
		assertFalse(cached.exists());
		assertEquals("缓存已清空", toast());
	}

	@Test
	public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
		Backend.loginNewUser("13940000103");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version label is filled after the activity is set up, so the screen is let settle
		// before it is read.
		settle(about);
		assertTrue(text(about, R.id.tv_version_code).startsWith("版本号："));
		about.findViewById(R.id.tv_version_introduction).performClick();
		// Each link yields one started intent, consumed here, so the next started() sees only the
		// company page.
		assertEquals(server.url("page/version.html"), started(about).getStringExtra("WEBVIEW_URL"));
		about.findViewById(R.id.tv_company_profile).performClick();
		assertEquals(server.url("page/company.html"), started(about).getStringExtra("WEBVIEW_URL"));

		about.findViewById(R.id.tv_detection_update).performClick();
		Backend.idle();
		assertEquals(about.getString(R.string.no_version_new), toast());
	}

	@Test
	public void feedbackFromTheHelpPageIsSentWithItsPhoto() throws Exception {
		Backend.loginNewUser("13940000104");
		Store.User u = server.store.usersByMobile.get("13940000104");
		// External storage is marked mounted so code that checks its state before using the photo
		// file goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		settle(about);
		about.findViewById(R.id.tv_help_feelback).performClick();
		HtmlActivity help = Robolectric.buildActivity(HtmlActivity.class, started(about)).setup().get();
		// The help page reaches the feedback screen through a JavaScript bridge registered as
		// "redirecter". The test calls that bridge method by reflection, as the page's script
		// would, and setAccessible covers a bridge class that is not public.
		Object redirecter = shadowOf((WebView) help.findViewById(R.id.wv_content)).getJavascriptInterface("redirecter");
		java.lang.reflect.Method goFeedback = redirecter.getClass().getMethod("goFeedback");
		goFeedback.setAccessible(true);
		goFeedback.invoke(redirecter);
		Intent open = started(help);
		assertEquals(FeedbackActivity.class.getName(), open.getComponent().getClassName());

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
		feedback.findViewById(R.id.tv_commit).performClick();
		Backend.idle();
		// Committing with no text is refused with a toast and nothing is sent.
		assertEquals(feedback.getString(R.string.feedback_text_empty), toast());

		feedback.findViewById(R.id.iv_add).performClick();
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(sheet.getContentView(), feedback.getString(R.string.photograph)).performClick();
		// The camera intent is kept only to hand back its result; no camera runs.
		Intent camera = shadowOf(feedback).getNextStartedActivity();
		// Writes a 40 by 30 PNG to the file the camera would have filled, so the activity finds a
		// real image when it reads the file after the result.
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getPhotoFile(false))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Result data is null, so the activity has to take the photo from the known file, not from
		// the intent.
		shadowOf(feedback).receiveResult(camera, Activity.RESULT_OK, null);
		LinearLayout photos = (LinearLayout) feedback.findViewById(R.id.ll_container);
		// The thumbnail is added to the container asynchronously, hence the wait for exactly one
		// child.
		Backend.waitFor(() -> photos.getChildCount() == 1);
		assertEquals(1, photos.getChildCount());

		((EditText) feedback.findViewById(R.id.et_feedback)).setText("血压计读数偏高");
		// The seven-character text leaves the counter at 193, which is 200 minus the length typed.
		assertEquals("193", text(feedback, R.id.tv_count));
		feedback.findViewById(R.id.tv_commit).performClick();
		// A successful commit opens the result screen and finishes the form.
		assertEquals(FeedbackResultActivity.class.getName(), started(feedback).getComponent().getClassName());
		assertTrue(feedback.isFinishing());
		ProfileApi.Feedback sent = server.profile.feedbacks.get(server.profile.feedbacks.size() - 1);
		assertEquals(u.userId, sent.userId);
		assertEquals("血压计读数偏高", sent.content);
		assertEquals(1, sent.images.size());
		assertTrue(sent.images.get(0).startsWith(server.url("upload/")));
	}

	@Test
	public void alertSwitchesAreSavedOnBack() throws Exception {
		Backend.loginNewUser("13940000105");
		ExceptionAlertActivity alert = Robolectric.buildActivity(ExceptionAlertActivity.class).setup().get();
		CheckBox forget = (CheckBox) alert.findViewById(R.id.cb_forget_measure_notice);
		Backend.waitFor(forget::isChecked);
		forget.setChecked(false);
		alert.findViewById(R.id.titlebar_left_button).performClick();
		assertTrue(alert.isFinishing());
		settle(alert);

		ExceptionAlertActivity again = Robolectric.buildActivity(ExceptionAlertActivity.class).setup().get();
		CheckBox exception = (CheckBox) again.findViewById(R.id.cb_exception_value_notification);
		// A second screen reloads the switches; the untouched one stays on and only the changed
		// one reads off.
		Backend.waitFor(exception::isChecked);
		assertTrue(exception.isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.cb_forget_measure_notice)).isChecked());
	}

	@Test
	public void boundMobileIsChangedAfterBothCodes() throws Exception {
		String token = Backend.loginNewUser("13940000106").getData().getToken();
		// The account gets a care, so after the mobile changes the trend tab can open without
		// asking for one.
		AccountSession.getInstance().saveCareId(CareTest.addCare(token, "老爸", true));
		Store.User u = server.store.usersByMobile.get("13940000106");
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.item_change_mobile).performClick();

		// the picture code
		SecurityCheckActivity check = Robolectric.buildActivity(SecurityCheckActivity.class, started(setting)).setup().get();
		// The bound number is masked to its first three and last four digits: 13940000106 shows as
		// 139****0106.
		assertEquals("139****0106", text(check, R.id.tv_bind_phone));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		settle(check);
		((EditText) check.findViewById(R.id.et_image_code)).setText(server.account.lastCaptcha());
		check.findViewById(R.id.tv_next).performClick();
		Intent toOld = started(check);
		assertEquals("139****0106", toOld.getStringExtra("OLD_MOBILE"));
		// The old-number screen is told the SMS countdown starts at 60 seconds.
		assertEquals(60, toOld.getIntExtra("REMAIN_SECONDS", 0));

		// the code sent to the old number; a wrong one is refused
		VerifyOldMobileActivity old = Robolectric.buildActivity(VerifyOldMobileActivity.class, toOld).setup().get();
		String code = server.account.smsCodes.get("13940000106");
		((EditText) old.findViewById(R.id.et_verify)).setText(code.equals("111111") ? "222222" : "111111");
		old.findViewById(R.id.tv_next).performClick();
		settle(old);
		assertEquals("验证码错误", toast());
		// After the refused code no screen is started.
		assertNull(shadowOf(old).getNextStartedActivity());
		((EditText) old.findViewById(R.id.et_verify)).setText(code);
		old.findViewById(R.id.tv_next).performClick();
		Intent toNew = started(old);
		assertEquals(InputNewMobileActivity.class.getName(), toNew.getComponent().getClassName());

		// the new number: one already registered is refused
		InputNewMobileActivity input = Robolectric.buildActivity(InputNewMobileActivity.class, toNew).setup().get();
		((EditText) input.findViewById(R.id.et_mobile)).setText("13800000000");
		input.findViewById(R.id.tv_next).performClick();
		settle(input);
		assertEquals("该手机号已被注册", toast());
		((EditText) input.findViewById(R.id.et_mobile)).setText("13940000196");
		input.findViewById(R.id.tv_next).performClick();
		// The new number passes to the last step in the NEW_MOBILE extra.
		Intent toVerify = started(input);
		assertEquals("13940000196", toVerify.getStringExtra("NEW_MOBILE"));

		// the code sent to the new number
		VerifyNewMobileActivity verify = Robolectric.buildActivity(VerifyNewMobileActivity.class, toVerify).setup().get();
		((EditText) verify.findViewById(R.id.et_verify)).setText(server.account.smsCodes.get("13940000196"));
		verify.findViewById(R.id.tv_sure).performClick();
		Backend.waitFor(verify::isFinishing);
		assertTrue(verify.isFinishing());
		assertEquals("手机号修改成功", toast());
		assertEquals("13940000196", u.mobile);
		assertEquals(u, server.store.usersByMobile.get("13940000196"));
		assertNull(server.store.usersByMobile.get("13940000106"));
		// The session remembers the new number as the account to offer at the next login.
		assertEquals("13940000196", AccountSession.getInstance().getPreviousLoginAccount());
		// The account now logs in at the backend with the new number, and status 0 is the success
		// answer.
		JsonObject login = Backend.call("Account/Denglu", "mobile", "13940000196", "password", "123456");
		assertEquals(0, login.get("status").getAsInt());
		// the care stays: 走势 opens
		UiLogicActivity main = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		// The care saved before the change still belongs to the account, so the trend tab opens
		// instead of asking for a care.
		main.findViewById(R.id.tab_run_chart).performClick();
		assertTrue(main.getCurrentVisibleFragment() instanceof TabRunChartFragment);
	}
}
