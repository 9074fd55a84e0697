/*
 * Shows two wheels over the same list of strings and reports both positions through
 * OnWheelSelectListener when clickOk runs. Change listeners on each wheel record the latest old
 * and new index. setData fills the adapters and starting positions, and clickOk hands the four
 * stored values on before dismissing. The wheels are bound in init, so setData needs init to have
 * run first.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.solverex.R;
import com.solverex.widget.wheel.OnWheelChangedListener;
import com.solverex.widget.wheel.WheelView;
import com.solverex.widget.wheel.adapters.ArrayWheelAdapter;
import com.solverex.widget.wheel.adapters.WheelViewAdapter;

public class RangeSelectWheelDialog extends BaseSelectWheelDialog {

    WheelView wheel1;
    WheelView wheel2;
    OnWheelSelectListener onWheelSelectListener;

    public RangeSelectWheelDialog(Context context) {
        super(context);
    }

    public RangeSelectWheelDialog(Context context, int theme) {
        super(context, theme);
    }

    public RangeSelectWheelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void init(Context context) {
        setContentView(R.layout.double_select_wheel);
        wheel1 = (WheelView) findViewById(R.id.wheel1);
        wheel1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Each change event overwrites both values, so after a move from 0 to 1, newIndex1
                // is 1 and oldIndex1 is 0.
                RangeSelectWheelDialog.this.newIndex1 = newValue;
                RangeSelectWheelDialog.this.oldIndex1 = oldValue;
            }
        });
        wheel2 = (WheelView) findViewById(R.id.wheel2);
        wheel2.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                RangeSelectWheelDialog.this.newIndex2 = newValue;
                RangeSelectWheelDialog.this.oldIndex2 = oldValue;
            }
        });
        super.init(context);
    }

    WheelViewAdapter adapter1;
    /**
     * These stay -1 until a change event arrives, so an untouched wheel reports -1 as its old
     * index.
     */
    int newIndex1 = -1;
    int oldIndex1 = -1;
    WheelViewAdapter adapter2;
    int newIndex2 = -1;
    int oldIndex2 = -1;

    /**
     * When items is null, nothing is set, including the listener.
     */
    public void setData(String[] items, int index1,int index2, final OnWheelSelectListener onWheelSelectListener) {
        if (null != items) {
            this.onWheelSelectListener = onWheelSelectListener;
            adapter1 = new ArrayWheelAdapter<String>(context, items);
            wheel1.setViewAdapter(adapter1);
            // The new index is stored directly, so clickOk reports the starting position even when
            // the wheel never moves.
            newIndex1 = index1;
            wheel1.setCurrentItem(index1);
            adapter2 = new ArrayWheelAdapter<String>(context, items);
            wheel2.setViewAdapter(adapter2);
            newIndex2 = index2;
            wheel2.setCurrentItem(index2);
        }

    }

    @Override
    public void clickOk() {
        // The listener runs before dismiss, with whatever values the last change events left.
        onWheelSelectListener.onSelect(oldIndex1,newIndex1, oldIndex2,newIndex2);
        dismiss();
    }

    public interface OnWheelSelectListener {
        void onSelect(int oldIndex1, int newIndex1,int oldIndex2, int newIndex2);
    }
}
