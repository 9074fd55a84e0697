/*
 * Picks a year and month from an 11-year span centered on the current year. The result is reported
 * as an offset in months from the current month five years back. init builds two maps between
 * wheel-position pairs ("year,month") and offsets. The listeners reject pairs outside offsets
 * 0–MAX_INDEX by snapping both wheels to the nearest bound. clickOk reports the offset of the
 * current pair and dismisses the dialog.
 */
package com.solverex.widget.dialog;

import android.content.Context;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 月选择器
 * 
 */
public class MonthSelectWheelDialog extends BaseSelectWheelDialog {

    OnWheelSelectListener onWheelSelectListener;

    private WheelViewAdapter adapter1;
    private WheelViewAdapter adapter2;

    public interface OnWheelSelectListener {
        void onSelect(int index);
    }

    /**
     * mMap maps the "yearIndex,monthIndex" key to its month offset, and mMap2 is the reverse; both
     * are filled in init.
     */
    private HashMap<String, Integer> mMap;
    private HashMap<Integer, String> mMap2;

    public void setOnSelectListener(OnWheelSelectListener onWheelSelectListener) {
        this.onWheelSelectListener = onWheelSelectListener;
    }

    private WheelView wheel1;
    private WheelView wheel2;
    /**
     * newIndex stays -1 until a year change is accepted or setYearMonthIndex runs; until then,
     * month changes find no key and are ignored.
     */
    private int newIndex = -1;
    private int newIndex2 = -1;
    /**
     * The offset last applied by setYearMonthIndex, which is the value clickOk reports.
     */
    private int mIndex;
    /**
     * 120 months is ten years: from the current month five years back to the current month five
     * years ahead.
     */
    private final int MAX_INDEX = 120;

    public MonthSelectWheelDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    @Override
    public void init(Context context) {
        setContentView(R.layout.month_select_wheel);
        // 初始化
        wheel1 = (WheelView) findViewById(R.id.wheel1);
        wheel2 = (WheelView) findViewById(R.id.wheel2);
        mMap = new HashMap<String, Integer>();
        mMap2 = new HashMap<Integer, String>();

        Calendar c = Calendar.getInstance();
        int curMonth = c.get(Calendar.MONTH);
        newIndex2 = curMonth;
        int curYear = Calendar.getInstance().get(Calendar.YEAR);

        String[] yearArray = new String[11];// 取年表数目

        // 年选择框
        for (int i = 0; i < yearArray.length; i++) {
            // Year i shows curYear + i - 5, written into the XXXX placeholder of R.string.year.
            yearArray[i] = context.getString(R.string.year).replace("XXXX", String.valueOf(curYear + i - 5));// 格式化如2013年
        }
        // 月选择框
        String[] monthArray = context.getResources().getStringArray(R.array.monthSpan);
        adapter1 = new ArrayWheelAdapter<String>(context, yearArray);
        wheel1.setViewAdapter(adapter1);
        adapter2 = new ArrayWheelAdapter<String>(context, monthArray);
        wheel2.setViewAdapter(adapter2);

        // 建立两个滚轮位置和日历当前时间的关联
        for (int i = 0; i < yearArray.length; i++) {
            for (int j = 0; j < monthArray.length; j++) {
                StringBuffer buffer = new StringBuffer();
                String key = buffer.append(i).append(",").append(j).toString();// 滚轮选择位置
                // Worked example with curMonth 3 (April): pair (0,3) gives 0, (10,3) gives 120,
                // (0,0) gives -3 and is rejected, and (10,11) gives 128 and is clamped to 120.
                // This arithmetic assumes 12 months per year.
                int value = i * 12 + j - curMonth;// 滚轮年月跟日历当前时间间隔
                mMap.put(key, value);
                mMap2.put(value, key);
            }
        }

        /** 年 */
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                StringBuffer buffer = new StringBuffer();
                String key = buffer.append(newValue).append(",").append(newIndex2).toString();
                if (mMap.containsKey(key)) {
                    Integer value = mMap.get(key);
                    // A negative offset snaps to the earliest allowed month and one above
                    // MAX_INDEX to the latest; only in-range positions are stored.
                    if (value < 0) {
                        setYearMonthIndex(0);
                    } else if (value > MAX_INDEX) {
                        setYearMonthIndex(MAX_INDEX);
                    } else {
                        newIndex = newValue;
                    }
                }
            }
        });
        /** 月 */
        wheel2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                StringBuffer buffer = new StringBuffer();
                String key = buffer.append(newIndex).append(",").append(newValue).toString();
                if (mMap.containsKey(key)) {
                    Integer value = mMap.get(key);
                    if (value < 0) {
                        setYearMonthIndex(0);
                    } else if (value > MAX_INDEX) {
                        setYearMonthIndex(MAX_INDEX);
                    } else {
                        newIndex2 = newValue;
                    }
                }
            }
        });
        super.init(context);
    }

    public void setYearMonthIndex(int index) {
        // index must be a mapped offset; every value from 0 to MAX_INDEX is present.
        String[] split = mMap2.get(index).split(",");
        int newYear = Integer.parseInt(split[0]);
        int newMonth = Integer.parseInt(split[1]);
        wheel1.setCurrentItem(newYear);
        wheel2.setCurrentItem(newMonth);
        mIndex = index;
        newIndex = newYear;
        newIndex2 = newMonth;
    }

    @Override
    public void clickOk() {
        StringBuffer buffer = new StringBuffer();
        String key = buffer.append(newIndex).append(",").append(newIndex2).toString();
        // Recomputes the offset from the current pair and applies it, so mIndex matches the wheels
        // before it is reported; the listener is not null-checked.
        setYearMonthIndex(mMap.get(key));
        onWheelSelectListener.onSelect(mIndex);
        dismiss();
    }
}
