/*
 * Supplies shared title, cancel and OK handling for dialogs whose subclasses provide the content.
 * Each constructor asks for a window without a title bar and then calls the overridable init.
 * There the subclass sets its content view before super.init looks up the three ids and wires the
 * buttons. setThreeWheelContentView builds a content view with exactly those ids for subclasses
 * that have no layout file. OK goes to the abstract clickOk and cancel to dismiss.
 */
package com.solverex.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.widget.wheel.WheelView;

/**
 * 滚轮选择 / 输入类对话框的基类。
 * <p>
 * 构造时调用 init(Context)。子类重写 init：先 setContentView 自己的布局并找到自己的控件，再调用
 * super.init(context)；这里在同一布局里找标题 R.id.title、取消按钮 R.id.leftBtn 和确定按钮
 * R.id.rightBtn。取消按钮关闭对话框，确定按钮调用 clickOk()（是否关闭由子类决定）。
 */
public abstract class BaseSelectWheelDialog extends Dialog {

    /**
     * The context passed to the constructor, used to build views and to read display metrics.
     */
    protected Context context;
    protected TextView titleView;
    /** 取消按钮；子类可以换掉它的点击监听。 */
    protected View leftButton;
    private View mRightButton;

    public BaseSelectWheelDialog(Context context) {
        super(context);
        this.context = context;
        // requestWindowFeature must come before any setContentView, so it precedes init, where the
        // content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(context);
    }

    public BaseSelectWheelDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(context);
    }

    public BaseSelectWheelDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init(context);
    }

    /**
     * Runs from the constructor, before the subclass's field initializers. The content view must
     * already be set when this is reached through super.init.
     */
    public void init(Context context) {
        // findViewById finds nothing until a content view is set. A layout that lacks any of the
        // three ids makes the setOnClickListener calls below throw.
        titleView = (TextView) findViewById(R.id.title);
        leftButton = findViewById(R.id.leftBtn);
        mRightButton = findViewById(R.id.rightBtn);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOk();
            }
        });
    }

    /**
     * Shows title in the layout's title view. Returns this so a setData(...).setTitle(...) chain
     * still yields the dialog.
     */
    public BaseSelectWheelDialog setTitle(String title) {
        // Only a String argument reaches this overload. Dialog.setTitle with a CharSequence or a
        // resource id is a different method and writes to the window title, which this dialog does
        // not show.
        titleView.setText(title);
        return this;
    }

    /**
     * Runs on every OK tap; the dialog stays open unless the implementation dismisses it.
     */
    public abstract void clickOk();

    /**
     * Content for the three-wheel dialogs, built in code: title (R.id.title), three wheels
     * side by side (R.id.wheel1..wheel3), then cancel (R.id.leftBtn) and OK (R.id.rightBtn).
     */
    protected void setThreeWheelContentView() {
        // Must be called before super.init in a subclass's init, since init looks up the ids set
        // here.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        TextView title = new TextView(context);
        title.setId(R.id.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setPadding(0, dp(12), 0, dp(12));
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Divider heights and widths are 1 px, not 1 dp.
        root.addView(newLine(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        int[] ids = {R.id.wheel1, R.id.wheel2, R.id.wheel3};
        for (int id : ids) {
            WheelView wheel = new WheelView(context);
            wheel.setId(id);
            // A width of 0 with weight 1 splits the row evenly among the three wheels; the two
            // buttons below use the same split.
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(newLine(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(newButton(R.id.leftBtn, R.string.cancel),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttons.addView(newLine(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(newButton(R.id.rightBtn, R.string.ok),
                new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        setContentView(root);
    }

    private TextView newButton(int id, int textRes) {
        TextView button = new TextView(context);
        button.setId(id);
        button.setGravity(Gravity.CENTER);
        button.setText(textRes);
        button.setTextColor(0xFF333333);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return button;
    }

    private View newLine() {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    private int dp(float value) {
        // The cast truncates toward zero, so 48 dp at density 1.33 is 63.84 and becomes 63.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
