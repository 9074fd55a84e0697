/*
 * Draws one trade. setData fills the texts, adds one goods row per product and shows the buttons
 * for the trade's status, each tagged with its action code. onClick copies that code, or the
 * details code for a tap on the row, into the trade's type and posts the trade, so the listener
 * reads the action from the posted object. setData must run before taps do anything, because
 * onClick ignores them while no trade is set.
 */
package com.solverex.activity.my.myorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.MyOrderBean;
import com.solverex.util.StringUtils;

import org.simple.eventbus.EventBus;

/**
 * One order of the order list (OrderAdapter's row, id myOrderView): trade id and state, its goods
 * (rows of MyorderNestedListAdapter), the total and the buttons of its state. A tap sets the
 * button's OrderActivity.ORDER_SELECT_BUTTON_* code as the trade's type and posts the trade on the
 * EventBus, where OrderActivity carries the action out; a tap elsewhere opens the details.
 * The states are those of OrderDetailsActivity: 1 waiting for payment, 2 paid, 3 and 7 shipped,
 * 4 and 9 waiting for a review, 5 closed, 6 finished.
 */
public class OrderView extends LinearLayout implements View.OnClickListener {

    private TextView mTradeIdTv;
    private TextView mStateTv;
    private LinearLayout mProductsLayout;
    private TextView mTotalTv;
    private View mButtonsLayout;
    private TextView mLeftBtn, mCenterBtn, mRightBtn;

    /**
     * The trade last given to setData. onClick changes its type and posts this same object.
     */
    private MyOrderBean.Trades mTrade;

    public OrderView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this LinearLayout, so the ids looked up below are its own
     * children.
     */
    public OrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.white));
        inflate(context, R.layout.order_view, this);
        mTradeIdTv = (TextView) findViewById(R.id.tv_order_view_tradeid);
        mStateTv = (TextView) findViewById(R.id.tv_order_view_state);
        mProductsLayout = (LinearLayout) findViewById(R.id.ll_order_view_products);
        mTotalTv = (TextView) findViewById(R.id.tv_order_view_total);
        mButtonsLayout = findViewById(R.id.ll_order_view_buttons);
        mLeftBtn = (TextView) findViewById(R.id.btn_order_view_left);
        mCenterBtn = (TextView) findViewById(R.id.btn_order_view_center);
        mRightBtn = (TextView) findViewById(R.id.btn_order_view_right);
        mLeftBtn.setOnClickListener(this);
        mCenterBtn.setOnClickListener(this);
        mRightBtn.setOnClickListener(this);
        // The row itself also listens for taps, and onClick tells it apart from the buttons by v
        // == this.
        setOnClickListener(this);
    }

    public void setData(MyOrderBean.Trades trade) {
        mTrade = trade;
        mTradeIdTv.setText(StringUtils.getFormattedString(R.string.order_details_1, trade.getTradeid()));
        mStateTv.setText(trade.getCnstatus());
        mTotalTv.setText(StringUtils.getFormattedString(R.string.order_view_total, trade.getTotalprice()));

        // The goods rows are the order list's nested rows, drawn here without a nested list view.
        mProductsLayout.removeAllViews();
        // Each goods row is built anew, with null as the view to reuse, into the layout that was
        // just emptied. This way a view given a second trade shows only that trade's goods.
        MyorderNestedListAdapter adapter = new MyorderNestedListAdapter(getContext(), trade.getOrders());
        for (int i = 0; i < adapter.getCount(); i++) {
            mProductsLayout.addView(adapter.getView(i, null, mProductsLayout));
        }

        // All three buttons are hidden first so that buttons from a previous trade don't remain;
        // the cases below then show only those for this status.
        mLeftBtn.setVisibility(GONE);
        mCenterBtn.setVisibility(GONE);
        mRightBtn.setVisibility(GONE);
        switch (trade.getStatus()) {
            case 1:
                setButton(mCenterBtn, R.string.order_view_cancel, OrderActivity.ORDER_SELECT_BUTTON_CANCEL);
                setButton(mRightBtn, R.string.order_view_pay, OrderActivity.ORDER_SELECT_BUTTON_PAY);
                break;
            case 2:
                setButton(mRightBtn, R.string.order_view_remind, OrderActivity.ORDER_SELECT_BUTTON_REMIND);
                break;
            case 3:
            case 7:
                setButton(mCenterBtn, R.string.pay_logistics_info, OrderActivity.ORDER_SELECT_BUTTON_INFO);
                setButton(mRightBtn, R.string.order_view_sure, OrderActivity.ORDER_SELECT_BUTTON_SURE);
                break;
            case 4:
            case 9:
                setButton(mLeftBtn, R.string.order_view_delete, OrderActivity.ORDER_SELECT_BUTTON_DE);
                setButton(mCenterBtn, R.string.order_view_evaluate, OrderActivity.ORDER_SELECT_BUTTON_EV);
                setButton(mRightBtn, R.string.order_view_buy_again, OrderActivity.ORDER_SELECT_BUTTON_BUY_AGAIN);
                break;
            case 5:
                setButton(mRightBtn, R.string.order_view_delete, OrderActivity.ORDER_SELECT_BUTTON_DE);
                break;
            case 6:
                setButton(mCenterBtn, R.string.order_view_delete, OrderActivity.ORDER_SELECT_BUTTON_DE);
                setButton(mRightBtn, R.string.order_view_buy_again, OrderActivity.ORDER_SELECT_BUTTON_BUY_AGAIN);
                break;
            default:
                break;
        }
        // Every status that shows buttons shows the right one, so the bar is hidden exactly when
        // no button shows, as happens for an unknown status.
        mButtonsLayout.setVisibility(mRightBtn.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }

    private void setButton(TextView button, int textId, int buttonCode) {
        button.setText(textId);
        // The tag carries the action code to onClick, as an Integer boxed from buttonCode.
        button.setTag(buttonCode);
        button.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Taps that come before the first setData are ignored.
        if (mTrade == null) {
            return;
        }
        if (v == this) {
            mTrade.setType(OrderActivity.ORDER_SELECT_BUTTON_DETAILS);
        } else {
            // Only the three buttons and the row itself have this listener, and each button's tag
            // is set by setButton before it becomes visible.
            mTrade.setType((Integer) v.getTag());
        }
        // The trade is posted as an object, and its type field tells the listener which action to
        // carry out.
        EventBus.getDefault().post(mTrade);
    }
}
