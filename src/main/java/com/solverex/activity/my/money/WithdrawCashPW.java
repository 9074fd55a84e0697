/*
 * Full-screen password popup for a withdrawal: the constructor inflates the layout, shows the
 * amount with a "¥" prefix and displays the window at once, so each instance serves a single
 * entry. A completed password dismisses the window and goes to the OnPswCheckListener, while the
 * close icon dismisses it without calling the listener.
 */
package com.solverex.activity.my.money;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.widget.gridpasswordview.GridPasswordView;

/**
 * 校验支付密码
 */
public class WithdrawCashPW implements View.OnClickListener, GridPasswordView.OnPasswordChangedListener {
    private OnPswCheckListener listener;
    private String moneyText;
    private PopupWindow popupWindow;
    private Context context;
    private ImageView closeIv;
    private TextView moneyTv;
    private GridPasswordView passwordView;
    private View anchorView;
    private Handler handler;

    /**
     * The Handler runs the delayed tap that starts password entry; the caller in this document
     * creates a new one for each popup.
     */
    public WithdrawCashPW(Context context, View anchorView, String money, Handler handler, OnPswCheckListener listener) {
        this.context = context;
        this.anchorView = anchorView;
        this.moneyText = money;
        this.handler = handler;
        this.listener = listener;
        View contentView = LayoutInflater.from(AngApplication.getContext()).inflate(R.layout.pw_withdraw_cash, null);
        bindViews(contentView);
        // A width and height of -1 fill the screen, and the last argument makes the window
        // focusable so the grid can receive input.
        popupWindow = new PopupWindow(contentView, -1, -1, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAtLocation(anchorView, Gravity.TOP, 0, 0);
        // The posted task runs on the handler's thread after the window is shown, sleeps 100 ms
        // there, then taps the grid so entry can begin; an interrupted sleep is ignored.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
                passwordView.performClick();
            }
        });
    }


    private void bindViews(View contentView) {
        closeIv = (ImageView) contentView.findViewById(R.id.iv_close);
        moneyTv = (TextView) contentView.findViewById(R.id.tv_money);
        passwordView = (GridPasswordView) contentView.findViewById(R.id.gpv_password);

        moneyTv.setText("¥" + moneyText);
        closeIv.setOnClickListener(this);
        passwordView.setOnPasswordChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * Callback that receives the complete password entered in the grid.
     */
    public interface OnPswCheckListener {
        void OnPswCheck(String password);
    }

    @Override
    public void onTextChanged(String psw) {

    }

    @Override
    public void onInputFinish(String psw) {
        // The popup is dismissed before the listener starts the request; with a null listener the
        // popup simply closes.
        popupWindow.dismiss();
        if (listener != null) {
            listener.OnPswCheck(psw);
        }
    }
}
