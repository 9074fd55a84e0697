/*
 * Robolectric tests that drive the app's widgets through real clicks and measure passes and check
 * what they show: the linked area wheels, the product count dialog, the month calendar, emoji
 * spans, the wrapping radio group and the full-height nested list. The wheel tests read each
 * wheel's adapter through the items helper and move wheels with turn. The calendar expectations
 * are computed from the current clock, so they hold in any month.
 */
package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.solverex.activity.my.address.AddressAddActivity;
import com.solverex.util.EmojiManager;
import com.solverex.widget.FlowRadioGroup;
import com.solverex.widget.NestedListView;
import com.solverex.widget.calendar.CalendarGridViewAdapter;
import com.solverex.widget.calendar.CalendarView;
import com.solverex.widget.dialog.ProductCountDialog;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules of the widgets offered as a library: the linked wheels of the area picker, the count
 * dialog, the month calendar, emoji text and the wrapping radio group.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

	/** The items a wheel shows. */
	static List<String> items(Dialog dialog, int wheelId) throws Exception {
		// The adapter is read from WheelView's private field by reflection; if that field is
		// renamed, getDeclaredField throws NoSuchFieldException and every wheel check fails.
		Field f = WheelView.class.getDeclaredField("mAdapter");
		f.setAccessible(true);
		WheelViewAdapter adapter = (WheelViewAdapter) f.get(dialog.findViewById(wheelId));
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			items.add(adapter.getItemText(i).toString());
		}
		return items;
	}

	/**
	 * Setting the current item is what triggers the dependent wheels to reload, so the item lists
	 * are read only after this call.
	 */
	static void turn(Dialog dialog, int wheelId, int index) {
		((WheelView) dialog.findViewById(wheelId)).setCurrentItem(index);
	}

	@Test
	public void areaWheelsShowTheCitiesOfTheProvinceAndTheDistrictsOfTheCity() throws Exception {
		AddressAddActivity add = Robolectric.buildActivity(AddressAddActivity.class).setup().get();
		TextView area = (TextView) add.findViewById(R.id.tv_area);
		area.performClick();
		// The picker is not reachable from the activity's views, so the dialog the click just
		// opened is taken from ShadowDialog.
		Dialog wheels = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("北京市"), items(wheels, R.id.wheel2));
		assertEquals(Arrays.asList("东城区", "西城区", "朝阳区", "海淀区"), items(wheels, R.id.wheel3));

		// Index 3 is the province whose cities are 广州市 and 深圳市. Turning it resets the city wheel's
		// list, and the district wheel follows the chosen city.
		turn(wheels, R.id.wheel1, 3);
		assertEquals(Arrays.asList("广州市", "深圳市"), items(wheels, R.id.wheel2));
		turn(wheels, R.id.wheel2, 1);
		assertEquals(Arrays.asList("罗湖区", "福田区", "南山区"), items(wheels, R.id.wheel3));
		// the second city of 广东省 stays chosen when 浙江省 has one too: 宁波市
		turn(wheels, R.id.wheel1, 2);
		assertEquals(Arrays.asList("杭州市", "宁波市"), items(wheels, R.id.wheel2));
		assertEquals(Arrays.asList("海曙区", "鄞州区"), items(wheels, R.id.wheel3));
		turn(wheels, R.id.wheel3, 1);
		// Confirming closes the dialog and writes province, city and district joined with no
		// separator.
		wheels.findViewById(R.id.rightBtn).performClick();
		assertFalse(wheels.isShowing());
		assertEquals("浙江省宁波市鄞州区", area.getText().toString());

		// opened again, it starts at the chosen place; a one-city province falls back to its
		// city, the district wheel keeps its place where it fits
		area.performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals(Arrays.asList("海曙区", "鄞州区"), items(again, R.id.wheel3));
		// Province 1 has a single city, so city index 1 no longer fits and falls back to 0.
		// District index 1 still fits among three districts, giving 徐汇区.
		turn(again, R.id.wheel1, 1);
		assertEquals(Arrays.asList("上海市"), items(again, R.id.wheel2));
		assertEquals(Arrays.asList("黄浦区", "徐汇区", "浦东新区"), items(again, R.id.wheel3));
		again.findViewById(R.id.rightBtn).performClick();
		assertEquals("上海市上海市徐汇区", area.getText().toString());
	}

	@Test
	public void countDialogStaysWithinOneAndTheStock() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> chosen = new ArrayList<Integer>();
		final List<String> cancelled = new ArrayList<String>();
		// From the assertions, 4 is the starting count and 5 the stock. The lambdas record cancel
		// clicks and confirmed counts.
		ProductCountDialog dialog = new ProductCountDialog(activity).setData("数量", 4, 5,
				v -> cancelled.add("cancel"), count -> chosen.add(count));
		dialog.show();
		dialog.showInput();
		// The keyboard check runs only after the main looper is moved on 200 ms, so any delay
		// showInput posts must stay under that.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.isSoftInputVisible());
		EditText count = (EditText) dialog.findViewById(R.id.et_goods_count);
		assertEquals("4", count.getText().toString());
		dialog.findViewById(R.id.iv_plus).performClick();
		dialog.findViewById(R.id.iv_plus).performClick();
		assertEquals("5", count.getText().toString());
		// The second plus would reach 6, above the stock of 5. The count stays 5, and the
		// can_not_more text is expected as the last toast.
		assertEquals(activity.getString(R.string.can_not_more), Backend.toast());
		// a typed count over the stock is cut down to the stock
		count.setText("25");
		dialog.findViewById(R.id.rightBtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList(5), chosen);

		// the stock fell below the count in the cart: minus goes to the stock; never under 1
		ProductCountDialog again = new ProductCountDialog(activity).setData("数量", 8, 5,
				v -> cancelled.add("cancel"), c -> chosen.add(c));
		again.show();
		EditText count2 = (EditText) again.findViewById(R.id.et_goods_count);
		// One minus jumps straight to the stock, 5, not to 7.
		again.findViewById(R.id.iv_minus).performClick();
		assertEquals("5", count2.getText().toString());
		// Six more presses go 4, 3, 2, 1, then stay at 1 twice.
		for (int i = 0; i < 6; i++) {
			again.findViewById(R.id.iv_minus).performClick();
		}
		assertEquals("1", count2.getText().toString());
		// nothing typed: nothing chosen; cancel goes to the caller
		count2.setText("");
		// With an empty field, confirm adds nothing, so the list still holds only the first
		// dialog's 5.
		again.findViewById(R.id.rightBtn).performClick();
		assertEquals(Arrays.asList(5), chosen);
		again.findViewById(R.id.leftBtn).performClick();
		assertEquals(Arrays.asList("cancel"), cancelled);
	}

	@Test
	public void calendarShowsSixWeeksFromSundayAndTakesTapsOnItsMonthOnly() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CalendarView calendar = new CalendarView(activity);
		activity.setContentView(calendar);
		shadowOf(getMainLooper()).idle();
		final List<Date> tapped = new ArrayList<Date>();
		final List<String> months = new ArrayList<String>();
		calendar.setOnClickCalendarItem(date -> tapped.add(date));
		calendar.setOnPageChangedCallBack((year, month) -> months.add(year + "-" + month));
		calendar.displayCurrentMonth();
		CalendarGridViewAdapter page = calendar.getCurCalendarPagerAdapter();

		Calendar now = Calendar.getInstance();
		Calendar first = Calendar.getInstance();
		first.set(Calendar.DAY_OF_MONTH, 1);
		Calendar cell = Calendar.getInstance();
		// 42 cells are six rows of seven days, enough for any month whatever weekday its 1st falls
		// on.
		assertEquals(42, page.getCount());
		cell.setTime(page.getItem(0).date);
		assertEquals(Calendar.SUNDAY, cell.get(Calendar.DAY_OF_WEEK));
		// The map holds only this month's days, so its size equals the month's length.
		assertEquals(now.getActualMaximum(Calendar.DAY_OF_MONTH), page.getMap().size());
		// the 1st sits in the first row at its weekday, or in the second row when it is a Sunday
		int firstPos = first.get(Calendar.DAY_OF_WEEK) - 1 + (first.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : 0);
		assertEquals(page.getMap().get(1), page.getItem(firstPos));

		GridView grid = new GridView(activity);
		// firstPos is never below 1, so cell 0 always belongs to the previous month and its tap
		// must not reach the listener. The bare GridView is only the parent that getView needs.
		page.getView(0, null, grid).performClick();
		assertEquals(0, tapped.size());
		// Nine cells after the 1st is the 10th of the current month.
		page.getView(firstPos + 9, null, grid).performClick();
		cell.setTime(tapped.get(0));
		assertEquals(10, cell.get(Calendar.DAY_OF_MONTH));
		assertEquals(now.get(Calendar.MONTH), cell.get(Calendar.MONTH));

		calendar.findViewById(R.id.title_next).performClick();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		int m = next.get(Calendar.MONTH) + 1;
		// The title pads the month to two digits (for example 2024年03月), while the page-change
		// callback gets the 1-based month without padding.
		assertEquals(next.get(Calendar.YEAR) + "年" + (m < 10 ? "0" + m : "" + m) + "月",
				((TextView) calendar.findViewById(R.id.title_cur_month)).getText().toString());
		assertEquals(next.get(Calendar.YEAR) + "-" + m, months.get(months.size() - 1));
	}

	@Test
	public void emojiNamesBecomePicturesAndUnknownOnesStayText() {
		// Only names the emoji table knows become ImageSpans. The span covers the bracketed name,
		// so the characters of the text are unchanged.
		CharSequence text = EmojiManager.getInstance().toEmojiSpannable("今天[微笑]，[未知][赞]");
		Spanned spanned = (Spanned) text;
		ImageSpan[] spans = spanned.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(2, spans.length);
		assertEquals("[微笑]", text.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
		assertEquals("[赞]", text.subSequence(spanned.getSpanStart(spans[1]), spanned.getSpanEnd(spans[1])).toString());
		assertEquals("今天[微笑]，[未知][赞]", text.toString());
	}

	@Test
	public void flowGroupWrapsItsButtonsAndNestedListShowsEveryRow() {
		Context context = RuntimeEnvironment.getApplication();
		FlowRadioGroup group = new FlowRadioGroup(context);
		for (int i = 0; i < 4; i++) {
			View child = new View(context);
			child.setMinimumWidth(100);
			child.setMinimumHeight(40);
			group.addView(child);
		}
		// 15 between the buttons, 10 above each row: two fit into 300, the third starts row two
		group.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		// Two rows of 50 give 100.
		assertEquals(100, group.getMeasuredHeight());
		group.layout(0, 0, 300, 100);
		assertEquals(115, group.getChildAt(1).getLeft());
		assertEquals(10, group.getChildAt(1).getTop());
		assertEquals(0, group.getChildAt(2).getLeft());
		// The second row's top is 50 + 10.
		assertEquals(60, group.getChildAt(2).getTop());
		assertEquals(115, group.getChildAt(3).getLeft());

		// in a scroll view (no height limit) the nested list is as tall as all its rows
		NestedListView list = new NestedListView(context);
		list.setDividerHeight(0);
		list.setAdapter(new ArrayAdapter<String>(context, 0, Arrays.asList("a", "b", "c", "d", "e")) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = new View(getContext());
				row.setMinimumHeight(40);
				return row;
			}
		});
		// A height spec of 0 is UNSPECIFIED mode, the same as inside a scroll view. With no
		// dividers, five rows of 40 give 200.
		list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), 0);
		assertEquals(200, list.getMeasuredHeight());
	}
}
