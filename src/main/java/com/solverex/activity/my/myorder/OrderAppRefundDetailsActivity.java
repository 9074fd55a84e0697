/*
 * Shows one trade's refund or return request and offers only the actions its current status
 * allows. onCreate reads the trade id and the caller's state from the intent extras. Each onResume
 * requests the refund info (task 1052), and onTaskResult passes a successful reply to initData,
 * which fills the texts and chooses the visible buttons from the returned status. onClick branches
 * on that same stored status to open the re-apply, logistics-upload or logistics-view screens. It
 * also confirms and sends a cancel request (task 1055), or fetches trade info (task 1092) to open
 * an order chat. onDestroy posts an order-refresh string on the default EventBus.
 */
package com.solverex.activity.my.myorder;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.IMinfoBean;
import com.solverex.task.bean.RefundInfoBean;
import com.solverex.util.im.IMHelper;
import com.solverex.util.StringUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import org.simple.eventbus.EventBus;

/**
 * 退款/退货详情页面
 */
public class OrderAppRefundDetailsActivity extends BaseTaskActivity implements View.OnClickListener {
    private String tag = OrderAppRefundDetailsActivity.class.getName();
    /**
     * Extra key for the trade id that onCreate reads. It defaults to an empty string when the key
     * is absent.
     */
    public static final String fromtid = "fromtid";
    public static String orderId = "orderId";
    /**
     * Extra key for the caller's state, which onCreate reads with a default of 0.
     */
    public static String fromstate = "fromstate";
    private TextView mtv_wait, mtv_tips1, mtv_tips2, mtv_tips3;
    private TextView mtv_1, mtv_2, mtv_3, mtv_4, mtv_5;
    private String tid;
    private Button mbtn_refund, mbtn_refund2, mbtn_im;
    /**
     * Not set in this class. Its current value is forwarded to OrderAppRefundActivity in the
     * status 0 branch of onClick.
     */
    public static int refunddetailstatus;
    private int cancleCauseType;
    /**
     * Static, so it is shared by every instance. onClick forwards it only when it equals 2.
     */
    public static int state;
    private LinearLayout mrl_buton, mlinearLayout3;
    private CommonTextDialog dialog;
    /**
     * Refund amount from the latest reply. It is passed on as the total when re-applying.
     */
    private String total;
    /**
     * Refund status from the last reply. initData sets it and onClick reads it to pick an action.
     * Because it is static, it keeps the last value seen until initData runs again.
     */
    public static int status;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_apply_for_refund_next_layout);
        initView();
        // getExtras() is dereferenced directly, so callers must start this screen with a Bundle of
        // extras.
        tid = getIntent().getExtras().getString(OrderAppRefundDetailsActivity.fromtid, "");
        state = getIntent().getExtras().getInt(OrderAppRefundDetailsActivity.fromstate, 0);
    }

    private void initView() {
        setCommonTitleText(R.string.my_order_apply_for_refund_info_title);
        mbtn_refund = (Button) this.findViewById(R.id.btn_refund);
        mbtn_refund2 = (Button) this.findViewById(R.id.btn_refund2);
        mlinearLayout3 = (LinearLayout) this.findViewById(R.id.linearLayout3);
        mrl_buton = (LinearLayout) this.findViewById(R.id.rl_buton);
        // INVISIBLE keeps the layout space but hides the content and buttons until initData has
        // data to show.
        mlinearLayout3.setVisibility(View.INVISIBLE);
        mrl_buton.setVisibility(View.INVISIBLE);
        mbtn_im = (Button) this.findViewById(R.id.btn_im);

        mtv_1 = (TextView) this.findViewById(R.id.tv_1);
        mtv_2 = (TextView) this.findViewById(R.id.tv_2);
        mtv_3 = (TextView) this.findViewById(R.id.tv_3);
        mtv_4 = (TextView) this.findViewById(R.id.tv_4);
        mtv_5 = (TextView) this.findViewById(R.id.tv_5);
        mtv_wait = (TextView) this.findViewById(R.id.tv_wait);
        mtv_tips1 = (TextView) this.findViewById(R.id.tv_tips1);
        mtv_tips2 = (TextView) this.findViewById(R.id.tv_tips2);
        mtv_tips3 = (TextView) this.findViewById(R.id.tv_tips3);

        mbtn_refund.setOnClickListener(this);
        mbtn_refund2.setOnClickListener(this);
        mbtn_im.setOnClickListener(this);
    }


    @Override
    public void onTaskResult(int taskType, Object param, BaseBean result) {
        super.onTaskResult(taskType, param, result);
        // The task ids match the ids passed to requestAsync. Replies that are not successful are
        // ignored.
        switch (taskType) {
            case 1052: {
                if (result.isStatusSuccess()) {
                    // The cast holds because task 1052 was requested with RefundInfoBean.class.
                    RefundInfoBean info = (RefundInfoBean) result;
                    initData(info.getData());
                }
                break;
            }

            case 1055: {
                if (result.isStatusSuccess()) {
                    showToast(result.getMsg());
                    finish();
                    OrderAppRefundDetailsActivity.this.finish();
                    // Once the cancel succeeds, this screen closes and the cancel-success screen
                    // opens.
                    startActivity(new Intent(mContext, OrderCancleRefundSucced.class));
                }
                break;
            }
            case 1092: {
                if (result.isStatusSuccess()) {
                    // The cast holds because task 1092 was requested with IMinfoBean.class. The
                    // trade data is handed to IMHelper to open a chat tied to the order.
                    IMinfoBean obj = (IMinfoBean) result;
                    IMinfoBean.Data data = obj.getData();

                    {
                        IMHelper.startChatWithOrder(mContext, 1, 1, data);
                    }
                }
            }
            default:
                break;
        }
    }


    /**
     * Fields shared by all states are filled after the switch. The status picks the header, the
     * tips and the buttons. Example: status 1 hides tips3 and relabels btn_refund with the
     * upload-logistics text, and a click then opens OrderUploadLogisticsinfoActivity. Status 2 and
     * status 4 hide both refund buttons and show btn_im. A status outside 0–4 leaves the layout's
     * texts and buttons as they are, but still fills the shared fields.
     */
    private void initData(RefundInfoBean.Data data) {
        status = data.getStatus();
        total = data.getAmount();
        mlinearLayout3.setVisibility(View.VISIBLE);
        mrl_buton.setVisibility(View.VISIBLE);
        // The first colour set styles btn_refund only for status 0. The second styles the buttons
        // in every other status.
        final ColorStateList color = mContext.getResources().getColorStateList(R.color.my_order_button_select_color);
        ColorStateList color2 = mContext.getResources().getColorStateList(R.color.my_order_select_color2);
        // btn_im starts hidden on every reply, so only the status 2 and 4 branches show it.
        mbtn_im.setVisibility(View.GONE);
        switch (status) {
            case 0:

                mtv_wait.setText(getString(R.string.my_order_refund_content_title));
                mtv_tips1.setText(getString(R.string.my_order_refund_content_content_1));
                mtv_tips2.setText(getString(R.string.my_order_refund_content_content_2));
                // The day and hour values from the reply fill the format arguments of the tip
                // string.
                mtv_tips3.setText(String.format(getString(R.string.my_order_refund_content_content_3), data.getDay(), data.getHour()));
                mbtn_refund.setTextColor(color);
                mbtn_refund.setBackgroundResource(R.drawable.my_order_item_button_selector);
                break;
            case 1://等待买家上传物流

                mtv_wait.setText(getString(R.string.my_order_refund_content_title_1));
                mtv_tips1.setText(getString(R.string.my_order_refund_content_content_1));
                mtv_tips2.setText(String.format(getString(R.string.my_order_refund_content_content_8), data.getDay(), data.getHour()));
                mtv_tips3.setVisibility(View.GONE);
                mbtn_refund.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_refund.setTextColor(color2);
                mbtn_refund.setText(getString(R.string.pay_my_order_refund_upload_no));
                break;
            case 2:

                mtv_wait.setText(getString(R.string.my_order_refund_content_title_2));
                mtv_tips1.setText(getString(R.string.my_order_refund_content_content_11));
                mtv_tips2.setText(String.format(getString(R.string.my_order_refund_content_content_12), data.getDay(), data.getHour()));
                mtv_tips3.setVisibility(View.GONE);
                mbtn_im.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_im.setTextColor(color2);
                mbtn_im.setText(getString(R.string.my_order_refund_buton_text));
                mbtn_im.setVisibility(View.VISIBLE);
                mbtn_refund.setVisibility(View.GONE);
                mbtn_refund2.setVisibility(View.GONE);
                break;
            case 3://买家已发货

                mtv_wait.setText(getString(R.string.my_order_refund_content_title_2));
                mtv_tips1.setText(getString(R.string.my_order_refund_content_content_13));
                mtv_tips2.setText(String.format(getString(R.string.my_order_refund_content_content_12), data.getDay(), data.getHour()));
                mtv_tips3.setVisibility(View.GONE);
                mbtn_refund.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_refund.setTextColor(color2);
                mbtn_refund.setText(getString(R.string.pay_logistics_info));
                break;
            case 4:
                mtv_wait.setText(getString(R.string.my_order_refund_content_title_4));
                mtv_tips1.setText(getString(R.string.my_order_refund_content_content_9));
                mtv_tips2.setText(getString(R.string.my_order_refund_content_content_10));
                mtv_tips3.setVisibility(View.GONE);
                mbtn_refund.setVisibility(View.GONE);
                mbtn_refund2.setVisibility(View.GONE);
                mbtn_im.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_im.setTextColor(color2);
                mbtn_im.setVisibility(View.VISIBLE);
                break;

        }

        mtv_1.setText(data.getReason());
        mtv_2.setText(StringUtils.getFormattedString(R.string.order_price2, data.getAmount()));
        // A null or empty explanation is shown as empty text.
        mtv_3.setText(TextUtils.isEmpty(data.getExplain()) ? "" : data.getExplain());
        mtv_4.setText(data.getTradeid());
        mtv_5.setText(data.getRefundtime());
        total = data.getAmount();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request runs on every resume, so returning from the upload or re-apply screens shows
        // the updated status.
        requestAsync(1052, "Trade/RefundInfoV2", RefundInfoBean.class, "TradeId", tid);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post("ACTION_ORDER_NEED_REFRESH");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refund: // 上传修改退换货快递信息
                // Statuses 2 and 4 hide this button in initData, so only 0, 1 and 3 have actions.
                switch (status) {
                    case 0:

                        Intent intent = new Intent(mContext, OrderAppRefundActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(OrderAppRefundActivity.tid, tid);
                        bundle.putString(OrderAppRefundActivity.total, total);
                        bundle.putBoolean(OrderAppRefundActivity.isaddargs, false);
                        // The state is forwarded only when it is 2. Otherwise the receiving screen
                        // gets no fromstate entry.
                        if (state == 2) {
                            bundle.putInt(OrderAppRefundActivity.fromstate, state);
                        }
                        bundle.putInt(OrderAppRefundActivity.fromrefunddetailstatus, refunddetailstatus);
                        intent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK is added to this re-apply intent only.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        break;
                    case 1://等待买家上传物流

                        Intent intent1 = new Intent();
                        intent1.setClass(mContext, OrderUploadLogisticsinfoActivity.class);
                        intent1.putExtra(OrderUploadLogisticsinfoActivity.tid, tid);
                        startActivity(intent1);
                        break;
                    case 3://买家已发货

                        Intent intent2 = new Intent();
                        intent2.setClass(mContext, OrderLogisticsInfoActivity.class);
                        intent2.putExtra(OrderLogisticsInfoActivity.tradeid, tid);
                        intent2.putExtra(OrderLogisticsInfoActivity.fromType, 1);
                        startActivity(intent2);
                        break;
                }
                break;

            case R.id.btn_refund2: //撤销申请

                // No request is sent until the user confirms in the dialog.
                dialog = CommonDialogUtils.showCommonDialogText(this, "", "确认撤销退款", new View.OnClickListener() {  // 撤销退款申请
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the cancel request is sent.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        requestAsync(1055, "Trade/CancelRefund", RefundInfoBean.class, "tradeId", tid);

                    }
                });
                break;
            case R.id.btn_im:
                // The reply is handled in the 1092 case of onTaskResult, which opens the chat.
                requestAsync(1092, "ShopV2/TradeSimpleInfo", IMinfoBean.class, "tradeId", tid + "");
                break;
        }

    }

}
