/*
 * Drives the shopping cart, checkout, buy-now, address picking, payment and paid-order screens
 * under Robolectric, against the server that Backend starts. Each test logs in a fresh user and
 * seeds the server through the same API the app calls (addresses, cart lines, orders). It then
 * clicks through the real screens and checks two things: what they show and start, and the
 * server's own cart and order records. Every screen opened through control or open is recorded in
 * the shared opened list, which tearDown empties. The static helpers are shared with OrderTest and
 * AddressCouponTest.
 */
package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solverex.activity.market.BuyNowSureOrderActivity;
import com.solverex.activity.market.SelectAddressActivity;
import com.solverex.activity.market.SureOrderActivity;
import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.activity.my.myorder.OrderDetailsActivity;
import com.solverex.activity.pay.PaySucceedActivity;
import com.solverex.activity.pay.PaySucceedShareActivity;
import com.solverex.activity.pay.PaymentActivity;
import com.solverex.standin.Catalog;
import com.solverex.standin.ShopApi;
import com.solverex.standin.StandInServer;
import com.solverex.standin.TradeApi;
import com.solverex.task.bean.AddressBean;
import com.solverex.task.bean.SCPreViewBean;
import com.solverex.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.simple.eventbus.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.solverex.Backend.confirm;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart, checkout, payment and paid-order screens against the stand-in's ShoppingCart/*, Trade/* and
 * Pay/* paths. The static helpers serve OrderTest and AddressCouponTest too.
 */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/**
	 * The server the current test talks to; replaced by both setUp and login, so helpers that read
	 * catalog, shop or trade state always see the latest one.
	 */
	static StandInServer server;
	/** The token of the user the test logged in. */
	static String token;

	/** The screens a test opened; closed after it, so that none of them still answers events in the next test. */
	static final List<ActivityController<? extends Activity>> opened =
			new ArrayList<ActivityController<? extends Activity>>();

	/**
	 * Starts a server even for tests that never log in, so server is never left over from an
	 * earlier test.
	 */
	@Before
	public void setUp() throws Exception {
		server = Backend.start();
	}

	/**
	 * Runs even when a test fails, so a failed test cannot leave screens registered on the default
	 * EventBus.
	 */
	@After
	public void tearDown() {
		closeAll();
	}

	/**
	 * setup() takes the screen through create, start and resume, so its first load request has
	 * been sent when this returns; the controller is kept for closeAll.
	 */
	static <T extends Activity> ActivityController<T> control(Class<T> screen, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
		opened.add(c);
		return c;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return control(screen, intent).get();
	}

	/**
	 * Unregisters every screen first and only then destroys them, so none can still take an event
	 * while another is being torn down. A screen a test has already finished or recreated may
	 * throw on destroy; that is ignored so the rest still close, and the list is cleared either
	 * way.
	 */
	static void closeAll() {
		for (ActivityController<? extends Activity> c : opened) {
			EventBus.getDefault().unregister(c.get());
		}
		for (ActivityController<? extends Activity> c : opened) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		opened.clear();
	}

	// ---- helpers

	static void login(String mobile) throws Exception {
		// Starting a new server here gives each logged-in user an empty cart and order list; the
		// token comes from that new server's login.
		server = Backend.start();
		token = Backend.loginNewUser(mobile).getData().getToken();
	}

	/** A request as the logged-in user; answers its data, failing on an error status. */
	static JsonObject api(String path, String... params) throws Exception {
		// The whole envelope is the assertion message, so a failing call shows the server's
		// reason.
		JsonObject answer = raw(path, params);
		assertEquals(answer.toString(), 0, answer.get("status").getAsInt());
		// Answers null when data is missing or is not an object, so callers that chain on the
		// result only work for calls whose data is an object.
		return answer.has("data") && answer.get("data").isJsonObject() ? answer.getAsJsonObject("data") : null;
	}

	/** The whole envelope of a request as the logged-in user. */
	static JsonObject raw(String path, String... params) throws Exception {
		return Backend.callAs(token, path, params);
	}

	static int addAddress(String name) throws Exception {
		// Always saved as default with the same region and contact data; only the shipping name
		// differs. The id is read from data.address.id.
		return api("Address/AddAddress", "ShippingName", name, "ProvinceId", "330000", "CityId", "330100",
				"DistrictId", "330106", "DetailAddress", "文三路1号", "ZipCode", "310012", "ShippingMobile",
				"13912345678", "IsDefault", "true").getAsJsonObject("address").get("id").getAsInt();
	}

	static int sku(int productId, int index) {
		// Index 0 is the SKU every helper here buys; editModeRowChangesTheSku uses index 1 for the
		// other one.
		return server.catalog.product(productId).skus.get(index).skuid;
	}

	static int addToCart(int productId, int count) throws Exception {
		// Adds the product's first SKU, then takes the last line of the user's cart list as the
		// new line's id. This relies on the add appending its line to the end of that list.
		api("ShoppingCart/Add", "productid", "" + productId, "skuid", "" + sku(productId, 0), "count", "" + count);
		List<ShopApi.CartLine> lines = server.shop.carts.get(user().userId);
		return lines.get(lines.size() - 1).scid;
	}

	static com.solverex.standin.Store.User user() {
		return server.store.userByToken(token);
	}

	/** A new order of count of the product's first SKU, sent to a new address; answers its id. */
	static String buy(int productId, int count, int payMethod) throws Exception {
		// Each call saves one more address, so a test calling buy twice leaves two addresses.
		int address = addAddress("张三");
		// ShippingId is always 1; payMethod is passed straight through (0 in the payment tests, 1
		// in paySucceedOpens…).
		return api("Trade/BuyNowCommit", "ProductId", "" + productId, "SkuId", "" + sku(productId, 0), "Count",
				"" + count, "ShippingId", "1", "PayMethod", "" + payMethod, "AddressId", "" + address)
				.get("tradeid").getAsString();
	}

	static TradeApi.Order order(String tradeId) {
		return server.trade.order(tradeId);
	}

	/** Every view with the id in the tree, in order. */
	static List<View> all(View root, int id) {
		// Depth-first with the parent before its children, so "first" is the earliest match in
		// tree order, for example a list's top row.
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) root).getChildAt(i), id));
			}
		}
		return found;
	}

	static View first(Activity a, int id) {
		// Lets pending main-looper work run first, so views added by a just-delivered answer are
		// in the tree.
		Backend.idle();
		List<View> views = all(a.getWindow().getDecorView(), id);
		// Null when nothing has the id yet; the waitFor conditions below rely on that to poll for
		// a list to fill.
		return views.isEmpty() ? null : views.get(0);
	}

	/** The text of the first view with the id in the activity's window (list rows included). */
	static String shown(Activity a, int id) {
		View v = first(a, id);
		// Throws ClassCastException if the first view with the id is not a TextView.
		return v == null ? null : ((TextView) v).getText().toString();
	}

	/** The text of the first view with the id under the root. */
	static String shownIn(View root, int id) {
		Backend.idle();
		List<View> views = all(root, id);
		return views.isEmpty() ? null : ((TextView) views.get(0)).getText().toString();
	}

	/** Turns the wheel of the latest wheel dialog to the index and clicks OK. */
	static void pick(int index) {
		// Works on whatever dialog was shown last, so the click that opens the wheel must come
		// right before.
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel)).setCurrentItem(index);
		d.findViewById(R.id.rightBtn).performClick();
		// Idles so the screen's reaction to the choice, such as a reload, is queued before the
		// caller waits on it.
		Backend.idle();
	}

	/** The root view of the newest window (a popup) holding a view with the id. */
	static View window(int id) {
		// Popups sit in their own window outside the activity's decor view, so the search goes
		// through every root the window manager holds.
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		// Walks from the end of the names array so that, when several windows hold the id, the
		// last-added one wins.
		for (int i = names.length - 1; i >= 0; i--) {
			View root = wm.getRootView(names[i]);
			if (root != null && !all(root, id).isEmpty()) {
				return root;
			}
		}
		return null;
	}

	static Intent next(Activity a, Class<?> expected) {
		// Takes the intent off the queue, so a second call sees the screen started after it.
		// checkout and the payment tests peek first to wait without taking it.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started", next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return next;
	}

	/**
	 * Opens a fresh cart screen whose list comes from the current server state.
	 */
	private ShopCartActivity openCart() throws Exception {
		ShopCartActivity cart = open(ShopCartActivity.class, new Intent());
		// Waits until the list has loaded: a row's check box exists, or the empty-cart view is
		// visible.
		Backend.waitFor(() -> first(cart, R.id.iv_select) != null || first(cart, R.id.shop_cart_empty).isShown());
		return cart;
	}

	// ---- cart

	@Test
	public void cartListsTheLinesAndUncheckingOneTakesItOutOfTheTotal() throws Exception {
		// 102 costs 199.00 and 201 costs 159.00 in the other tests, so two of 102 plus one of 201
		// gives 2 × 199 + 159 = 557.00.
		login("13930000001");
		addToCart(102, 2);
		int scid = addToCart(201, 1);
		ShopCartActivity cart = openCart();
		assertEquals(2, all(cart.getWindow().getDecorView(), R.id.iv_select).size());
		assertEquals("557.00", text(cart, R.id.tv_total_price));

		// Row 1 is the 201 line added second. Unchecking it leaves 2 × 199 = 398.00, and on the
		// server only that line has ischeck false.
		all(cart.getWindow().getDecorView(), R.id.iv_select).get(1).performClick();
		Backend.waitFor(() -> "398.00".equals(text(cart, R.id.tv_total_price)));
		assertEquals("398.00", text(cart, R.id.tv_total_price));
		for (ShopApi.CartLine l : server.shop.carts.get(user().userId)) {
			assertEquals(l.scid != scid, l.ischeck);
		}
	}

	@Test
	public void emptyCartLeadsToTheMarket() throws Exception {
		login("13930000002");
		ShopCartActivity cart = openCart();
		assertTrue(first(cart, R.id.shop_cart_empty).isShown());
		cart.findViewById(R.id.tv_go_market_page).performClick();
		// The market button starts the main activity with the market tab id in select_main_tab.
		assertEquals(R.id.tab_market, next(cart, com.solverex.framework.UiLogicActivity.class)
				.getIntExtra("select_main_tab", 0));
	}

	// ---- quantity

	@Test
	public void plusRaisesTheCountUpToTheStock() throws Exception {
		login("13930000003");
		int scid = addToCart(301, 1);
		ShopCartActivity cart = openCart();
		first(cart, R.id.tv_plus).performClick();
		Backend.waitFor(() -> "2".equals(shown(cart, R.id.tv_goods_count)));
		// The plus button writes the new count to the server, not just to the row.
		assertEquals(2, server.shop.carts.get(user().userId).get(0).count);

		Catalog.Sku s = server.catalog.product(301).skus.get(0);
		int stock = s.stock;
		// Lowers the shared SKU's stock to the count already in the cart. One more must now be
		// refused, first by the server (status −1) and then by the screen's toast.
		s.stock = 2;
		try {
			assertEquals(-1, raw("ShoppingCart/EditCount", "ScId", "" + scid, "Count", "3").get("status").getAsInt());
			ShopCartActivity again = openCart();
			first(again, R.id.tv_plus).performClick();
			assertEquals(again.getString(R.string.can_not_more), toast());
		} finally {
			// Restored in finally so a failed assertion does not leave the lowered stock behind.
			s.stock = stock;
		}
	}

	@Test
	public void aTypedCountIsSentAndTheKeyboardComesUpForIt() throws Exception {
		login("13930000015");
		addToCart(301, 1);
		ShopCartActivity cart = openCart();
		// Tapping the count opens a dialog with a text field.
		first(cart, R.id.rl_goods_count).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Runs 200 ms of the main looper before checking the keyboard, so a show that the screen
		// posts with a delay is included.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf((InputMethodManager) cart.getSystemService(Context.INPUT_METHOD_SERVICE))
				.isSoftInputVisible());
		((EditText) d.findViewById(R.id.dialog_edittext)).setText("3");
		d.findViewById(R.id.rightBtn).performClick();
		Backend.waitFor(() -> "3".equals(shown(cart, R.id.tv_goods_count)));
		// Clicking OK in the dialog sends the typed count; both the row and the server's line show
		// 3.
		assertEquals(3, server.shop.carts.get(user().userId).get(0).count);
	}

	// ---- SKU

	@Test
	public void editModeRowChangesTheSku() throws Exception {
		login("13930000004");
		addToCart(101, 1);
		ShopCartActivity cart = openCart();
		// The title's action text switches the cart into edit mode; only there does tapping a row
		// open the SKU popup.
		cart.findViewById(R.id.common_title_operat_text).performClick();
		first(cart, R.id.rl_product).performClick();
		Backend.waitFor(() -> window(R.id.frg_params) != null);
		// The popup is a separate window, found through window rather than the cart's own views.
		View popup = window(R.id.frg_params);
		popup.findViewById(1000011).performClick();
		popup.findViewById(R.id.tv_sure).performClick();
		Backend.waitFor(() -> ("规格: 蓝色").equals(shown(cart, R.id.tv_sku)));
		assertEquals("规格: 蓝色", shown(cart, R.id.tv_sku));
		// The line on the server now holds the product's second SKU.
		assertEquals(sku(101, 1), server.shop.carts.get(user().userId).get(0).skuid);
	}

	// ---- delete

	@Test
	public void longPressDeletesALineAfterConfirming() throws Exception {
		login("13930000005");
		addToCart(102, 1);
		ShopCartActivity cart = openCart();
		// A long press asks for confirmation first; confirm() accepts it, and the line is removed
		// on the server too.
		first(cart, R.id.rl_product).performLongClick();
		confirm();
		Backend.waitFor(() -> first(cart, R.id.shop_cart_empty).isShown());
		assertTrue(first(cart, R.id.shop_cart_empty).isShown());
		assertTrue(server.shop.carts.get(user().userId).isEmpty());
	}

	// ---- checkout

	private SureOrderActivity checkout(ShopCartActivity cart) throws Exception {
		// The bottom operate button submits the checked lines. The next screen only starts once
		// the server answers, hence the peek-based wait.
		cart.findViewById(R.id.tv_operate).performClick();
		Backend.waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		Intent intent = next(cart, SureOrderActivity.class);
		// Robolectric does not start the screen itself, so the captured intent is used to open the
		// order screen for real.
		SureOrderActivity sure = open(SureOrderActivity.class, intent);
		Backend.idle();
		return sure;
	}

	@Test
	public void cartChecksOutCashOnDeliveryWithACoupon() throws Exception {
		login("13930000006");
		addAddress("李四");
		int scid = addToCart(102, 1);
		SureOrderActivity sure = checkout(openCart());
		// The cart passes the checked line ids as one string; with one line that is just its scid.
		assertEquals("" + scid, sure.getIntent().getStringExtra(SureOrderActivity.ORDER_SCIDS));
		assertEquals("李四", shown(sure, R.id.tv_name));
		assertEquals("199.00", text(sure, R.id.tv_trade_price));

		// The first coupon takes 199.00 down to 189.00.
		first(sure, R.id.rl_coupon).performClick();
		pick(0);
		Backend.waitFor(() -> "189.00".equals(text(sure, R.id.tv_trade_price)));
		// Wheel index 1 of the pay dialog is cash on delivery (货到付款).
		first(sure, R.id.rl_pay).performClick();
		pick(1);
		Backend.waitFor(() -> "货到付款".equals(shown(sure, R.id.tv_pay)));
		sure.findViewById(R.id.tv_sure).performClick();
		Backend.waitFor(() -> shadowOf(sure).peekNextStartedActivity() != null);

		// Cash on delivery skips payment and goes straight to the success screen with frompaytype
		// 1. The order is at status 2, the coupon at status 1, and the ordered lines are gone from
		// the cart.
		Intent paid = next(sure, PaySucceedActivity.class);
		assertEquals(1, paid.getIntExtra(PaySucceedActivity.frompaytype, 0));
		TradeApi.Order o = order(paid.getStringExtra(PaySucceedActivity.orderid));
		assertEquals(2, o.status);
		assertEquals("189.00", paid.getStringExtra(PaySucceedActivity.total));
		assertEquals(1, o.coupon.status);
		assertTrue(server.shop.carts.get(user().userId).isEmpty());
	}

	@Test
	public void moreThanTheStockCannotBeCheckedOut() throws Exception {
		login("13930000007");
		// Three in the cart against a stock of two.
		addToCart(201, 3);
		Catalog.Sku s = server.catalog.product(201).skus.get(0);
		int stock = s.stock;
		s.stock = 2;
		try {
			ShopCartActivity cart = openCart();
			// The row shows the overflow mark, and checkout stops at a toast without starting
			// anything.
			assertTrue(first(cart, R.id.iv_overflow).isShown());
			cart.findViewById(R.id.tv_operate).performClick();
			assertEquals(cart.getString(R.string.shop_cart_overflow), toast());
			assertNull(shadowOf(cart).getNextStartedActivity());
		} finally {
			s.stock = stock;
		}
	}

	@Test
	public void checkoutWithoutAnAddressAsksForOne() throws Exception {
		login("13930000008");
		addToCart(102, 1);
		SureOrderActivity sure = checkout(openCart());
		// With no saved address the screen shows the add-address entry, and submitting is refused
		// with a toast.
		assertTrue(first(sure, R.id.tv_add_address).isShown());
		sure.findViewById(R.id.tv_sure).performClick();
		assertEquals(sure.getString(R.string.sure_order_address_add2), toast());
		first(sure, R.id.tv_add_address).performClick();
		// The add-address entry is started for a result with request code 22.
		assertEquals(22, shadowOf(sure).getNextStartedActivityForResult().requestCode);
	}

	// ---- buy now

	@Test
	public void buyNowPicksAnAddressRaisesTheCountAndGoesToPayment() throws Exception {
		login("13930000009");
		int address = addAddress("王五");
		// Builds the preview the product page would pass in: it is fetched straight from the
		// server and handed over in the bundle.
		SCPreViewBean preview = (SCPreViewBean) Backend.request("Trade/BuyNowPreView", SCPreViewBean.class, false,
				"ProductId", "301", "SkuId", "" + sku(301, 0), "Count", "1", "Entrance", "0").await(1).beans.get(0);
		Bundle b = new Bundle();
		b.putSerializable(BuyNowSureOrderActivity.ORDER_BUNDLE, preview.getData());
		BuyNowSureOrderActivity buy = open(BuyNowSureOrderActivity.class, new Intent().putExtras(b));
		first(buy, R.id.tv_add_address).performClick();
		Intent add = shadowOf(buy).getNextStartedActivityForResult().intent;
		// Clears the add-address start so the next() below finds the payment screen, not this one.
		shadowOf(buy).clearNextStartedActivities();
		// what the add-address screen answers after saving
		AddressBean.Address added = ((AddressBean) Backend.request("Address/UserShoppingAddress", AddressBean.class,
				false).await(1).beans.get(0)).getData().getList().get(0);
		assertEquals(address, added.getId());
		// Request code 23 with the address in selectAddress makes the screen reload its preview
		// for that address.
		shadowOf(buy).receiveResult(add, 23, new Intent().putExtra("selectAddress", added));
		// the preview is reloaded for the address (a second reload would wait for it)
		Backend.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("128.00", text(buy, R.id.tv_trade_price));

		// One unit of 301 is 128.00, so plus gives 2 × 128 = 256.00 and a count of 2.
		first(buy, R.id.iv_plus).performClick();
		Backend.waitFor(() -> "256.00".equals(text(buy, R.id.tv_trade_price)));
		assertEquals("2", shown(buy, R.id.tv_goods_count));
		buy.findViewById(R.id.tv_sure).performClick();
		Backend.waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
		// Buy now leaves the order unpaid (status 1) with count 2 and sends its id and total to
		// the payment screen.
		Intent pay = next(buy, PaymentActivity.class);
		TradeApi.Order o = order(pay.getStringExtra(PaymentActivity.tid));
		assertEquals(1, o.status);
		assertEquals(2, o.lines.get(0).count);
		assertEquals("256.00", pay.getStringExtra(PaymentActivity.total));
	}

	// ---- select address

	@Test
	public void selectingAnAddressReturnsIt() throws Exception {
		login("13930000010");
		addAddress("赵六");
		int second = addAddress("钱七");
		SelectAddressActivity select = open(SelectAddressActivity.class, new Intent());
		Backend.waitFor(() -> first(select, R.id.cb_select) != null);
		android.widget.ListView list = select.findViewById(R.id.list_address);
		// Finds the row whose views show 钱七 and clicks it, whatever its position in the list.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (withText(list.getChildAt(i), "钱七") != null) {
				list.getChildAt(i).performClick();
			}
		}
		// A picked row ends the screen with result code 8 and the address under selectAddress.
		assertTrue(select.isFinishing());
		assertEquals(8, shadowOf(select).getResultCode());
		AddressBean.Address a = (AddressBean.Address) shadowOf(select).getResultIntent()
				.getSerializableExtra("selectAddress");
		assertEquals(second, a.getId());
	}

	// ---- payment

	private PaymentActivity pay(String tradeId) throws Exception {
		// The total extra is built from the order's own total.
		Intent intent = new Intent().putExtra(PaymentActivity.tid, tradeId).putExtra(PaymentActivity.total,
				"" + order(tradeId).total);
		PaymentActivity pay = open(PaymentActivity.class, intent);
		// Waits for 159.00 in the amount text, so this helper only fits orders of one unit of
		// product 201.
		Backend.waitFor(() -> text(pay, R.id.count).contains("159.00"));
		return pay;
	}

	@Test
	public void alipayCancelledLeavesTheOrderUnpaid() throws Exception {
		login("13930000011");
		String tradeId = buy(201, 1, 0);
		PaymentActivity pay = pay(tradeId);
		assertTrue(text(pay, R.id.count).contains("159.00"));
		// Alipay is the default choice; here its payment ends as cancelled, shown by the 已取消支付
		// toast. The screen then opens the order's details, and the order stays at status 1.
		pay.findViewById(R.id.btn_sure).performClick();
		Backend.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals("已取消支付", toast());
		assertEquals(tradeId, next(pay, OrderDetailsActivity.class).getStringExtra(OrderDetailsActivity.tid));
		assertEquals(1, order(tradeId).status);
	}

	@Test
	public void weChatPaymentDoneMarksTheOrderPaid() throws Exception {
		login("13930000012");
		String tradeId = buy(201, 1, 0);
		PaymentActivity pay = pay(tradeId);
		// Choosing WeChat and paying only gets the not-installed toast here.
		pay.findViewById(R.id.ll_pay_weixin).performClick();
		pay.findViewById(R.id.btn_sure).performClick();
		Backend.waitFor(() -> toast() != null && toast().equals(pay.getString(R.string.wx_uninstalled_tips)));
		assertEquals(pay.getString(R.string.wx_uninstalled_tips), toast());

		// WeChat's answer, as WXPayEntryActivity passes it on
		pay.sendBroadcast(new Intent("ACTION_REVEIVE_PAY_WX_RESULT").setPackage(pay.getPackageName())
				.putExtra("errCode", 0));
		Backend.waitFor(() -> order(tradeId).status == 2);
		assertEquals(2, order(tradeId).status);
		assertEquals(tradeId, next(pay, PaySucceedActivity.class).getStringExtra(PaySucceedActivity.orderid));
		// The paid order is now refused by the Alipay call (status −1).
		assertEquals(-1, raw("Pay/Alipay", "tradeId", tradeId).get("status").getAsInt());
	}

	@Test
	public void aRecreatedPaymentScreenStillShowsItsTrade() throws Exception {
		login("13930000014");
		String tradeId = buy(201, 1, 0);
		ActivityController<PaymentActivity> c = control(PaymentActivity.class, new Intent()
				.putExtra(PaymentActivity.tid, tradeId).putExtra(PaymentActivity.total, "" + order(tradeId).total));
		// settle lets the first instance finish loading before recreate replaces it.
		Backend.settle(c.get());
		c.recreate();
		// After recreate, get() answers the new instance, which must rebuild the trade id and
		// amount from its intent.
		PaymentActivity pay = c.get();
		Backend.settle(pay);
		assertTrue(text(pay, R.id.tv_tid).contains(tradeId));
		assertTrue(text(pay, R.id.count).contains("159.00"));
	}

	// ---- paid order

	@Test
	public void paySucceedOpensTheOrderAndTheSharePageSharesItsLink() throws Exception {
		login("13930000013");
		// Pay method 1 matches frompaytype 1, which the success screen shows as 货到付款.
		String tradeId = buy(102, 1, 1);
		Intent intent = new Intent().putExtra(PaySucceedActivity.orderid, tradeId)
				.putExtra(PaySucceedActivity.total, "199.00").putExtra(PaySucceedActivity.frompaytype, 1);
		PaySucceedActivity done = open(PaySucceedActivity.class, intent);
		assertEquals("货到付款", text(done, R.id.tv_paytype));
		assertEquals(tradeId, text(done, R.id.tv_tid));
		done.findViewById(R.id.tv_payment_order).performClick();
		// The order button starts the details screen for a result, with request code 13 and the
		// trade id.
		org.robolectric.shadows.ShadowActivity.IntentForResult details = shadowOf(done).getNextStartedActivityForResult();
		assertEquals(13, details.requestCode);
		assertEquals(tradeId, details.intent.getStringExtra(OrderDetailsActivity.tid));

		done.findViewById(R.id.tv_payment_share).performClick();
		Intent share = next(done, PaySucceedShareActivity.class);
		PaySucceedShareActivity page = open(PaySucceedShareActivity.class, share);
		// The share page may need loading before its button works, so each poll clicks again until
		// the no-platform toast appears.
		Backend.waitFor(() -> {
			page.findViewById(R.id.bt_share).performClick();
			return page.getString(R.string.share_no_platform).equals(toast());
		});
		assertEquals(page.getString(R.string.share_no_platform), toast());
	}
}
