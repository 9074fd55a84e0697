/*
 * Builds on CommonTextDialog: it restyles the parent's message view, adds a checkbox through
 * addBodyView, and replaces the positive-button action with one that reports whether the box is
 * checked.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * 带一个复选框的确认对话框：提示文字、复选框、取消 / 确定按钮。确定时把复选框是否勾选交给
 * OnSureListener 并关闭对话框，取消只关闭对话框。
 */
public class CommonCheckBoxDialog extends CommonTextDialog {

    public interface OnSureListener {
        void onSure(boolean isChecked);
    }

    private final CheckBox mCheckBox;
    private OnSureListener mOnSureListener;

    public CommonCheckBoxDialog(Context context) {
        super(context);
        mMessageTv.setTextColor(0xFF333333);
        mMessageTv.setPadding(dp(20), dp(22), dp(20), dp(10));

        mCheckBox = new CheckBox(context);
        mCheckBox.setTextColor(0xFF666666);
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkParams.gravity = Gravity.CENTER_HORIZONTAL;
        checkParams.bottomMargin = dp(14);
        // Centred horizontally, with 14 dp below it, in the body area the parent provides.
        addBodyView(mCheckBox, checkParams);

        // The listener is read at click time, so setOnSureListener may be called after
        // construction. The dialog is dismissed before the listener is told, and with no listener
        // a tap only dismisses.
        setOnPositiveClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSureListener != null) {
                    mOnSureListener.onSure(mCheckBox.isChecked());
                }
            }
        });
    }

    public void setText(int resId) {
        mMessageTv.setText(resId);
    }

    public void setCheckBoxText(int resId) {
        mCheckBox.setText(resId);
    }

    public void setOnSureListener(OnSureListener listener) {
        mOnSureListener = listener;
    }
}
