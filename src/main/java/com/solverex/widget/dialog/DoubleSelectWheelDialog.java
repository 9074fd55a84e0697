/*
 * Links two wheels, so the first wheel's position decides what the second wheel lists.
 * OnFirstWheelChangedListener supplies those items. When isAddNotLimited is set, a leading "不限"
 * entry is added, and first-wheel index 0 reduces the second wheel to that entry alone. Both wheel
 * listeners record their old and new positions, and clickOk passes all four values to
 * OnWheelSelectListener and then dismisses the dialog.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * 两个滚轮选择器对话框
 * 
 */
public class DoubleSelectWheelDialog extends BaseSelectWheelDialog {
	/**
	 * Assigned in setData only when data1 is non-null; clickOk calls it without a null check.
	 */
	OnWheelSelectListener onWheelSelectListener;

	public interface OnWheelSelectListener {
		void onSelect(int oldIndex1, int newIndex1, int oldIndex2, int newIndex2);
	}
	public interface OnFirstWheelChangedListener {
		ArrayList<String> onGetSecondWheelData(int index);
	}
	WheelViewAdapter adapter1;
	WheelViewAdapter adapter2;
	/**
	 * Called for any first-wheel index except the "不限" case; it is not null-checked.
	 */
	OnFirstWheelChangedListener onFirstWheelChangedListener;

	WheelView wheel1;
	WheelView wheel2;
	/**
	 * Each new/old pair comes from the latest change event; an old index stays -1 until its wheel
	 * has fired a change.
	 */
	int newIndex1 = -1;
	int oldIndex1 = -1;
	int newIndex2 = -1;
	int oldIndex2 = -1;
	/**
	 * When true, position 0 of the first wheel means no limit, and the second wheel gets a "不限"
	 * entry at position 0.
	 */
	boolean isAddNotLimited = true;
	
	public DoubleSelectWheelDialog(Context context) {
		super(context);
	}

	public DoubleSelectWheelDialog(Context context, int theme) {
		super(context, theme);
	}

	public DoubleSelectWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	public void init(Context context) {
		setContentView(R.layout.double_select_wheel);
		// 初始化
		wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				System.out.println("+++++++++++++++oldValue = " + oldValue + "newValue = " + newValue);
				newIndex1 = newValue;
				oldIndex1 = oldValue;
				
				// In this branch newValue is 0, so the second wheel shows only "不限" and its index
				// resets to 0.
				if (newValue==0&&isAddNotLimited) {
					ArrayList<String> data = new ArrayList<String>();
					data.add("不限");
					adapter2 = new ArrayWheelAdapter<String>(DoubleSelectWheelDialog.this.context, data);
					wheel2.setViewAdapter(adapter2);
					newIndex2 = newValue;
					wheel2.setCurrentItem(newValue);
				}else {
					ArrayList<String> data = onFirstWheelChangedListener.onGetSecondWheelData(newValue);
					if (data==null) {
						data = new ArrayList<String>();
					}
					
					// The callback's list is copied, so inserting "不限" does not change it.
					ArrayList<String> data2 = new ArrayList<String>(data);
					if (isAddNotLimited) {
						data2.add(0, "不限");
					}
					adapter2 = new ArrayWheelAdapter<String>(DoubleSelectWheelDialog.this.context, data2);
					wheel2.setViewAdapter(adapter2);		
					// Keeps the previous second index when it still fits; e.g. index 4 against a
					// 3-item list falls back to 0.
					if (newIndex2 < 0 || newIndex2 >= adapter2.getItemsCount()) {
						newIndex2 = 0;
					}
					wheel2.setCurrentItem(newIndex2);
					// Sets the minimum height to the current measured height, so the wheel keeps
					// at least that size after its adapter is swapped.
					wheel2.setMinimumHeight(wheel2.getMeasuredHeight());
				}
				
			}
		});
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		wheel2.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				System.out.println("+++++++++++++++oldValue = " + oldValue + "newValue = " + newValue);
				newIndex2 = newValue;
				oldIndex2 = oldValue;
			}
		});

		super.init(context);
	}

	public void setData( boolean isFirstAdd,ArrayList<String> data1, int index1, int index2, OnWheelSelectListener onWheelSelectListener,
			OnFirstWheelChangedListener onFirstWheelChangedListener) {
		// With a null data1 nothing is stored, not even the listeners.
		if (data1 != null) {
			this.onWheelSelectListener = onWheelSelectListener;
			this.onFirstWheelChangedListener = onFirstWheelChangedListener;
			adapter1 = new ArrayWheelAdapter<String>(context, data1);
			wheel1.setViewAdapter(adapter1);
			
			this.isAddNotLimited = isFirstAdd;
			this.newIndex1 = index1;
			this.newIndex2 = index2;
			wheel1.setCurrentItem(index1);
			// A negative first index leaves the second wheel without an adapter.
			if (index1 < 0) {
				return;
			}
			// Mirrors the listener's index-0 case, so the callback is skipped when only "不限" would
			// be shown.
			boolean onlyNotLimited = index1 == 0 && isAddNotLimited;
			ArrayList<String> data = onlyNotLimited ? new ArrayList<String>() : onFirstWheelChangedListener.onGetSecondWheelData(index1);
			if (data==null) {
				data = new ArrayList<String>();
			}
			
			ArrayList<String> data2 = new ArrayList<String>(data);
			if (isAddNotLimited) {
				data2.add(0, "不限");
			}
			adapter2 = new ArrayWheelAdapter<String>(context, data2);
			wheel2.setViewAdapter(adapter2);	
			if (onlyNotLimited) {
				// Only one item exists, so any passed index2 is replaced by 0.
				this.newIndex2 = index2 = 0;
			}
			// Unlike in the listener, index2 is not range-checked here.
			wheel2.setCurrentItem(index2);
		}
	};

	public void clickOk() {
		onWheelSelectListener.onSelect(oldIndex1,newIndex1, oldIndex2, newIndex2);
		this.dismiss();
	}
}
