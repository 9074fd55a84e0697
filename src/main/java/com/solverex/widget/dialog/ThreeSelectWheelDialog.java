package com.solverex.widget.dialog;

import android.content.Context;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;

/**
 * 三级联动滚轮选择器对话框（如省、市、区）：第一个滚轮变化时向调用方取第二个滚轮的数据，
 * 第二个滚轮变化时取第三个滚轮的数据。
 *
 */
public class ThreeSelectWheelDialog extends BaseSelectWheelDialog {
	OnWheelSelectListener onWheelSelectListener;

	public interface OnWheelSelectListener {
		void onSelect(int oldIndex1, int newIndex1, int oldIndex2, int newIndex2, int oldIndex3, int newIndex3);
	}
	/**
	 * Supplies the second wheel's items for a first-wheel index; null is treated as an empty list.
	 */
	public interface OnFirstWheelChangedListener {
		ArrayList<String> onGetSecondWheelData(int index);
	}
	/**
	 * Supplies the third wheel's items for a second-wheel index; null is treated as an empty list.
	 */
	public interface OnSecondWheelChangedListener {
		ArrayList<String> onGetThirdWheelData(int index);
	}
	WheelViewAdapter adapter1;
	WheelViewAdapter adapter2;
	WheelViewAdapter adapter3;
	OnFirstWheelChangedListener onFirstWheelChangedListener;
	OnSecondWheelChangedListener onSecondWheelChangedListener;

	WheelView wheel1;
	WheelView wheel2;
	WheelView wheel3;
	int newIndex1 = -1;
	int oldIndex1 = -1;
	int newIndex2 = -1;
	int oldIndex2 = -1;
	int newIndex3 = -1;
	int oldIndex3 = -1;
	/**
	 * When true, "不限" is prepended to the second and third wheels, and index 0 of a wheel shows
	 * only "不限" on the wheels after it.
	 */
	boolean isAddNotLimited = true;

	public ThreeSelectWheelDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void init(Context context) {
		setThreeWheelContentView();
		wheel1 = (WheelView) findViewById(R.id.wheel1);
		wheel1.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newIndex1 = newValue;
				oldIndex1 = oldValue;
				fillSecondWheel(newValue);
			}
		});
		wheel2 = (WheelView) findViewById(R.id.wheel2);
		wheel2.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newIndex2 = newValue;
				oldIndex2 = oldValue;
				fillThirdWheel(newValue);
			}
		});
		wheel3 = (WheelView) findViewById(R.id.wheel3);
		wheel3.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newIndex3 = newValue;
				oldIndex3 = oldValue;
			}
		});

		super.init(context);
	}

	/**
	 * A null data1 leaves the dialog unchanged, including its listeners. A negative index1 returns
	 * before the second and third wheels get any data.
	 */
	public void setData(boolean isFirstAdd, ArrayList<String> data1, int index1, int index2, int index3,
			OnWheelSelectListener onWheelSelectListener, OnFirstWheelChangedListener onFirstWheelChangedListener,
			OnSecondWheelChangedListener onSecondWheelChangedListener) {
		if (data1 != null) {
			this.onWheelSelectListener = onWheelSelectListener;
			this.onFirstWheelChangedListener = onFirstWheelChangedListener;
			this.onSecondWheelChangedListener = onSecondWheelChangedListener;
			adapter1 = new ArrayWheelAdapter<String>(context, data1);
			wheel1.setViewAdapter(adapter1);

			// Stored before moving the first wheel so its listener sees the current flag and
			// indexes.
			this.isAddNotLimited = isFirstAdd;
			this.newIndex1 = index1;
			this.newIndex2 = index2;
			this.newIndex3 = index3;
			wheel1.setCurrentItem(index1);
			if (index1 < 0) {
				return;
			}
			// The wheel's listener only runs when index1 differs from its position, so the
			// cascade is filled here as well.
			fillSecondWheel(index1);
		}
	}

	/**
	 * Rebuilds the second wheel for a first-wheel index, keeps its position when it still fits
	 * (otherwise 0), then rebuilds the third wheel for that position.
	 */
	private void fillSecondWheel(int index1) {
		ArrayList<String> data2;
		if (index1 == 0 && isAddNotLimited) {
			data2 = new ArrayList<String>();
		} else {
			ArrayList<String> data = onFirstWheelChangedListener.onGetSecondWheelData(index1);
			// Copied so inserting "不限" leaves the caller's list untouched.
			data2 = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
		}
		if (isAddNotLimited) {
			data2.add(0, context.getString(R.string.wheel_not_limited));
		}
		adapter2 = new ArrayWheelAdapter<String>(context, data2);
		wheel2.setViewAdapter(adapter2);
		if (newIndex2 < 0 || newIndex2 >= adapter2.getItemsCount()) {
			newIndex2 = 0;
		}
		wheel2.setCurrentItem(newIndex2);
		fillThirdWheel(newIndex2);
	}

	/**
	 * Rebuilds the third wheel for a second-wheel index, keeping its position when it still fits
	 * (otherwise 0).
	 */
	private void fillThirdWheel(int index2) {
		ArrayList<String> data3;
		if (index2 == 0 && isAddNotLimited) {
			data3 = new ArrayList<String>();
		} else {
			ArrayList<String> data = onSecondWheelChangedListener.onGetThirdWheelData(index2);
			data3 = data == null ? new ArrayList<String>() : new ArrayList<String>(data);
		}
		if (isAddNotLimited) {
			data3.add(0, context.getString(R.string.wheel_not_limited));
		}
		adapter3 = new ArrayWheelAdapter<String>(context, data3);
		wheel3.setViewAdapter(adapter3);
		if (newIndex3 < 0 || newIndex3 >= adapter3.getItemsCount()) {
			newIndex3 = 0;
		}
		wheel3.setCurrentItem(newIndex3);
	}

	/**
	 * Old indexes stay -1 for a wheel that was never moved.
	 */
	public void clickOk() {
		onWheelSelectListener.onSelect(oldIndex1, newIndex1, oldIndex2, newIndex2, oldIndex3, newIndex3);
		this.dismiss();
	}
}
