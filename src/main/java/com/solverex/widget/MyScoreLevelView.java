/*
 * Vertical LinearLayout that inflates a level layout into itself and, through setCurLevel, shows
 * one of six level-line images chosen by index. Both constructors share init.
 */
package com.solverex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solverex.R;

/**
 * 我的积分等级栏
 */
public class MyScoreLevelView extends LinearLayout {

	private Context mContext;
	ImageView mImgLevel;
	/**
	 * Indexed by level number, so valid levels run from 0 to 5.
	 */
	private static final int BG_DRAWABLE_IDS[]={
		R.drawable.my_integral_line1,
		R.drawable.my_integral_line2,
		R.drawable.my_integral_line3,
		R.drawable.my_integral_line4,
		R.drawable.my_integral_line5,
		R.drawable.my_integral_line6
	};
	
	
	public MyScoreLevelView(Context context) {
		super(context);
		init(context);
	}

	public MyScoreLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		setOrientation(LinearLayout.VERTICAL);
		mContext = context;
		// With this view as the root, the layout is attached here and v is this view itself.
		View v = LayoutInflater.from(mContext).inflate(R.layout.myscore_cur_level_layout, this);
		mImgLevel = (ImageView)v.findViewById(R.id.level_img);
	}
	
	public void setCurLevel(int levelNum){
		// Out-of-range levels such as -1 or 6 are ignored and the current image stays.
		if(levelNum < 0 || levelNum >= BG_DRAWABLE_IDS.length)return;
		mImgLevel.setImageResource(BG_DRAWABLE_IDS[levelNum]);
	}
}
