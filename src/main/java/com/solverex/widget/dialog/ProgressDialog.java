/*
 * Shows a centered progress bar with an optional title and message, using ReDialog's single-button
 * setup. ReDialog's constructor calls init, which here binds the title, message and progress views
 * from mDialogView, so the constructor's setTitle and setMessage find them ready. show makes the
 * progress bar visible, and onClose hides it before closing. A tap on the single button runs
 * closeDialog through ReDialog.onClick. The static pair keeps one shared instance, created and
 * dropped on demand.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solverex.R;

public class ProgressDialog extends ReDialog {

    private boolean mIsMonitorBackKey = false;

    /**
     * The dialog opened by the static showProgressDialog(Context), for callers that are not a
     * BaseActivity (IMHelper).
     */
    private static ProgressDialog sProgressDialog;

    /**
     * These fields carry no initializers because init assigns them during ReDialog's constructor,
     * before this class's initializers run; an initializer here would overwrite the bound views.
     */
    TextView titleTextView;
    TextView messageTextView;
    ProgressBar mProgressBar;

    public ProgressDialog(Context context, int dialogId,
                          String title,
                          String msg, View customView, boolean isMonitorBackKey) {
        // dialogId is passed as the layout resource that ReDialog inflates when customView is
        // null.
        super(context, dialogId, null, customView, DialogButtonsStyle.SINGLE_BUTTON);
        setTitle(title);
        setMessage(msg);
        this.mIsMonitorBackKey = isMonitorBackKey;
    }

    /**
     * Uses the R.layout.progress_dialog layout, with no title or message. The back key is passed
     * to Dialog, so setCancelable decides whether back closes it.
     */
    public ProgressDialog(Context context) {
        this(context, R.layout.progress_dialog, null, null, null, true);
    }

    /**
     * Shows one shared dialog with the waiting text; showing it again while it is up does nothing.
     */
    public static void showProgressDialog(Context context) {
        if (sProgressDialog == null) {
            // The shared dialog keeps the context of its first caller until dismissProgressDialog
            // clears it.
            sProgressDialog = new ProgressDialog(context);
            sProgressDialog.setCanceledOnTouchOutside(false);
            sProgressDialog.setMessage(context.getString(R.string.waiting));
        }
        if (!sProgressDialog.isShowing()) {
            sProgressDialog.show();
        }
    }

    /**
     * Closes and drops the shared dialog, so the next showProgressDialog builds it for its own
     * context.
     */
    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            sProgressDialog.dismiss();
            sProgressDialog = null;
        }
    }

    @Override
    protected int getDialogId() {
        return 0;
    }

    @Override
    protected void closeDialog() {
        if (null == getOwnerActivity()) {
            dismiss();
        } else {
            // With an owner activity the close goes through ReDialog.onBackPressed and Dialog's
            // back handling, which skips this class's mIsMonitorBackKey check, so the dialog's
            // cancelable setting decides the outcome.
            super.onBackPressed();
        }
    }

    @Override
    public void onClose() {
        mProgressBar.setVisibility(View.GONE);
        closeDialog();
    }

    public String getMessage() {
        return messageTextView.getText().toString();
    }

    public void setHideTitle() {
        titleTextView.setVisibility(View.GONE);
    }

    public void setHideMessage() {
        messageTextView.setVisibility(View.GONE);
    }

    public void setMessage(String str) {
        // Null and empty text both clear the message and remove it from the layout, so
        // setMessage(null) in the constructor hides the message view that init made visible.
        if (null != str && !"".equals(str)) {
            messageTextView.setText(str);
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setText("");
            messageTextView.setVisibility(View.GONE);
        }
    }

    public String getTitle() {
        return titleTextView.getText().toString();
    }

    @Override
    public void show() {
        // Restores the bar that onClose hides, so the spinner shows again when the dialog is
        // reopened.
        mProgressBar.setVisibility(View.VISIBLE);
        super.show();
    }

    public void show(String msg) {
        setMessage(msg);
        show();
    }

    @Override
    protected void init(DialogButtonsStyle dialogButtonStyle) {
        super.init(dialogButtonStyle);
        Window window = getWindow();
        // Replaces the top gravity set by ReDialog.init; the 10 dp y offset set there stays on the
        // window attributes.
        window.setGravity(Gravity.CENTER);

        titleTextView = (TextView) mDialogView.findViewById(R.id.about_title);
        messageTextView = (TextView) mDialogView.findViewById(R.id.about_text);
        messageTextView.setVisibility(View.VISIBLE);
        mProgressBar = (ProgressBar) mDialogView.findViewById(R.id.init_spinny);
        setSingleButtonListener(this);
    }

    public void setProcessMaxValue(int max) {
        mProgressBar.setMax(max);
    }

    public void setTitle(String str) {
        if (null != str && !"".equals(str)) {
            titleTextView.setText(str);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setText("");
            titleTextView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBackPressed() {
        // With the flag false the back key is ignored entirely.
        if (mIsMonitorBackKey) {
            super.onBackPressed();
        }
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
    }

    public void setSecondaryProgress(int progress) {
        mProgressBar.setSecondaryProgress(progress);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
