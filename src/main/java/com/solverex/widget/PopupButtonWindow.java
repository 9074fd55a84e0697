/*
 * Full-screen popup that shows an optional title and message above a vertical stack of buttons
 * built at run time from the given names. Both constructors run setInit, which inflates the
 * content, configures the window and then calls viewInit to fill it. Each button gets the caller's
 * listener and, by position, an id from the id array, so the caller tells the buttons apart by id.
 * Clicks on the view with id relativelayout go to this class instead and dismiss the window.
 */
package com.solverex.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.util.StringUtils;

public class PopupButtonWindow extends PopupWindow implements OnClickListener {
	private View mWindow;
	private Context mContext;
	/**
	 * Value held for callers through getRow and setRow; nothing in this class reads it.
	 */
	private int mRow;
	/**
	 * Set from the constructor argument, or -1 when the constructor without it is used.
	 */
	private int redLine;
	
	public PopupButtonWindow(Context context, String title, String message, int[] id
			, String[] buttonName, OnClickListener onClickListener) {
		super(context);
		setInit(context, title, message, id, buttonName, -1, onClickListener);
	}
	
	public PopupButtonWindow(Context context, String title, String message, int[] id
			, String[] buttonName, int redLine, OnClickListener onClickListener){
		super(context);
		setInit(context, title, message, id, buttonName, redLine, onClickListener);
	}
	
	private void setInit(Context context, String title, String message, int[] id, String[] buttonName, int redLine, 
			OnClickListener onClickListener){
		mContext = context;
		
		mWindow = LayoutInflater.from(mContext).inflate(R.layout.popup_button_window, null);
		
		this.redLine = redLine;
		
        // 设置弹出窗口的背景
        setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.black_alpha_80))); 
        
        // 设置弹出窗口可获得焦点
        setFocusable(true);
        
        // 设置弹出窗口的布局界面
        setContentView(mWindow);
        
        // pop的大小
        setWidth(LayoutParams.FILL_PARENT);
        // Both dimensions fill the parent, so the translucent background covers the whole area the
        // window is shown in.
        setHeight(LayoutParams.FILL_PARENT);        
        
        // 设置弹出/关闭窗口的动画效果
        setAnimationStyle(android.R.style.Animation_Toast);
        
        // Fills the inflated content, so mContext and mWindow must already be set, since viewInit
        // uses both.
        viewInit(title, message, id, buttonName, onClickListener);
	}
	
	/**
	 * @return 行数
	 */
	public int getRow(){
		return mRow;
	}
	
	/**
	 * @param row 行数
	 */
	public void setRow(int row){
		this.mRow = row;
	}
	
	/**
	 * Shows or hides any view inside the popup content by id. The id must belong to that layout,
	 * because findViewById returns null otherwise.
	 */
	public void setVisibility(int id, int visibility){
		if(mWindow != null){
			mWindow.findViewById(id).setVisibility(visibility);
		}
	}
	
	private void viewInit(String title, String message, int[] id, String[] buttonName, OnClickListener onClickListener) {
		RelativeLayout relativeLayout = (RelativeLayout)mWindow.findViewById(R.id.relativelayout);
		relativeLayout.setOnClickListener(this);
		
		TextView titleTextView = (TextView)mWindow.findViewById(R.id.text_title);
		TextView messageTextView = (TextView)mWindow.findViewById(R.id.text_message);
		LinearLayout otherLayout = (LinearLayout)mWindow.findViewById(R.id.layout_other);
		
		View horizontalDivider = mWindow.findViewById(R.id.horizontal_divider);
		
		// Without a title, the divider below it is hidden too. The title's GONE state later
		// decides which button backgrounds are used.
		if(StringUtils.isBlank( title)){
			titleTextView.setVisibility(View.GONE);
			horizontalDivider.setVisibility(View.GONE);
		} else {
			titleTextView.setText(title);
		}
		
		if(StringUtils.isBlank( message)){
			messageTextView.setVisibility(View.GONE);
		} else {
			messageTextView.setText(message);
		}
		
		// A null or empty name array hides the whole button area; the id array and the listener
		// are then not used.
		if(buttonName == null || buttonName.length == 0){
			otherLayout.setVisibility(View.GONE);
		}else{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			for(int i=0; i<buttonName.length; i++){
				Button button = new Button(mContext);
				button.setLayoutParams(params);
				
				View lineView = new View(mContext);
				lineView.setBackgroundColor(mContext.getResources().getColor(R.color.anydo_separator_wh));
				lineView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
				
				boolean isShowLineViewFlag = false;
				
				button.setText(buttonName[i]);
				button.setTextColor(mContext.getResources().getColorStateList(R.color.order_textcolor));
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
				// Vertical padding of 9 density-independent pixels, converted to pixels and
				// truncated by the int cast.
				button.setPadding(0, (int)(9 * AngApplication.screenDensity()), 0, (int)(9 * AngApplication.screenDensity()));
				
				// Background by position. With no title, the first of several buttons gets the top
				// style and a lone button gets the single style. Otherwise the last of several
				// buttons gets the bottom style, and every other button, including a lone button
				// under a title, gets the mid style. Example with three buttons and no title: top,
				// mid, bottom.
				if(titleTextView.getVisibility() == View.GONE && i == 0 && buttonName.length > 1){
					button.setBackgroundResource(R.drawable.leba_popupwindow_top_selector);
					isShowLineViewFlag = true;
				} else if(titleTextView.getVisibility() == View.GONE && buttonName.length == 1){
					button.setBackgroundResource(R.drawable.leba_popupwindow_single_selector);
				} else if(i == (buttonName.length -1) && buttonName.length > 1){
					button.setBackgroundResource(R.drawable.leba_popupwindow_bottom_selector);
				} else {
					button.setBackgroundResource(R.drawable.leba_popupwindow_mid_selector);
					isShowLineViewFlag = true;
				}
				
				// Ids are matched by index; buttons past the end of the id array get no id here.
				if(id != null && i < id.length){
					button.setId(id[i]);
				}
				
				button.setOnClickListener(onClickListener);
				
				otherLayout.addView(button);
				
				// A separator follows each top or mid button, so with several buttons none is
				// drawn after the last one. A lone button under a title is mid and is followed by
				// one.
				if(isShowLineViewFlag){
					otherLayout.addView(lineView);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the relativelayout view uses this class as its listener; the buttons use the
		// caller's listener.
		final int id = v.getId();
		switch (id) {
		case R.id.relativelayout:
			dismiss();
			break;
		}
	}
}
