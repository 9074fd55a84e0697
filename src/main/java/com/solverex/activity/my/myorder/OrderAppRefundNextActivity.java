/*
 * Shows the details of an existing refund application for one trade and lets the user change it or
 * read tips. onCreate takes the trade id from the intent and requests refund info asynchronously
 * under code 1052. onTaskResult sends a successful 1052 reply to showRefundInfo, which fills the
 * labels, builds the countdown line and keeps the refund amount. The refund button reuses that
 * amount and the trade id to open the refund form. A successful 1055 reply shows the server
 * message and closes the screen. Every destroy posts a refresh event for order lists.
 */
package com.solverex.activity.my.myorder;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.RefundInfoBean;
import com.solverex.util.StringUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import org.simple.eventbus.EventBus;

/**
 * 退款详情
 */
public class OrderAppRefundNextActivity extends BaseTaskActivity implements View.OnClickListener {
    public static String EXTRA_ORDER_ID = "orderId";
    /**
     * Intent extra key read in onCreate; its value is sent as the tid request parameter and
     * forwarded to the refund form.
     */
    public static String EXTRA_TID = "tid";
    private Button refundButton, tipsButton;
    CommonTextDialog tipsDialog;
    private TextView reasonText, refundAmountText, explainText, tidText, refundTimeText,
            countdownText;
    private String TAG = OrderAppRefundNextActivity.class.getName();

    /**
     * Set only by a successful 1052 reply; it is the total the refund button hands to the refund
     * form.
     */
    private String refundAmount;
    private String tid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_apply_for_refund_next_layout);
        initViews();
        // An absent tid extra becomes an empty string, which is still sent as the request
        // parameter.
        tid = getIntent().getExtras().getString(EXTRA_TID, "");
        // The code 1052 is how onTaskResult tells this reply apart; the trailing arguments are the
        // key and value of a single request parameter.
        requestAsync(1052, "Trade/RefundInfo", RefundInfoBean.class, "tid", tid);
    }

    private void initViews() {
        setCommonTitleText(R.string.my_order_apply_for_refund_info_title);
        refundButton = (Button) findViewById(R.id.btn_refund);
        tipsButton = (Button) findViewById(R.id.btn_refund2);
        reasonText = (TextView) findViewById(R.id.tv_1);
        refundAmountText = (TextView) findViewById(R.id.tv_2);
        explainText = (TextView) findViewById(R.id.tv_3);
        tidText = (TextView) findViewById(R.id.tv_4);
        refundTimeText = (TextView) findViewById(R.id.tv_5);
        countdownText = (TextView) findViewById(R.id.tv_time);
        refundButton.setOnClickListener(this);
        tipsButton.setOnClickListener(this);
    }

    @Override
    public void onTaskResult(int what, Object result, BaseBean responseBean) {
        super.onTaskResult(what, result, responseBean);
        switch (what) {
            case 1052:
                // A failed reply leaves the labels as laid out and shows nothing here.
                if (responseBean.isStatusSuccess()) {
                    showRefundInfo(((RefundInfoBean) responseBean).getData());
                }
                break;
            case 1055:
                // On success the server's message is toasted before closing, so onDestroy then
                // posts the refresh event.
                if (responseBean.isStatusSuccess()) {
                    showToast(responseBean.getMsg());
                    finish();
                }
                break;
        }
    }

    private void showRefundInfo(RefundInfoBean.Data serverData) {
        reasonText.setText(serverData.getReason());
        // The raw refund value is put into the order_price2 resource template rather than shown
        // bare.
        refundAmountText.setText(StringUtils.getFormattedString(R.string.order_price2, serverData.getRefund()));
        explainText.setText(serverData.getExplain() + "");
        tidText.setText(serverData.getTid());
        refundTimeText.setText(serverData.getRefundtime());
        String day = serverData.getDay();
        String hour = serverData.getHour();
        // Three resource strings alternate with the day and hour values, each value wrapped in a
        // red font tag; for day "2" and hour "5" the result is text, red 2, text, red 5, text.
        String str = String.format("%s<font size=5 color=#e74e40>%s</font>%s<font size=5 color=#e74e40>%s</font>%s",
                getString(R.string.my_order_refund_content_content_3), day,
                getString(R.string.my_order_refund_content_content_4), hour,
                getString(R.string.my_order_refund_content_content_5));
        // Html.fromHtml turns the tags into styled spans so the numbers show in red.
        countdownText.setText(Html.fromHtml(str));
        // Stored after the labels are filled so the refund button forwards the same amount the
        // user saw.
        refundAmount = serverData.getRefund();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, including the close before the refund form opens, so listeners
        // for this string reload their orders.
        EventBus.getDefault().post("ACTION_ORDER_NEED_REFRESH");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                finish();
                finish();
                break;
            case R.id.btn_refund:
                // This screen closes first so back from the refund form skips it; the form is told
                // no shipment is needed and that it changes the existing application.
                finish();
                Intent intent = new Intent(mContext, OrderAppRefundActivity.class);
                Bundle b = new Bundle();
                b.putString(OrderAppRefundActivity.tid, tid);
                b.putString(OrderAppRefundActivity.total, refundAmount);
                b.putBoolean(OrderAppRefundActivity.EXTRA_NEED_SHIP,false);
                b.putBoolean(OrderAppRefundActivity.isaddargs, false);
                intent.putExtras(b);
                startActivity(intent);
                break;
            case R.id.btn_refund2:
                // The dialog has an empty title and the tips text; the returned dialog is kept in
                // tipsDialog.
                tipsDialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.order_apprefund_tips), new RefundTipsListener(this));
                break;
        }
    }
}
