/*
 * Robolectric tests that open the market screens in the JVM, wait with Backend.waitFor until the
 * backend's answers reach the views, then check the shown texts and the Intent each tap starts.
 * Every test builds its screen through open and intent, reads the started screen with next, and
 * taps list rows with click. Login state lives in the static AngApplication.loginAccount, which is
 * cleared before and after each test. The catalog persists between tests and other tests may
 * change sales, so expected goods come from bySales at the time of the check rather than from
 * fixed values. The weekly-picks, may-like and smart-device checks all rest on that live sales
 * order.
 */
package com.solverex;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solverex.activity.main.AllClassifyActivity;
import com.solverex.activity.main.CategorySubActivity;
import com.solverex.activity.main.HighBloodProductActivity;
import com.solverex.activity.main.LeftTabActivity;
import com.solverex.activity.main.MayLikeActivity;
import com.solverex.activity.main.NewPublishGoodsActivity;
import com.solverex.activity.main.SmartDeviceActivity;
import com.solverex.activity.main.TodayBuyingActivity;
import com.solverex.activity.main.WeekChoiceActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.UiLogicActivity;
import com.solverex.standin.Catalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market's browsing screens: home page, flash sale, product lists and category screens,
 * through the app's own screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

	/**
	 * Runs before every test, so each test starts with the backend running and nobody logged in.
	 */
	@Before
	public void setUp() throws Exception {
		// The returned server is not needed here; the call only makes sure the backend is up
		// before the screens send requests.
		Backend.start();
		AngApplication.loginAccount = null;
	}

	/** Other test classes expect no one logged in. */
	@After
	public void tearDown() {
		AngApplication.loginAccount = null;
	}

	/**
	 * setup() takes the activity through create, start and resume, so its first requests are
	 * already sent on return; callers wait for the answers before reading views.
	 */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The extras come as alternating key and value pairs: an Integer value becomes an int extra
	 * and any other value is cast to String, so another type throws ClassCastException and an odd
	 * count overruns the array. For example, intent(LeftTabActivity.class, "type", 1, "title",
	 * "x") puts the int type=1 and the string title="x".
	 */
	static Intent intent(Class<?> type, Object... extras) {
		Intent i = new Intent(AngApplication.getContext(), type);
		for (int k = 0; k < extras.length; k += 2) {
			if (extras[k + 1] instanceof Integer) {
				i.putExtra((String) extras[k], (Integer) extras[k + 1]);
			} else {
				i.putExtra((String) extras[k], (String) extras[k + 1]);
			}
		}
		return i;
	}

	/**
	 * Each call removes the started Intent it returns from the activity's queue, and it returns
	 * null when nothing was started, so two checks of one tap must share one result.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(AdapterView<?> list, int position) {
		// The row view is built fresh by the adapter and the position is passed as both position
		// and id, so the item-click listener runs as for a real tap without any layout pass.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The goods on sale, best sellers first (as the stand-in has them now: other tests may sell some). */
	static List<Catalog.Product> bySales() throws Exception {
		// Off-shelf goods are dropped because the app's lists only show goods on sale.
		List<Catalog.Product> list = new ArrayList<Catalog.Product>();
		for (Catalog.Product p : Backend.start().catalog.products.values()) {
			if (!p.isoffshelves) {
				list.add(p);
			}
		}
		// The comparator subtracts the first count from the second, so the order is descending:
		// salecounts 30 and 50 come out as 50, 30. Collections.sort is stable, so equal counts
		// keep the map's iteration order.
		Collections.sort(list, (x, y) -> y.salecount - x.salecount);
		return list;
	}

	/** The list inside a pull-to-refresh view. */
	static AdapterView<?> inner(View v) {
		// Searches depth-first and returns the first AdapterView it meets, or null when the
		// subtree has none.
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> found = inner(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * The requests the market tab of the main frame still waits for. Its home page request shows a
	 * kept copy of the page at once (a request of an earlier test may have just kept one), then the
	 * answer.
	 */
	static android.util.SparseArray<?> homeRequests(UiLogicActivity main) throws Exception {
		// Only fragments already attached are seen, so the market tab must have been shown first,
		// or the method throws.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof com.solverex.activity.main.TabHomeFragment) {
				// taskQueue is declared on BaseTaskFragment, so the field is looked up on that
				// class and not on the tab fragment's own class.
				java.lang.reflect.Field q = com.solverex.framework.BaseTaskFragment.class.getDeclaredField("taskQueue");
				q.setAccessible(true);
				// The live SparseArray is returned rather than a copy, so a waitFor condition sees
				// requests leave it as their answers arrive.
				return (android.util.SparseArray<?>) q.get(f);
			}
		}
		throw new AssertionError("no TabHomeFragment");
	}

	/** The mobile of a new user of this area (prefix 1392). */
	static String mobile() {
		// A random number in 0 to 9999999 is zero-padded to seven digits, so the result always has
		// eleven digits: 0.0123456 * 1e7 gives 123456, which becomes "13920123456".
		return "1392" + String.format("%07d", (int) (Math.random() * 1e7));
	}

	@Test
	public void homeShowsItsSectionsAndOpensAnEntry() throws Exception {
		UiLogicActivity main = open(UiLogicActivity.class, intent(UiLogicActivity.class));
		// The weekly picks only load once the market tab is selected.
		main.findViewById(R.id.tab_market).performClick();
		final ViewGroup weekly = (ViewGroup) main.findViewById(R.id.weekly_goods);
		Backend.waitFor(() -> weekly.getChildCount() == 4);
		assertEquals(4, weekly.getChildCount());
		// The first weekly pick is the current best seller on sale, and its price is shown with
		// two decimals after the currency sign.
		Catalog.Product best = bySales().get(0);
		assertEquals(best.productname, text(weekly.getChildAt(0), R.id.home_weekly_name));
		assertEquals(String.format("¥%.2f", best.price()), text(weekly.getChildAt(0), R.id.home_weekly_price));
		assertEquals("今日必抢", text(main, R.id.txt_title1));
		assertEquals("猜你喜欢", text(main, R.id.txt_title2));
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.flip_txt)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.theme_grid)).getChildCount());
		assertEquals("高血压专区", text(main, R.id.tv_highblood_title));

		// the first shortcut opens the specialty categories
		ViewGroup row = (ViewGroup) ((ViewGroup) main.findViewById(R.id.grid1)).getChildAt(0);
		assertEquals("专科", text(row.getChildAt(0), R.id.tv_market_type));
		row.getChildAt(0).performClick();
		Intent i = next(main);
		assertEquals(LeftTabActivity.class.getName(), i.getComponent().getClassName());
		// The shortcut passes its index as the int extra "type", here 0.
		assertEquals(0, i.getIntExtra("type", -1));
		assertEquals("专科", i.getStringExtra("title"));
		// the high blood pressure tile opens its product area
		main.findViewById(R.id.iv_highblood).performClick();
		i = next(main);
		assertEquals(HighBloodProductActivity.class.getName(), i.getComponent().getClassName());
		// The high blood pressure area is picked by the string extra content "1"; the high blood
		// sugar test below uses "2".
		assertEquals("1", i.getStringExtra("content"));
		// a weekly pick opens the goods
		weekly.getChildAt(0).performClick();
		assertEquals(best.productid, next(main).getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void homeLoadsMoreGoodsAtTheBottomUntilTheLastPage() throws Exception {
		UiLogicActivity main = open(UiLogicActivity.class, intent(UiLogicActivity.class));
		main.findViewById(R.id.tab_market).performClick();
		final ViewGroup weekly = (ViewGroup) main.findViewById(R.id.weekly_goods);
		// a kept copy of the home page may show first; the page itself, when it comes, empties the goods below
		final android.util.SparseArray<?> running = homeRequests(main);
		// Four weekly children alone could come from the kept copy, so the test also waits until
		// no home request is pending; otherwise the late answer could empty the goods grid after
		// they load.
		Backend.waitFor(() -> weekly.getChildCount() == 4 && running.size() == 0);
		final ViewGroup more = (ViewGroup) main.findViewById(R.id.more_thing_grid);
		View scroll = main.findViewById(R.id.scrollview);
		// Scrolling far past the end reaches the bottom and triggers loading of the first page of
		// further goods, eight items here.
		scroll.scrollTo(0, 100000);
		Backend.waitFor(() -> more.getChildCount() == 8);
		assertEquals(8, more.getChildCount());
		assertEquals("电子血压计 BP-A1", text(more.getChildAt(0), R.id.home_more_thing_name));
		// The loading marker still shows after the first page because more pages remain.
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_thing_loading).getVisibility());
		// Scrolling back to the top before scrolling down again gives a fresh bottom event; a
		// second scroll to the same end would not trigger another load.
		scroll.scrollTo(0, 0);
		scroll.scrollTo(0, 100000);
		// The second page adds a single item, 8 + 1 = 9, which marks the last page, so the loaded
		// marker replaces the loading one.
		Backend.waitFor(() -> more.getChildCount() == 9);
		assertEquals(9, more.getChildCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.more_thing_loaded).getVisibility());
	}

	@Test
	public void homeBadgeCountsTheCartAndScanResultOpensTheGoods() throws Exception {
		// The cart badge needs a logged-in user, so a new one is made with a fresh random mobile.
		Backend.loginNewUser(mobile());
		String token = com.solverex.account.AccountSession.getInstance().getToken2();
		// Counts of 2 and 1 on two products give the badge value 3, which shows the badge sums
		// item counts and not cart lines.
		Backend.call("ShoppingCart/Add", "token", token, "productid", "102", "skuid", "3", "count", "2");
		Backend.call("ShoppingCart/Add", "token", token, "productid", "301", "skuid", "7", "count", "1");
		com.solverex.account.AccountSession.getInstance().saveCareId("1");
		UiLogicActivity main = open(UiLogicActivity.class, intent(UiLogicActivity.class));
		main.findViewById(R.id.tab_market).performClick();
		final TextView dot = (TextView) main.findViewById(R.id.iv_message_dot);
		Backend.waitFor(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals("3", dot.getText().toString());

		main.findViewById(R.id.rl_scan).performClick();
		// The scanner is started for a result, so its answer must be fed back with receiveResult
		// and not through next.
		org.robolectric.shadows.ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(com.solverex.activity.qrscan.CaptureActivityPortrait.class.getName(),
				scan.intent.getComponent().getClassName());
		// Result code 1 with content "201" stands for a scanned product code; the home then opens
		// the goods detail for product 201.
		shadowOf(main).receiveResult(scan.intent, 1, new Intent().putExtra("content", "201"));
		Intent detail = next(main);
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(201, detail.getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void flashSaleShowsTheSlotsAndOpensRunningGoodsAndSetsReminders() throws Exception {
		final TodayBuyingActivity a = open(TodayBuyingActivity.class, intent(TodayBuyingActivity.class, "title", "今日必抢"));
		final ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tab_text);
		// Waiting only for four tabs is not enough, because each slot's goods arrive later; the
		// wait holds until a page lists product 101 first.
		Backend.waitFor(() -> tabs.getChildCount() == 4 && flashList(a, 101) != null);
		assertEquals(4, tabs.getChildCount());
		assertEquals("抢购中", text(tabs.getChildAt(1), R.id.tab_text_state));
		// the running slot is selected; its goods open with the flash-sale entrance
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
		android.widget.ListView running = flashList(a, 101);
		// Rows are built fresh from the adapter, so the button text reflects the adapter's data
		// for row 3.
		View sold = running.getAdapter().getView(3, null, running);
		assertEquals("已抢光", text(sold, R.id.btn));
		running.getAdapter().getView(1, null, running).findViewById(R.id.btn).performClick();
		Intent i = next(a);
		assertEquals(101, i.getIntExtra("PRODUCT_ID", -1));
		// ENTRANCE_TYPE 2 is the entrance the flash sale passes to the goods detail screen.
		assertEquals(2, i.getIntExtra("ENTRANCE_TYPE", -1));

		// a slot that has not begun takes a reminder
		tabs.getChildAt(3).performClick();
		Backend.waitFor(() -> flashList(a, 301) != null);
		android.widget.ListView later = flashList(a, 301);
		View row = later.getAdapter().getView(1, null, later);
		assertEquals("提醒我", text(row, R.id.btn));
		row.findViewById(R.id.btn).performClick();
		assertEquals(a.getString(R.string.tip_remind), toast());
		// The row is built again after the tap, so the new button text proves the adapter's data
		// changed, not just the old view.
		assertEquals("取消提醒", text(later.getAdapter().getView(1, null, later), R.id.btn));
	}

	/** The list of the flash-sale page whose first goods is productId. */
	static android.widget.ListView flashList(Activity a, int productId) {
		// Only pager pages created so far are children, so a slot's list can be missing until its
		// tab has been shown.
		ViewGroup pager = (ViewGroup) a.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			android.widget.ListView list = (android.widget.ListView) pager.getChildAt(i).findViewById(R.id.list);
			// Adapter item 1 is taken as the page's first goods, so only lists with more than one
			// item are checked; the method returns null while no page matches, which waitFor keeps
			// polling.
			if (list.getAdapter().getCount() > 1 && ((com.solverex.task.bean.TodayBuyingBean.Product) list.getAdapter()
					.getItem(1)).getProductid() == productId) {
				return list;
			}
		}
		return null;
	}

	@Test
	public void mayLikeListsBestSellersWithoutCollectedGoods() throws Exception {
		MayLikeActivity a = open(MayLikeActivity.class, intent(MayLikeActivity.class, "title", "猜你喜欢"));
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listview);
		// The list is empty until the answer arrives, so any positive count means it has loaded.
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		List<Catalog.Product> sales = bySales();
		// Every product on sale is listed, in the order bySales gives.
		assertEquals(sales.size(), list.getAdapter().getCount());
		assertEquals("已售" + sales.get(0).salecount + "件", text(list.getAdapter().getView(0, null, list), R.id.sale_count));
		// Row 1 is tapped, so the opened product must be the second best seller.
		click(list, 1);
		assertEquals(sales.get(1).productid, next(a).getIntExtra("PRODUCT_ID", -1));

		// Collecting needs a user, so this part logs in and collects the best seller.
		Backend.loginNewUser(mobile());
		Backend.call("Shop/CollectionHandler", "token", com.solverex.account.AccountSession.getInstance().getToken2(),
				"productid", "" + sales.get(0).productid);
		// A new screen is opened so the list is loaded again for the logged-in user.
		a = open(MayLikeActivity.class, intent(MayLikeActivity.class, "title", "猜你喜欢"));
		final AdapterView<?> list2 = (AdapterView<?>) a.findViewById(R.id.listview);
		Backend.waitFor(() -> list2.getAdapter().getCount() > 0);
		// The collected best seller is gone, so the count drops by one and the former second best
		// seller moves to row 0.
		assertEquals(sales.size() - 1, list2.getAdapter().getCount());
		assertEquals(sales.get(1).productname, text(list2.getAdapter().getView(0, null, list2), R.id.name));
	}

	@Test
	public void newArrivalsComeInDaySections() throws Exception {
		NewPublishGoodsActivity a = open(NewPublishGoodsActivity.class, intent(NewPublishGoodsActivity.class, "title", "新品"));
		final AdapterView<?> list = (AdapterView<?>) a.findViewById(R.id.listview);
		Backend.waitFor(() -> list.getAdapter().getCount() > 0);
		// The five new arrivals come from the backend's current data, not from bySales.
		assertEquals(5, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// A day header shows above row 0 and row 2 but not row 1, so rows 0 and 1 share a day and
		// row 2 starts another.
		assertEquals(View.VISIBLE, first.findViewById(R.id.time_parent).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.time_parent).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.time_parent).getVisibility());
		// Only the content part of the row opens the goods; its first item is product 103.
		first.findViewById(R.id.content_parent).performClick();
		assertEquals(103, next(a).getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void weeklyPicksShowTheHomePicks() throws Exception {
		WeekChoiceActivity a = open(WeekChoiceActivity.class, intent(WeekChoiceActivity.class));
		final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.gv_week_choice);
		Backend.waitFor(() -> grid.getAdapter().getCount() > 0);
		// The four picks are the same top four sellers the home page shows.
		assertEquals(4, grid.getAdapter().getCount());
		assertTrue(Backend.onScreen(grid));
		click(grid, 3);
		// Cell 3 is the fourth entry of bySales, so the grid keeps the sales order.
		assertEquals(bySales().get(3).productid, next(a).getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void symptomsListTheirSubcategoriesAndOpenTheirGoods() throws Exception {
		// The helper stores the Integer 1 as an int extra, which is how the screen reads "type".
		LeftTabActivity a = open(LeftTabActivity.class, intent(LeftTabActivity.class, "type", 1, "title", "症状"));
		final AdapterView<?> labels = (AdapterView<?>) a.findViewById(R.id.list_label);
		final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.grid_goods);
		// The labels arrive with the first answer, so waiting for the grid also covers the labels.
		Backend.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(2, labels.getAdapter().getCount());
		assertEquals("高血压", text(labels.getAdapter().getView(0, null, labels), R.id.tv_label_name));
		assertEquals(2, grid.getAdapter().getCount());
		click(labels, 1);
		// Tapping the second label reloads the grid with only its own subcategories, one here.
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("口渴多饮", text(grid.getAdapter().getView(0, null, grid), R.id.tv_label_name));
		click(grid, 0);
		Intent i = next(a);
		assertEquals(CategorySubActivity.class.getName(), i.getComponent().getClassName());
		// The subcategory opens CategorySubActivity with its id 2101 and passes on type 1 from
		// this screen.
		assertEquals(2101, i.getIntExtra("id", -1));
		assertEquals(1, i.getIntExtra("type", -1));
		a.findViewById(R.id.tv_search).performClick();
		assertEquals(com.solverex.activity.market.search.SearchActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void allCategoriesSwitchTheirGrid() throws Exception {
		AllClassifyActivity a = open(AllClassifyActivity.class, intent(AllClassifyActivity.class, "title", "全部分类"));
		final AdapterView<?> labels = (AdapterView<?>) a.findViewById(R.id.list_label);
		final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.grid_goods);
		Backend.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(4, labels.getAdapter().getCount());
		assertEquals("全部血压计", text(grid.getAdapter().getView(0, null, grid), R.id.tv_label_name));
		click(labels, 1);
		// The new grid may have as many cells as the old one, so the wait watches the first cell's
		// text instead of the count.
		Backend.waitFor(() -> "全部血糖仪".equals(text(grid.getAdapter().getView(0, null, grid), R.id.tv_label_name)));
		assertEquals("全部血糖仪", text(grid.getAdapter().getView(0, null, grid), R.id.tv_label_name));
	}

	@Test
	public void categoryGridListsItsGoodsAndAnUnknownCategoryFails() throws Exception {
		CategorySubActivity a = open(CategorySubActivity.class,
				intent(CategorySubActivity.class, "id", 2001, "type", 1, "title", "头晕头痛"));
		// The grid sits inside a pull-to-refresh wrapper, so inner finds the AdapterView within
		// it.
		final AdapterView<?> grid = inner(a.findViewById(R.id.gridview));
		Backend.waitFor(() -> grid.getAdapter().getCount() > 0);
		assertEquals(4, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("缬沙坦胶囊", text(cell, R.id.name));
		// Prices are shown with two decimals after the currency sign.
		assertEquals("¥36.50", text(cell, R.id.price));
		click(grid, 3);
		assertEquals(401, next(a).getIntExtra("PRODUCT_ID", -1));

		// No title is passed here, so the unknown id 9999 is the only thing under test.
		final CategorySubActivity b = open(CategorySubActivity.class, intent(CategorySubActivity.class, "id", 9999, "type", 1));
		Backend.waitFor(() -> b.findViewById(R.id.load_failed).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, b.findViewById(R.id.load_failed).getVisibility());
		// The failure view appears and the backend's error message is shown as a toast.
		assertEquals("分类不存在", toast());
	}

	@Test
	public void highBloodSugarAreaHasATabPerChild() throws Exception {
		HighBloodProductActivity a = open(HighBloodProductActivity.class,
				intent(HighBloodProductActivity.class, "title", "高血糖", "content", "2"));
		final ViewGroup tabs = (ViewGroup) a.findViewById(R.id.radiogroup);
		// Content "2" gives three tabs; tab 1 carries the consumables title.
		Backend.waitFor(() -> tabs.getChildCount() == 3);
		assertEquals("试纸耗材", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The pager's first child is the first tab's page; its grid is already filled once the
		// tabs exist, so no further wait is needed.
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		// Its single product shows the gift icon, and tapping it opens product 201.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_gift).getVisibility());
		click(grid, 0);
		assertEquals(201, next(a).getIntExtra("PRODUCT_ID", -1));

		// Content "7" names no area, so the screen shows its failure view instead of tabs.
		final HighBloodProductActivity b = open(HighBloodProductActivity.class,
				intent(HighBloodProductActivity.class, "title", "?", "content", "7"));
		Backend.waitFor(() -> b.findViewById(R.id.load_failed).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, b.findViewById(R.id.load_failed).getVisibility());
	}

	@Test
	public void smartDevicesAreGroupedByKind() throws Exception {
		SmartDeviceActivity a = open(SmartDeviceActivity.class, intent(SmartDeviceActivity.class, "title", "智能设备"));
		final ViewGroup tabs = (ViewGroup) a.findViewById(R.id.radiogroup);
		// One tab per device kind; two kinds exist in the data.
		Backend.waitFor(() -> tabs.getChildCount() == 2);
		assertEquals("血压计", ((TextView) tabs.getChildAt(0)).getText().toString());
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) a.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.gridview);
		assertEquals(3, grid.getAdapter().getCount());
		// The sale count is read from the live catalog, since other tests may have sold product
		// 101.
		assertEquals("已售" + Backend.start().catalog.product(101).salecount + "件", text(grid.getAdapter().getView(0, null, grid), R.id.sale_count));
	}
}
