package com.solverex;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.guide.GuideActivity;
import com.solverex.activity.healthy.TabHealthyFragment;
import com.solverex.activity.login.LoginActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.main.AppCenterActivity;
import com.solverex.activity.main.LeftTabActivity;
import com.solverex.activity.main.PageSettingActivity;
import com.solverex.activity.main.TabHomeFragment;
import com.solverex.activity.main.TabMainFragment;
import com.solverex.framework.UiLogicActivity;
import com.solverex.util.SharedPrefsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start and the main frame: the first-use guide, the recommend tab with the footer, switching
 * tabs (and their login gates), tab intents, double Back, the update check, the home-section
 * setting and the treasure chest.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// the guide has been seen: these tests start on the main frame
		SharedPrefsUtils.saveBoolean("key_first_use", false);
	}

	/**
	 * Runs the main activity through create, start and resume, and returns it.
	 */
	static UiLogicActivity main() {
		return Robolectric.buildActivity(UiLogicActivity.class).setup().get();
	}

	/** The class name of the activity started next from a, or null. */
	static String next(Activity a) {
		// Consumes the intent, so calling next again returns the start after it or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The first list or grid under root, or null. */
	static AbsListView findList(View root) {
		// Searches depth first and returns the first list or grid met in child order, the root
		// included.
		if (root instanceof AbsListView) {
			return (AbsListView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				AbsListView v = findList(((ViewGroup) root).getChildAt(i));
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Taps the view with the given text in the most recently shown dialog.
	 */
	static void clickInDialog(String text) {
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text).performClick();
	}

	/**
	 * Tab labels show which tab is selected by their text colour, which this reads.
	 */
	private static int color(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void firstStartShowsTheGuideOnlyOnce() {
		// With the flag on, the first start opens the guide. The second start opens nothing, so
		// the first start has switched the flag off.
		SharedPrefsUtils.saveBoolean("key_first_use", true);
		assertEquals(GuideActivity.class.getName(), next(main()));
		assertNull(next(main()));
	}

	@Test
	public void tappingTheLastGuidePageOpensAddFollow() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// The guide has four pages; index 3 is the last one.
		assertEquals(4, pager.getAdapter().getCount());
		// Jumps without animation so the last page is current at once.
		pager.setCurrentItem(3, false);
		Backend.idle();
		// Page views are not in page order among the pager's children, so each child is clicked to
		// reach the last page's handler.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
		}
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(AddFollowActivity.class.getName(), intent.getComponent().getClassName());
		// The guide tells the add-follow screen it is the first start through the isFirst extra.
		assertTrue(intent.getBooleanExtra("isFirst", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void mainFrameOpensOnTheRecommendTabWithTheFooter() throws Exception {
		final UiLogicActivity a = main();
		assertTrue(a.getCurrentVisibleFragment() instanceof TabMainFragment);
		assertEquals("推荐", ((TextView) a.findViewById(R.id.ang_main_text)).getText().toString());
		int selected = a.getResources().getColor(R.color.text_color);
		// The selected tab's label uses text_color; an unselected one, such as the market label,
		// uses another colour.
		assertEquals(selected, color(a, R.id.ang_main_text));
		assertTrue(selected != color(a, R.id.ang_market_text));
		// the default sections, filled from the market paths
		final LinearLayout sections = (LinearLayout) a.findViewById(R.id.ll_sections);
		// With no saved order the home shows two sections.
		assertEquals(2, sections.getChildCount());
		assertEquals("今日抢购", ((TextView) sections.getChildAt(0).findViewById(R.id.tv_section_title)).getText());
		assertEquals("猜你喜欢", ((TextView) sections.getChildAt(1).findViewById(R.id.tv_section_title)).getText());
		// each section has a request of its own
		Backend.waitFor(() -> ((ViewGroup) sections.getChildAt(1).findViewById(R.id.ll_section_goods)).getChildCount() > 0
				&& ((ViewGroup) sections.getChildAt(0).findViewById(R.id.ll_section_goods)).getChildCount() > 0);
		assertTrue(((ViewGroup) sections.getChildAt(0).findViewById(R.id.ll_section_goods)).getChildCount() > 0);
	}

	@Test
	public void theFlashSaleSectionShowsTheRunningSlot() throws Exception {
		// the stand-in's slots: ended, running (status 1), two to come
		JsonObject running = Backend.call("ShopV2/FasetBuy").getAsJsonObject("data").getAsJsonArray("times")
				.get(1).getAsJsonObject();
		final View section = ((LinearLayout) main().findViewById(R.id.ll_sections)).getChildAt(0);
		Backend.waitFor(() -> ((ViewGroup) section.findViewById(R.id.ll_section_goods)).getChildCount() > 0);
		assertEquals(running.get("title").getAsString(), ((TextView) section.findViewById(R.id.tv_section_subtitle)).getText().toString());
		assertEquals(running.getAsJsonArray("products").get(0).getAsJsonObject().get("productname").getAsString(),
				((TextView) section.findViewById(R.id.home_weekly_name)).getText().toString());
	}

	@Test
	public void footerTabsSwitchAndGateTheLogin() throws Exception {
		UiLogicActivity a = main();
		int selected = a.getResources().getColor(R.color.text_color);
		a.findViewById(R.id.tab_market).performClick();
		assertTrue(a.getCurrentVisibleFragment() instanceof TabHomeFragment);
		assertEquals(selected, color(a, R.id.ang_market_text));
		// logged out, the other tabs ask to register and the market tab stays
		for (int tab : new int[] { R.id.tab_my, R.id.tab_healthy_circle, R.id.tab_run_chart }) {
			a.findViewById(tab).performClick();
			assertEquals(RegisterActivity.class.getName(), next(a));
		}
		// The refused taps leave the market tab selected.
		assertTrue(a.getCurrentVisibleFragment() instanceof TabHomeFragment);
		assertEquals(selected, color(a, R.id.ang_market_text));
		// logged in without a care, the trend tab asks for one
		Backend.loginNewUser("13910000001");
		a.findViewById(R.id.tab_run_chart).performClick();
		// Logged in but with no care, the trend tab starts nothing at first and shows a dialog;
		// only its OK opens add-follow.
		assertNull(next(a));
		clickInDialog(a.getString(R.string.ok));
		assertEquals(AddFollowActivity.class.getName(), next(a));
		a.findViewById(R.id.tab_healthy_circle).performClick();
		assertTrue(a.getCurrentVisibleFragment() instanceof TabHealthyFragment);
		assertEquals(selected, color(a, R.id.ang_healthycircle_text));
		a.findViewById(R.id.tab_main).performClick();
		// Returning to the first tab is checked only after pending main-thread work has run.
		Backend.idle();
		assertTrue(a.getCurrentVisibleFragment() instanceof TabMainFragment);
	}

	@Test
	public void aLoggedOutTapWithoutACareFormLeadsToLogin() {
		UiLogicActivity a = main();
		a.findViewById(R.id.tab_my).performClick();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The register screen finishes at once and hands over to login.
		assertTrue(register.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(register));
	}

	@Test
	public void anIntentSelectsATab() {
		ActivityController<UiLogicActivity> c = Robolectric.buildActivity(UiLogicActivity.class).setup();
		// A new intent whose select_main_tab extra holds a tab's view id selects that tab in the
		// running activity.
		c.newIntent(new Intent(c.get(), UiLogicActivity.class).putExtra("select_main_tab", R.id.tab_market));
		assertTrue(c.get().getCurrentVisibleFragment() instanceof TabHomeFragment);
	}

	@Test
	public void backTwiceLeavesTheApp() {
		UiLogicActivity a = main();
		// The first Back is consumed, shows the press-again toast and keeps the task.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("再按一次返回键退出", toast());
		assertFalse(shadowOf(a).isTaskMovedToBack());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A second Back moves the task to the back instead of finishing the activity.
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	@Test
	public void theUpdateCheckRunsEveryThreeDays() {
		// A day is 86,400,000 ms.
		long day = 24 * 3600 * 1000L;
		long before = System.currentTimeMillis();
		UiLogicActivity a = main();
		// Starting the main frame runs the check and stores the time it ran, so the stored value
		// is at least the time taken before.
		long checked = SharedPrefsUtils.getLong2("key_version_check_time", 0);
		assertTrue(checked >= before);
		// no update: the app stays
		Backend.idle();
		assertFalse(a.isFinishing());
		SharedPrefsUtils.saveLong("key_version_check_time", before - 2 * day);
		main();
		// A check stored two days ago is too recent: the start skips the check and leaves the
		// value as set.
		assertEquals(before - 2 * day, SharedPrefsUtils.getLong2("key_version_check_time", 0));
		SharedPrefsUtils.saveLong("key_version_check_time", before - 4 * day);
		main();
		// A check four days ago is old enough: the start checks again and stores the current time.
		// The interval thus lies between two and four days.
		assertTrue(SharedPrefsUtils.getLong2("key_version_check_time", 0) >= before);
	}

	@Test
	public void thePageSettingOrdersTheHomeSections() {
		ActivityController<UiLogicActivity> c = Robolectric.buildActivity(UiLogicActivity.class).setup();
		c.get().findViewById(R.id.tv_page_setting).performClick();
		assertEquals(PageSettingActivity.class.getName(), next(c.get()));
		// The main frame is paused and stopped as if the settings screen covered it, so restart
		// later shows the change.
		c.pause().stop();
		PageSettingActivity setting = Robolectric.buildActivity(PageSettingActivity.class).setup().get();
		// shown: 今日抢购, 猜你喜欢; below the divider: 新品上架, 智能设备
		ListView list = (ListView) setting.findViewById(R.id.sort);
		View newPublish = withText(list, "新品上架");
		// Walks up from the label to the row that is a direct child of the list, since the add
		// button lives in that row.
		while (newPublish.getParent() != list) {
			newPublish = (View) newPublish.getParent();
		}
		newPublish.findViewById(R.id.add).performClick();
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back saves the order as indices joined by dashes, one per shown section, three after the
		// addition.
		assertEquals("0-1-2", SharedPrefsUtils.getString3("key_home_sort", ""));
		assertTrue(setting.isFinishing());
		c.restart().resume();
		LinearLayout sections = (LinearLayout) c.get().findViewById(R.id.ll_sections);
		// After restart the home rebuilds its sections from the saved order, with the added one
		// third.
		assertEquals(3, sections.getChildCount());
		assertEquals("新品上架", ((TextView) sections.getChildAt(2).findViewById(R.id.tv_section_title)).getText());
	}

	@Test
	public void theTreasureChestOpensItsTiles() throws Exception {
		AppCenterActivity center = Robolectric.buildActivity(AppCenterActivity.class).setup().get();
		GridView grid = (GridView) center.findViewById(R.id.gridview);
		// The chest shows eight tiles.
		assertEquals(8, grid.getAdapter().getCount());
		// logged out: 我的设备 and 退款消息 ask to register
		grid.performItemClick(null, 0, 0);
		assertEquals(RegisterActivity.class.getName(), next(center));
		grid.performItemClick(null, 6, 6);
		assertEquals(RegisterActivity.class.getName(), next(center));
		// 对症找药: the symptoms tree
		grid.performItemClick(null, 5, 5);
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(LeftTabActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("type", -1));
		// logged in without a care, 我的关注 asks for one
		Backend.loginNewUser("13910000002");
		// Logged in with no care, position 1 shows a dialog first, and its OK opens add-follow.
		grid.performItemClick(null, 1, 1);
		clickInDialog(center.getString(R.string.ok));
		assertEquals(AddFollowActivity.class.getName(), next(center));
	}
}
