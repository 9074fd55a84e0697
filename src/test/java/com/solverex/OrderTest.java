/*
 * Drives the buyer's order screens under Robolectric against the backend from Backend.start().
 * Each test first builds an order in a given state, using Trade/ API calls as the buyer and
 * TradeApi calls as the seller. It then opens a screen, acts on it, and checks both the UI and the
 * order record read back through order(tid). The private helpers chain together: paidOrder,
 * shippedOrder, receivedOrder and returnRefund set up the state, and details, refundDetails and
 * orders open screens and wait for their asynchronous load. Each test logs in its own user number,
 * so one test never sees another test's orders.
 */
package com.solverex;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.EditText;

import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.activity.my.myorder.OrderActivity;
import com.solverex.activity.my.myorder.OrderAppRefundActivity;
import com.solverex.activity.my.myorder.OrderAppRefundDetailsActivity;
import com.solverex.activity.my.myorder.OrderAppRefundNextActivity;
import com.solverex.activity.my.myorder.OrderCancleRefundSucced;
import com.solverex.activity.my.myorder.OrderDetailsActivity;
import com.solverex.activity.my.myorder.OrderEvaluateActivity;
import com.solverex.activity.my.myorder.OrderLogisticsInfoActivity;
import com.solverex.activity.my.myorder.OrderThankEvaluateActivity;
import com.solverex.activity.my.myorder.OrderUploadLogisticsinfoActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.standin.ShopApi;
import com.solverex.standin.TradeApi;
import com.solverex.task.bean.OrderEvaluateBean;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.util.SharedPrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;

