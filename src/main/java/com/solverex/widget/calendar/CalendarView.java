/*
 * Builds a month calendar from a header with the year-month title and previous/next buttons, a
 * weekday row, and a pager of month grids indexed as in CalendarPagerAdapter. Swipes, the buttons,
 * the month wheel dialog and displayCurrentMonth all move the pager position. onPageSelected then
 * rewrites the title, passes the year and 1-based month to the page-change callback, and records
 * the selected page's grid adapter for getCurCalendarPagerAdapter. The day-tap listener is handed
 * to the pager adapter, which gives it to each grid it builds.
 */
package com.solverex.widget.calendar;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.util.DensityUtils;
import com.solverex.util.LogUtils;
import com.solverex.widget.CusViewPager;
import com.solverex.widget.dialog.MonthSelectWheelDialog;

import java.util.Calendar;

public class CalendarView extends LinearLayout {
	
	private Context mContext;
	
	private GridView title_gView;
	private TextView mtitleCurMonth;
	private CusViewPager mCalendarPager;
	private CalendarPagerAdapter mCalendarPagerAdapter;
	
	private CalendarGridViewAdapter.ClickCalendarItem mClickCalendarItem;
	private OnPageChangedCallBack mOnPageChangedCallBack;
	
	private MonthSelectWheelDialog mDialog;
	
	/**
	 * Call this before pages are built; pages already built keep their old listener.
	 */
	public void setOnClickCalendarItem(CalendarGridViewAdapter.ClickCalendarItem clickCalendarItem) {
		this.mClickCalendarItem = clickCalendarItem;
		mCalendarPagerAdapter.setOnClickCalendarItem(mClickCalendarItem);
	}
	
	public void setOnPageChangedCallBack(OnPageChangedCallBack pageChangedCallBack){
		mOnPageChangedCallBack = pageChangedCallBack;
	}
	
	/**
	 * Returns the adapter of the last page seen by onPageSelected; it is null until a page has
	 * been selected.
	 */
	public CalendarGridViewAdapter getCurCalendarPagerAdapter(){
		return mCalendarGridViewAdapter;
	}

