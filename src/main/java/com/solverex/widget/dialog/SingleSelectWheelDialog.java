/*
 * Shows one wheel over a list of strings and reports the old and new position through
 * OnWheelSelectListener when clickOk runs. The wheel's change listener records the latest pair of
 * indexes. setData fills the adapter and starting position and returns the dialog for chaining,
 * and clickOk passes the stored pair on before dismissing.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

public class SingleSelectWheelDialog extends BaseSelectWheelDialog {

    WheelView wheel;
    OnWheelSelectListener onWheelSelectListener;
    public SingleSelectWheelDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public SingleSelectWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public SingleSelectWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void init(Context context) {
        setContentView(R.layout.single_select_wheel);
        wheel = (WheelView) findViewById(R.id.wheel);
        wheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                SingleSelectWheelDialog.this.newIndex = newValue;
                SingleSelectWheelDialog.this.oldIndex = oldValue;
            }
        });
        super.init(context);
    }

    WheelViewAdapter adapter;
    /**
     * If no change event arrives, oldIndex stays -1 and newIndex holds the index given to setData,
     * so setData(items, 2, l) with no scrolling reports (-1, 2).
     */
    int newIndex = -1;
    int oldIndex = -1;

    public SingleSelectWheelDialog setData(String[] items, int index, OnWheelSelectListener onWheelSelectListener) {
        // Null items leave the adapter, the position and the listener untouched.
        if (null != items) {
            this.onWheelSelectListener = onWheelSelectListener;
            adapter = new ArrayWheelAdapter<String>(context, items);
            wheel.setViewAdapter(adapter);
            newIndex = index;
            wheel.setCurrentItem(index);
        }
        return this;
    }

    @Override
    public void clickOk() {
        onWheelSelectListener.onSelect(oldIndex,newIndex);
        dismiss();
    }

    public interface OnWheelSelectListener {
        void onSelect(int oldIndex, int newIndex);
    }
}
