/*
 * Shows a dialog with a single text field. setData sets the title and the callback, clickOk passes
 * the field's current text to that callback, and clearText empties the field. The field is looked
 * up in init, so clearText and clickOk rely on init having run.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.solverex.R;

public class EditTextDialog extends BaseSelectWheelDialog {

    EditText mEditText;

    OnClickOkListener mOnClickOkListener;

    public interface OnClickOkListener {

        void onClick(String dOnclick);
    }

    /**
     * Returns this, so the call can be chained after construction.
     */
    public EditTextDialog setData(String title, OnClickOkListener onClickOkLis) {
        this.setTitle(title);
        mOnClickOkListener = onClickOkLis;
        return this;
    };

    public EditTextDialog(Context context) {
        super(context, R.style.MyDialog);
    }

    public EditTextDialog(Context context, int theme) {
        super(context, R.style.MyDialog);
    }

    public EditTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void init(Context context) {
        setContentView(R.layout.dialog_edit_text);
        mEditText = (EditText) this.findViewById(R.id.dialog_edittext);
        super.init(context);
    }

    public void clearText() {
        mEditText.getText().clear();
    }

    @Override
    public void clickOk() {
        // Without a listener, OK does nothing; this method never dismisses the dialog.
        if (mOnClickOkListener != null) {
            String string = mEditText.getText().toString();
            mOnClickOkListener.onClick(string);
        }
    }

}
