/*
 * Shows a four-wheel picker for month, day, hour and minute that will not go past today's date.
 * setData loads the month, hour and minute arrays from resources, seeds all four positions from
 * the current Calendar, and records today's month and day as the upper limit. initDateByMonth
 * rebuilds the day wheel whenever the month changes. Each wheel's listener stores its position and
 * calls setTitleTime, which writes the joined text to the dialog title and keeps it for clickOk.
 * setData uses the wheels looked up in init, so it has to follow init.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

import java.util.Calendar;

/**
 * 日期时间（月、日、时、分）滚轮选择器对话框
 *
 */
public class DateTimeSelectWheelDialog extends BaseSelectWheelDialog {

	/**
	 * Set by setData; clickOk calls it without a null check, so setData must run before OK is
	 * pressed.
	 */
	OnWheelSelectListener onWheelSelectListener;
	public interface OnWheelSelectListener {
		void onSelect(int month, int day, int hour, int minute,String displayTime);
	}
	String[] monthArray;
	String[] dateArray;
	String[] hourArray;
	String[] minuteArray;
	
	WheelViewAdapter adapter;
	WheelViewAdapter adapter2;
	WheelViewAdapter adapter3;
	WheelViewAdapter adapter4;
	 
	WheelView wheel;
	WheelView wheel2;
	WheelView wheel3;
	WheelView wheel4;
	/**
	 * 0-based positions of the month, day, hour and minute wheels; each stays -1 until setData
	 * seeds it from the calendar.
	 */
	int newIndex =-1;
	int newIndex2 = -1;
	int newIndex3 = -1;
	int newIndex4 = -1;
	/**
	 * Today's 0-based month and day, the latest date the month and day wheels may show.
	 */
	private int mCurMonthIndex;
	private int mCurDayIndex;
	
	public DateTimeSelectWheelDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public DateTimeSelectWheelDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public DateTimeSelectWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	public void init(Context context) {
		setContentView(R.layout.date_time_select_wheel);
		// 初始化
		
		/** 月 */
		wheel = (WheelView) findViewById(R.id.wheel1);
		wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			// A month later than today's snaps back, e.g. in April (index 3), scrolling to
    			// June (5) resets the wheel to 3.
    			if (newValue>mCurMonthIndex) {
    				newValue = mCurMonthIndex;
    				wheel.setCurrentItem(newValue);
				}
    			// On returning to the current month, a day past today is pulled back before
    			// initDateByMonth positions the day wheel.
    			if (newValue==mCurMonthIndex&&newIndex2>mCurDayIndex) {
    				newIndex2 = mCurDayIndex;
				}
    			newIndex = newValue;
    			// Rebuilding the day list also trims newIndex2 to the new month's length.
    			initDateByMonth(newValue);
    			setTitleTime();
            }
        });
		/** 日 */
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		wheel2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			// The day limit applies only while the current month is selected; earlier months
    			// allow every day.
    			if (newIndex==mCurMonthIndex&&newValue>mCurDayIndex) {
    				newValue = mCurDayIndex;
    				wheel.setCurrentItem(newValue);
    			}
    			newIndex2 = newValue;
    			setTitleTime();
            }
        });
		/** 时 */
		wheel3 = (WheelView) findViewById(R.id.wheel3);
		wheel3.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			newIndex3 = newValue;
    			setTitleTime();
            }
        });
		/** 分 */
		wheel4 = (WheelView) findViewById(R.id.wheel4);
		wheel4.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			newIndex4 = newValue;
    			setTitleTime();
            }
        });
		super.init(context);
	}
	private String displayTime;
	private void setTitleTime(){
		// The arrays are null until setData has filled them, so listener calls that arrive earlier
		// build no title.
		if (monthArray==null||dateArray==null||hourArray==null||minuteArray==null) {
			return;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append(monthArray[newIndex]).append(dateArray[newIndex2]).append(" ").append(hourArray[newIndex3]).append(minuteArray[newIndex4]);
		displayTime = buffer.toString();
		setTitle(buffer.toString());
	}
	
	public DateTimeSelectWheelDialog setData(OnWheelSelectListener onWheelSelectListener) {
		this.onWheelSelectListener = onWheelSelectListener;
    	// 初始化数据
		monthArray = context.getResources().getStringArray(R.array.monthSpan);
		hourArray = context.getResources().getStringArray(R.array.hourSpan);
		minuteArray = context.getResources().getStringArray(R.array.minuteSpan);
		
		Calendar calendar = Calendar.getInstance();
		newIndex = calendar.get(Calendar.MONTH);
		// DAY_OF_MONTH is 1-based, so subtracting 1 gives the wheel index; e.g. the 15th becomes
		// index 14.
		newIndex2 = calendar.get(Calendar.DAY_OF_MONTH)-1;
		newIndex3 = calendar.get(Calendar.HOUR_OF_DAY);
		newIndex4 = calendar.get(Calendar.MINUTE);
		mCurMonthIndex = calendar.get(Calendar.MONTH);
		mCurDayIndex = calendar.get(Calendar.DAY_OF_MONTH)-1;
		
		adapter = new ArrayWheelAdapter<String>(context,monthArray);
		wheel.setViewAdapter(adapter);
		wheel.setCurrentItem(newIndex);
		
		// The day wheel is built only after the month position is known, so its length matches
		// that month.
		initDateByMonth(newIndex);
		
		adapter3 = new ArrayWheelAdapter<String>(context,hourArray);
		wheel3.setViewAdapter(adapter3);
		wheel3.setCurrentItem(newIndex3);
		
		adapter4 = new ArrayWheelAdapter<String>(context,minuteArray);
		wheel4.setViewAdapter(adapter4);
		wheel4.setCurrentItem(newIndex4);
		
		setTitleTime();
		return this;
	};
	
	
	/**
	 * 根据月份初始化日期数据
	 * @param newValue
	 */
	private void initDateByMonth(int newValue) {
		Calendar calendar = Calendar.getInstance();
		// Finds the month's length by moving to the 1st of the next month and stepping back one
		// day. For example, newValue 1 (February) moves to March 1 of the current year and steps
		// back to Feb 28 or 29. For newValue 11, month 12 rolls into January of the next year, and
		// stepping back gives Dec 31.
		calendar.set(Calendar.MONTH, newValue+1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DATE, -1);
		int days = calendar.get(Calendar.DAY_OF_MONTH);
		// Keeps the chosen day inside the new month; e.g. index 30 (the 31st) becomes 27 when
		// February has 28 days.
		while (newIndex2>days-1) {
			newIndex2--;
		}
		dateArray = new String[days];
		for (int i = 0; i < dateArray.length; i++) {
			// Each entry is the R.string.date text with its XXXX placeholder replaced by the
			// 1-based day number.
			dateArray[i]=context.getString(R.string.date).replace("XXXX", String.valueOf(i+1));
		}
		adapter2 = new ArrayWheelAdapter<String>(context,dateArray);
		wheel2.setViewAdapter(adapter2);
		wheel2.setCurrentItem(newIndex2);
	}
	
	
	public void clickOk() {
		// Month and day are reported 1-based; hour and minute are passed on as their wheel
		// positions.
		int month = newIndex+1;
		int day = newIndex2+1;
		int hour = newIndex3;
		int minute = newIndex4;
		onWheelSelectListener.onSelect(month,day,hour,minute,displayTime);
	}

}
