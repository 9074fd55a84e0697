package com.solverex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;

/**
 * 带一个复选框的确认对话框：提示文字、复选框、取消 / 确定按钮。确定时把复选框是否勾选交给
 * OnSureListener 并关闭对话框，取消只关闭对话框。
 */
public class CommonCheckBoxDialog extends Dialog {

    public interface OnSureListener {
        void onSure(boolean isChecked);
    }

    private final TextView mTextTv;
    private final CheckBox mCheckBox;
    private OnSureListener mOnSureListener;

    public CommonCheckBoxDialog(Context context) {
        super(context, R.style.MyDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setMinimumWidth(dp(270));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        mTextTv = new TextView(context);
        mTextTv.setGravity(Gravity.CENTER);
        mTextTv.setTextColor(0xFF333333);
        mTextTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTextTv.setPadding(dp(20), dp(22), dp(20), dp(10));
        root.addView(mTextTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mCheckBox = new CheckBox(context);
        mCheckBox.setTextColor(0xFF666666);
        mCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams checkParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkParams.gravity = Gravity.CENTER_HORIZONTAL;
        checkParams.bottomMargin = dp(14);
        root.addView(mCheckBox, checkParams);

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = newButton(context, R.string.cancel, 0xFF666666);
        TextView sure = newButton(context, R.string.ok, 0xFFFF7800);
        View divider = new View(context);
        divider.setBackgroundColor(0xFFDDDDDD);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSureListener != null) {
                    mOnSureListener.onSure(mCheckBox.isChecked());
                }
            }
        });

        setContentView(root);
    }

    private TextView newButton(Context context, int textRes, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setText(textRes);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    public void setText(int resId) {
        mTextTv.setText(resId);
    }

    public void setCheckBoxText(int resId) {
        mCheckBox.setText(resId);
    }

    public void setOnSureListener(OnSureListener listener) {
        mOnSureListener = listener;
    }
}
