/*
 * Lets the user pick a product quantity with minus and plus buttons or by typing, and reports it
 * through an OnClickOkListener when clickOk runs. The current value lives in mCount and is capped
 * by mMaxCount. The buttons change mCount and rewrite the text field, while typed text is only
 * read back in clickOk. The field is written in both setData and init, and setEditTextContent
 * skips the write while the field is unbound, so mCount reaches the screen once init has bound it.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.util.ToastUtils;

public class ProductCountDialog extends BaseSelectWheelDialog {

    Context mContext;

    OnClickOkListener mOnClickOkListener;

    EditText mEditText;

    ImageView mMinusIv;

    ImageView mPlusIv;


    /**
     * This is the value the buttons work from; typed edits do not update it, so tapping plus after
     * typing 4 over a shown 2 gives 3.
     */
    int mCount;
    int mMaxCount;

    public ProductCountDialog setData(String title, int count, int maxCount, View.OnClickListener cancelCallback, OnClickOkListener onClickOkListener) {
        setTitle(title);
        this.mCount = count;
        this.mMaxCount = maxCount;

        setEditTextContent(mCount + "");
        this.mOnClickOkListener = onClickOkListener;
        leftButton.setOnClickListener(cancelCallback);
        return this;
    }

    public ProductCountDialog(Context context) {
        super(context,R.style.MyDialog);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
    }

    public ProductCountDialog(Context context, int themeResId) {
        super(context,R.style.MyDialog);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
    }

    public ProductCountDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void init(Context context) {
        this.mContext = context;
        setContentView(R.layout.product_count_dialog_layout);
        mEditText = (EditText) findViewById(R.id.et_goods_count);

        mMinusIv = (ImageView) findViewById(R.id.iv_minus);
        mPlusIv = (ImageView) findViewById(R.id.iv_plus);

        setEditTextContent(mCount + "");
        mMinusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minus does nothing at 1 or below. Above the cap it snaps down to the cap instead
                // of decrementing, so count 7 with max 5 becomes 5, while 3 with max 5 becomes 2.
                if (mCount > 1){
                    if (mCount > mMaxCount) {
                        mCount = mMaxCount;
                        setEditTextContent(mCount + "");
                    } else {
                        mCount--;
                        setEditTextContent(mCount + "");
                    }
                }
            }
        });
        mPlusIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or above the cap a toast is shown and the value is pinned to the cap, so 5 of
                // 5 stays 5 and 7 of 5 drops to 5.
                if (mCount < mMaxCount){
                    mCount++;
                    setEditTextContent(mCount + "");
                } else {
                    ToastUtils.showMessage(mContext, R.string.can_not_more);
                    mCount = mMaxCount;
                    setEditTextContent(mCount + "");
                }
            }
        });
        super.init(context);
    }
    
    @Override
    public void clickOk() {
        hideInput();
        dismiss();

        if (null!=mOnClickOkListener){
            try {
                // Empty or non-numeric text throws here; the catch then skips the listener, and
                // the dialog is already dismissed. Only the upper bound is applied: 9 with max 5
                // reports 5, while 0 is reported as is.
                mCount = Integer.parseInt(mEditText.getText().toString());
                if (mCount > mMaxCount) {
                    mCount = mMaxCount;
                }
                mOnClickOkListener.onClick(mCount);
            }catch (Exception e){

            }
        }
    }

    public void hideTitle(){
        titleView.setVisibility(View.GONE);
    }

    public void showInput(){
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
        if (getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setEditTextContent(String str) {

        if (mEditText != null) {
            mEditText.setText(str);
            // Places the cursor after the last character, at 2 for "12", so typing appends to the
            // shown value.
            mEditText.setSelection(str.length());
        }

    }
    public interface OnClickOkListener {
        public void onClick(int count) ;
    }
}
