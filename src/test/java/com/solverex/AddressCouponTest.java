/*
 * Drives the address screens (manage list, add, edit by id, legacy edit) and the coupon list under
 * Robolectric against the test server, whose trade data the assertions read back directly. Each
 * test logs in its own mobile number through CartTest.login and seeds data with
 * CartTest.addAddress or the raw API. It then opens an activity with CartTest.open and alternates
 * UI actions with Backend.waitFor, so the main looper runs until the async answers land. Results
 * are checked on the screen (views, toasts), in the activity's result code and intent, and in
 * server.trade through addresses() and couponsOf.
 */
package com.solverex;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.Gson;
import com.solverex.activity.my.address.AddressAddActivity;
import com.solverex.activity.my.address.AddressDetailActivity;
import com.solverex.activity.my.address.AddressManageActivity;
import com.solverex.activity.my.address.AddressModifyActivity;
import com.solverex.activity.my.coupon.MyCouponsActivity;
import com.solverex.standin.TradeApi;
import com.solverex.task.bean.AddressBean;
import com.solverex.task.bean.AddressDetailBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.solverex.Backend.confirm;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.Backend.type;
import static com.solverex.CartTest.addAddress;
import static com.solverex.CartTest.all;
import static com.solverex.CartTest.api;
import static com.solverex.CartTest.login;
import static com.solverex.CartTest.open;
import static com.solverex.CartTest.server;
import static com.solverex.CartTest.sku;
import static com.solverex.CartTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shipping addresses and coupons against the stand-in's Address/*, address and Coupon/* paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressCouponTest {

	/**
	 * Runs after each test, failing ones included, so whatever CartTest.closeAll tears down does
	 * not carry over into the next test.
	 */
	@After
	public void tearDown() {
		CartTest.closeAll();
	}

	private static void save(android.app.Activity a) {
		// In the address screens this title-bar text acts as the save action; the same id is
		// clicked on the coupon screen before its delete button is used.
		a.findViewById(R.id.common_title_operat_text).performClick();
	}

	private static List<TradeApi.Address> addresses() {
		// Reads the logged-in user's addresses from the server's trade model, so assertions see
		// what was stored rather than what a screen shows.
		return server.trade.addressesOf(user());
	}

	private static void longPress(ListView list, int position) {
		// Idling first lets the ListView lay out its rows, so getChildAt(position) returns a row.
		// The long-click listener is then called directly with position used as both position and
		// id.
		Backend.idle();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
	}

	// ---- list, delete

	@Test
	public void manageListsTheAddressesAndDeletesOne() throws Exception {
		// Two addresses are added in order, and the second one added must appear as row 0 with its
		// default badge shown.
		login("13932000001");
		addAddress("甲");
		addAddress("乙");
		AddressManageActivity manage = open(AddressManageActivity.class, new Intent());
		ListView list = manage.findViewById(R.id.list_address);
		Backend.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("乙", text(list.getChildAt(0), R.id.tv_name));
		assertTrue(list.getChildAt(0).findViewById(R.id.tv_is_default).isShown());

		// Long-pressing row 0 and confirming deletes that default address on the server, and the
		// one remaining must become the default.
		longPress(list, 0);
		confirm();
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(manage.getString(R.string.alert_delete_success), toast());
		assertEquals("甲", addresses().get(0).name);
		assertTrue("the one left is the default now", addresses().get(0).isdefault);
		// Leaving through the title bar's left button must finish the screen with result code 25.
		manage.findViewById(R.id.titlebar_left_button).performClick();
		assertEquals(25, shadowOf(manage).getResultCode());
	}

	// ---- add

	@Test
	public void newAddressIsCheckedAndReturned() throws Exception {
		// Validation is checked in two stages. A 10-digit phone is refused with the
		// address_phone_length toast at once, without waiting on the looper. An 11-digit number
		// not starting with 1 passes that check, but its message only shows up after waiting, so
		// it comes back from the request.
		login("13932000002");
		AddressAddActivity add = open(AddressAddActivity.class, new Intent());
		type(add, R.id.et_consignee_name, "孙八");
		type(add, R.id.et_cell_number, "1391234567");
		type(add, R.id.et_zip_code, "100010");
		type(add, R.id.et_address_detailed, "东长安街1号");
		save(add);
		assertEquals(add.getString(R.string.address_phone_length), toast());
		type(add, R.id.et_cell_number, "23912345678");
		// The area picker is confirmed without turning any wheel, which must give the area text
		// asserted below.
		add.findViewById(R.id.tv_area).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rightBtn).performClick();
		assertEquals("北京市北京市东城区", text(add, R.id.tv_area));
		save(add);
		Backend.waitFor(() -> "请填写正确的手机号码".equals(toast()));
		assertEquals("请填写正确的手机号码", toast());

		// With a valid number the save finishes with result code 23. The new address is handed
		// back as the Serializable extra selectAddress, with the area text and the detail joined
		// as its address, and it is marked default.
		type(add, R.id.et_cell_number, "13912345678");
		save(add);
		Backend.waitFor(add::isFinishing);
		assertEquals(23, shadowOf(add).getResultCode());
		AddressBean.Address a = (AddressBean.Address) shadowOf(add).getResultIntent().getSerializableExtra("selectAddress");
		assertEquals("北京市北京市东城区东长安街1号", a.getAddress());
		assertTrue(a.getIsdefault());
		assertEquals(110101, addresses().get(0).districtid);
	}

	// ---- edit

	@Test
	public void addressIsLoadedEditedAndSaved() throws Exception {
		login("13932000003");
		int id = addAddress("周九");
		// The id returned by addAddress goes in the addressid extra. The screen loads the record
		// asynchronously, so the test waits for the name field before asserting.
		AddressDetailActivity edit = open(AddressDetailActivity.class, new Intent().putExtra("addressid", id));
		Backend.waitFor(() -> "周九".equals(text(edit, R.id.et_consignee_name)));
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.tv_area));
		assertFalse("a default address stays default", edit.findViewById(R.id.rl_default).isShown());
		type(edit, R.id.et_consignee_name, "吴十");
		save(edit);
		Backend.waitFor(edit::isFinishing);
		// A successful save finishes with result code 4; the name changes on the server while the
		// district id stays the same.
		assertEquals(4, shadowOf(edit).getResultCode());
		assertEquals("吴十", addresses().get(0).name);
		assertEquals(330106, addresses().get(0).districtid);
	}

	// ---- legacy edit

	@Test
	public void legacyEditScreenSavesTheAddress() throws Exception {
		login("13932000004");
		int id = addAddress("郑一");
		// This older screen takes a whole AddressDetailBean.Address in the address extra instead
		// of an id. Gson builds it from JSON written with single quotes, which are swapped for
		// double quotes before parsing; the addressid is the seeded one.
		AddressDetailBean.Address old = new Gson().fromJson(("{'addressid':" + id + ",'shippingname':'郑一',"
				+ "'shippingmobile':'13912345678','provinceid':330000,'cityid':330100,'districtid':330106,"
				+ "'detailaddress':'文三路1号','zipcode':'310012'}").replace('\'', '"'), AddressDetailBean.Address.class);
		AddressModifyActivity edit = open(AddressModifyActivity.class, new Intent().putExtra("address", old));
		assertEquals("浙江省杭州市西湖区", text(edit, R.id.tv_area));
		// a refused save frees the screen so the input can be put right
		type(edit, R.id.et_cell_number, "23912345678");
		save(edit);
		Backend.waitFor(() -> "请填写正确的手机号码".equals(toast()));
		assertFalse(edit.isProgressDialogShowing());
		type(edit, R.id.et_cell_number, "13912345678");
		type(edit, R.id.et_address_detailed, "文二路2号");
		save(edit);
		Backend.waitFor(edit::isFinishing);
		// Result code 6, together with a single address afterwards, shows that the save updated
		// the seeded record rather than adding a second one.
		assertEquals(6, shadowOf(edit).getResultCode());
		assertEquals("文二路2号", addresses().get(0).detail);
		assertEquals(1, addresses().size());
	}

	// ---- coupons

	private static MyCouponsActivity coupons() throws Exception {
		// Waits until rows have arrived or the empty view is shown, so a user without coupons
		// doesn't run the full 10 s. The extra idle lets the list lay out its children so that
		// getChildAt works.
		MyCouponsActivity c = open(MyCouponsActivity.class, new Intent());
		ListView list = c.findViewById(R.id.lv_coupon);
		Backend.waitFor(() -> list.getAdapter().getCount() > 0 || c.findViewById(R.id.ll_empty).isShown());
		Backend.idle();
		return c;
	}

	@Test
	public void couponsAreListedAndTheCheckedOnesDeleted() throws Exception {
		// The test adds no coupons, yet the new user already has three on the server. Row 0's
		// title shows the spend condition, and row 2 carries the iv_right marker for an expired
		// coupon.
		login("13932000005");
		MyCouponsActivity c = coupons();
		ListView list = c.findViewById(R.id.lv_coupon);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("使用条件: 满99元可用", text(list.getChildAt(0), R.id.tv_title));
		assertTrue("an expired coupon is marked", list.getChildAt(2).findViewById(R.id.iv_right).isShown());

		c.findViewById(R.id.common_title_operat_text).performClick();
		// Clicking delete with nothing checked only shows coupon_delete_warning. Checking rows 0
		// and 2 and confirming removes both, leaving one coupon on the server and in the list.
		c.findViewById(R.id.tv_delete).performClick();
		assertEquals(c.getString(R.string.coupon_delete_warning), toast());
		Backend.idle();
		((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
		((CheckBox) list.getChildAt(2).findViewById(R.id.cb_select)).setChecked(true);
		c.findViewById(R.id.tv_delete).performClick();
		confirm();
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(1, server.trade.couponsOf(user()).size());
		assertEquals("满减券", server.trade.couponsOf(user()).get(0).name);
	}

	@Test
	public void couponHeldByAnUnpaidOrderIsNotDeleted() throws Exception {
		// The first coupon is tied to an order committed through Trade/BuyNowCommit with PayMethod
		// 0. Deleting it must be refused with the in-use message, and all three coupons stay on
		// the server and in the list.
		login("13932000006");
		int address = addAddress("王二");
		String coupon = server.trade.couponsOf(user()).get(0).id;
		api("Trade/BuyNowCommit", "ProductId", "102", "SkuId", "" + sku(102, 0), "Count", "1", "ShippingId", "1",
				"PayMethod", "0", "CouponId", coupon, "AddressId", "" + address);
		MyCouponsActivity c = coupons();
		ListView list = c.findViewById(R.id.lv_coupon);
		longPress(list, 0);
		confirm();
		Backend.waitFor(() -> "优惠券正在使用中，不能删除".equals(toast()));
		assertEquals("优惠券正在使用中，不能删除", toast());
		assertEquals(3, server.trade.couponsOf(user()).size());
		assertEquals(3, all(list, R.id.tv_name).size());
	}
}
