/*
 * Static helpers that build a CommonTextDialog, configure it through its package-level setters,
 * show it and return it. The two short forms and the touch-outside form all call the ten-argument
 * form, which is the one place in this class where a dialog is created. The caller keeps the
 * returned dialog to dismiss it or to change its positive listener later.
 */
package com.solverex.widget.dialog;

import android.content.Context;
import android.view.View;

/**
 * 创建并显示 CommonTextDialog 的工具方法。返回的对话框已经显示；按钮监听里由调用方自己 dismiss。
 */
public class CommonDialogUtils {

    /**
     * 取消 / 确定两个按钮：取消关闭对话框，确定调用 positiveListener。
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String message,
            View.OnClickListener positiveListener) {
        // Null texts keep the default 取消 / 确定 labels, and both buttons are shown. The null left
        // listener makes 取消 simply dismiss.
        return showCommonDialogText(context, title, message, null, null, true, true, true, null,
                positiveListener);
    }

    /**
     * 只有一个确认按钮，文字为 buttonText。
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String message,
            String buttonText, View.OnClickListener positiveListener) {
        // showLeft is false, so the left button and the divider are hidden and only the right
        // button is shown. A null buttonText leaves that button with its default label.
        return showCommonDialogText(context, title, message, null, buttonText, false, true, true, null,
                positiveListener);
    }

    /**
     * @param showLeft      是否显示左按钮
     * @param showRight     是否显示右按钮
     * @param cancelable    返回键和点击外部能否关闭对话框
     * @param leftListener  左按钮监听，null 时左按钮直接关闭对话框
     * @param rightListener 右（确定）按钮监听，也可之后用 setOnPositiveClickListener 设置
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String message,
            String leftText, String rightText, boolean showLeft, boolean showRight, boolean cancelable,
            View.OnClickListener leftListener, View.OnClickListener rightListener) {
        CommonTextDialog dialog = new CommonTextDialog(context);
        dialog.setTitleText(title);
        dialog.setMessage(message);
        dialog.setButtons(leftText, rightText, showLeft, showRight);
        dialog.setOnNegativeClickListener(leftListener);
        dialog.setOnPositiveClickListener(rightListener);
        dialog.setCancelable(cancelable);
        // show() runs after every setter, so the dialog is already fully set up when it first
        // appears.
        dialog.show();
        return dialog;
    }

    /**
     * Same as the form above, with canceledOnTouchOutside deciding separately whether a touch
     * outside the dialog closes it.
     */
    public static CommonTextDialog showCommonDialogText(Context context, String title, String message,
            String leftText, String rightText, boolean showLeft, boolean showRight, boolean cancelable,
            boolean canceledOnTouchOutside, View.OnClickListener leftListener,
            View.OnClickListener rightListener) {
        CommonTextDialog dialog = showCommonDialogText(context, title, message, leftText, rightText, showLeft,
                showRight, cancelable, leftListener, rightListener);
        // This runs after show(). On the platform Dialog, passing true here also turns cancelable
        // on, so a touch outside can close a dialog created with cancelable false.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        return dialog;
    }
}
