/*
 * Shows a dialog with one text field and hands the typed string to an OnClickOkListener when
 * clickOk runs. init lays out dialog_edit_num, binds the field and the title divider, then defers
 * to BaseSelectWheelDialog.init. setData puts the title, the cancel listener and the OK listener
 * on members held by the base class, such as leftButton. showInput and hideInput bring the soft
 * keyboard up and down around that flow.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solverex.R;

public class NumTextDialog extends BaseSelectWheelDialog {

    Context mContext;

    OnClickOkListener mOnClickOkListener;

    EditText mEditText;
    public NumTextDialog setData(String title, View.OnClickListener cancelCallback, OnClickOkListener onClickOkListener) {
        setTitle(title);
        this.mOnClickOkListener = onClickOkListener;
        leftButton.setOnClickListener(cancelCallback);
        return this;
    }

    public NumTextDialog(Context context) {
        super(context,R.style.MyDialog);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
    }

    public NumTextDialog(Context context, int themeResId) {
        super(context,R.style.MyDialog);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
    }

    public NumTextDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
    }

    View mDialogView;
    View mTitleLine;

    @Override
    public void init(Context context) {
        this.mContext = context;
        mDialogView = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_edit_num, null);
        setContentView(R.layout.dialog_edit_num);
        mEditText = (EditText) findViewById(R.id.dialog_edittext);
        mTitleLine = findViewById(R.id.titleLine);
        super.init(context);
    }

    public void clearText() {
        mEditText.getText().clear();
    }
    
    @Override
    public void clickOk() {
        // The keyboard is hidden before dismiss, while the dialog's window still has a focused
        // view whose window token hideInput can use.
        hideInput();
        dismiss();

        if (null!=mOnClickOkListener){
            // The raw text is passed on unchecked, so an empty field gives the listener an empty
            // string; the field still holds its text after dismiss.
            String text = mEditText.getText().toString();
            mOnClickOkListener.onClick(text);
        }
    }

    public void hideTitle(){
        titleView.setVisibility(View.GONE);
        mTitleLine.setVisibility(View.GONE);
    }

    public void showInput(){
        // The 200 ms delay lets the dialog window come up before focus is requested, since
        // showSoftInput only acts on a focused view in a shown window.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                mEditText.setFocusable(true);
                mEditText.setFocusableInTouchMode(true);
                mEditText.requestFocus();
                InputMethodManager inputManager =
                        (InputMethodManager) mEditText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEditText, 0);
            }
        }, 200);
    }

    public void hideInput() {
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface OnClickOkListener {
        public void onClick(String number) ;
    }
}
