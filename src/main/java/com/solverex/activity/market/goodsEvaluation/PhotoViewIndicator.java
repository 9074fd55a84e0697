/*
 * A page indicator for the goods evaluation screen. It is a radio group that holds one equal-width
 * radio button per page, so that checking one button marks the current page. Call initView first
 * to build the buttons. setCuttentItem then moves the checked state by button id.
 */
package com.solverex.activity.market.goodsEvaluation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.solverex.R;

public class PhotoViewIndicator extends RadioGroup{
	
	private Context mContext;
		
	public PhotoViewIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}
	
	/**
	 * Inflates childNum radio buttons and checks only the one whose index equals currentItem. For
	 * example, childNum 3 with currentItem 1 yields ids 1000000, 1000001 and 1000002, with the
	 * middle one checked.
	 */
	public void initView(int childNum,int currentItem) {
		for (int i=0; i<childNum; i++) {
			//inflate a RadioButton
			RadioButton radioButton = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.photo_view_indicator_radio_button_layout, null);
			// The fixed id base lets setCuttentItem find button i again as 1000*1000 + i without
			// keeping references to the buttons.
			radioButton.setId(1000*1000 + i);
			
			if (i == currentItem) {
				radioButton.setChecked(true);
			}
			// Zero width with weight 1.0 makes every button take an equal share of the group's
			// width.
			LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);			
			radioButton.setLayoutParams(params);
			
			//add the RadioButton to radioGroup
			this.addView(radioButton);
		}
	}
		
	public void setCuttentItem(int index) {
		// An index at or beyond the number of built buttons is ignored, so the checked button
		// stays as it was.
		if (index < this.getChildCount()) {
			this.check(1000*1000 + index);
		}
	}
}
