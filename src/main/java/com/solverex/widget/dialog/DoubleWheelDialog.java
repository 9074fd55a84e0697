/*
 * Shows two wheels over the same string array, each with its own adapter. setData fills both and
 * sets their starting positions, and the change listeners track the positions. clickOk reports
 * both indices and dismisses the dialog.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

/**
 * 两个滚轮选择器对话框
 *
 */
public class DoubleWheelDialog extends BaseSelectWheelDialog {

	OnWheelSelectListener onWheelSelectListener;
	public interface OnWheelSelectListener {
		void onSelect(int newIndex,int newIndex2);
	}
	
	WheelViewAdapter adapter;
	WheelViewAdapter adapter2;
	WheelView wheel;
	WheelView wheel2;
	/**
	 * Both stay -1 until setData or a wheel change sets them.
	 */
	int newIndex =-1;
	int newIndex2 = -1;
	
	public DoubleWheelDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	public DoubleWheelDialog(Context context, int theme) {
		super(context, R.style.MyDialog);
	}
	
	public DoubleWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	@Override
	public void init(Context context) {
		setContentView(R.layout.double_select_wheel);
		// 初始化
		
		wheel = (WheelView) findViewById(R.id.wheel1);
		wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
    			newIndex = newValue;
            }
        });
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		wheel2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	newIndex2 = newValue;
            }
        });
		
		super.init(context);
	}
	
	
	public DoubleWheelDialog setData(String[] dateArray,int index, int index2, OnWheelSelectListener onWheelSelectListener ) {
		this.onWheelSelectListener = onWheelSelectListener;
    	// 初始化数据
		adapter = new ArrayWheelAdapter<String>(context,dateArray);
		wheel.setViewAdapter(adapter);
		// The indices are stored directly as well as applied, so they hold even if setCurrentItem
		// fires no change event.
		this.newIndex = index;
		wheel.setCurrentItem(index);
		
		adapter2 = new ArrayWheelAdapter<String>(context,dateArray);
		wheel2.setViewAdapter(adapter2);
		this.newIndex2 = index2;
		wheel2.setCurrentItem(index2);
		return this;
	};
	
	
	
	public void clickOk() {
		// The listener comes from setData and is not null-checked here.
		onWheelSelectListener.onSelect(newIndex,newIndex2);
		this.dismiss();
	}

}
