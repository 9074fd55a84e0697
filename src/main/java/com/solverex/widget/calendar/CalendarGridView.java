/*
 * Sets up a seven-column grid of day cells that fills its parent's width, with transparent pressed
 * and cache colors and a left padding that centers the seven whole-pixel columns.
 */
package com.solverex.widget.calendar;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.solverex.R;
import com.solverex.util.DensityUtils;

public class CalendarGridView extends GridView {

	private Context mContext;

	public CalendarGridView(Context context) {
		super(context);
		mContext = context;
		setGirdView();
	}

	private void setGirdView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		setLayoutParams(params);
		setNumColumns(7);
		setGravity(Gravity.CENTER_VERTICAL);
		setSelector(R.color.transparent);// 设置点击后背景变为透明色
		// 去除默认的黄色（点击项背景颜色)
		setCacheColorHint(getResources().getColor(R.color.transparent));
		int screenWidth = DensityUtils.screenWidth;
		// Example: a 1080 px screen gives 154 px cells, 1078 px used and 2 px left over, so the
		// padding is 1 px.
		int paddingLeft = (screenWidth - (screenWidth/7)*7)/2;
		setPadding(paddingLeft, 0, 0, 0);
	}
}
