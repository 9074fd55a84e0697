/*
 * Drives a care's readings and device screens against the server and checks their views or the
 * server's data. Readings are posted straight through Backend.call. Then the trend tab, calendar,
 * chart tab, pressure and sugar histories, manual input, serial and QR binding, the scanner,
 * picture decoding, the device list and unbind are opened with Robolectric. Each test first logs
 * in a new user with one care and saves that care as current, keeping the token and care id in
 * fields for direct calls. A pressure is sent as time-systolic-diastolic-pulse and a sugar as
 * time-value-state, and readings() counts what the server holds so deletes can be checked there
 * rather than on screen.
 */
package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.solverex.account.AccountSession;
import com.solverex.activity.main.BindDeviceActivity;
import com.solverex.activity.main.InputSnActivity;
import com.solverex.activity.main.ManualInputActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.activity.my.devices.DeviceDetailActivity;
import com.solverex.activity.my.devices.MySmartDevicesActivity;
import com.solverex.activity.qrscan.CaptureActivityPortrait;
import com.solverex.activity.qrscan.DecodeImageActivity;
import com.solverex.activity.runchart.PressureDataActivity;
import com.solverex.activity.runchart.SugarDataActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.widget.calendar.CalendarGridViewAdapter;
import com.solverex.widget.calendar.CalendarView;
import com.solverex.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.solverex.Backend.rows;
import static com.solverex.Backend.text;
import static com.solverex.Backend.toast;
import static com.solverex.CareTest.clickText;
import static com.solverex.CareTest.findText;
import static com.solverex.CareTest.lastBroadcast;
import static com.solverex.CareTest.pick;
import static com.solverex.CareTest.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The readings and devices of a care: the trend tab (day readings with report and advice, month
 * calendar, charts), the pressure and sugar histories with delete, the manual input,
 * binding a device by serial or QR code, the scanner's answers, decoding a QR picture
 * and the device list with detail and unbind, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HealthDataTest {

	/**
	 * Set by userWithCare and used by every direct server call. A second call to userWithCare
	 * replaces both values with the new user's.
	 */
	private String token;
	private String careid;

	/** The time n minutes ago as the app sends it. */
	static String minutesAgo(int n) {
		// Seconds are fixed at 00 in the default time zone. For example, n=1 at 10:15:42 gives
		// that day's 10:14:00.
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:00").format(new Date(System.currentTimeMillis() - n * 60000L));
	}

	/** A new logged-in user whose one care is the current one. */
	private void userWithCare(String mobile) throws Exception {
		// Logs in a user new to the server, adds one care named 老爸 and makes it the session's
		// current care, so every screen opened afterwards acts on that care.
		token = Backend.loginNewUser(mobile).getData().getToken();
		careid = CareTest.addCare(token, "老爸", true);
		AccountSession.getInstance().saveCareId(careid);
	}

	private void add(String bp, String glu) throws Exception {
		// A null reading is sent as an empty string, so one call can add only a pressure or only a
		// sugar. The server must answer with status 0.
		assertEquals(0, Backend.call("HomePage/AddMonitoringData", "token", token, "careid", careid,
				"bp", bp == null ? "" : bp, "glu", glu == null ? "" : glu).get("status").getAsInt());
	}

	private int readings() throws Exception {
		// Takes one page of 100 from each history and adds the two sizes. The tests stay below
		// that size, so the sum is the care's total number of readings.
		return Backend.call("TrendChart/BPMeasurementData", "token", token, "careid", careid, "pagesize", "100",
				"pageindex", "1").getAsJsonObject("data").getAsJsonArray("bps").size()
				+ Backend.call("TrendChart/BGMeasurementData", "token", token, "careid", careid, "pagesize", "100",
				"pageindex", "1").getAsJsonObject("data").getAsJsonArray("bgs").size();
	}

	private UiLogicActivity openTrendTab() throws Exception {
		// Opens the main frame on the trend tab. The method waits until both the health report and
		// the day report have text, which shows that their answers have arrived.
		UiLogicActivity a = Robolectric.buildActivity(UiLogicActivity.class).setup().get();
		a.findViewById(R.id.tab_run_chart).performClick();
		Backend.waitFor(() -> a.findViewById(R.id.health_report) != null && text(a, R.id.health_report).length() > 0
				&& text(a, R.id.inday_report).length() > 0);
		return a;
	}

	@Test
	public void theTrendTabShowsTheDaysReadingsWithReportAndAdvice() throws Exception {
		userWithCare("13950000021");
		// Five pressures whose systolic value is "1" + (i+4) + "0": i=5 gives 190 at six minutes
		// ago, and i=1 gives 150 at two minutes ago. All five are high, and one normal sugar
		// follows at one minute ago.
		for (int i = 5; i >= 1; i--) {
			add(minutesAgo(i + 1) + "-1" + (i + 4) + "0-95-80", null);
		}
		add(null, minutesAgo(1) + "-5.0-2");
		UiLogicActivity a = openTrendTab();

		ViewGroup pressure = a.findViewById(R.id.pitem);
		// Both the newest and the oldest systolic value appear in the pressure block.
		assertNotNull(findText(pressure, "190"));
		assertNotNull(findText(pressure, "150"));
		ViewGroup sugar = a.findViewById(R.id.sitem);
		assertNotNull(findText(sugar, "5.0"));
		assertNotNull(findText(sugar, string(R.string.before_meal)));
		// The day report counts five pressures, all of them high, and one sugar, neither high nor
		// low. The advice therefore has a single line, about pressure.
		assertEquals("1.当日测量血压5次，偏高5次，偏低0次\n2.当日测量血糖1次，偏高0次，偏低0次", text(a, R.id.inday_report));
		assertEquals("1.血压偏高，请低盐饮食、规律作息，必要时遵医嘱服药", text(a, R.id.inday_expert_advice));

		// five readings or more: "all data" opens the day's pressure list
		clickText(pressure, string(R.string.lay_btn_all_data));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PressureDataActivity.class.getName(), next.getComponent().getClassName());
		// The list opens for today, passed in the date extra as yyyy/MM/dd.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(new Date()), next.getStringExtra("date"));
	}

	@Test
	public void theCalendarFlagsDaysPagesMonthsAndOpensADay() throws Exception {
		userWithCare("13950000022");
		// The 15th of last month gets a normal pressure (118/76) and a high sugar (8.0). Today
		// gets one high pressure.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DAY_OF_MONTH, 15);
		String day15 = new SimpleDateFormat("yyyy/MM/dd").format(last.getTime());
		add(day15 + " 09:00:00-118-76-70", day15 + " 09:30:00-8.0-1");
		add(minutesAgo(1) + "-150-95-80", null);
		UiLogicActivity a = openTrendTab();
		CalendarView calendar = a.findViewById(R.id.calendar);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// In this test flag1 follows pressure and flag2 follows sugar: 0 for high, 1 for normal,
		// -1 for none. Today's high pressure gives flag1 0, and no sugar gives flag2 -1. The wait
		// watches flag1 because the day's entry can exist before the month's answer fills it.
		Backend.waitFor(() -> calendar.getCurCalendarPagerAdapter().getMap().get(today).flag1 == 0);
		assertEquals(0, calendar.getCurCalendarPagerAdapter().getMap().get(today).flag1);
		assertEquals(-1, calendar.getCurCalendarPagerAdapter().getMap().get(today).flag2);

		// title_pre pages back one month. On the 15th, the normal pressure gives flag1 1 and the
		// high sugar gives flag2 0.
		a.findViewById(R.id.title_pre).performClick();
		Backend.waitFor(() -> calendar.getCurCalendarPagerAdapter().getMap().get(15).flag2 == 0);
		CalendarGridViewAdapter month = calendar.getCurCalendarPagerAdapter();
		assertEquals(1, month.getMap().get(15).flag1);
		assertEquals(0, month.getMap().get(15).flag2);

		// tapping the 15th shows that day's readings
		for (int i = 0; i < month.getCount(); i++) {
			if (month.getItem(i) == month.getMap().get(15)) {
				month.getView(i, null, (ViewGroup) calendar.getParent()).performClick();
			}
		}
		Backend.waitFor(() -> text(a, R.id.inday_report).contains("血糖"));
		// The report time shows day15 with dashes, as yyyy-MM-dd.
		assertEquals(day15.replace('/', '-'), text(a, R.id.report_time));
		assertNotNull(findText(a.findViewById(R.id.pitem), "118"));
		assertNotNull(findText(a.findViewById(R.id.sitem), "8.0"));
		// Only the sugar was high that day, so the advice has one line.
		assertEquals("1.血糖偏高，请控制主食和甜食，餐后适量运动", text(a, R.id.inday_expert_advice));
	}

	@Test
	public void theChartTabShowsTheLatestReadingsAndTheMonthReport() throws Exception {
		userWithCare("13950000023");
		// Two pressures and two sugars, where the later pair holds the high values. The chart
		// tab's latest pressure is 150/95 with pulse 80, and each kind counts one high reading out
		// of two in the 30-day report.
		add(minutesAgo(3) + "-118-76-70", minutesAgo(3) + "-5.0-2");
		add(minutesAgo(2) + "-150-95-80", minutesAgo(2) + "-8.0-1");
		UiLogicActivity a = openTrendTab();
		a.findViewById(R.id.tab2).performClick();

		assertEquals(View.VISIBLE, a.findViewById(R.id.tab2chart1).getVisibility());
		// Spaces are removed, so only the values and their order are compared.
		assertTrue(text(a, R.id.bpvalue_date).replace(" ", "").endsWith(":150/95心率:80"));
		// The two sugar labels show 5.0, sent with state 2, and 8.0, sent with state 1.
		assertTrue(text(a, R.id.bgvalue_date).endsWith(":5.0"));
		assertTrue(text(a, R.id.bgvalue_date2).endsWith(":8.0"));
		assertEquals("1.近30天测量血压2次，偏高1次，偏低0次\n2.近30天测量血糖2次，偏高1次，偏低0次", text(a, R.id.health_report));
		assertTrue(text(a, R.id.expert_advice).startsWith("1.血压偏高"));
		assertTrue(text(a, R.id.expert_advice).contains("2.血糖偏高"));
	}

	@Test
	public void thePressureHistoryListsNewestFirstAndDeletesSingleOrShownRows() throws Exception {
		userWithCare("13950000024");
		// Three pressures, of which only 150/95 is abnormal and 110/70 is the newest.
		add(minutesAgo(4) + "-118-76-70", null);
		add(minutesAgo(3) + "-150-95-80", null);
		add(minutesAgo(2) + "-110-70-65", null);
		PressureDataActivity a = Robolectric.buildActivity(PressureDataActivity.class).setup().get();
		ListView list = a.findViewById(R.id.list);
		Backend.waitFor(() -> rows(list).getCount() == 3);
		// Row 0 shows 110, the newest reading, so the list runs newest first. tab3 then keeps only
		// the abnormal reading.
		assertEquals("110", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.p_itemtxt1)).getText());
		a.findViewById(R.id.tab3).performClick();
		assertEquals(1, rows(list).getCount());
		a.findViewById(R.id.tab1).performClick();

		// edit mode: delete the first row
		a.findViewById(R.id.common_title_operat_text).performClick();
		ListView edit = a.findViewById(R.id.list_edit);
		// Deleting one row in edit mode removes it on the server, which then holds two readings.
		// The screen also sends the day-refresh broadcast.
		edit.getAdapter().getView(0, null, edit).findViewById(R.id.delete).performClick();
		Backend.waitFor(() -> rows(list).getCount() == 2);
		assertEquals(2, readings());
		assertNotNull(lastBroadcast("ACTION_REFRESH_MONITOR_INDAY"));

		// delete what the abnormal tab shows; the normal reading stays
		a.findViewById(R.id.tab3).performClick();
		// With the abnormal tab shown, the title's delete followed by OK removes only the rows
		// that tab lists. That leaves 118 on the all tab.
		a.findViewById(R.id.title_swipe_left).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.ok));
		Backend.waitFor(() -> rows(list).getCount() == 0);
		assertEquals(1, readings());
		a.findViewById(R.id.tab1).performClick();
		assertEquals(1, rows(list).getCount());
		assertEquals("118", ((TextView) rows(list).getView(0, null, list).findViewById(R.id.p_itemtxt1)).getText());
	}

	@Test
	public void theSugarHistoryOfADayListsAndDeletesItsReadings() throws Exception {
		userWithCare("13950000025");
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday's sugar lies outside the date passed to the screen, so only today's two are
		// listed. tab3 shows the one high reading, 8.0.
		add(null, new SimpleDateFormat("yyyy/MM/dd").format(yesterday.getTime()) + " 08:00:00-6.0-2");
		add(null, minutesAgo(3) + "-5.0-2");
		add(null, minutesAgo(2) + "-8.0-1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SugarDataActivity.class)
				.putExtra("date", new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		SugarDataActivity a = Robolectric.buildActivity(SugarDataActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.list);
		Backend.waitFor(() -> rows(list).getCount() == 2);
		assertEquals(2, rows(list).getCount());
		a.findViewById(R.id.tab3).performClick();
		assertEquals(1, rows(list).getCount());
		a.findViewById(R.id.tab1).performClick();

		a.findViewById(R.id.common_title_operat_text).performClick();
		// Deleting all shown rows removes today's two sugars, and the server keeps yesterday's.
		a.findViewById(R.id.title_swipe_left).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.ok));
		Backend.waitFor(() -> rows(list).getCount() == 0);
		// only the shown day's readings were deleted
		assertEquals(1, readings());
	}

	@Test
	public void manualInputSavesAPressureAndASugarReading() throws Exception {
		userWithCare("13950000026");
		ManualInputActivity a = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
		// Every wheel is confirmed through CareTest.pick. The values checked below (120, 80, 72
		// and sugar 7.0) come from these picks, and checking item_blood2_checkbox gives the sugar
		// state 2.
		pick(a, R.id.item_time, 0, -1);
		pick(a, R.id.item_presure1, 0, -1);
		pick(a, R.id.item_presure2, 0, -1);
		pick(a, R.id.item_presure3, 0, -1);
		pick(a, R.id.item_time2, 0, -1);
		pick(a, R.id.item_blood1, 0, -1);
		a.findViewById(R.id.item_blood2_checkbox).performClick();
		// The title action saves, and the screen finishes once the server answers.
		a.findViewById(R.id.common_title_operat_text).performClick();
		Backend.waitFor(a::isFinishing);

		assertTrue(a.isFinishing());
		String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
		// The data is read back through MonitorDataInDay for today. The first pressure and the
		// first sugar are the ones just entered.
		JsonObject day = Backend.call("TrendChart/MonitorDataInDay", "token", token, "careid", careid,
				"date", today).getAsJsonObject("data");
		JsonObject bp = day.getAsJsonArray("bps").get(0).getAsJsonObject();
		assertEquals(120, bp.get("sys").getAsInt());
		assertEquals(80, bp.get("dia").getAsInt());
		assertEquals(72, bp.get("pul").getAsInt());
		JsonObject glu = day.getAsJsonArray("glus").get(0).getAsJsonObject();
		assertEquals(7.0f, glu.get("glu").getAsFloat(), 0.001);
		assertEquals(2, glu.get("state").getAsInt());
		// One save sends both the day-refresh and the home-refresh broadcasts.
		assertNotNull(lastBroadcast("ACTION_REFRESH_MONITOR_INDAY"));
		assertNotNull(lastBroadcast("ACTION_REFRESH_HOME_DATA"));
	}

	@Test
	public void manualInputRefusesAnIncompleteOrInvertedPressure() throws Exception {
		userWithCare("13950000027");
		ManualInputActivity a = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
		pick(a, R.id.item_time, 0, -1);
		// Only the time and systolic wheels are set, so saving is refused with the
		// kj_create_account_tip toast.
		pick(a, R.id.item_presure1, 0, -1);
		a.findViewById(R.id.common_title_operat_text).performClick();
		assertEquals(string(R.string.kj_create_account_tip), toast());

		pick(a, R.id.item_presure3, 0, -1);
		pick(a, R.id.item_presure2, R.id.wheel1, 1); // 180: above the systolic 120
		a.findViewById(R.id.common_title_operat_text).performClick();
		// All three pressure values are set, but the second is above the first, so the
		// pressure_value_exception toast is shown.
		assertEquals(string(R.string.presure_value_exception), toast());
		// Idle lets pending work finish, so the checks below prove that nothing was sent and the
		// screen stayed open.
		Backend.idle();
		assertFalse(a.isFinishing());
		assertEquals(0, readings());
	}

	@Test
	public void manualInputAcceptsAnEarlierDayAtALaterClockTime() throws Exception {
		// The default zone is changed and restored in finally, so later tests see the original
		// zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			// a zone where it is neither the 1st of January nor 23 o'clock yet
			for (int h = -12; h <= 14; h++) {
				// Offsets from -12 to +14 are tried in order, and the first that fits is kept. If
				// none fits, the loop ends on +14.
				TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", h)));
				Calendar now = Calendar.getInstance();
				if (now.get(Calendar.DAY_OF_YEAR) > 1 && now.get(Calendar.HOUR_OF_DAY) < 23) {
					break;
				}
			}
			ManualInputActivity a = Robolectric.buildActivity(ManualInputActivity.class).setup().get();
			// The time wheels are set to the first day of the year at 23 o'clock: an earlier day
			// than today, but a later clock time than now. Confirming must accept this, close the
			// dialog and fill in the time text.
			a.findViewById(R.id.item_time).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			((WheelView) d.findViewById(R.id.wheel1)).setCurrentItem(0);
			((WheelView) d.findViewById(R.id.wheel2)).setCurrentItem(0); // 1 January
			((WheelView) d.findViewById(R.id.wheel3)).setCurrentItem(23);
			d.findViewById(R.id.rightBtn).performClick();
			assertFalse(d.isShowing());
			assertFalse(text(a, R.id.item_time_text).isEmpty());
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/** The user's devices as Account/MyDevice lists them, "serial,serial". */
	private String devices() throws Exception {
		// The devices of all the user's cares are joined with commas in the server's order. With
		// no devices the result is an empty string.
		StringBuilder sb = new StringBuilder();
		for (JsonElement care : Backend.call("Account/MyDevice", "token", token)
				.getAsJsonObject("data").getAsJsonArray("cares")) {
			for (JsonElement d : care.getAsJsonObject().getAsJsonArray("device")) {
				sb.append(sb.length() == 0 ? "" : ",").append(d.getAsJsonObject().get("deviceid").getAsString());
			}
		}
		return sb.toString();
	}

	private void typeSerial(InputSnActivity a, String serial) {
		((EditText) a.findViewById(R.id.edit_sn)).setText(serial);
		a.findViewById(R.id.common_title_operat_text).performClick();
	}

	@Test
	public void bindingATypedSerialBindsTheDeviceToTheCurrentCare() throws Exception {
		userWithCare("13950000031");
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
		// item1 starts the serial input screen for a result. That intent is then used to build
		// InputSnActivity, as the real start would.
		bind.findViewById(R.id.bind_device_item1).performClick();
		ShadowActivity.IntentForResult typed = shadowOf(bind).getNextStartedActivityForResult();
		assertEquals(InputSnActivity.class.getName(), typed.intent.getComponent().getClassName());

		InputSnActivity a = Robolectric.buildActivity(InputSnActivity.class, typed.intent).setup().get();
		typeSerial(a, "XYZ123");
		// An unknown serial gets the server's message as a toast and the screen stays open. A
		// known serial finishes the screen with result 1 and binds the device to the current care.
		Backend.waitFor(() -> "无效的设备序列号".equals(toast()));
		assertFalse(a.isFinishing());
		typeSerial(a, "BPA1000031");
		Backend.waitFor(a::isFinishing);
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals("绑定成功", toast());
		assertEquals("BPA1000031", devices());
		assertNotNull(lastBroadcast("ACTION_REFRESH_HOME_DATA"));

		// the choice screen tells the device list to reload
		shadowOf(bind).receiveResult(typed.intent, 1, null);
		// Result 1 from the serial screen makes the choice screen finish with 3. The device list
		// reads 3 as a reload, as myDevicesListsTheBoundDevicesByCare shows.
		assertEquals(3, shadowOf(bind).getResultCode());
		assertTrue(bind.isFinishing());
	}

	@Test
	public void aDeviceBoundToAnotherCareCannotBeBoundAgain() throws Exception {
		userWithCare("13950000032");
		// The first user binds GL1000032 by a direct call. userWithCare then switches the token
		// and care to a second user, whose bind of the same serial is refused.
		Backend.call("BindedDeviceOperate/BindedDevice", "token", token, "careid", careid, "deviceid", "GL1000032");
		userWithCare("13950000033");
		InputSnActivity a = Robolectric.buildActivity(InputSnActivity.class).setup().get();
		typeSerial(a, "GL1000032");
		Backend.waitFor(() -> "该设备已被绑定".equals(toast()));
		assertEquals("该设备已被绑定", toast());
		assertFalse(a.isFinishing());
		// The refused bind leaves the second user with no devices.
		assertEquals("", devices());
	}

	/**
	 * The scanner as its camera's decode thread hands it a text. Its beep fails to load (the
	 * screen goes on without it): closing the sound's file descriptor needs java.io opened to
	 * Robolectric on this JDK.
	 */
	private static CaptureActivityPortrait scan(String text) {
		// The beep's file descriptor is mapped to the name "beep", and that source is set to throw
		// when loaded.
		DataSource.setFileDescriptorTransform((fd, offset) -> "beep");
		ShadowMediaPlayer.addException(DataSource.toDataSource("beep"), new IOException("no sound here"));
		CaptureActivityPortrait a = Robolectric.buildActivity(CaptureActivityPortrait.class).setup().get();
		// handleDecode is called directly with the text, and the scanner picks its action from
		// what the text holds.
		a.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
		return a;
	}

	@Test
	public void scanningADeviceCodeBindsItToTheCurrentCare() throws Exception {
		userWithCare("13950000034");
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
		bind.findViewById(R.id.bind_device_item2).performClick();
		ShadowActivity.IntentForResult scanner = shadowOf(bind).getNextStartedActivityForResult();
		assertEquals(CaptureActivityPortrait.class.getName(), scanner.intent.getComponent().getClassName());

		// A device serial finishes the scanner with result 2 and binds the device. The choice
		// screen passes 2 on as 3 as well.
		CaptureActivityPortrait a = scan("BPW2000034");
		Backend.waitFor(a::isFinishing);
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("BPW2000034", devices());
		assertNotNull(lastBroadcast("ACTION_REFRESH_HOME_DATA"));

		shadowOf(bind).receiveResult(scanner.intent, 2, null);
		assertEquals(3, shadowOf(bind).getResultCode());
	}

	@Test
	public void scannedCodesAreHandledByTheirType() throws Exception {
		userWithCare("13950000035");
		// A goods: prefix finishes with RESULT_FIRST_USER, with the id after the colon in the
		// content extra.
		CaptureActivityPortrait goods = scan("goods:101");
		Backend.waitFor(goods::isFinishing);
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(goods).getResultCode());
		assertEquals("101", shadowOf(goods).getResultIntent().getStringExtra("content"));

		// A URL starts a view intent carrying the same text as its data.
		CaptureActivityPortrait url = scan("https://example.com/health");
		Backend.waitFor(() -> shadowOf(url).peekNextStartedActivity() != null);
		Intent view = shadowOf(url).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/health", view.getDataString());

		// Any other text is shown in a dialog.
		scan("血压计说明书");
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "血压计说明书") != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "血压计说明书"));

		// an invite (type 4), also read from a picture, is MoneyTest's
		CaptureActivityPortrait gone = scan("goods:302");
		Backend.waitFor(gone::isFinishing);
		assertEquals("商品不存在或已下架", toast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureOfAQrCodeDecodesToItsText() throws Exception {
		// The QR matrix is painted pixel by pixel into a 240 by 240 bitmap, black for set modules
		// and white otherwise, and then stored as PNG.
		BitMatrix code = new QRCodeWriter().encode("BPA1000037", BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		Uri withCode = Uri.parse("content://media/external/images/media/1");
		Uri blank = Uri.parse("content://media/external/images/media/2");
		final byte[] png = png(picture);
		final byte[] white = png(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
		// Two content URIs are served from memory, one holding the code and one blank. The gallery
		// result chosen below picks which one the screen opens.
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		resolver.registerInputStreamSupplier(withCode, () -> new ByteArrayInputStream(png));
		resolver.registerInputStreamSupplier(blank, () -> new ByteArrayInputStream(white));

		DecodeImageActivity a = Robolectric.buildActivity(DecodeImageActivity.class).setup().get();
		// The screen asks the gallery for a picture as soon as it starts.
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(withCode));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The decoded text comes back in the result extra with RESULT_OK, and the screen finishes.
		assertEquals("BPA1000037", shadowOf(a).getResultIntent().getStringExtra("result"));
		assertTrue(a.isFinishing());

		// The blank picture holds no code, so the qr_decode_failed toast shows and the result is
		// cancelled.
		DecodeImageActivity none = Robolectric.buildActivity(DecodeImageActivity.class).setup().get();
		shadowOf(none).receiveResult(shadowOf(none).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(blank));
		assertEquals(string(R.string.qr_decode_failed), toast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}

	private static byte[] png(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect on the bytes.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void myDevicesListsTheBoundDevicesByCare() throws Exception {
		userWithCare("13950000038");
		MySmartDevicesActivity a = Robolectric.buildActivity(MySmartDevicesActivity.class).setup().get();
		// A user with no devices sees the empty view.
		Backend.waitFor(() -> a.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_empty).getVisibility());

		// bound meanwhile; the bind screen's result 3 reloads the list
		Backend.call("BindedDeviceOperate/BindedDevice", "token", token, "careid", careid, "deviceid", "BPA1000038");
		// The device is bound by a direct call. The bind screen's result 3 then makes the list
		// reload and show the care with its device.
		a.findViewById(R.id.tv_bind_device).performClick();
		ShadowActivity.IntentForResult bind = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BindDeviceActivity.class.getName(), bind.intent.getComponent().getClassName());
		shadowOf(a).receiveResult(bind.intent, 3, null);
		ListView list = a.findViewById(R.id.list_devices);
		Backend.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, list.getVisibility());

		View care = list.getAdapter().getView(0, null, list);
		assertEquals("老爸", ((TextView) care.findViewById(R.id.tv_nickname)).getText().toString());
		ListView devices = care.findViewById(R.id.nlv_devices);
		View device = devices.getAdapter().getView(0, null, devices);
		assertEquals("电子血压计 BP-A1", ((TextView) device.findViewById(R.id.tv_device_name)).getText().toString());
		// Clicking the device opens DeviceDetailActivity with request code 37, carrying both the
		// serial and the bind id as extras.
		device.findViewById(R.id.ll_device).performClick();
		ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DeviceDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(37, detail.requestCode);
		assertEquals("BPA1000038", detail.intent.getStringExtra("DEVICEID"));
		assertNotNull(detail.intent.getStringExtra("BINDDEVICEID"));

		// a goods code scanned on the bind screen opens the goods
		shadowOf(a).receiveResult(bind.intent, 2, new Intent().putExtra("content", "101"));
		// Result 2 with a content extra is read as a goods id and opens GoodsDetailActivity with
		// that id as the int PRODUCT_ID.
		Intent goods = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), goods.getComponent().getClassName());
		assertEquals(101, goods.getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void aGoodsCodeScannedFromMyDevicesOpensTheGoods() throws Exception {
		userWithCare("13950000040");
		MySmartDevicesActivity a = Robolectric.buildActivity(MySmartDevicesActivity.class).setup().get();
		a.findViewById(R.id.tv_bind_device).performClick();
		ShadowActivity.IntentForResult bindFor = shadowOf(a).getNextStartedActivityForResult();
		// The whole chain runs end to end: the scanner's result goes into the bind screen, then
		// the bind screen's result and intent go into the list, which opens the goods.
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class, bindFor.intent).setup().get();
		bind.findViewById(R.id.bind_device_item2).performClick();
		ShadowActivity.IntentForResult scanner = shadowOf(bind).getNextStartedActivityForResult();
		CaptureActivityPortrait goods = scan("goods:101");
		Backend.waitFor(goods::isFinishing);
		shadowOf(bind).receiveResult(scanner.intent, shadowOf(goods).getResultCode(), shadowOf(goods).getResultIntent());
		assertTrue(bind.isFinishing());
		shadowOf(a).receiveResult(bindFor.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(101, detail.getIntExtra("PRODUCT_ID", -1));
	}

	@Test
	public void unbindingADeviceCanDeleteTheReadingsItSent() throws Exception {
		userWithCare("13950000039");
		Backend.call("BindedDeviceOperate/BindedDevice", "token", token, "careid", careid, "deviceid", "BPA1000039");
		// One reading is sent by the device itself through the server, and another is added by
		// hand. Unbinding with clear_history must remove only the device's reading.
		Backend.start().health.measured("BPA1000039", minutesAgo(5) + "-150-95-80", null);
		add(minutesAgo(2) + "-118-76-70", null);
		// The bind id is taken from the first device of the first care.
		String bindId = Backend.call("Account/MyDevice", "token", token).getAsJsonObject("data").getAsJsonArray("cares")
				.get(0).getAsJsonObject().getAsJsonArray("device").get(0).getAsJsonObject().get("binddeviceid").getAsString();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceDetailActivity.class)
				.putExtra("BINDDEVICEID", bindId).putExtra("DEVICEID", "BPA1000039");
		DeviceDetailActivity a = Robolectric.buildActivity(DeviceDetailActivity.class, intent).setup().get();
		Backend.waitFor(() -> text(a, R.id.tv_imei).equals("BPA1000039"));
		assertEquals("电子血压计 BP-A1", text(a, R.id.tv_device_name));
		assertEquals("BP-A1", text(a, R.id.tv_type));

		a.findViewById(R.id.tv_unbind).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// clear_history is ticked before OK, so the unbind also deletes that device's readings.
		// The screen then finishes with result 38.
		clickText(dialog, string(R.string.clear_history));
		clickText(dialog, string(R.string.ok));
		Backend.waitFor(a::isFinishing);
		assertEquals(38, shadowOf(a).getResultCode());
		assertEquals("", devices());
		// the device's reading went with it, the typed-in one stays
		assertEquals(1, readings());
	}
}
