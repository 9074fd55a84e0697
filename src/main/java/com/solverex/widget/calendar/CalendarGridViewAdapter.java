/*
 * Supplies the 42 day cells (six rows of seven, starting on a Sunday) for one month page, draws
 * each cell's day number, selection and today highlight and two marker icons, and reports taps on
 * days of the displayed month. The constructor rewinds the start calendar to the grid's first
 * Sunday, then getDates walks it forward one day per cell, collecting items in order and indexing
 * the displayed month's days by day-of-month in the map returned by getMap. Callers can set item
 * flags through that map; getView reads them, and a tap moves the selection and redraws.
 */
package com.solverex.widget.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.util.DensityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CalendarGridViewAdapter extends BaseAdapter {
	ArrayList<CalendarItem> titles;
	Resources resources;
	private Context mContext;
	/**
	 * The constructor moves this to the first grid cell, then getDates advances it 42 days, so
	 * after construction it no longer holds the month start.
	 */
	private Calendar calStartDate = Calendar.getInstance();
	/**
	 * Selected date, starting as now; changed by setSelectedDate and by taps.
	 */
	private Calendar calToday = Calendar.getInstance();
	final Calendar mToday = Calendar.getInstance();
	private Calendar calSelected;
	/**
	 * Zero-based month shown by this page; cells from other months are greyed out and ignore taps.
	 */
	private int iMonthViewCurrentMonth = 0;
	HashMap<Integer, CalendarItem> mHashMap = new HashMap<Integer, CalendarItem>();// 将当前月的天数作为项

	public CalendarGridViewAdapter(Activity activity) {
		mContext = activity;
		resources = mContext.getResources();
		titles = this.getDates();
	}

	public CalendarGridViewAdapter(Context context, Calendar cal) {
		calStartDate = cal;
		mContext = context;
		resources = mContext.getResources();
		titles = this.getDates();
	}

	// 设置监听事件
	public void setOnClickCalendarItem(
			ClickCalendarItem clickCalendarItem) {
		mClickCalendarItem = clickCalendarItem;
	}

	// 设置当前选择的时间
	public void setSelectedDate(Calendar selectedDate) {
		calToday = selectedDate;
	}

	// 根据改变的日期更新日历
	private void UpdateStartDateForMonth() {
		
		// 设置 Calendar 的日期为1日开始
		calStartDate.set(Calendar.DATE, 1);
		iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);

		// 以星期一为一周的第一天
		int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY;
		// DAY_OF_WEEK minus MONDAY is the number of days since Monday; Sunday gives -1, which
		// becomes 6.
		if (iDay < 0) {
			iDay = 6;
		}

		calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
		
		// One more day back lands on the Sunday before that Monday, matching the Sunday-first
		// header. Example: a 1st on Wednesday gives iDay 2, back to Monday, then to Sunday; a 1st
		// on Sunday steps back seven days, so the whole first row is the previous month.
		calStartDate.add(Calendar.DATE, -1);
	}

	// 得到要显示的天数 应该是7*6=42格
	private ArrayList<CalendarItem> getDates() {

		UpdateStartDateForMonth();

		ArrayList<CalendarItem> alArrayList = new ArrayList<CalendarItem>();
		// 42 cells always cover the month: the first row holds at most seven earlier days, leaving
		// 35 cells for up to 31 days.
		for (int i = 1; i <= 42; i++) {
			Date date = calStartDate.getTime();
			CalendarItem calendarItem = new CalendarItem();
			calendarItem.date = date;
			alArrayList.add(calendarItem);
			
			int dateIndex = calStartDate.get(Calendar.DATE);
			int currentMonth = calStartDate.get(Calendar.MONTH);

			// Only displayed-month days enter the map, so its keys run from 1 to the month's
			// length and neighbouring months' days can't be flagged through it.
			if(currentMonth == iMonthViewCurrentMonth){
				mHashMap.put(dateIndex, calendarItem);
			}
			
			calStartDate.add(Calendar.DATE, 1);
		}
		return alArrayList;
	}

	public HashMap<Integer, CalendarItem> getMap() {
		return mHashMap;
	}
	
	/**
	 * Sets all three flags of every displayed-month item back to -1; cells already drawn change
	 * only on the next redraw.
	 */
	public void resetFlags(){
		for (Map.Entry<Integer, CalendarItem> entry : mHashMap.entrySet()) {
			CalendarItem value = entry.getValue();
			value.flag1 = -1;
			value.flag2 = -1;
			value.flag3 = -1;
		}
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public CalendarItem getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.calendar_grid_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.flag1 = (ImageView) convertView.findViewById(R.id.flag1);
			holder.flag2 = (ImageView) convertView.findViewById(R.id.flag2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Square cells one seventh of the screen width, matching the pager height of six such
		// rows.
		int width = DensityUtils.screenWidth / 7;
		convertView.setLayoutParams(new AbsListView.LayoutParams(width, width));

		final CalendarItem item = getItem(position);
		final Date posDate = item.date;
		final Calendar calCalendar = Calendar.getInstance();
		calCalendar.setTime(posDate);
		final int iMonth = calCalendar.get(Calendar.MONTH);
		final int iDayOfWeek = calCalendar.get(Calendar.DAY_OF_WEEK);

		// 设置选中日期及今天的背景色
		if (equalsDate(calToday.getTime(), posDate)
				&& iMonth == iMonthViewCurrentMonth) {
			if (item.flag1 == 0 || item.flag2 == 0 || item.flag3 == 0) {
				holder.date.setBackgroundResource(R.drawable.chart_dot_exception_bg);
			} else {
				holder.date.setBackgroundResource(R.drawable.chart_dot_normal_bg);
			}
			holder.date.setTextColor(resources.getColor(R.color.white));
			
			// Within the displayed month, the selected cell gets a red background when it is also
			// today and a black one otherwise.
			if(equalsDate(mToday.getTime(), posDate)){
				holder.date.setBackgroundResource(R.drawable.chart_dot_today_red_bg);
				holder.date.setTextColor(resources.getColor(R.color.white));
			}else{
				holder.date.setBackgroundResource(R.drawable.chart_dot_today_black_bg);
				holder.date.setTextColor(resources.getColor(R.color.white));
			}
		} else if(equalsDate(mToday.getTime(), posDate)){
			// Today, when it is not the selection, keeps a transparent background with red bold
			// text.
			holder.date.setBackgroundColor(resources.getColor(R.color.transparent));
			holder.date.setTextColor(resources.getColor(R.color.common_ff2c2c));
			holder.date.getPaint().setFakeBoldText(true);
		}else {
			// Plain cells reset color and boldness, because a recycled view may still carry
			// today's styling.
			holder.date.setBackgroundColor(resources.getColor(R.color.transparent));
			holder.date.setTextColor(resources.getColor(R.color.black));
			holder.date.getPaint().setFakeBoldText(false);
		}
		
		int dayOfMonth = calCalendar.get(Calendar.DAY_OF_MONTH);
		holder.date.setText(String.valueOf(dayOfMonth));

		// flag1 picks the pressure icon and flag2 the glucose icon, and -1 hides it; any other
		// value leaves the recycled view's icon as it was.
		if (iMonth == iMonthViewCurrentMonth) {
			switch (item.flag1) {
			case -1:
				holder.flag1.setVisibility(View.GONE);
				break;
			case 0:
				holder.flag1.setVisibility(View.VISIBLE);
				holder.flag1.setImageResource(R.drawable.runchart_daily_icon_pressure);
				break;
			case 1:
				holder.flag1.setVisibility(View.VISIBLE);
				holder.flag1.setImageResource(R.drawable.runchart_daily_icon_blue_pressure);
				break;
			}

			switch (item.flag2) {
			case -1:
				holder.flag2.setVisibility(View.GONE);
				break;
			case 0:
				holder.flag2.setVisibility(View.VISIBLE);
				holder.flag2.setImageResource(R.drawable.runchart_daily_icon_glucose);
				break;
			case 1:
				holder.flag2.setVisibility(View.VISIBLE);
				holder.flag2.setImageResource(R.drawable.runchart_daily_icon_blue_glucose);
				break;
			}
		} else {
			holder.flag1.setVisibility(View.GONE);
			holder.flag2.setVisibility(View.GONE);
			// This runs after the branches above, so days of neighbouring months always end up in
			// the disabled color.
			holder.date.setTextColor(resources.getColor(R.color.disable));
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored on other months' days or when no listener is set; otherwise the
				// listener gets the cell's date, the selection moves there, and all cells redraw.
				if (iMonth == iMonthViewCurrentMonth
						&& mClickCalendarItem != null) {
					mClickCalendarItem.onClickCalendarItem(posDate);
					calToday = calCalendar;
					notifyDataSetChanged();
				}
			}

		});
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * True when both dates fall on the same year, month and day in the default time zone, whatever
	 * the time of day.
	 */
	private Boolean equalsDate(Date date1, Date date2) {
		Calendar calendar1 = Calendar.getInstance();
		Calendar calendar2 = Calendar.getInstance();
		calendar1.setTime(date1);
		calendar2.setTime(date2);
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
				&& calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
	}

	private class ViewHolder {
		public TextView date;
		public ImageView flag1;
		public ImageView flag2;
	}

	private ClickCalendarItem mClickCalendarItem;

	public interface ClickCalendarItem {
		void onClickCalendarItem(Date date);
	}

	public class CalendarItem {
		public Date date;
		public int flag1 = -1; // -1为没数据 0为异常数据 1为正常数据
		public int flag2 = -1; // -1为没数据 0为异常数据 1为正常数据
		public int flag3 = -1; // -1为没数据 0为异常数据 1为正常数据
	}
}