import static com.solverex.Backend.confirm;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.withText;
import static com.solverex.CartTest.all;
import static com.solverex.CartTest.api;
import static com.solverex.CartTest.buy;
import static com.solverex.CartTest.first;
import static com.solverex.CartTest.login;
import static com.solverex.CartTest.next;
import static com.solverex.CartTest.open;
import static com.solverex.CartTest.order;
import static com.solverex.CartTest.pick;
import static com.solverex.CartTest.raw;
import static com.solverex.CartTest.shown;
import static com.solverex.CartTest.shownIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders: the order list and detail, their buttons, refunds, logistics, service and evaluation,
 * against the stand-in's Trade/* paths. What the seller does is done on the stand-in directly.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	/**
	 * Seller side of the backend, set fresh in setUp; tests use it to ship, agree to refunds and
	 * receive returned goods without any app screen.
	 */
	private TradeApi trade;

	@Before
	public void setUp() throws Exception {
		trade = Backend.start().trade;
	}

	@After
	public void tearDown() {
		// Closes the activities opened through the shared CartTest helpers, so a later test does
		// not find screens or pending intents left over from this one.
		CartTest.closeAll();
	}

	/**
	 * Buys one of product 201 and marks it paid through the client call; the resulting order
	 * offers the 退款 button in its detail screen.
	 */
	private static String paidOrder() throws Exception {
		String tid = buy(201, 1, 0);
		api("Trade/UpdateClientPaied", "tradeId", tid);
		return tid;
	}

	/**
	 * Uses buy(102, 1, 1), whose order lands on tab 3 and can be reminded to ship. The seller then
	 * ships it, so it moves to the shipped tab and gets a logistics number.
	 */
	private String shippedOrder() throws Exception {
		String tid = buy(102, 1, 1);
		trade.ship(tid);
		return tid;
	}

	/**
	 * The buyer confirms receipt; shippedOrderIsConfirmedReceived shows this leaves the order at
	 * status 4.
	 */
	private String receivedOrder() throws Exception {
		String tid = shippedOrder();
		api("Trade/Waitbuyrrconfitmgood", "tradeId", tid);
		return tid;
	}

	/** A returned-goods refund on a paid, shipped order, in the given refund status. */
	private String returnRefund(int status) throws Exception {
		String tid = buy(201, 1, 0);
		api("Trade/UpdateClientPaied", "tradeId", tid);
		trade.ship(tid);
		// Type 2 files a returned-goods refund. The amount 159 is one unit of product 201: two
		// units total 318 in detailOfAnUnpaidOrderCancelsItWithAReason.
		api("Trade/Refund", "TradeId", tid, "Type", "2", "Reason", "发错货", "Amount", "159", "Explain", "颜色不对",
				"isadd", "true", "Images", "");
		// Status thresholds are cumulative. 0 leaves the refund applied for, 1 (or 2) also has the
		// seller agree, and 3 also uploads the buyer's return parcel. For example, returnRefund(3)
		// runs both branches, and the refund then reads status 3.
		if (status >= 1) {
			trade.agreeRefund(tid);
		}
		if (status >= 3) {
			api("Trade/UploadLogistics", "tradeid", tid, "company", "圆通", "number", "YT1234567");
		}
		return tid;
	}

	/**
	 * Waits for the bottom bar because the action buttons are filled only after the order detail
	 * loads; tests read btn_right and btn_center right after this returns.
	 */
	private static OrderDetailsActivity details(String tid) throws Exception {
		Intent intent = new Intent().putExtra(OrderDetailsActivity.tid, tid);
		OrderDetailsActivity d = open(OrderDetailsActivity.class, intent);
		Backend.waitFor(() -> d.findViewById(R.id.rl_bottom).isShown());
		return d;
	}

	/**
	 * Same wait as details, keyed on the refund page's button row; without it, tv_wait and the
	 * buttons would still hold their layout defaults.
	 */
	private static OrderAppRefundDetailsActivity refundDetails(String tid) throws Exception {
		Intent intent = new Intent().putExtra(OrderAppRefundDetailsActivity.fromtid, tid);
		OrderAppRefundDetailsActivity d = open(OrderAppRefundDetailsActivity.class, intent);
		Backend.waitFor(() -> d.findViewById(R.id.rl_buton).isShown());
		return d;
	}

	/**
	 * The list id points at a pull-to-refresh wrapper, so the first ListView among its descendants
	 * is taken; get() throws if there is none.
	 */
	private static int rows(View pullList) {
		ListView lv = (ListView) all(pullList, View.NO_ID).stream().filter(v -> v instanceof ListView).findFirst()
				.get();
		return Backend.rows(lv).getCount();
	}

	/**
	 * The index extra picks the tab. From the tests: 1 is all orders, 2 unpaid, 3 awaiting
	 * shipment, 4 shipped, and 5 received. The wait ends on either a trade-id row or the empty
	 * view, so it also returns for a tab with no orders.
	 */
	private static OrderActivity orders(int index) throws Exception {
		OrderActivity list = open(OrderActivity.class, new Intent().putExtra(OrderActivity.index, index));
		Backend.waitFor(() -> first(list, R.id.tv_order_view_tradeid) != null
				|| list.findViewById(R.id.rl_order_empty).isShown());
		return list;
	}

	/** Takes a photo with the camera from the grid's add cell, as the photo sheet offers it. */
	private static void takePhoto(Activity a, GridView grid) throws Exception {
		// Marks shadow external storage as mounted before the photo sheet is used, so the app
		// treats external storage as available for the camera file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.idle();
		// The add cell is the grid's last item. One photo adds one cell, so a grid of count 1
		// (last 0) must reach count 2, which is last + 2.
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getChildAt(last), last, last);
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		withText(sheet.getContentView(), a.getString(R.string.photograph)).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The camera is started for result with request code 2, and the result is later delivered
		// back under that code.
		assertEquals(2, camera.requestCode);
		// The image bytes are written to the file PhotoUploadUtils.getPhotoFile(false) names. The
		// result then carries a null intent, so the app must read the photo from that file.
		try (FileOutputStream out = new FileOutputStream(PhotoUploadUtils.getPhotoFile(false))) {
			out.write(java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4"
					+ "nGNYhQMwDC0JANGnf4Hc/EYDAAAAAElFTkSuQmCC"));
		}
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The new cell appears only after the app handles the photo, which may be asynchronous, so
		// the test waits before asserting the count.
		Backend.waitFor(() -> grid.getAdapter().getCount() == last + 2);
		assertEquals(last + 2, grid.getAdapter().getCount());
	}

	// ---- list

	@Test
	public void listShowsTheOrdersOfEachTab() throws Exception {
		login("13931000001");
		String unpaid = buy(201, 1, 0);
		buy(102, 1, 1);
		OrderActivity list = orders(1);
		// Tab 1 lists every order of the user, the unpaid one and the one from buy(102, 1, 1).
		assertEquals(2, rows(list.findViewById(R.id.lv_order_1)));

		list.findViewById(R.id.rb_order_2).performClick();
		Backend.waitFor(() -> rows(list.findViewById(R.id.lv_order_2)) == 1);
		assertEquals(1, rows(list.findViewById(R.id.lv_order_2)));
		// The row's trade-id text carries a prefix, so only its end is compared with the id.
		assertTrue(shownIn(list.findViewById(R.id.rl_order_2), R.id.tv_order_view_tradeid).endsWith(unpaid));

		list.findViewById(R.id.rb_order_6).performClick();
		Backend.waitFor(() -> list.findViewById(R.id.rl_order_empty).isShown());
		assertTrue(list.findViewById(R.id.rl_order_empty).isShown());
		list.findViewById(R.id.bt_empty).performClick();
		// Tab 6 has no orders here. The empty view's button opens the main activity with the
		// market tab selected, passed as the select_main_tab extra.
		assertEquals(R.id.tab_market, next(list, UiLogicActivity.class).getIntExtra("select_main_tab", 0));
	}

	// ---- detail and cancel

	@Test
	public void detailOfAnUnpaidOrderCancelsItWithAReason() throws Exception {
		login("13931000002");
		// Two units of product 201 give the 318 total checked below, shown with a ¥ sign that is
		// stripped before comparing.
		String tid = buy(201, 2, 0);
		OrderDetailsActivity d = details(tid);
		assertEquals("等待买家付款", shown(d, R.id.tv_top1));
		assertEquals("付款", text(d, R.id.btn_right));
		assertEquals("318", shown(d, R.id.tv_total).replace("¥", ""));

		d.findViewById(R.id.btn_center).performClick();
		// The center button opens the cancel-reason picker. pick(2) takes index 2 of
		// my_order_cancle, and that text must be stored as cancelReason.
		pick(2);
		Backend.waitFor(() -> "交易关闭".equals(shown(d, R.id.tv_top1)));
		assertEquals("交易关闭", shown(d, R.id.tv_top1));
		assertEquals("订单已取消", toast());
		// Status 5 is the closed state the detail header shows as 交易关闭.
		assertEquals(5, order(tid).status);
		assertEquals(d.getResources().getStringArray(R.array.my_order_cancle)[2], order(tid).cancelReason);

		// The backend refuses to cancel a paid order and returns a message telling the buyer to
		// apply for a refund instead.
		String paid = paidOrder();
		assertEquals("订单已付款，请申请退款",
				raw("Trade/Cancel", "TradeId", paid, "Reason", "不想要了").get("msg").getAsString());
	}

	// ---- remind

	@Test
	public void waitingOrderRemindsTheSellerFromTheList() throws Exception {
		login("13931000003");
		String tid = buy(102, 1, 1);
		OrderActivity list = orders(3);
		// On tab 3 the right button of the first row is the ship reminder; one tap sets reminded
		// to 1.
		all(list.findViewById(R.id.rl_order_3), R.id.btn_order_view_right).get(0).performClick();
		Backend.waitFor(() -> list.getString(R.string.my_order_remind_shipments_content).equals(toast()));
		assertEquals(list.getString(R.string.my_order_remind_shipments_content), toast());
		assertEquals(1, order(tid).reminded);
		// Reminding an unpaid order is rejected with status -1.
		assertEquals(-1, raw("Trade/NotifyDeliver", "tradeId", buy(201, 1, 0)).get("status").getAsInt());
	}

	// ---- confirm receipt

	@Test
	public void shippedOrderIsConfirmedReceived() throws Exception {
		login("13931000004");
		String tid = shippedOrder();
		OrderDetailsActivity d = details(tid);
		assertEquals("确认收货", text(d, R.id.btn_right));
		d.findViewById(R.id.btn_right).performClick();
		confirm();
		Backend.waitFor(() -> "交易成功".equals(shown(d, R.id.tv_top1)));
		// Confirming receipt sets status 4, and the center button turns into the evaluation entry.
		assertEquals(4, order(tid).status);
		assertEquals("评价", text(d, R.id.btn_center));
	}

	// ---- delete

	@Test
	public void closedOrderIsDeletedButAnOpenOneIsNot() throws Exception {
		login("13931000005");
		String tid = buy(201, 1, 0);
		// The backend refuses to delete an order that is not finished, so the order is cancelled
		// through the API before the detail screen offers 删除订单.
		assertEquals("订单未完成，不能删除", raw("Trade/DeleteOrders", "tradeId", tid).get("msg").getAsString());
		api("Trade/Cancel", "TradeId", tid, "Reason", "其他原因");
		OrderDetailsActivity d = details(tid);
		assertEquals("删除订单", text(d, R.id.btn_right));
		d.findViewById(R.id.btn_right).performClick();
		confirm();
		Backend.waitFor(d::isFinishing);
		// After the delete is confirmed, the detail screen finishes with result code 13 and the
		// order is flagged deleted, not removed.
		assertEquals(13, shadowOf(d).getResultCode());
		assertEquals("订单已删除", toast());
		assertTrue(order(tid).deleted);
	}

	// ---- buy again

	@Test
	public void receivedOrderIsBoughtAgainIntoTheCart() throws Exception {
		login("13931000006");
		// The received order holds product 102, and buying it again must put that product into the
		// cart.
		receivedOrder();
		OrderActivity list = orders(5);
		View again = withText(list.findViewById(R.id.rl_order_5), list.getString(R.string.order_view_buy_again));
		again.performClick();
		// The cart screen is started only after the add-to-cart call returns, so the test waits
		// for the started intent before reading the toast.
		Backend.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals("加入购物车成功", toast());
		next(list, ShopCartActivity.class);
		ShopApi.CartLine line = Backend.start().shop.carts.get(CartTest.user().userId).get(0);
		assertEquals(102, line.productid);
		// The re-added line arrives checked, ready to be settled.
		assertTrue(line.ischeck);
	}

	// ---- refund with photos

	@Test
	public void paidOrderAppliesForARefundWithAPhoto() throws Exception {
		login("13931000007");
		String tid = paidOrder();
		OrderDetailsActivity d = details(tid);
		assertEquals("退款", text(d, R.id.btn_center));
		d.findViewById(R.id.btn_center).performClick();
		Intent intent = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(OrderAppRefundActivity.class.getName(), intent.getComponent().getClassName());

		// The refund screen is opened with the exact intent the detail screen started, so it
		// receives the same extras.
		OrderAppRefundActivity r = open(OrderAppRefundActivity.class, intent);
		takePhoto(r, r.findViewById(R.id.grid_image));
		r.findViewById(R.id.btn_refund).performClick();
		// Submitting with no reason shows a prompt and does not finish the screen; pick(1) then
		// chooses 商品质量问题.
		assertEquals(r.getString(R.string.pay_my_order_refund_select_reson), toast());
		r.findViewById(R.id.rl_version_introduction).performClick();
		pick(1);
		r.findViewById(R.id.btn_refund).performClick();
		Backend.waitFor(r::isFinishing);
		next(r, OrderAppRefundDetailsActivity.class);
		TradeApi.Refund refund = order(tid).refund;
		assertEquals("商品质量问题", refund.reason);
		// With no amount typed, the refund asks for the full price of one unit, 159.
		assertEquals(159, refund.amount, 0.001);
		assertEquals(1, refund.images.size());
		// The photo is uploaded first, and the refund stores the server URL under upload/ rather
		// than a local path.
		assertTrue(refund.images.get(0).startsWith(Backend.start().url("upload/")));

		// A second refund application on the same order is rejected with a message.
		assertEquals("该订单已申请退款", raw("Trade/Refund", "TradeId", tid, "Type", "1", "Reason", "不想要了",
				"Amount", "10", "isadd", "true").get("msg").getAsString());
	}

	// ---- refund progress

	@Test
	public void refundDetailsFollowTheSellersAnswer() throws Exception {
		login("13931000008");
		String tid = returnRefund(0);
		// A controller is kept so that pause and resume can be driven later; the page reloads its
		// state on resume after the seller agrees.
		ActivityController<OrderAppRefundDetailsActivity> c = CartTest.control(OrderAppRefundDetailsActivity.class,
				new Intent().putExtra(OrderAppRefundDetailsActivity.fromtid, tid));
		OrderAppRefundDetailsActivity d = c.get();
		Backend.waitFor(() -> d.findViewById(R.id.rl_buton).isShown());
		assertEquals(d.getString(R.string.my_order_refund_content_title), text(d, R.id.tv_wait));
		// The amount is shown with two decimals: 159 becomes ¥159.00.
		assertEquals("¥159.00", text(d, R.id.tv_2));
		assertEquals("发错货", text(d, R.id.tv_1));

		trade.agreeRefund(tid);
		c.pause().resume();
		Backend.waitFor(() -> d.getString(R.string.my_order_refund_content_title_1).equals(text(d, R.id.tv_wait)));
		// Once the seller agrees, the main button asks the buyer to upload the return parcel and
		// opens that screen with the trade id.
		assertEquals(d.getString(R.string.pay_my_order_refund_upload_no), text(d, R.id.btn_refund));
		d.findViewById(R.id.btn_refund).performClick();
		assertEquals(tid, next(d, OrderUploadLogisticsinfoActivity.class)
				.getStringExtra(OrderUploadLogisticsinfoActivity.tid));
	}

	// ---- withdraw

	@Test
	public void refundIsWithdrawnUntilTheGoodsAreSentBack() throws Exception {
		login("13931000009");
		String tid = returnRefund(0);
		OrderAppRefundDetailsActivity d = refundDetails(tid);
		// btn_refund2 is the withdraw button. After the confirm, the refund is cleared from the
		// order and refundstatus goes back to 0.
		d.findViewById(R.id.btn_refund2).performClick();
		confirm();
		Backend.waitFor(d::isFinishing);
		assertEquals("退款申请已撤销", toast());
		// The success page is opened with the intent the refund page started, to check that its
		// text is on screen.
		OrderCancleRefundSucced done = open(OrderCancleRefundSucced.class, next(d, OrderCancleRefundSucced.class));
		assertTrue(Backend.onScreen(done.findViewById(R.id.tv_cancle_refund)));
		assertNull(order(tid).refund);
		assertEquals(0, order(tid).refundstatus);

		// After the return parcel is sent, which is state 3, the backend refuses to withdraw the
		// refund.
		String sent = returnRefund(3);
		assertEquals("退货已寄出，不能撤销", raw("Trade/CancelRefund", "tradeId", sent).get("msg").getAsString());
	}

	// ---- return logistics

	@Test
	public void returnParcelIsEnteredAndThenTracked() throws Exception {
		login("13931000010");
		String tid = returnRefund(1);
		OrderUploadLogisticsinfoActivity up = open(OrderUploadLogisticsinfoActivity.class,
				new Intent().putExtra(OrderUploadLogisticsinfoActivity.tid, tid));
		assertTrue(Backend.onScreen(up.findViewById(R.id.et_logistics_company)));
		((EditText) up.findViewById(R.id.et_logistics_company)).setText("顺丰速运");
		up.findViewById(R.id.tv_logistics_submit).performClick();
		assertEquals(up.getString(R.string.order_upload_logistics_number_hint), toast());
		((EditText) up.findViewById(R.id.et_logistics_number)).setText("12");
		up.findViewById(R.id.tv_logistics_submit).performClick();
		Backend.waitFor(() -> "请填写正确的快递单号".equals(toast()));
		assertEquals("请填写正确的快递单号", toast());
		((EditText) up.findViewById(R.id.et_logistics_number)).setText("SF1002003004");
		up.findViewById(R.id.tv_logistics_submit).performClick();
		Backend.waitFor(up::isFinishing);
		// A valid number moves the refund to status 3, the returned-goods-sent state.
		assertEquals(3, order(tid).refund.status);

		OrderLogisticsInfoActivity track = open(OrderLogisticsInfoActivity.class, new Intent()
				.putExtra(OrderLogisticsInfoActivity.tradeid, tid).putExtra(OrderLogisticsInfoActivity.fromType, 1));
		Backend.waitFor(() -> text(track, R.id.tv_logistics_number).contains("SF1002003004"));
		assertTrue(text(track, R.id.tv_logistics_company).contains("顺丰速运"));
	}

	// ---- logistics

	@Test
	public void shippedOrderShowsItsParcelAndAnUnshippedOneShowsNone() throws Exception {
		login("13931000011");
		String tid = shippedOrder();
		OrderActivity list = orders(4);
		// On the shipped tab, the logistics button starts the tracking screen for result; that
		// same intent is opened below.
		withText(list.findViewById(R.id.rl_order_4), list.getString(R.string.pay_logistics_info)).performClick();
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		OrderLogisticsInfoActivity track = open(OrderLogisticsInfoActivity.class, intent);
		Backend.waitFor(() -> text(track, R.id.tv_logistics_number).contains(order(tid).number));
		assertTrue(text(track, R.id.tv_logistics_number).contains(order(tid).number));
		// The shipped order has exactly one trace entry, and the goods block is shown.
		assertEquals(1, ((ListView) track.findViewById(R.id.lv_logistics)).getAdapter().getCount());
		assertTrue(Backend.onScreen(track.findViewById(R.id.ll_logistics_goods)));

		// For an order that has not shipped, the screen shows its empty view and a toast instead
		// of a trace.
		OrderLogisticsInfoActivity none = open(OrderLogisticsInfoActivity.class, new Intent()
				.putExtra(OrderLogisticsInfoActivity.tradeid, buy(201, 1, 0)));
		Backend.waitFor(() -> none.findViewById(R.id.tv_logistics_empty).isShown());
		assertEquals("订单尚未发货", toast());
	}

	// ---- service

	@Test
	public void serviceChatCarriesTheOrderCardAndThePhoneIsDialled() throws Exception {
		login("13931000012");
		String tid = returnRefund(3);
		// The seller receiving the returned goods moves the refund page to title_4, where the
		// customer-service button is shown.
		trade.receiveReturn(tid);
		OrderAppRefundDetailsActivity d = refundDetails(tid);
		assertEquals(d.getString(R.string.my_order_refund_content_title_4), text(d, R.id.tv_wait));
		assertTrue(d.findViewById(R.id.btn_im).isShown());
		d.findViewById(R.id.btn_im).performClick();
		// The chat button stores the order card in shared preferences: the trade id with a label
		// prefix, and the product image URL. The wait ends when the stored text ends with the id.
		Backend.waitFor(() -> SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_TRADE_ID", "").endsWith(tid));
		assertEquals("订单编号：" + tid, SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_TRADE_ID", ""));
		assertEquals(Backend.start().url("img/product201.png"), SharedPrefsUtils.getString3("KEY_ORDER_HISTORY_IAMGE", ""));

		OrderDetailsActivity od = details(tid);
		first(od, R.id.tv_tel).performClick();
		// The phone entry asks for confirmation and then starts an ACTION_CALL intent.
		confirm();
		assertEquals(Intent.ACTION_CALL, shadowOf(od).getNextStartedActivity().getAction());
	}

	// ---- evaluation

	@Test
	public void receivedOrderIsEvaluatedWithAScoreAndAPhoto() throws Exception {
		login("13931000013");
		String tid = receivedOrder();
		Intent intent = new Intent().putExtra(OrderEvaluateActivity.tradeid, tid);
		OrderEvaluateActivity ev = open(OrderEvaluateActivity.class, intent);
		Backend.waitFor(() -> first(ev, R.id.ratingBar) != null);
		// Submitting before rating any goods shows the per-goods prompt and keeps the screen open.
		ev.findViewById(R.id.btn_right).performClick();
		Backend.waitFor(() -> "请为每件商品打分".equals(toast()));
		assertEquals("请为每件商品打分", toast());

		((RatingBar) first(ev, R.id.ratingBar)).setRating(4);
		takePhoto(ev, (GridView) first(ev, R.id.grid_image));
		ev.findViewById(R.id.btn_right).performClick();
		Backend.waitFor(ev::isFinishing);
		next(ev, OrderThankEvaluateActivity.class);
		assertEquals("评价成功", toast());
		// A submitted evaluation sets status 6 and adds one comment with score 4 and one uploaded
		// photo. The comment's mobile is the login number with its middle four digits masked.
		assertEquals(6, order(tid).status);
		ShopApi.Comment c = Backend.start().shop.comments.get(Backend.start().shop.comments.size() - 1);
		assertEquals(102, c.productid);
		assertEquals(4, c.score);
		assertEquals("139****0013", c.mobile);
		assertEquals(1, c.images.size());
	}

	@Test
	public void aCommentTypedInARecycledRowIsKeptForItsOwnGoodsOnly() throws Exception {
		login("13931000017");
		// The two cart-line ids are joined with the @ITEM@ separator, so a single Trade/Commit
		// makes one order holding both goods.
		String scIds = CartTest.addToCart(102, 1) + "@ITEM@" + CartTest.addToCart(201, 1);
		String tid = api("Trade/Commit", "ScIds", scIds, "ShippingId", "1", "PayMethod", "1", "AddressId",
				"" + CartTest.addAddress("张三")).get("tradeid").getAsString();
		trade.ship(tid);
		api("Trade/Waitbuyrrconfitmgood", "tradeId", tid);
		OrderEvaluateActivity ev = open(OrderEvaluateActivity.class,
				new Intent().putExtra(OrderEvaluateActivity.tradeid, tid));
		Backend.waitFor(() -> first(ev, R.id.ratingBar) != null);
		ListView lv = ev.findViewById(R.id.list_order);
		ListAdapter a = Backend.rows(lv);
		View row = lv.getChildAt(0);
		// Rebinding the first child view to position 1 acts as list recycling. The comment's text
		// watcher must then follow the row's current position, not the one it was first bound to.
		a.getView(1, row, lv); // the row scrolled out and reused for the second goods
		EditText comment = row.findViewById(R.id.editText);
		comment.requestFocus();
		comment.setText("很好");
		assertEquals("很好", ((OrderEvaluateBean.orderItem) a.getItem(1)).getScorecontent());
		// The first goods must keep a null comment, proving the text did not also land on the
		// position the row held before.
		assertNull(((OrderEvaluateBean.orderItem) a.getItem(0)).getScorecontent());
	}

	@Test
	public void thankYouPageTakesTheListBackToAllOrders() throws Exception {
		login("13931000014");
		// The order list is opened on tab 5 first, so switching to tab 1 is a visible change
		// caused by the thank-you page.
		OrderActivity list = orders(5);
		OrderThankEvaluateActivity thanks = open(OrderThankEvaluateActivity.class, new Intent());
		assertTrue(Backend.onScreen(thanks.findViewById(R.id.tv_thank_evaluate)));
		thanks.findViewById(R.id.tv_check_order).performClick();
		// 查看订单 finishes the thank-you page and sets the list that is already open back to its
		// all-orders tab.
		assertTrue(thanks.isFinishing());
		assertTrue(((android.widget.RadioButton) list.findViewById(R.id.rb_order_1)).isChecked());
	}

	// ---- legacy refund page

	@Test
	public void legacyRefundPageShowsTheRefundAndWithdrawsIt() throws Exception {
		login("13931000015");
		String tid = returnRefund(0);
		OrderAppRefundNextActivity page = open(OrderAppRefundNextActivity.class,
				new Intent().putExtra(OrderAppRefundNextActivity.EXTRA_TID, tid));
		Backend.waitFor(() -> "发错货".equals(text(page, R.id.tv_1)));
		assertEquals("¥159.00", text(page, R.id.tv_2));
		assertEquals(tid, text(page, R.id.tv_4));
		// Every button in the withdraw row that is visible must have a click listener, so no
		// visible button on this page does nothing.
		android.view.ViewGroup row = (android.view.ViewGroup) page.findViewById(R.id.btn_refund2).getParent();
		for (int i = 0; i < row.getChildCount(); i++)
			assertTrue(!row.getChildAt(i).isShown() || row.getChildAt(i).hasOnClickListeners());
		page.findViewById(R.id.btn_refund2).performClick();
		confirm();
		Backend.waitFor(page::isFinishing);
		assertNull(order(tid).refund);
	}

	@Test
	public void legacyRefundPageChangesTheApplication() throws Exception {
		login("13931000016");
		String tid = returnRefund(0);
		OrderAppRefundNextActivity page = open(OrderAppRefundNextActivity.class,
				new Intent().putExtra(OrderAppRefundNextActivity.EXTRA_TID, tid));
		Backend.waitFor(() -> "¥159.00".equals(text(page, R.id.tv_2)));
		// The change button opens the refund form again, for the same order.
		withText(page.findViewById(R.id.rl_buton), page.getString(R.string.lay_btn_refund_change)).performClick();
		OrderAppRefundActivity r = open(OrderAppRefundActivity.class, next(page, OrderAppRefundActivity.class));
		r.findViewById(R.id.rl_version_type).performClick();
		pick(1);
		r.findViewById(R.id.rl_version_introduction).performClick();
		// Type 1 and reason 4 are picked, and the amount field is set to 100. The update must
		// replace the earlier 159 with 100.
		pick(4);
		((EditText) r.findViewById(R.id.tv_total)).setText("100");
		r.findViewById(R.id.btn_refund).performClick();
		Backend.waitFor(r::isFinishing);
		assertEquals(100, order(tid).refund.amount, 0.001);
	}
}
