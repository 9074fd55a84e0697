/*
 * Robolectric tests for the market's goods screens. Each test opens an activity through
 * MarketTest.open, acts on its views, and checks both the screen and the ShopApi records held by
 * the StandInServer, such as carts, collections, arrival notices and comments. Product ids such as
 * 101, 202, 302 and 401 stand for catalog goods in different states (several SKUs, out of stock,
 * off the shelf, prescription), and the checks depend on those states. Tests that need an account
 * first call login(), because call() sends requests with the session token it leaves. Views backed
 * by requests fill in later, so assertions come after Backend.waitFor on the same condition.
 */
package com.solverex;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.market.BuyNowSureOrderActivity;
import com.solverex.activity.market.ClassificationActivity;
import com.solverex.activity.market.MarketThemeActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.market.goodsEvaluation.GoodsEvaluationActivity;
import com.solverex.activity.market.search.SearchActivity;
import com.solverex.activity.my.MyCollectionActivity;
import com.solverex.app.AngApplication;
import com.solverex.local.SearchResultInfo;
import com.solverex.standin.ShopApi;
import com.solverex.standin.StandInServer;
import com.solverex.task.bean.SCPreViewBean;
import com.solverex.task.bean.ShopHomeBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static com.solverex.MarketTest.click;
import static com.solverex.MarketTest.inner;
import static com.solverex.MarketTest.intent;
import static com.solverex.MarketTest.mobile;
import static com.solverex.MarketTest.next;
import static com.solverex.MarketTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market's goods screens: search, goods detail and what it starts (cart,
 * buy now, collection, arrival notice, service, share, evaluations), the old category screens and
 * my collections.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDetailTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Cleared before each test, so a test runs as a guest unless it calls login().
		AngApplication.loginAccount = null;
	}

	/** Other test classes expect no one logged in. */
	@After
	public void tearDown() {
		AngApplication.loginAccount = null;
	}

	/** A new user, logged in; answers the stand-in's user id. */
	private String login() throws Exception {
		// Each call creates a user under a number from mobile(). The returned user id is the key
		// the server's carts, collections and arrival notices use.
		String mobile = mobile();
		Backend.loginNewUser(mobile);
		return server.store.usersByMobile.get(mobile).userId;
	}

	private static JsonObject call(String path, String... params) throws Exception {
		// Sends the request with the current session token; the guest request in
		// cartRefusesWhatCannotBeBought uses Backend.call instead.
		return Backend.callAs(AccountSession.getInstance().getToken2(), path, params);
	}

	private static GoodsDetailActivity detail(int productId) throws Exception {
		final GoodsDetailActivity a = open(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "PRODUCT_ID", productId));
		// Waits until the goods name is shown, which means the detail reply has arrived; later
		// checks read the other fields filled from that reply.
		Backend.waitFor(() -> text(a, R.id.tv_goods_name).length() > 0);
		return a;
	}

	/** The stand-in's comments on a product of a kind (0 all, 3 bad), newest first (other tests may add some). */
	private List<ShopApi.Comment> comments(int productId, int kind) {
		// Rebuilds the list the screens should show from server.shop.comments. Kind 0 keeps all of
		// the product's comments, and any other kind keeps only scores of 2 or less; for example,
		// scores 5, 2 and 1 give three comments for kind 0 and two for kind 3.
		List<ShopApi.Comment> list = new java.util.ArrayList<ShopApi.Comment>();
		for (ShopApi.Comment c : server.shop.comments) {
			if (c.productid == productId && (kind == 0 || c.score <= 2)) {
				list.add(c);
			}
		}
		// Sorted newest first by time, so get(0) is the comment the screens show first.
		java.util.Collections.sort(list, (x, y) -> Long.compare(y.time, x.time));
		return list;
	}

	static View dialogView() {
		// The latest dialog Robolectric saw; its decor view lets tests find buttons by their text.
		Dialog d = ShadowDialog.getLatestDialog();
		return d.getWindow().getDecorView();
	}

	@Test
	public void searchFindsGoodsAndKeepsTheHistory() throws Exception {
		SearchActivity a = open(SearchActivity.class, intent(SearchActivity.class));
		TextView keyword = (TextView) a.findViewById(R.id.et_search);
		keyword.setText("血压");
		a.findViewById(R.id.tv_search).performClick();
		final AdapterView<?> results = inner(a.findViewById(R.id.lv_search_result));
		// The expected count is 1 + 3: one extra row plus the three matching goods, so more than
		// one row means the results have arrived.
		Backend.waitFor(() -> results.getAdapter().getCount() > 1);
		assertEquals(1 + 3, results.getAdapter().getCount());
		// Position 1 is the first product after the extra row, and it opens product 101.
		click(results, 1);
		assertEquals(101, next(a).getIntExtra("PRODUCT_ID", -1));

		keyword.setText("不存在的东西");
		a.findViewById(R.id.tv_search).performClick();
		Backend.waitFor(() -> a.findViewById(R.id.tv_empty_tips).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty_tips).getVisibility());
		// The history is newest first, so the second keyword comes before the first.
		assertEquals(java.util.Arrays.asList("不存在的东西", "血压"), SearchResultInfo.readObject().getList());

		// clearing the box shows the history; it can be cleared
		keyword.setText("");
		AdapterView<?> history = (AdapterView<?>) a.findViewById(R.id.history_list);
		assertEquals(View.VISIBLE, a.findViewById(R.id.search_history_view).getVisibility());
		// The count is the two saved keywords plus two further rows in the adapter.
		assertEquals(2 + 2, history.getAdapter().getCount());
		a.findViewById(R.id.clear_history).performClick();
		// Clearing asks for confirmation first; OK removes the saved history completely, so
		// readObject returns null.
		withText(dialogView(), a.getString(R.string.ok)).performClick();
		assertNull(SearchResultInfo.readObject());
		assertEquals(View.GONE, a.findViewById(R.id.search_history_view).getVisibility());
	}

	@Test
	public void detailShowsTheGoodsAndSendsGuestsToRegister() throws Exception {
		GoodsDetailActivity a = detail(101);
		assertEquals("电子血压计 BP-A1", text(a, R.id.tv_goods_name));
		// The offer price is shown without the ¥ sign and the original price with it.
		assertEquals("299.00", text(a, R.id.tv_special_offer));
		assertEquals("¥399.00", text(a, R.id.tv_original_price));
		assertEquals(a.getString(R.string.please_select_spec), text(a, R.id.tv_sku_selected));
		assertEquals("满99元包邮", text(a, R.id.tv_free_shipping));
		List<ShopApi.Comment> comments = comments(101, 0);
		// The detail page previews the newest comment and shows its author by mobile number.
		assertEquals(comments.get(0).mobile, text(a, R.id.tv_nickname));
		assertEquals("宝贝评价（" + comments.size() + "）", text(a, R.id.tv_baby_evaluation));
		assertEquals("收藏", text(a, R.id.tv_collection));
		a.findViewById(R.id.ll_evaluation).performClick();
		Intent i = next(a);
		assertEquals(GoodsEvaluationActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(101, i.getIntExtra("PRODUCT_ID", -1));
		// A guest who presses add to cart is sent to registration instead.
		a.findViewById(R.id.tv_add_shopping_cart).performClick();
		assertEquals(RegisterActivity.class.getName(), next(a).getComponent().getClassName());
	}

	@Test
	public void detailAdaptsToPrescriptionOutOfStockAndOffShelfGoods() throws Exception {
		// 401 is a prescription item: its own button replaces add to cart, and the evaluations are
		// hidden.
		GoodsDetailActivity rx = detail(401);
		assertEquals(View.VISIBLE, rx.findViewById(R.id.tv_attend_immediately).getVisibility());
		assertEquals(View.GONE, rx.findViewById(R.id.tv_add_shopping_cart).getVisibility());
		assertEquals(View.GONE, rx.findViewById(R.id.ll_evaluation).getVisibility());
		// 202 is out of stock: arrival notice replaces buy now, and the spec line shows the
		// replenish text.
		GoodsDetailActivity none = detail(202);
		assertEquals(View.VISIBLE, none.findViewById(R.id.tv_arrival_notice).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.tv_buy_immediately).getVisibility());
		assertEquals(none.getString(R.string.emergency_replenish), text(none, R.id.tv_sku_selected));
		// 302 is off the shelf, so a cover is laid over the page.
		GoodsDetailActivity off = detail(302);
		assertEquals(View.VISIBLE, off.findViewById(R.id.rl_cover).getVisibility());
	}

	@Test
	public void addToCartStoresTheLineAndShowsTheCount() throws Exception {
		String user = login();
		GoodsDetailActivity a = detail(102);
		a.findViewById(R.id.tv_add_shopping_cart).performClick();
		// tv_goods_count is the cart badge. The second press on the same goods raises the single
		// cart line to 2 rather than adding a second line.
		Backend.waitFor(() -> "1".equals(text(a, R.id.tv_goods_count)));
		a.findViewById(R.id.tv_add_shopping_cart).performClick();
		Backend.waitFor(() -> "2".equals(text(a, R.id.tv_goods_count)));
		List<ShopApi.CartLine> cart = server.shop.carts.get(user);
		assertEquals(1, cart.size());
		assertEquals(102, cart.get(0).productid);
		assertEquals(2, cart.get(0).count);

		// goods with several SKUs: pick one and a count in the popup
		GoodsDetailActivity b = detail(101);
		b.findViewById(R.id.tv_add_shopping_cart).performClick();
		// The SKU popup is a PopupWindow, read from the application's shadow.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Clicking this view selects the spec shown as 蓝色, which the cart then stores as skuid 2.
		popup.findViewById(1000010 + 1).performClick();
		assertEquals("已选：蓝色", text(b, R.id.tv_sku_selected));
		// The plus button raises the count from 1 to 2, so the badge goes from 2 to 4 and the new
		// line holds 2.
		popup.findViewById(R.id.tv_plus).performClick();
		popup.findViewById(R.id.tv_sure).performClick();
		Backend.waitFor(() -> "4".equals(text(b, R.id.tv_goods_count)));
		assertEquals(2, cart.size());
		assertEquals(2, cart.get(1).skuid);
		assertEquals(2, cart.get(1).count);

		// a prescription item joins through its own button
		GoodsDetailActivity rx = detail(401);
		// The prescription button adds 401 as a third line and moves the badge to 5.
		rx.findViewById(R.id.tv_attend_immediately).performClick();
		Backend.waitFor(() -> "5".equals(text(rx, R.id.tv_goods_count)));
		assertEquals(401, cart.get(2).productid);
	}

	@Test
	public void cartRefusesWhatCannotBeBought() throws Exception {
		// Without a login, an otherwise valid add is refused with status -4.
		assertEquals(-4, Backend.call("ShoppingCart/Add", "productid", "102", "skuid", "3", "count", "1")
				.get("status").getAsInt());
		login();
		JsonObject soldOut = call("ShoppingCart/Add", "productid", "202", "skuid", "6", "count", "1");
		assertEquals("该规格已售罄", soldOut.get("msg").getAsString());
		// Adding off-shelf goods 302, or product 102 with skuid 1, is refused with status -1.
		assertEquals(-1, call("ShoppingCart/Add", "productid", "302", "skuid", "10", "count", "1").get("status").getAsInt());
		assertEquals(-1, call("ShoppingCart/Add", "productid", "102", "skuid", "1", "count", "1").get("status").getAsInt());
		// The stock limit is read from the catalog. Adding exactly that many succeeds, and one
		// more is refused with a message starting 库存不足.
		int stock = server.catalog.product(102).sku(3).stock;
		assertEquals(0, call("ShoppingCart/Add", "productid", "102", "skuid", "3", "count", "" + stock).get("status").getAsInt());
		JsonObject more = call("ShoppingCart/Add", "productid", "102", "skuid", "3", "count", "1");
		assertEquals(-1, more.get("status").getAsInt());
		assertTrue(more.get("msg").getAsString().startsWith("库存不足"));
		// Only the successful add counts, so the cart total equals the stock.
		assertEquals(stock, call("ShoppingCart/Count").getAsJsonObject("data").get("count").getAsInt());
	}

	@Test
	public void buyNowOpensTheOrderWithThePreview() throws Exception {
		login();
		GoodsDetailActivity a = detail(203);
		a.findViewById(R.id.tv_buy_immediately).performClick();
		// The wait uses peek so that it does not take the started intent, which next then reads.
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent i = next(a);
		assertEquals(BuyNowSureOrderActivity.class.getName(), i.getComponent().getClassName());
		// The preview travels as a Serializable extra under ORDER_BUNDLE.
		SCPreViewBean.Data data = (SCPreViewBean.Data) i.getSerializableExtra(BuyNowSureOrderActivity.ORDER_BUNDLE);
		assertEquals(203, data.getShoppingcarts().get(0).getProducts().get(0).getProductid());
		assertEquals("19.90", data.getProducttotal());
		// The trade total is 10.00 above the goods total of 19.90, an amount charged on top of the
		// goods.
		assertEquals("29.90", data.getTradetotal());
		assertEquals(2, data.getPaymthods().size());
		BuyNowSureOrderActivity order = open(BuyNowSureOrderActivity.class, i);
		assertNotNull(withText(order.getWindow().getDecorView(), "一次性采血针 100支"));
	}

	@Test
	public void collectAndUncollectFromTheGoods() throws Exception {
		String user = login();
		GoodsDetailActivity a = detail(301);
		a.findViewById(R.id.tv_collection).performClick();
		Backend.waitFor(() -> "已收藏".equals(text(a, R.id.tv_collection)));
		assertTrue(server.shop.collections.get(user).containsKey(301));
		// Once the goods are collected, collecting them again through the API is refused with -1.
		assertEquals(-1, call("Shop/CollectionHandler", "productid", "301").get("status").getAsInt());
		a.findViewById(R.id.tv_collection).performClick();
		Backend.waitFor(() -> "收藏".equals(text(a, R.id.tv_collection)));
		assertFalse(server.shop.collections.get(user).containsKey(301));
		// Uncollecting goods that are not collected returns the message 该商品未收藏.
		assertEquals("该商品未收藏", call("Account/DeleteCollection", "productid", "301").get("msg").getAsString());
	}

	@Test
	public void arrivalNoticeIsTakenForGoodsOutOfStockOnly() throws Exception {
		String user = login();
		GoodsDetailActivity a = detail(202);
		a.findViewById(R.id.tv_arrival_notice).performClick();
		// Waits for both the server's record and the confirmation dialog, since either may arrive
		// later.
		Backend.waitFor(() -> server.shop.arrivalNotices.containsKey(202)
				&& withText(dialogView(), a.getString(R.string.arrival_tips)) != null);
		assertTrue(server.shop.arrivalNotices.get(202).contains(user));
		// 101 is in stock, so StuffInfo refuses to take a notice for it.
		assertEquals("商品有货，请直接购买", call("Account/StuffInfo", "spuid", "101").get("msg").getAsString());
	}

	@Test
	public void serviceCallAndShareFromTheGoods() throws Exception {
		login();
		GoodsDetailActivity a = detail(101);
		a.findViewById(R.id.tv_phone).performClick();
		assertNotNull(withText(dialogView(), a.getString(R.string.consult_phone1)));
		// Confirming the dialog starts ACTION_CALL with the service number.
		withText(dialogView(), a.getString(R.string.ok)).performClick();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());

		// pre-sale service: the IM kit's chat screen, not the login screen
		a.findViewById(R.id.tv_customer_service).performClick();
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent chat = next(a);
		// filterEquals compares action, data, type, component and categories and ignores extras,
		// so the intent must match the IM kit's own chat intent in those fields.
		assertTrue(chat.filterEquals(AngApplication.mIMKit.getChattingActivityIntent(null)));
		// The pre-sale chat stores group type 0 in ang_common; with -1 as the default, the check
		// fails if nothing was stored.
		assertEquals(0, a.getSharedPreferences("ang_common", 0).getInt("KEY_IM_GOURPTYPE", -1));

		a.findViewById(R.id.common_title_operat_imageButton).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.pop_share).performClick();
		// With no platform to share to, a toast reports that.
		assertEquals(a.getString(R.string.share_no_platform), toast());
	}

	@Test
	public void evaluationsAreCountedAndListedByKind() throws Exception {
		final GoodsEvaluationActivity a = open(GoodsEvaluationActivity.class,
				intent(GoodsEvaluationActivity.class, "PRODUCT_ID", 101));
		// The radio labels gain a newline and a count once the counts arrive, and the wait watches
		// for that.
		Backend.waitFor(() -> text(a, R.id.rb_evaluation_all).contains("\n"));
		final int all = comments(101, 0).size();
		final List<ShopApi.Comment> bad = comments(101, 3);
		assertEquals("全部\n" + all, text(a, R.id.rb_evaluation_all));
		assertEquals("差评\n" + bad.size(), text(a, R.id.rb_evaluation_bad));
		// The full list holds one extra row plus at most 20 comments.
		assertEquals(1 + Math.min(20, all), inner(a.findViewById(R.id.lv_evaluation_all)).getAdapter().getCount());
		a.findViewById(R.id.rb_evaluation_bad).performClick();
		final AdapterView<?> badList = inner(a.findViewById(R.id.lv_evaluation_bad));
		Backend.waitFor(() -> badList.getAdapter().getCount() == 1 + bad.size());
		// Row 1 is the first bad comment, the newest, matching the order comments() returns.
		assertNotNull(withText(badList.getAdapter().getView(1, null, badList), bad.get(0).content));
	}

	@Test
	public void oldCategoryMarketAndThemePage() throws Exception {
		final ClassificationActivity a = open(ClassificationActivity.class, intent(ClassificationActivity.class));
		final AdapterView<?> labels = (AdapterView<?>) a.findViewById(R.id.list_label);
		final AdapterView<?> goods = (AdapterView<?>) a.findViewById(R.id.list_goods);
		Backend.waitFor(() -> goods.getAdapter().getCount() > 1);
		// Four category labels plus one extra row.
		assertEquals(1 + 4, labels.getAdapter().getCount());
		// one banner header and two rows of two goods (101, 102 | 103)
		assertEquals(1 + 2, goods.getAdapter().getCount());
		// Label 3 selects a category with one product, 301, shown as a single row whose second
		// slot is hidden.
		click(labels, 3);
		Backend.waitFor(() -> goods.getAdapter().getCount() == 1 + 1);
		assertEquals(1 + 1, goods.getAdapter().getCount());
		View row = goods.getAdapter().getView(1, null, goods);
		assertEquals(View.GONE, row.findViewById(R.id.goods_view_b).findViewById(R.id.ll_goodsView).getVisibility());
		row.findViewById(R.id.goods_view_a).findViewById(R.id.ll_goodsView).performClick();
		assertEquals(301, next(a).getIntExtra("PRODUCT_ID", -1));

		Intent theme = intent(MarketThemeActivity.class);
		// The theme page reads a ShopHomeBean.Shortcut from THEME_KEY, built here from JSON for
		// category 1.
		theme.putExtra("THEME_KEY", new Gson().fromJson("{\"categoryid\":1,\"title\":\"血压计\"}", ShopHomeBean.Shortcut.class));
		MarketThemeActivity t = open(MarketThemeActivity.class, theme);
		final AdapterView<?> grid = (AdapterView<?>) t.findViewById(R.id.gv_theme);
		Backend.waitFor(() -> grid.getAdapter().getCount() > 0);
		// Category 1 has three goods and the grid has no extra row, so position 2 opens 103.
		assertEquals(3, grid.getAdapter().getCount());
		click(grid, 2);
		assertEquals(103, next(t).getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void myCollectionsSplitByAgeFollowTheGoodsPageAndDeleteBySwipeMenu() throws Exception {
		String user = login();
		// Collection times are set one, two and forty days back, so 101 and 201 fall under nearby
		// and 301 under a month ago.
		long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
		java.util.Map<Integer, Long> mine = new java.util.LinkedHashMap<Integer, Long>();
		mine.put(101, now - 2 * day);
		mine.put(201, now - day);
		mine.put(301, now - 40 * day);
		// The user's collection map is written straight into the server, without any API call.
		server.shop.collections.put(user, mine);
		MyCollectionActivity a = open(MyCollectionActivity.class, intent(MyCollectionActivity.class));
		final AdapterView<?> nearby = (AdapterView<?>) a.findViewById(R.id.lv_nearby);
		AdapterView<?> ago = (AdapterView<?>) a.findViewById(R.id.lv_month_ago);
		Backend.waitFor(() -> nearby.getAdapter().getCount() == 2);
		assertEquals(1, ago.getAdapter().getCount());
		assertNotNull(withText(nearby.getAdapter().getView(0, null, (ViewGroup) nearby), "血糖仪 GL-1 套装"));

		// removed on the goods page it opens, the collection reloads
		click(nearby, 0);
		// Uncollecting on the goods page opened from the row makes the collections screen reload,
		// which leaves one nearby item.
		final GoodsDetailActivity goods = open(GoodsDetailActivity.class, next(a));
		Backend.waitFor(() -> "已收藏".equals(text(goods, R.id.tv_collection)));
		goods.findViewById(R.id.tv_collection).performClick();
		Backend.waitFor(() -> nearby.getAdapter().getCount() == 1);
		assertEquals(1, nearby.getAdapter().getCount());

		View row = nearby.getAdapter().getView(0, null, (ViewGroup) nearby);
		// The delete button in the row's swipe menu is found by its text and removes the last
		// nearby item, leaving only 301 on the server.
		withText(row, a.getString(R.string.btn_delete)).performClick();
		Backend.waitFor(() -> nearby.getAdapter().getCount() == 0);
		assertEquals(java.util.Collections.singleton(301), server.shop.collections.get(user).keySet());
	}
}