	public CalendarView(Context context) {
		super(context);
		// Setup is skipped in the layout editor preview.
		if (!isInEditMode()) {
			init(context);
		}
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {
		setOrientation(VERTICAL);

		mContext = context; 
		
		View inflate = View.inflate(context, com.solverex.R.layout.cardview, this);
		
		title_gView = (GridView) inflate.findViewById(R.id.title_grid);
		TitleGridAdapter titleGridAdapter = new TitleGridAdapter();
		title_gView.setAdapter(titleGridAdapter);
		DisplayMetrics dm = mContext.getResources()
				.getDisplayMetrics();
		int width2 = dm.widthPixels;
		int width = width2 / 7;
		// Uses the same centering padding as each month grid, so the weekday labels line up over
		// their day columns.
		int paddingLeft = (width2 - width * 7)/2;
		title_gView.setPadding(paddingLeft, 0, 0, 0);
		
		mtitleCurMonth = (TextView) inflate.findViewById(R.id.title_cur_month);
		mtitleCurMonth.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The dialog is built once and then reused; its index is the pager position, so a
				// selection maps straight back to a page.
				if(mDialog == null){
					mDialog = new MonthSelectWheelDialog(mContext);
					mDialog.setOnSelectListener(new MonthSelectWheelDialog.OnWheelSelectListener() {
						
						@Override
						public void onSelect(int index) {
							mCalendarPager.setCurrentItem(index);
						}
					});
					mDialog.setTitle(mContext.getString(R.string.txt_date_select));
				}
				
				int yearMonthIndex = mCalendarPager.getCurrentItem();
				mDialog.setYearMonthIndex(yearMonthIndex);
				if(!mDialog.isShowing()){
					mDialog.show();
				}
			}
		});
		
		mCalendarPager = (CusViewPager) inflate.findViewById(R.id.card_pager);
		mCalendarPagerAdapter = new CalendarPagerAdapter(context);
		mCalendarPager.setAdapter(mCalendarPagerAdapter);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCalendarPager.getLayoutParams();
		int screenWidth = DensityUtils.screenWidth;
		params.width = screenWidth;
		// Six square rows, each one seventh of the width tall: a 1080 px screen gives a height of
		// 925 px.
		params.height = (screenWidth * 6)/7;
		mCalendarPager.setLayoutParams(params);
		
		inflate.findViewById(R.id.title_pre).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur_position = mCalendarPager.getCurrentItem()-1;
				// Clamped to the first page; the next button likewise clamps to the last page,
				// position 120.
				if(cur_position<0){
					cur_position = 0;
				}
				// Button moves use a scroll factor of 10; onPageSelected and displayCurrentMonth
				// set it back to 1.
				mCalendarPager.setScrollFactor(10d);
				mCalendarPager.setCurrentItem(cur_position);
			}
		});
		inflate.findViewById(R.id.title_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int cur_position = mCalendarPager.getCurrentItem()+1;
				if(cur_position > (mCalendarPagerAdapter.getCount()-1)){
					cur_position = mCalendarPagerAdapter.getCount()-1;
				}
				mCalendarPager.setScrollFactor(10d);
				mCalendarPager.setCurrentItem(cur_position);
			}
		});
		
		Calendar cal = Calendar.getInstance();
		int iCurYear = cal.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; months below 10 get a leading zero, so March shows as 03.
		int iCurMonth = cal.get(Calendar.MONTH) + 1;
		mtitleCurMonth.setText(iCurYear+"年"+(iCurMonth<10?"0"+iCurMonth:iCurMonth)+"月");
		mCalendarPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mCalendarPager.setScrollFactor(1);
				Calendar cal = Calendar.getInstance();
				// Uses the same position-to-month mapping as CalendarPagerAdapter.instantiateItem.
				cal.add(Calendar.MONTH, position - CalendarPagerAdapter.MAX_PREVIOUS_MONTH);
				int iCurYear = cal.get(Calendar.YEAR);
				int iCurMonth = cal.get(Calendar.MONTH) + 1;
				mtitleCurMonth.setText(iCurYear+"年"+(iCurMonth<10?"0"+iCurMonth:iCurMonth)+"月");
				if(mOnPageChangedCallBack != null){
					mOnPageChangedCallBack.onPageChanged(iCurYear, iCurMonth);
				}
				
				// Pages use their position as view id; this is null if the page isn't attached
				// yet, and then the previous adapter stays.
				GridView gridView = (GridView) mCalendarPager.findViewById(position);
				LogUtils.logWarn("CalendarView", "aaa onPageSelected arg0 = "+position+" gridView = "+gridView);
				if(gridView != null){
					mCalendarGridViewAdapter = (CalendarGridViewAdapter) gridView.getAdapter();
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
	}

	private CalendarGridViewAdapter mCalendarGridViewAdapter;
	
	public void displayCurrentMonth(){
		mCalendarPager.setScrollFactor(1);
		// Position 60 is the current month.
		mCalendarPager.setCurrentItem(CalendarPagerAdapter.MAX_PREVIOUS_MONTH);
	}
	
	/**
	 * Weekday header starting on Sunday, matching the grid's Sunday start; each label sits above a
	 * 1 px divider line.
	 */
	public class TitleGridAdapter extends BaseAdapter{
		int[] titles = new int[]{ R.string.Sun,R.string.Mon, R.string.Tue,R.string.Wed,R.string.Thu,R.string.Fri,R.string.Sat};

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linearLayout = new LinearLayout(mContext);
			// TextView是继承View，作为项
			TextView tv = new TextView(mContext);
			tv.setFocusable(false);
			// 设置TextView背景色为透明
			tv.setBackgroundColor(Color.TRANSPARENT);
			
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			// 设置文字在控件的中心
			tv.setGravity(Gravity.CENTER);
			// 给控件的属性赋值
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			int int1 = (Integer) getItem(position);
			// The margins and the divider height are raw pixels, not scaled by density.
			params.topMargin = 12;
			params.bottomMargin = 12;
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
			tv.setText((Integer) getItem(position));
			linearLayout.addView(tv, params);
			
			View view = new View(mContext);
			view.setFocusable(false);
			// 设置分割线颜色
			view.setBackgroundColor(getResources().getColor(R.color.my_line_color));
			
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params2.height = 1;
			linearLayout.addView(view, params2);
			
			return linearLayout;
		}
	}
	
	/**
	 * month is 1-based, as shown in the title.
	 */
	public interface OnPageChangedCallBack{
		public void onPageChanged(int year, int month);
	}
}
