/*
 * Builds its whole layout in code: a white, rounded, vertical panel holding a title, the message,
 * a one-pixel rule and a button row 45dp high. Each button's click handler reads its listener
 * field at click time, so a listener set after show() still takes effect. The setters are
 * package-level, for code in this package, except setOnPositiveClickListener, which is public.
 */
package com.solverex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;

/**
 * 通用文字确认对话框：标题（为空时隐藏）、提示内容、左（取消）右（确定）两个按钮。
 * 由 CommonDialogUtils.showCommonDialogText 创建并显示。
 * <p>
 * 按钮有监听时只调用监听，由监听自己关闭对话框；没有监听的按钮点击后直接关闭对话框。
 */
public class CommonTextDialog extends Dialog {

    private final TextView mTitleTv;
    final TextView mMessageTv;
    private final LinearLayout mRoot;
    private final TextView mLeftBtn;
    private final TextView mRightBtn;
    private final View mButtonDivider;
    /**
     * Read on every click, so it can be replaced while the dialog is showing. When it is null, the
     * button dismisses the dialog.
     */
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;

    public CommonTextDialog(Context context) {
        super(context, R.style.MyDialog);
        // This has to come before setContentView at the end of the constructor, because the
        // platform rejects window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = mRoot = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // At a density of 2, dp(270) is 540 px, so the panel is never narrower than that.
        root.setMinimumWidth(dp(270));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        root.setBackground(background);

        mTitleTv = new TextView(context);
        mTitleTv.setGravity(Gravity.CENTER);
        mTitleTv.setTextColor(0xFF333333);
        mTitleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleTv.setTypeface(Typeface.DEFAULT_BOLD);
        mTitleTv.setPadding(dp(20), dp(18), dp(20), 0);
        root.addView(mTitleTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mMessageTv = new TextView(context);
        mMessageTv.setGravity(Gravity.CENTER);
        mMessageTv.setTextColor(0xFF666666);
        mMessageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageTv.setPadding(dp(20), dp(22), dp(20), dp(22));
        root.addView(mMessageTv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // The height of 1 is one raw pixel, not 1dp, so the rule stays one pixel thick at every
        // density.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mLeftBtn = newButton(context, 0xFF666666);
        mLeftBtn.setText(R.string.cancel);
        mRightBtn = newButton(context, 0xFFFF7800);
        mRightBtn.setText(R.string.ok);
        mButtonDivider = new View(context);
        mButtonDivider.setBackgroundColor(0xFFDDDDDD);
        // Both buttons have width 0 and weight 1, so visible buttons split the row evenly. When
        // one button is GONE, the other fills the whole row.
        buttons.addView(mLeftBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttons.addView(mButtonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(mRightBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The panel's children are now title (0), message (1), rule (2) and buttons (3).
        // addBodyView depends on this order.
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(45)));

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositiveListener != null) {
                    mPositiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });

        setContentView(root);
        // Hides the title row until a non-empty title is set.
        setTitleText(null);
    }

    private TextView newButton(Context context, int color) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    /**
     * applyDimension multiplies by the display density, and the cast truncates. For example, 45 at
     * a density of 2.75 gives 123.75, which becomes 123.
     */
    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /** Adds a view between the message and the buttons (CommonCheckBoxDialog's check box). */
    void addBodyView(View view, LinearLayout.LayoutParams params) {
        // Index 2 is the rule above the buttons, so the view goes right after the message and
        // pushes the rule and buttons down. A second call puts its view above the first.
        mRoot.addView(view, 2, params);
    }

    /** A null or empty title hides the title row. */
    void setTitleText(String title) {
        mTitleTv.setText(title);
        // TextUtils.isEmpty is true for both null and "", so either one hides the title row.
        mTitleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    void setMessage(String message) {
        mMessageTv.setText(message);
    }

    /**
     * A null text keeps the default (取消 / 确定). The divider shows only when both buttons do.
     */
    void setButtons(String leftText, String rightText, boolean showLeft, boolean showRight) {
        if (leftText != null) {
            mLeftBtn.setText(leftText);
        }
        if (rightText != null) {
            mRightBtn.setText(rightText);
        }
        mLeftBtn.setVisibility(showLeft ? View.VISIBLE : View.GONE);
        mRightBtn.setVisibility(showRight ? View.VISIBLE : View.GONE);
        mButtonDivider.setVisibility(showLeft && showRight ? View.VISIBLE : View.GONE);
    }

    void setOnNegativeClickListener(View.OnClickListener listener) {
        mNegativeListener = listener;
    }

    /**
     * Listener of the right (confirm) button. It replaces any listener given when the dialog was
     * created.
     */
    public void setOnPositiveClickListener(View.OnClickListener listener) {
        mPositiveListener = listener;
    }
}
