/*
 * Follows data that lasts beyond one screen. The care form filled on the add-care screen must
 * reach the server through registration. The circle's new-fan and unread counters must clear at
 * the right moments. The goods search history must keep its order and size. The phone's contacts
 * are reduced to names with digit-only numbers, and the JSON cache is keyed by path and
 * parameters. setUp keeps the running server so tests can read and set its data directly, and
 * Backend.waitFor and Backend.idle let asynchronous answers arrive before the assertions.
 */
package com.solverex;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.healthy.TabHealthyFragment;
import com.solverex.activity.healthy.homepage.HomepageActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.market.search.SearchActivity;
import com.solverex.db.dao.JsonDataDao;
import com.solverex.framework.UiLogicActivity;
import com.solverex.local.LabelValue;
import com.solverex.local.TopicSearchResultInfo;
import com.solverex.standin.StandInServer;
import com.solverex.standin.Store;
import com.solverex.util.ContactsQueryHandler;
import com.solverex.widget.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.solverex.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data kept between screens and on the phone: the care form handed from the add-care screen to
 * the registration, the circle's new-message counters, the goods search history, the phone's
 * contacts and the cache of answers.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {

	/**
	 * The server returned by Backend.start. Tests read its account, store and circle parts to
	 * prepare or check what the screens act on.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/** Opens a row's wheel, turns it to index and confirms; answers the chosen item. */
	private static String pick(AddFollowActivity a, int rowId, int arrayId, int index) {
		// The click opens the row's wheel dialog. getLatestDialog returns that dialog because no
		// other dialog has opened since.
		a.findViewById(rowId).performClick();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.wheel)).setCurrentItem(index);
		wheel.findViewById(R.id.rightBtn).performClick();
		// The text is read from the same string array the wheel shows, so the caller can compare
		// it with what the server stored.
		return a.getResources().getStringArray(arrayId)[index];
	}

	@Test
	public void careFormOfTheAddCareScreenReachesTheRegistrationWhole() throws Exception {
		// The test starts with no session, as a new user who adds a care before having an account.
		AccountSession.getInstance().logout();
		AddFollowActivity add = Robolectric.buildActivity(AddFollowActivity.class).setup().get();
		type(add, R.id.et_nickname, "外婆");
		add.findViewById(R.id.rb_female).performClick();
		add.findViewById(R.id.rb_high_blood_sugar).performClick();
		// Each pick moves a wheel to a fixed index and returns the text shown there; the four
		// returned values are checked against the stored care at the end.
		String year = pick(add, R.id.rl_birthday, R.array.array_birth_year, 10);
		String height = pick(add, R.id.rl_height, R.array.height, 5);
		String weight = pick(add, R.id.rl_weight, R.array.weight, 7);
		String stage = pick(add, R.id.rl_bgstage, R.array.array_height_sugar_type, 1);
		add.findViewById(R.id.tv_complete).performClick();
		// The completed form leaves in the next started intent. Building RegisterActivity from
		// that intent is the only hand-over, so every care field checked later must have travelled
		// inside it.
		Intent next = shadowOf(add).getNextStartedActivity();

		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, next).setup().get();
		// The registration screen accepts the intent and stays open instead of closing at once.
		assertFalse(register.isFinishing());
		type(register, R.id.edit_phone, "13980000010");
		View getCode = register.findViewById(R.id.get_verify_code);
		getCode.performClick();
		// the answer (its vtoken) has come when the count-down starts
		Backend.waitFor(() -> !getCode.isEnabled());
		// The sms code is read from the server's record for this mobile, the way a user would read
		// it from the message.
		type(register, R.id.edit_sms_code, server.account.smsCodes.get("13980000010"));
		type(register, R.id.edit_pwd, "abc123");
		register.findViewById(R.id.register).performClick();
		// The screen finishes once registration is done, and only then has the server stored the
		// user and the care.
		Backend.waitFor(() -> register.isFinishing());

		// The new user's first care holds every field of the form. Gender "2" is what the female
		// button becomes, and the care type is the high_blood_sugar label text.
		Store.Care care = server.store.caresOf(server.store.usersByMobile.get("13980000010")).get(0);
		assertEquals("外婆", care.nickname);
		assertEquals("2", care.gender);
		assertEquals(year, care.birthyear);
		assertEquals(height, care.height);
		assertEquals(weight, care.weight);
		assertEquals(stage, care.bloodglustage);
		assertEquals(add.getString(R.string.high_blood_sugar), care.caretype);
	}

	@Test
	public void circleCountersClearWithTheAvatarAndWithLogout() throws Exception {
		// The counters are set on the server before the main frame opens: two new fans and three
		// unread messages.
		Backend.loginNewUser("13980000020");
		Store.User me = server.store.usersByMobile.get("13980000020");
		server.circle.newFans.put(me.userId, 2);
		server.circle.unread.put(me.userId, 3);
		UiLogicActivity main = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		main.findViewById(R.id.tab_healthy_circle).performClick();
		// Idle lets the tab's fragment be added before the loop below searches for it.
		Backend.idle();
		View tab = null;
		// The circle tab is found by type among the frame's fragments.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof TabHealthyFragment) {
				tab = f.getView();
			}
		}
		TextView fans = (TextView) tab.findViewById(R.id.iv_message_dot);
		View dot = main.findViewById(R.id.new_msg_dot);
		// Waits for the counters' answer. The fans badge then shows 2, and the frame's dot is
		// visible.
		Backend.waitFor(() -> fans.getVisibility() == View.VISIBLE);
		assertEquals("2", fans.getText().toString());
		assertEquals(View.VISIBLE, dot.getVisibility());

		// my own homepage shows the new fans: their count goes, the new comments keep the dot
		tab.findViewById(R.id.iv_photo).performClick();
		assertEquals(HomepageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Opening the homepage hides the fans badge at once. The three unread comments keep the
		// frame's dot visible.
		assertEquals(View.GONE, fans.getVisibility());
		assertEquals(View.VISIBLE, dot.getVisibility());

		// logged out (setting screen) and in as another user: the new frame shows no dot
		AccountSession.getInstance().logout();
		Backend.loginNewUser("13980000021");
		UiLogicActivity next = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		// A frame built after logout and a new login starts without the previous user's dot.
		assertEquals(View.GONE, next.findViewById(R.id.new_msg_dot).getVisibility());
	}

	@Test
	public void goodsHistoryMovesRepeatsUpKeepsTenAndClearsOnlyOnConfirm() throws Exception {
		// A circle topic history is saved first so the end of the test can show that clearing the
		// goods history left it alone.
		TopicSearchResultInfo topics = new TopicSearchResultInfo();
		topics.setList(new ArrayList<String>(Arrays.asList("控糖")));
		topics.saveObject();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Twelve searches with w3 repeated. The list keeps ten words, a repeat moves to the top
		// instead of appearing twice, and the oldest word, w1, drops out.
		for (String word : new String[] {"w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8", "w9", "w10", "w3", "w11"}) {
			type(search, R.id.et_search, word);
			search.findViewById(R.id.tv_search).performClick();
		}
		// An empty search field brings the history list back into view.
		type(search, R.id.et_search, "");
		ListView history = (ListView) search.findViewById(R.id.history_list);
		List<String> shown = new ArrayList<String>();
		// The adapter's first and last positions are skipped and only the positions between them
		// hold words. Ten words therefore give a count of twelve.
		for (int i = 1; i < history.getAdapter().getCount() - 1; i++) {
			shown.add((String) history.getAdapter().getItem(i));
		}
		// w3 searched again moved to the top; w1 (the oldest) dropped when w11 made eleven
		assertEquals(Arrays.asList("w11", "w3", "w10", "w9", "w8", "w7", "w6", "w5", "w4", "w2"), shown);

		search.findViewById(R.id.clear_history).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// Cancel leaves the history shown. The second clear_history click below is answered with
		// OK on the dialog kept from the first click.
		Backend.withText(confirm, search.getString(R.string.cancel)).performClick();
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_history_view).getVisibility());
		search.findViewById(R.id.clear_history).performClick();
		Backend.withText(confirm, search.getString(R.string.ok)).performClick();
		// Only confirming hides the history view.
		assertEquals(View.GONE, search.findViewById(R.id.search_history_view).getVisibility());
		// the circle's own history is another one
		assertEquals(Arrays.asList("控糖"), TopicSearchResultInfo.readObject().getList());
	}

	/** The phone's contacts as ContactsQueryHandler queries them: id, name, number, sort key. */
	public static class ContactsStand extends Backend.QueryProvider {
		/**
		 * The row values line up with the columns only if ContactsQueryHandler's projection lists
		 * id, name, number and sort key in that order, because the cursor takes its columns from
		 * that projection.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {1, "王芳", "+86 139-1234-5678", "WANG"});
			c.addRow(new Object[] {2, "李雷", "8613800001111", "LI"});
			// A contact with an empty number, which the expected list leaves out.
			c.addRow(new Object[] {3, "空号", "", "KONG"});
			c.addRow(new Object[] {4, "张伟", "021 6666 8888", "ZHANG"});
			return c;
		}
	}

	@Test
	public void contactsAreReadAsNamesWithBareNumbers() throws Exception {
		Robolectric.setupContentProvider(ContactsStand.class, ContactsContract.AUTHORITY);
		// The provider is registered under the contacts authority first, so the handler's query
		// reaches ContactsStand.
		final ContactsQueryHandler handler = new ContactsQueryHandler(RuntimeEnvironment.getApplication().getContentResolver());
		final List<LabelValue> contacts = new ArrayList<LabelValue>();
		// The listener turns the cursor into LabelValue entries, and waitFor holds until the query
		// has answered.
		handler.setOnQueryCompleteListener(cursor -> contacts.addAll(handler.buildContactList(cursor)));
		handler.queryContacts();
		Backend.waitFor(() -> !contacts.isEmpty());
		// Numbers lose their spaces, dashes and plus sign, and a leading 86 is dropped. "+86
		// 139-1234-5678" becomes 13912345678 and "8613800001111" becomes 13800001111. The landline
		// "021 6666 8888" keeps its zero as 02166668888, and the empty-number contact is absent.
		assertEquals("[{\"label\":\"王芳\",\"value\":\"13912345678\"},{\"label\":\"李雷\",\"value\":\"13800001111\"},"
				+ "{\"label\":\"张伟\",\"value\":\"02166668888\"}]", new Gson().toJson(contacts));
	}

	@Test
	public void cachedAnswersAreKeptApartByTheirParameters() {
		JsonDataDao cache = JsonDataDao.getInstance();
		// Entries are keyed by path and parameter string together. Saving id,1 twice keeps only
		// the later JSON, and id,2 stays separate.
		cache.saveJson("ShopV2/HighBloodProduct", "id,1", "{\"a\":1}");
		cache.saveJson("ShopV2/HighBloodProduct", "id,2", "{\"a\":2}");
		cache.saveJson("ShopV2/HighBloodProduct", "id,1", "{\"a\":3}");
		assertEquals("{\"a\":3}", cache.getJson("ShopV2/HighBloodProduct", "id,1"));
		assertEquals("{\"a\":2}", cache.getJson("ShopV2/HighBloodProduct", "id,2"));
		// A parameter string never saved, another path, and an empty parameter string not yet
		// saved all read as null.
		assertNull(cache.getJson("ShopV2/HighBloodProduct", "id,3"));
		assertNull(cache.getJson("ShopV2/SmartDevice", ""));
		assertNull(cache.getJson("ShopV2/HighBloodProduct", ""));
		// An empty parameter string is a key of its own, so saving under it changes nothing stored
		// for id,1.
		cache.saveJson("ShopV2/HighBloodProduct", "", "{\"a\":4}");
		assertEquals("{\"a\":3}", cache.getJson("ShopV2/HighBloodProduct", "id,1"));
		assertEquals("{\"a\":4}", cache.getJson("ShopV2/HighBloodProduct", ""));
	}
}
