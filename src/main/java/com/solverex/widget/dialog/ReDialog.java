/*
 * Abstract base for dialogs built on a layout view with either a single button bar or a left/right
 * button pair. The constructor inflates the layout when no view is passed, then calls init. init
 * styles the window, binds the buttons for the chosen style and sets the content view; subclasses
 * that override init run it before their own field initializers. Button clicks land in onClick,
 * which calls closeDialog to drop the context, remove an activity-managed dialog by getDialogId
 * and dismiss.
 */
package com.solverex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.solverex.R;

public abstract class ReDialog extends Dialog implements View.OnClickListener {

    protected Context mContext;
    protected Bundle mArgs = null;
    protected View mDialogView = null;
    protected Button mLeftBtn = null;
    protected Button mRightBtn = null;
    private Button mSingleButton;
    private View mHorizontal_divider;
    private ViewGroup mSingleButtonLayout;

    enum DialogButtonsStyle {
        SINGLE_BUTTON, TWO_BUTTONS, OTHER
    }

    public ReDialog(Context context, int rid, Bundle args, View layout,
                    DialogButtonsStyle style) {
        super(context, R.style.ang_dialog);
        this.mContext = context;


        // inflate the layout resource when no view is given
        if (null == layout) {
            LayoutInflater inflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mDialogView = inflater.inflate(rid, null);
        } else {
            mDialogView = layout;
        }

        setArgs(args);

        init(style);
    }

    protected abstract int getDialogId();

    protected void closeDialog() {
        // The context is cleared first, so isContextRelease reports true from here on.
        mContext = null;
        if (getOwnerActivity() != null) {
            getOwnerActivity().removeDialog(getDialogId());
        }
        dismiss();
    }

    public abstract void onClose();

    protected void init(DialogButtonsStyle style) {
        // remove the dialog title

        Window dWindow = getWindow();
        dWindow.setBackgroundDrawableResource(android.R.color.transparent);

        // The window feature must be requested before setContentView further down adds content.
        dWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dWindow.setGravity(Gravity.TOP);

        // OTHER binds no buttons, so the button setters and setHideSingleButton need one of the
        // other two styles.
        switch (style) {
            case TWO_BUTTONS:
                initLeftRightButtons(mDialogView);
                break;
            case SINGLE_BUTTON:
                initSingleButton(mDialogView);
                break;
        }

        this.setContentView(mDialogView);
        // Converts 10 dp to pixels and truncates the result, giving 20 at a density of 2.0, which
        // becomes the window's vertical offset.
        int t = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                mContext.getResources().getDisplayMetrics());
        getWindow().getAttributes().y = t;
    }


    @Override
    public void onClick(View view) {
        closeDialog();
    }

    protected void initLeftRightButtons(View layout) {
        mLeftBtn = (Button) layout.findViewById(R.id.leftBtn);
        mRightBtn = (Button) layout.findViewById(R.id.rightBtn);
        // Only the right button closes the dialog by default; the left one has no listener until
        // setLeftBtnListener is called.
        setRightBtnListener(this);
    }

    protected void initSingleButton(View layout) {
        mHorizontal_divider = layout.findViewById(R.id.horizontal_divider);

        mSingleButton = (Button) layout.findViewById(R.id.single_button);
        mSingleButtonLayout = (ViewGroup) layout.findViewById(R.id.single_button_layout);
        // The button and its surrounding layout both get the listener, so a tap anywhere on the
        // bar counts.
        setSingleButtonListener(this);
    }


    public void setArgs(Bundle args) {
        mArgs = args;
    }

    public void setLeftBtnListener(View.OnClickListener onClickListener) {
        mLeftBtn.setOnClickListener(onClickListener);
    }

    public void setRightBtnListener(View.OnClickListener onClickListener) {
        mRightBtn.setOnClickListener(onClickListener);
    }

    public void setSingleButtonListener(View.OnClickListener onClickListener) {
        mSingleButton.setOnClickListener(onClickListener);
        mSingleButtonLayout.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setLeftBtnText(int resId) {
        mLeftBtn.setText(resId);
    }

    public void setLeftBtnText(String text) {
        mLeftBtn.setText(text);
    }

    public void setRightBtnText(int resId) {
        mRightBtn.setText(resId);
    }

    public void setRightBtnText(String text) {
        mRightBtn.setText(text);
    }

    public void setHideSingleButton() {
        mHorizontal_divider.setVisibility(View.GONE);
        mSingleButtonLayout.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        // Exceptions from Dialog.dismiss are printed and not rethrown, so callers of dismiss never
        // see them.
        try {
            super.dismiss();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once closeDialog has run or when the dialog reports no context.
     */
    public boolean isContextRelease(){
        if (mContext == null) {
            return true;
        }
        if (getContext() == null) {
            return true;
        }
        return false;
    }
}
