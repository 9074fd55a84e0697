package com.solverex.widget.dialog;

import android.content.Context;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

/**
 * 三个互不关联的滚轮选择器对话框（如逐位选择数值）
 *
 */
public class ThreeWheelDialog extends BaseSelectWheelDialog {

	OnWheelSelectListener onWheelSelectListener;
	/**
	 * Receives the zero-based positions of the three wheels.
	 */
	public interface OnWheelSelectListener {
		void onSelect(int newIndex, int newIndex2, int newIndex3);
	}

	WheelViewAdapter adapter;
	WheelViewAdapter adapter2;
	WheelViewAdapter adapter3;
	WheelView wheel;
	WheelView wheel2;
	WheelView wheel3;
	int newIndex = -1;
	int newIndex2 = -1;
	int newIndex3 = -1;

	public ThreeWheelDialog(Context context) {
		super(context, R.style.MyDialog);
	}

	@Override
	public void init(Context context) {
		setThreeWheelContentView();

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
		wheel3 = (WheelView) findViewById(R.id.wheel3);
		wheel3.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				newIndex3 = newValue;
			}
		});

		super.init(context);
	}

	/**
	 * Each wheel gets its own array. The indexes are stored directly so clickOk reports them even
	 * when no wheel is moved; they must lie within their arrays.
	 */
	public ThreeWheelDialog setData(String[] array1, String[] array2, String[] array3, int index, int index2,
			int index3, OnWheelSelectListener onWheelSelectListener) {
		this.onWheelSelectListener = onWheelSelectListener;
		adapter = new ArrayWheelAdapter<String>(context, array1);
		wheel.setViewAdapter(adapter);
		this.newIndex = index;
		wheel.setCurrentItem(index);

		adapter2 = new ArrayWheelAdapter<String>(context, array2);
		wheel2.setViewAdapter(adapter2);
		this.newIndex2 = index2;
		wheel2.setCurrentItem(index2);

		adapter3 = new ArrayWheelAdapter<String>(context, array3);
		wheel3.setViewAdapter(adapter3);
		this.newIndex3 = index3;
		wheel3.setCurrentItem(index3);
		return this;
	}

	/**
	 * Does not dismiss: the listener closes the dialog once it accepts the value, and leaves it
	 * open for another pick otherwise.
	 */
	public void clickOk() {
		onWheelSelectListener.onSelect(newIndex, newIndex2, newIndex3);
	}

}
