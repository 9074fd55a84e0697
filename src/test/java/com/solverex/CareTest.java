/*
 * Exercises the care screens under Robolectric: adding a care with wheel pickers while logged in
 * or out, the manage list with delete, the edit and detail screens, and switching the current care
 * from the trend tab's title. Most tests create a new user with Backend.loginNewUser, seed cares
 * over the raw API with addCare, then drive an activity and run the main looper with
 * Backend.waitFor. Assertions read the server's Store records through caresOf, the client state in
 * AccountSession and FollowCache, and the ACTION_ADD_FOLLOW_PEOPLE broadcasts recorded by the
 * shadow application. findText, clickText and pick locate and operate views by their shown text or
 * by id.
 */
package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.my.follow.FollowInfoModifyActivity;
import com.solverex.activity.my.follow.FollowPeopleInfoActivity;
import com.solverex.activity.my.follow.FollowPeopleManageActivity;
import com.solverex.cache.FollowCache;
import com.solverex.framework.UiLogicActivity;
import com.solverex.local.AddCareParams;
import com.solverex.standin.Store;
import com.solverex.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cares (followed persons): adding one, the list with delete, editing, the detail screen that
 * makes one the most cared and switching the current one on the trend tab, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CareTest {

	/**
	 * Token of the user created by login(); addCare needs it to create cares for that user on the
	 * server.
	 */
	private String token;

	private void login(String mobile) throws Exception {
		// loginNewUser registers the mobile on the server with password 123456, then logs in
		// through the app's own session; only the token is kept here.
		token = Backend.loginNewUser(mobile).getData().getToken();
	}

	/** A care added on the stand-in for the logged-in user; its id. */
	static String addCare(String token, String nickname, boolean isdefault) throws Exception {
		// Posts straight to Account/AddCare with fixed gender 1, birth year 1950, height 170,
		// weight 65 and one care type. isdefault is sent as the text true or false, and
		// data.careid is returned as a string.
		return Backend.call("Account/AddCare", "token", token, "nickname", nickname, "gender", "1", "birthyear", "1950",
				"height", "170", "weight", "65", "isdefault", String.valueOf(isdefault), "caretype", "高血压")
				.getAsJsonObject("data").get("careid").getAsString();
	}

	static List<Store.Care> caresOf(String mobile) throws Exception {
		// Looks the user up by mobile in the server's store and returns its cares in store order,
		// so tests index get(0) and get(1) in the order the cares were added; start() only returns
		// the server already running.
		return Backend.start().store.caresOf(Backend.start().store.usersByMobile.get(mobile));
	}

	static View findText(View v, String text) {
		// A view that isn't VISIBLE ends the search for its whole subtree, so hidden menu items or
		// dialog buttons never match.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		// Matches only TextViews (buttons included) whose whole text equals text exactly; the
		// search is depth-first, and the first match in child order wins.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = findText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		// No visible match anywhere under v gives null.
		return null;
	}

	/** Clicks the shown view under root whose text is text. */
	static void clickText(View root, String text) {
		View v = findText(root, text);
		// Fails with the missing text named instead of a NullPointerException from performClick.
		assertNotNull("no view shows " + text, v);
		v.performClick();
	}

	/** Opens a wheel dialog by clicking the row, turns wheel to index (-1: leave it) and confirms. */
	static void pick(Activity a, int rowId, int wheelId, int index) {
		// The row click must show the wheel dialog synchronously, because getLatestDialog takes
		// whatever dialog was shown last. rightBtn confirms it, and with index -1 the wheel's
		// initial item is confirmed.
		a.findViewById(rowId).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		if (index >= 0) {
			((WheelView) d.findViewById(wheelId)).setCurrentItem(index);
		}
		d.findViewById(R.id.rightBtn).performClick();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static Intent lastBroadcast(String action) {
		Intent last = null;
		// Goes through every broadcast the application sent during the test and keeps the last one
		// with that action, or null if none was sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				last = i;
			}
		}
		return last;
	}

	@Test
	public void addingACareAsALoggedInUserLandsInTheStandInAndTheCareList() throws Exception {
		// Wheel indices become the stored values: birthday 35 gives 1955, height 60 gives 160,
		// weight 25 gives 55, and bgstage index 1 gives the diabetes stage asserted below.
		// rb_female is stored as gender 2.
		login("13950000001");
		AddFollowActivity a = Robolectric.buildActivity(AddFollowActivity.class).setup().get();
		assertTrue(Backend.onScreen(a.findViewById(R.id.et_nickname)));
		((EditText) a.findViewById(R.id.et_nickname)).setText("老妈");
		a.findViewById(R.id.rb_female).performClick();
		pick(a, R.id.rl_birthday, R.id.wheel, 35);
		pick(a, R.id.rl_height, R.id.wheel, 60);
		pick(a, R.id.rl_weight, R.id.wheel, 25);
		a.findViewById(R.id.rb_high_blood_sugar).performClick();
		pick(a, R.id.rl_bgstage, R.id.wheel, 1);
		a.findViewById(R.id.tv_complete).performClick();
		Backend.waitFor(a::isFinishing);

		assertTrue(a.isFinishing());
		Store.Care care = caresOf("13950000001").get(0);
		assertEquals("老妈", care.nickname);
		assertEquals("2", care.gender);
		assertEquals("1955", care.birthyear);
		assertEquals("160", care.height);
		assertEquals("55", care.weight);
		assertEquals("2型糖尿病", care.bloodglustage);
		assertEquals(string(R.string.high_blood_sugar), care.caretype);
		// The user's first care is stored as default on the server.
		assertTrue(care.isdefault);
		// the care list the other screens read, and the new care is the current one
		assertEquals("老妈", FollowCache.getInstance().getCares().get(0).getNickname());
		assertEquals(String.valueOf(care.careid), AccountSession.getInstance().getCareId());
		// AccountSession keeps the care id as a string, while the broadcast carries it as the int
		// extra EXTRA_CARE_ID; -1 would mean the extra is missing.
		assertEquals(care.careid, lastBroadcast("ACTION_ADD_FOLLOW_PEOPLE").getIntExtra("EXTRA_CARE_ID", -1));
	}

	@Test
	public void addingACareLoggedOutKeepsTheFormForTheRegistration() throws Exception {
		// Logged out, completing the form starts RegisterActivity with fromAddFollow set instead
		// of creating a care. The form is saved through AddCareParams with the default
		// high-blood-pressure type and isdefault true.
		AddFollowActivity a = Robolectric.buildActivity(AddFollowActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_nickname)).setText("老爸");
		pick(a, R.id.rl_birthday, R.id.wheel, -1);
		pick(a, R.id.rl_height, R.id.wheel, -1);
		pick(a, R.id.rl_weight, R.id.wheel, -1);
		a.findViewById(R.id.tv_complete).performClick();

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromAddFollow", false));
		AddCareParams params = AddCareParams.readObject();
		assertEquals("老爸", params.getNickName());
		assertEquals(string(R.string.high_blood_pressure), params.getFollowType());
		assertTrue(params.isdefault());
	}

	@Test
	public void addingACareNeedsANicknameAndTheDiabetesType() throws Exception {
		// A missing nickname is refused first. After a nickname, choosing high blood sugar without
		// picking a stage gives txt_please_select joined to the type label. Both toasts are
		// checked without waiting; the idle then flushes the looper before checking that the
		// server holds no care.
		login("13950000002");
		AddFollowActivity a = Robolectric.buildActivity(AddFollowActivity.class).setup().get();
		pick(a, R.id.rl_birthday, R.id.wheel, -1);
		pick(a, R.id.rl_height, R.id.wheel, -1);
		pick(a, R.id.rl_weight, R.id.wheel, -1);
		a.findViewById(R.id.tv_complete).performClick();
		assertEquals(string(R.string.add_follow_nickname_empty), toast());

		((EditText) a.findViewById(R.id.et_nickname)).setText("老爸");
		a.findViewById(R.id.rb_high_blood_sugar).performClick();
		a.findViewById(R.id.tv_complete).performClick();
		assertEquals(string(R.string.txt_please_select) + string(R.string.high_blood_sugar_type),
				toast());
		Backend.idle();
		assertTrue(caresOf("13950000002").isEmpty());
	}

	@Test
	public void manageListsTheCaresAndDeletesOne() throws Exception {
		login("13950000003");
		String dad = addCare(token, "老爸", true);
		addCare(token, "老妈", false);
		AccountSession.getInstance().saveCareId(dad);
		FollowPeopleManageActivity a = Robolectric.buildActivity(FollowPeopleManageActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_follow);
		Backend.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(2, list.getAdapter().getCount());

		// swipe menu of the second row, then the confirm dialog
		clickText(list.getAdapter().getView(1, null, list), string(R.string.btn_delete));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.ok));
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);

		assertEquals(1, caresOf("13950000003").size());
		assertEquals("老爸", caresOf("13950000003").get(0).nickname);
		assertEquals(1, FollowCache.getInstance().getCares().size());
		// the current care stays, so the broadcast names none
		assertEquals(dad, AccountSession.getInstance().getCareId());
		assertFalse(lastBroadcast("ACTION_ADD_FOLLOW_PEOPLE").hasExtra("EXTRA_CARE_ID"));

		// the last one can't go
		clickText(list.getAdapter().getView(0, null, list), string(R.string.btn_delete));
		// With one care left, the delete text only shows delete_last_care_tips, and the list keeps
		// its row.
		assertEquals(string(R.string.delete_last_care_tips), toast());

		// a row opens the edit screen for its care
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The item click starts FollowInfoModifyActivity with careId as an int extra, parsed from
		// the string id that addCare returned.
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(FollowInfoModifyActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(Integer.parseInt(dad), edit.getIntExtra("careId", -1));
	}

	@Test
	public void deletingTheCurrentDefaultCareMovesTheSessionToTheNextOne() throws Exception {
		// Here the deleted care is both the current care and the most cared one. The session ids
		// for both must move to the remaining care, which the server also makes default, and this
		// time the broadcast names it in EXTRA_CARE_ID.
		login("13950000004");
		String dad = addCare(token, "老爸", true);
		String mum = addCare(token, "老妈", false);
		AccountSession.getInstance().saveCareId(dad);
		AccountSession.getInstance().saveMostCareId(dad);
		FollowPeopleManageActivity a = Robolectric.buildActivity(FollowPeopleManageActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list_follow);
		Backend.waitFor(() -> list.getAdapter().getCount() == 2);

		clickText(list.getAdapter().getView(0, null, list), string(R.string.btn_delete));
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.ok));
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);

		assertTrue(caresOf("13950000004").get(0).isdefault);
		assertEquals(mum, AccountSession.getInstance().getCareId());
		assertEquals(mum, AccountSession.getInstance().getMostCareId());
		assertEquals(Integer.parseInt(mum), lastBroadcast("ACTION_ADD_FOLLOW_PEOPLE").getIntExtra("EXTRA_CARE_ID", -1));
	}

	@Test
	public void editingACareSavesTheNewValues() throws Exception {
		// The edit screen loads the care by careId asynchronously. Waiting until height reads
		// 170cm, the value addCare seeded, ensures the fetched values are shown before the pickers
		// change them.
		login("13950000005");
		addCare(token, "老爸", true);
		String mum = addCare(token, "老妈", false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowInfoModifyActivity.class)
				.putExtra("careId", Integer.parseInt(mum));
		FollowInfoModifyActivity a = Robolectric.buildActivity(FollowInfoModifyActivity.class, intent).setup().get();
		Backend.waitFor(() -> text(a, R.id.tv_height).equals("170cm"));
		assertEquals("老妈", text(a, R.id.tv_nickname));
		assertEquals("1950", text(a, R.id.tv_birthday));

		// Height index 75 gives 175 and weight index 40 gives 70, in line with 60→160 and 25→55 in
		// the add test.
		pick(a, R.id.rl_height, R.id.wheel, 75);
		pick(a, R.id.rl_weight, R.id.wheel, 40);
		a.findViewById(R.id.checkbox_most_care).performClick();
		a.findViewById(R.id.tv_complete).performClick();
		Backend.waitFor(a::isFinishing);

		// Result code 19 ends a successful save. Checking most care makes this second care default
		// on the server and clears the first, while the care type stays the seeded one.
		assertEquals(19, shadowOf(a).getResultCode());
		Store.Care care = caresOf("13950000005").get(1);
		assertEquals("175", care.height);
		assertEquals("70", care.weight);
		assertEquals("高血压", care.caretype);
		assertTrue(care.isdefault);
		assertFalse(caresOf("13950000005").get(0).isdefault);
	}

	@Test
	public void theDetailScreenMakesACareTheMostCared() throws Exception {
		login("13950000006");
		addCare(token, "老爸", true);
		String mum = addCare(token, "老妈", false);
		// This screen reads careid in lowercase, unlike the careId extra of the edit screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FollowPeopleInfoActivity.class)
				.putExtra("careid", Integer.parseInt(mum));
		FollowPeopleInfoActivity a = Robolectric.buildActivity(FollowPeopleInfoActivity.class, intent).setup().get();
		Backend.waitFor(() -> text(a, R.id.tv_name).equals("老妈"));
		// Gender 1 from addCare is shown as 男, and the weight is shown with kg appended.
		assertEquals("男", text(a, R.id.tv_sex));
		assertEquals("65kg", text(a, R.id.tv_weight));

		a.findViewById(R.id.tv_set_care).performClick();
		Backend.waitFor(a::isFinishing);

		// tv_set_care finishes with result code 21, moves the default flag to this care on the
		// server and sets AccountSession's most-cared id to it.
		assertEquals(21, shadowOf(a).getResultCode());
		assertTrue(caresOf("13950000006").get(1).isdefault);
		assertFalse(caresOf("13950000006").get(0).isdefault);
		assertEquals(mum, AccountSession.getInstance().getMostCareId());
	}

	@Test
	public void theTrendTitleSwitchesTheCurrentCare() throws Exception {
		// The first care is current and has no readings today, so no_inday_data must show. A bp
		// reading stamped one minute ago is posted for the second care, ready to appear once it
		// becomes current.
		login("13950000007");
		String dad = addCare(token, "老爸", true);
		String mum = addCare(token, "老妈", false);
		AccountSession.getInstance().saveCareId(dad);
		String now = HealthDataTest.minutesAgo(1);
		Backend.call("HomePage/AddMonitoringData", "token", token, "careid", mum, "bp", now + "-118-76-70");
		UiLogicActivity a = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		a.findViewById(R.id.tab_run_chart).performClick();
		// the care list and the day's readings come in requests of their own
		Backend.waitFor(() -> text(a, R.id.title_text).equals("老爸")
				&& a.findViewById(R.id.no_inday_data).getVisibility() == View.VISIBLE);
		assertEquals("老爸", text(a, R.id.title_text));
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_inday_data).getVisibility());

		a.findViewById(R.id.title_text).performClick();
		// The shadow application records the latest PopupWindow, whose content view here is the
		// ListView of cares.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cares = (ListView) pop.getContentView();
		assertEquals(2, cares.getAdapter().getCount());
		// Calling performItemClick with a null view and 1 as position and id runs the item
		// listener without the popup's rows being laid out.
		cares.performItemClick(null, 1, 1);
		// Picking row 1 makes the second care current, which reloads the day's data so inday_data
		// shows and pitem contains the posted reading.
		Backend.waitFor(() -> a.findViewById(R.id.inday_data).getVisibility() == View.VISIBLE);

		assertEquals("老妈", text(a, R.id.title_text));
		assertEquals(mum, AccountSession.getInstance().getCareId());
		ViewGroup rows = a.findViewById(R.id.pitem);
		assertNotNull(findText(rows, "118"));
	}
}
