/*
 * Shows one order's details, fetched by its trade id, in a ListView. The header shows status,
 * shipping, remark and invoice, the rows are the order's branches through OrderDetailsAdapter, and
 * the footer shows totals and timestamps. The detail response goes through onTaskResult into
 * initTop and initButtom. initButtom reads the order status and sets the label and visibility of
 * each of the three bottom buttons, and onClick switches on the same status to pay, cancel with a
 * reason, refund, remind shipping, confirm receipt, buy again, evaluate, delete or show logistics.
 * Those actions either send another request, whose result also arrives in onTaskResult, or start a
 * screen with request code 17, whose return triggers a fresh detail request. EventBus tags can
 * close the screen or ask for a refresh.
 */
package com.solverex.activity.my.myorder;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.activity.my.myorder.OrderDetailsAdapter.OnSelecteAllListener;
import com.solverex.activity.pay.PaymentActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.IMinfoBean;
import com.solverex.task.bean.MyOrderBean;
import com.solverex.task.bean.OrderDetailsBean;
import com.solverex.util.StringUtils;
import com.solverex.util.im.IMHelper;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.dialog.SingleSelectWheelDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Serves as the click listener for the three bottom buttons, the service and phone texts, the
 * header's shipping row and the title bar back button, all wired in initView. It is also
 * registered on the adapter as its select-all listener.
 */
public class OrderDetailsActivity extends BaseTaskActivity implements OnClickListener, OnSelecteAllListener {

    /**
     * Static, so the value belongs to the class rather than to one screen and outlives this
     * activity; it is overwritten by every successful detail response.
     */
    public static int refunddetailstatus;
    private String tag = OrderDetailsActivity.class.getName();

    private RelativeLayout mrl_bill;
    TextView mtv_bill_type;
    TextView mtv_bill_title;
    TextView mtv_bill_content;
    /**
     * Footer texts filled in initButtom: mtv_5 with the payment type text, mtv_15 with the
     * formatted shipping price and mtv_18 with the formatted trade id.
     */
    TextView mtv_5;
    TextView mtv_15;
    TextView mtv_18;
    // 交易创建时间
    TextView mtv_19;
    // 交易付款时间
    TextView mtv_20;
    // 发货时间
    TextView mtv_21;
    // 交易完成时间
    TextView mtv_22;
    // 交易关闭时间
    TextView mtv_23;
    /**
     * The total price is shown in two parts: mtv_total gets the text before the decimal point and
     * mtv_total2 the text after it.
     */
    private TextView mtv_total;
    private TextView mtv_total2;
    TextView mtv_buy_count;
    TextView mtv_coupons;
    TextView mtv_express_type;
    private ListView mListView;// 大的listview中包含有一个headview包含其他数据
    /**
     * Inflated in initView but attached to the list only in onTaskResult, and only when the order
     * has at least one branch.
     */
    private View mFooterView;
    private View mTopView;
    OrderDetailsAdapter mAdapter;

    /**
     * Status code of the last loaded order, written by initButtom; both initButtom and onClick
     * switch on it, so a click always acts on the status whose labels are on screen.
     */
    public static int state;
    /**
     * Starts as the value passed in the extras under PaymentActivity's key and is then replaced by
     * each detail response; the value 1 switches the refund paths in onClick to a
     * cancel-with-reason dialog.
     */
    public static int paytype = 0;// 支付方式
    /**
     * Total price kept as text so it can be passed on unchanged to the payment and refund screens.
     */
    public static String total;

    /** The extras key of the order id; onCreate reads the id into mTid, which every request sends. */
    public static String tid = "tid";
    private String mTid;
    public static String stateType = "state";

    /**
     * mList is the list the adapter shows and keeps its identity across refreshes; mTempList is
     * replaced by the response's own branch list and then copied into mList.
     */
    ArrayList<OrderDetailsBean.Branches> mList = new ArrayList<>();
    ArrayList<OrderDetailsBean.Branches> mTempList = new ArrayList<>();
    /**
     * Last successful detail response; the service click reads its creation time and trade id.
     */
    OrderDetailsBean order = null;
    /**
     * Null when the response carries no shipping info, which hides the logistics text in the
     * header and stops the header row click from opening the logistics screen.
     */
    OrderDetailsBean.Ship ship;

    private RelativeLayout mrl_my_order_top1;
    private TextView mtv_my_order_top1;
    private RelativeLayout mrl_my_order_top2_1;
    private TextView mrv_my_order_top2;
    private TextView mrv_my_order_top3;
    private TextView mtv_my_order_shippingname;
    private TextView mtv_phone;
    private TextView mtv_my_order_addressid;
    /**
     * Divider shown and hidden together with the remark row.
     */
    private View mviewLine;

    /**
     * Labels, colors and visibility are set per status in initButtom; the actions behind them are
     * chosen per status in onClick.
     */
    private Button mbtn_left;
    private Button mbtn_center;
    private Button mbtn_right;
    private ImageView miv_top_state;

    /**
     * Both start hidden in initView and appear only once initButtom has run for a loaded order.
     */
    private View miv_bottom;
    private LinearLayout mrl_bottom;

    private TextView mtv_top1;
    private TextView mtv_message;

    private TextView mtv_tel;
    private TextView mtv_service;

    /**
     * Set once an action request returns; back() turns it into the result code the caller
     * receives.
     */
    private boolean mChange = false;

    /**
     * A new wheel dialog is built on every cancel click and stored here before it is shown.
     */
    private Dialog mCancelReasonDialog;
    /**
     * Holds the last confirmation dialog so its positive-click handler can dismiss it before
     * sending the request.
     */
    private CommonTextDialog dialog;
    public static String frompaytype = "frompaytype";
    /**
     * Refund progress from the detail response, read as in the comments below: 0 apply for a
     * refund, 1 refund in progress, 2 refund finished.
     */
    private int refundstatus;

    /**
     * Builds the views first, because the response handler fills views that initView looks up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_details_layout);
        initView();
        // When the extras hold no order id, no request is sent and the bottom bar stays hidden.
        if (!TextUtils.isEmpty(getIntent().getExtras().getString(tid, ""))) {
            mTid = getIntent().getExtras().getString(tid, "");
            paytype = getIntent().getExtras().getInt(PaymentActivity.frompaytype, paytype);
            getOderDetails();
            // The progress dialog is closed in onTaskResult, which dismisses it for every request
            // code, successful or not.
            showProgressDialog();
        }
    }

    /**
     * Sends the detail request under code 1020 with the order id as TradeId; onTaskResult handles
     * the response in its 1020 case.
     */
    private void getOderDetails() {
        this.requestAsync(1020, "Trade/TradeDetailV2", OrderDetailsBean.class, "TradeId",
                mTid);
    }

    /**
     * Every screen this activity opens is started with code 17, so returning from any of them
     * reloads the details whatever resultCode it sets, and buttons and labels follow any change
     * made there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 17) {
            requestAsync(1020, "Trade/TradeDetailV2", OrderDetailsBean.class, "TradeId",
                    mTid
            );
        }
    }

    /**
     * Looks up every view and connects listeners, but leaves the list without header, footer or
     * adapter until the first detail response.
     */
    private void initView() {
        setCommonTitleText(R.string.pay_my_order_details);
        setBackImageViewListener(this);

        mListView = (ListView) findViewById(R.id.list_order);
        mAdapter = new OrderDetailsAdapter(mContext, mList);
        mAdapter.setOnSelecteAllListener(this);
        // Inflated with no parent so they can later be handed to the ListView as header and footer
        // views.
        mTopView = getLayoutInflater().inflate(R.layout.my_order_details_top_layout, null);
        mFooterView = getLayoutInflater().inflate(R.layout.my_order_details_bottom_layout, null);
        // top
        mtv_top1 = (TextView) mTopView.findViewById(R.id.tv_top1);
        miv_top_state = (ImageView) mTopView.findViewById(R.id.iv_top_state);
        mtv_message = (TextView) mTopView.findViewById(R.id.tv_message);
        mrl_bill = (RelativeLayout) mTopView.findViewById(R.id.rl_bill);
        mtv_bill_type = (TextView) mTopView.findViewById(R.id.tv_bill_type);
        mtv_bill_title = (TextView) mTopView.findViewById(R.id.tv_bill_title);
        mtv_bill_content = (TextView) mTopView.findViewById(R.id.tv_bill_content);
        mrl_my_order_top2_1 = (RelativeLayout) mTopView.findViewById(R.id.rl_my_order_top2_1);
        mviewLine = mTopView.findViewById(R.id.viewLine3);

        mtv_my_order_top1 = (TextView) mTopView.findViewById(R.id.tv_my_order_top1);
        mrv_my_order_top2 = (TextView) mTopView.findViewById(R.id.rv_my_order_top2);
        mrv_my_order_top3 = (TextView) mTopView.findViewById(R.id.rv_my_order_top3);

        mtv_my_order_shippingname = (TextView) mTopView.findViewById(R.id.tv_my_order_shippingname);
        mtv_phone = (TextView) mTopView.findViewById(R.id.tv_phone);
        mtv_my_order_addressid = (TextView) mTopView.findViewById(R.id.tv_my_order_addressid);
        mrl_my_order_top1 = (RelativeLayout) mTopView.findViewById(R.id.rl_my_order_top1);
        // bottom

        mtv_total = (TextView) mFooterView.findViewById(R.id.tv_total);
        mtv_total2 = (TextView) mFooterView.findViewById(R.id.tv_total2);

        mtv_5 = (TextView) mFooterView.findViewById(R.id.textView5);
        mtv_15 = (TextView) mFooterView.findViewById(R.id.textView15);
        mtv_18 = (TextView) mFooterView.findViewById(R.id.textView18);
        mtv_19 = (TextView) mFooterView.findViewById(R.id.textView19);
        mtv_20 = (TextView) mFooterView.findViewById(R.id.textView20);
        mtv_21 = (TextView) mFooterView.findViewById(R.id.textView21);
        mtv_22 = (TextView) mFooterView.findViewById(R.id.textView22);
        mtv_23 = (TextView) mFooterView.findViewById(R.id.textView23);

        mtv_service = (TextView) mFooterView.findViewById(R.id.tv_service);
        mtv_tel = (TextView) mFooterView.findViewById(R.id.tv_tel);

        // Kept hidden so no status-dependent button shows before the order's status is known.
        miv_bottom = findViewById(R.id.iv_bottom);
        miv_bottom.setVisibility(View.GONE);
        mrl_bottom = (LinearLayout) findViewById(R.id.rl_bottom);
        mrl_bottom.setVisibility(View.GONE);

        mbtn_left = (Button) findViewById(R.id.btn_left);
        mbtn_center = (Button) findViewById(R.id.btn_center);
        mbtn_right = (Button) findViewById(R.id.btn_right);

        mbtn_right.setOnClickListener(this);
        mbtn_center.setOnClickListener(this);
        mbtn_left.setOnClickListener(this);

        mtv_service.setOnClickListener(this);
        mtv_tel.setOnClickListener(this);
        mrl_my_order_top1.setOnClickListener(this);

        // Paired with the unregister call in onDestroy; while registered, onEventReceive gets tag
        // strings posted on the default bus.
        EventBus.getDefault().register(this);
    }

    /**
     * Fills the header from the response: status text, latest shipping entry or a placeholder,
     * receiver name, address and phone, then the optional remark and invoice blocks.
     */
    private void initTop(OrderDetailsBean.Data data) {
        mtv_top1.setText("" + data.getCnstatus());
        ship = data.getShip();
        // With no shipping info the content and time texts become INVISIBLE rather than GONE, so
        // the row keeps its size while the placeholder string takes their place.
        if (ship == null) {
            mtv_my_order_top1.setVisibility(View.INVISIBLE);
            mrv_my_order_top2.setVisibility(View.INVISIBLE);
            mrv_my_order_top3.setText(R.string.order_details_5);
            mrv_my_order_top3.setVisibility(View.VISIBLE);
        } else {
            mtv_my_order_top1.setVisibility(View.VISIBLE);
            mrv_my_order_top2.setVisibility(View.VISIBLE);
            mtv_my_order_top1.setText(StringUtils.getFormattedString(R.string.replace_xxxx, ship.getContent()));
            mrv_my_order_top2.setText("" + ship.getTime());
            mrv_my_order_top3.setVisibility(View.INVISIBLE);
        }
        mtv_my_order_shippingname.setText(
                StringUtils.getFormattedString(R.string.sure_order_name, data.getShippingname()));
        mtv_my_order_addressid.setText(
                StringUtils.getFormattedString(R.string.sure_order_address, data.getShipaddr()));
        mtv_phone.setText(data.getShippingmobile());
        // The remark row and its divider appear only for a non-empty remark; an empty or null
        // remark collapses both.
        if (!TextUtils.isEmpty(data.getRemark())) {
            mtv_message.setText(data.getRemark());
            mrl_my_order_top2_1.setVisibility(View.VISIBLE);
            mviewLine.setVisibility(View.VISIBLE);
        } else {
            mrl_my_order_top2_1.setVisibility(View.GONE);
            mviewLine.setVisibility(View.GONE);
        }
        // The invoice block depends only on the invoice type; when the type is present the title
        // and content are shown as they come, even if they are empty.
        if (!TextUtils.isEmpty(data.getInvoicetype())) {
            mtv_bill_type.setText(getString(R.string.order_details_bill_type, data.getInvoicetype()));
            mtv_bill_title.setText(getString(R.string.order_details_bill_title, data.getInvoicetitle()));
            mtv_bill_content.setText(getString(R.string.order_details_bill_content, data.getInvoicecontent()));
            mrl_bill.setVisibility(View.VISIBLE);
        } else {
            mrl_bill.setVisibility(View.GONE);
        }

    }

    /**
     * Copies status, refund status and total into fields that onClick reads later, then sets the
     * buttons, the service link, the price parts and the timestamp rows for the current status.
     */
    private void initButtom(OrderDetailsBean.Data data) {
        miv_bottom.setVisibility(View.VISIBLE);
        mrl_bottom.setVisibility(View.VISIBLE);
        state = data.getStatus();
        refundstatus = data.getRefundstatus();
        total = "" + data.getTotalprice();
        ColorStateList mColorMyorderItem = mContext.getResources()
                .getColorStateList(R.color.my_order_button_select_color);
        ColorStateList mColorBuy = mContext.getResources().getColorStateList(R.color.my_order_select_color2);
        ColorStateList mColorBuy1 = mContext.getResources().getColorStateList(R.color.dotor_service);
        ColorStateList mColorBuy2 = mContext.getResources().getColorStateList(R.color.sell_service);
        // Center and left start hidden and right starts visible on each call, so each state shows
        // only the center and left buttons it turns on itself.
        mbtn_center.setVisibility(View.GONE);
        mbtn_left.setVisibility(View.GONE);
        mbtn_right.setVisibility(View.VISIBLE);
        // States 1, 2, 3 and 4 or 9 follow the Chinese comments above each case; states 6 and 7
        // have their own labels, and any other value keeps only the default right button with
        // whatever label and style it had before.
        switch (state) {
            // 等待买家付款
            case 1:
                mbtn_right.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_right.setTextColor(mColorBuy);
                mbtn_right.setText("付款");
                mbtn_center.setText("取消订单");
                mbtn_center.setVisibility(View.VISIBLE);
                miv_top_state.setBackgroundResource(R.drawable.main_pic_nondelivery_normal);
                mrl_my_order_top1.setVisibility(View.GONE);
                // For paytype 1 the right pay button is hidden and the center button's margins are
                // set to zero, leaving the cancel button alone in the bar.
                if (data.getPaytype() == 1) {
                    mbtn_right.setVisibility(View.GONE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mbtn_center.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                    mbtn_center.setLayoutParams(params);
                }

                break;
            // 买家已付款,等待卖家发货
            case 2:
                mbtn_right.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_right.setTextColor(mColorBuy);
                mbtn_right.setText("提醒发货");
                // For paytype 1 the center button offers cancelling; otherwise its label follows
                // refundstatus 0, 1 or 2, and any other value leaves the previous label in place.
                if (data.getPaytype() == 1) {
                    mbtn_center.setText("取消订单");
                } else {
                    if (refundstatus == 0) {
                        mbtn_center.setText("退款");
                    } else if (refundstatus == 1) {
                        mbtn_center.setText("退款中");
                    } else if (refundstatus == 2) {
                        mbtn_center.setText("退款完成");
                    }
                }
                mbtn_center.setVisibility(View.VISIBLE);
                miv_top_state.setBackgroundResource(R.drawable.main_pic_nondelivery_normal);
                mrl_my_order_top1.setVisibility(View.GONE);
                break;
            // 卖家已发货
            case 3:
                mbtn_right.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_right.setTextColor(mColorBuy);
                mbtn_right.setText("确认收货");
                mbtn_center.setVisibility(View.VISIBLE);
                // For paytype 1 there is no center button at all; otherwise it shows the refund
                // label that matches refundstatus.
                if (data.getPaytype() == 1) {
                    mbtn_center.setVisibility(View.GONE);
                } else {
                    mbtn_center.setVisibility(View.VISIBLE);
                    if (refundstatus == 0) {
                        mbtn_center.setText("退款");
                    } else if (refundstatus == 1) {
                        mbtn_center.setText("退款中");
                    } else if (refundstatus == 2) {
                        mbtn_center.setText("退款完成");
                    }
                }
                miv_top_state.setBackgroundResource(R.drawable.main_pic_delivered_normal);
                mrl_my_order_top1.setVisibility(View.VISIBLE);
                break;
            // 待评论
            case 4:
            case 9:
                mbtn_right.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_right.setTextColor(mColorBuy);
                mbtn_center.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_center.setTextColor(mColorBuy);
                mbtn_right.setText("再次购买");
                mbtn_center.setText("评价");
                mbtn_left.setText("删除订单");
                mbtn_right.setVisibility(View.VISIBLE);
                mbtn_center.setVisibility(View.VISIBLE);
                mbtn_left.setVisibility(View.VISIBLE);
                miv_top_state.setBackgroundResource(R.drawable.main_pic_success_normal);
                mrl_my_order_top1.setVisibility(View.VISIBLE);
                // When the response reports iscontainrx, the evaluation button is hidden and only
                // delete and buy again remain.
                if (data.iscontainrx()) {
                    mbtn_center.setVisibility(View.GONE);
                }
                break;
            // 交易关闭
            case 5:
                // The right button becomes delete and takes the plainer item style; the center
                // button appears only while a refund is in progress or finished, and then opens
                // the refund details.
                mbtn_right.setText("删除订单");
                mbtn_right.setBackgroundResource(R.drawable.my_order_item_button_selector);
                mbtn_right.setTextColor(mColorMyorderItem);
                if (refundstatus == 0) {
                    mbtn_center.setText("退款");
                    mbtn_center.setVisibility(View.GONE);
                } else if (refundstatus == 1) {
                    mbtn_center.setText("退款中");
                    mbtn_center.setVisibility(View.VISIBLE);
                } else if (refundstatus == 2) {
                    mbtn_center.setText("退款完成");
                    mbtn_center.setVisibility(View.VISIBLE);
                }
                miv_top_state.setBackgroundResource(R.drawable.main_pic_nondelivery_normal);
                mrl_my_order_top1.setVisibility(View.GONE);
                break;
            // Buy again on the right and delete in the center; the left button stays hidden.
            case 6:
                mbtn_right.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_right.setTextColor(mColorBuy);
                mbtn_right.setText("再次购买");
                mbtn_center.setText("删除订单");
                mbtn_right.setVisibility(View.VISIBLE);
                mbtn_center.setVisibility(View.VISIBLE);
                miv_top_state.setBackgroundResource(R.drawable.main_pic_nondelivery_normal);
                mrl_my_order_top1.setVisibility(View.VISIBLE);
                break;
            // Confirm receipt on the right, logistics in the center, and the left button carries
            // the refund label unless paytype is 1.
            case 7:
                mbtn_right.setBackgroundResource(R.drawable.order_btn_selector);
                mbtn_right.setTextColor(mColorBuy);
                mbtn_right.setText("确认收货");
                mbtn_center.setText("物流信息");
                mbtn_center.setVisibility(View.VISIBLE);
                mbtn_left.setVisibility(View.VISIBLE);
                if (refundstatus == 0) {
                    mbtn_left.setText("退款");
                } else if (refundstatus == 1) {
                    mbtn_left.setText("退款中");
                } else if (refundstatus == 2) {
                    mbtn_left.setText("退款完成");
                }
                miv_top_state.setBackgroundResource(R.drawable.main_pic_delivered_normal);
                mrl_my_order_top1.setVisibility(View.VISIBLE);
                if (data.getPaytype() == 1) {
                    mbtn_left.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // States 1 and 5 get the first service text, color and icon; every other state gets the
        // second. The service click picks its chat argument by the same split.
        switch (state) {
            case 1:
            case 5:
                mtv_service.setText(getResources().getString(R.string.doctor_service));
                mtv_service.setTextColor(mColorBuy1);
                mtv_service.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_order_pha, 0, 0, 0);
                break;
            default:
                mtv_service.setText(getResources().getString(R.string.after_service));
                mtv_service.setTextColor(mColorBuy2);
                mtv_service.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_order_service, 0, 0, 0);
                break;

        }

        // Splits the price text at the decimal point; for a text of 128.5, s2[0] is 128 and s2[1]
        // is 5, shown as the large and small parts of the total.
        String[] s2 = data.getTotalprice().toString().split("\\.");

        mtv_total.setText(StringUtils.getFormattedString(R.string.replace_xxxx, s2[0]));

        mtv_total2.setText(StringUtils.getFormattedString(R.string.order_price4, s2[1]));
        mtv_5.setText("" + data.getPaymenttype());
        mtv_15.setText(StringUtils
                        .getFormattedString(R.string.order_price, "" +
                                data.getShippingprice()
                        )
        );
        mtv_18.setText(
                StringUtils.getFormattedString(R.string.order_details_1,
                        "" + data.getTradeid()
                )
        );
        // Each of the five timestamp rows is shown only when its time is non-empty, so an order
        // lists only the steps it has reached.
        if (!TextUtils.isEmpty(data.getCreatedon())) {
            mtv_19.setVisibility(View.VISIBLE);
            mtv_19.setText(
                    StringUtils.getFormattedString(R.string.order_details_2,
                            "" + data.getCreatedon()
                    )
            );
        } else {
            mtv_19.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getPaymenton())) {
            mtv_20.setVisibility(View.VISIBLE);
            mtv_20.setText(
                    StringUtils.getFormattedString(R.string.order_details_3,
                            "" + data.getPaymenton()
                    )
            );
        } else {
            mtv_20.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getShippingon())) {
            mtv_21.setVisibility(View.VISIBLE);
            mtv_21.setText(
                    StringUtils.getFormattedString(R.string.order_details_7,
                            "" + data.getShippingon()
                    )
            );
        } else {
            mtv_21.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getFinishon())) {
            mtv_22.setVisibility(View.VISIBLE);
            mtv_22.setText(
                    StringUtils.getFormattedString(R.string.order_details_8,
                            "" + data.getFinishon()
                    )
            );
        } else {
            mtv_22.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(data.getCloseon())) {
            mtv_23.setVisibility(View.VISIBLE);
            mtv_23.setText(
                    StringUtils.getFormattedString(R.string.order_details_9,
                            "" + data.getCloseon()
                    )
            );
        } else {
            mtv_23.setVisibility(View.GONE);
        }

    }

    /**
     * Handles the responses of every request this screen sends, keyed by request code; the
     * progress dialog is dismissed first, whatever the code.
     */
    @Override
    public void onTaskResult(int requestCode, Object param, BaseBean bean) {
        super.onTaskResult(requestCode, param, bean);
        dismissProgressDialog();
        switch (requestCode) {
            case 1020:
                if (bean.isStatusSuccess()) {
                    order = (OrderDetailsBean) bean;
                    // mTempList is cleared and then swapped for the response's own list, while
                    // mList is cleared and refilled, so the adapter keeps the same list object
                    // across refreshes.
                    mTempList.clear();
                    mList.clear();
                    mTempList = order.getData().getBranches();
                    paytype = order.getData().getPaytype();// 支付方式
                    refunddetailstatus = order.getData().getRefunddetailstatus();
                    mList.addAll(mTempList);
                    mAdapter.setData(mList);
                    // The header and footer are removed before they are added, so a refresh does
                    // not add them twice, and they are added before setAdapter so the list's
                    // wrapping adapter includes them.
                    if (mList.size() > 0) {
                        mListView.removeHeaderView(mTopView);
                        mListView.addHeaderView(mTopView);
                        mListView.removeFooterView(mFooterView);
                        mListView.addFooterView(mFooterView);
                        mListView.setAdapter(mAdapter);
                        mFooterView.setVisibility(View.VISIBLE);
                        mTopView.setVisibility(View.VISIBLE);
                    } else {
                        mFooterView.setVisibility(View.GONE);
                    }
                    // Header and button setup run for every successful response, even one with no
                    // branches.
                    initTop(order.getData());
                    initButtom(order.getData());
                }
                break;
            // Delete result: mChange is set and the server message shown whatever the outcome; on
            // success the result code is set and the screen closes, because the order no longer
            // exists.
            case 1041:
                mChange = true;
                showToast(bean.getMsg());
                if (bean.isStatusSuccess()) {
                    back(mChange);
                    finish();
                }
                break;
            // Buy again result: on success the cart screen opens; on failure nothing is shown.
            case 1091:
                if (bean.isStatusSuccess()) {
                    showToast("加入购物车成功");
                    Intent intent = new Intent(mContext, ShopCartActivity.class);
                    mContext.startActivity(intent);

                }
                break;
            // Remind-shipping result: a fixed confirmation text on success, the server message
            // otherwise.
            case 1044:
                if (bean.isStatusSuccess()) {
                    showToast(getString(R.string.my_order_remind_shipments_content));
                } else {
                    showToast(bean.getMsg());
                }
                break;
            // Reached by the cancel (1021) and confirm-receipt (1042) requests, and by any other
            // code; the details are reloaded even when the request failed, so the buttons match
            // the server's current state.
            default:
                mChange = true;
                if (bean.isStatusSuccess()) {
                    showToast(bean.getMsg());
                }
                requestAsync(1020, "Trade/TradeDetailV2", OrderDetailsBean.class,
                        "TradeId", mTid
                );
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The result code must be set before super.onBackPressed finishes the activity, or the caller
     * would not receive it.
     */
    @Override
    public void onBackPressed() {
        back(mChange);
        super.onBackPressed();
    }

    /**
     * Reports result code 13 when any action request has returned, otherwise 0; no data intent is
     * attached.
     */
    private void back(boolean b) {
        if (b) {
            setResult(13, null);
        } else {
            setResult(0, null);
        }
    }

    /**
     * Called by EventBus with the tag string posted on the default bus; the three payment and
     * cancel tags and the from-my-order payment tag close the screen, and the refresh tag reloads
     * the details.
     */
    @Subscriber
    public void onEventReceive(String eventTag) {
        if ("ACTION_PAY_SUCCEED_TO_MY_ORDER".equals(eventTag) ||
                "ACTION_PAY_SUCCEED_TO_MARKET".equals(eventTag) ||
                "CACEL_ORDER_OK".equals(eventTag)) {
            finish();
        } else if ("ACTION_PAY_SUCCEED_TO_MY_ORDER_FROM_MYORDER".equals(eventTag)) {
            finish();
        } else if ("ACTION_ORDER_NEED_REFRESH".equals(eventTag)) {
            getOderDetails();
        }
    }

    /**
     * Each click builds a fresh Intent and Bundle that only some branches fill; the action taken
     * depends on the view clicked and the status stored by initButtom.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            // The left button acts only in states 3 and 7 (cancel or refund) and in states 4 and 9
            // (delete).
            case R.id.btn_left:
                switch (state) {
                    case 3:// 0:申请退款，1:退款处理中：2：完成
                    case 7:
                        // With paytype 1 the refund path becomes a cancel: picking a reason from
                        // the wheel sends Trade/Cancel with the chosen text, and its result
                        // reloads the details through onTaskResult's default branch.
                        if (paytype == 1) {
                            final String[] reasons = getResources().getStringArray(
                                    R.array.my_order_cancle_pay_on_delivery);
                            mCancelReasonDialog = new SingleSelectWheelDialog(mContext).setData(reasons, 0,
                                    new SingleSelectWheelDialog.OnWheelSelectListener() {
                                        @Override
                                        public void onSelect(int position, int selectIndex) {
                                            requestAsync(1021, "Trade/Cancel",
                                                    BaseBean.class, "TradeId", "" + mTid,
                                                    "Reason", reasons[selectIndex]
                                            );
                                        }
                                    }).setTitle(
                                    getString(R.string.pay_my_order_cancel));

                            if (!mCancelReasonDialog.isShowing()) {
                                mCancelReasonDialog.show();
                            }
                        } else {
                            // refundstatus 0 opens the refund application with the order id and
                            // total; 1 and 2 open the refund details keyed by "fromtid"; every
                            // screen here returns through code 17, which reloads the details.
                            switch (refundstatus) {
                                case 0:
                                    intent.setClass(mContext, OrderAppRefundActivity.class);
                                    bundle.putString(OrderAppRefundActivity.tid, mTid);
                                    bundle.putString(OrderAppRefundActivity.total, total);
                                    if (state == 2) {
                                        bundle.putInt(OrderAppRefundActivity.fromstate, state);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 17);
                                    break;
                                case 1:
                                    intent.setClass(mContext, OrderAppRefundDetailsActivity.class);
                                    bundle.putString("fromtid", mTid);
                                    if (state == 2) {
                                        bundle.putInt(
                                                OrderAppRefundDetailsActivity.fromstate, state);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 17);
                                    break;
                                case 2:
                                    intent.setClass(mContext, OrderAppRefundDetailsActivity.class);
                                    bundle.putString("fromtid", mTid);
                                    if (state == 2) {
                                        bundle.putInt(
                                                OrderAppRefundDetailsActivity.fromstate, state);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 17);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:
                    case 9:// 删除订单
                        // The dialog is stored in the field before its positive click can run, so
                        // the handler can dismiss it; confirming sends the delete request, and its
                        // success closes this screen.
                        dialog = CommonDialogUtils.showCommonDialogText(this, "", "删除后订单无法恢复", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                requestAsync(1041, "Trade/DeleteOrders", BaseBean.class,
                                        "tradeId", "" + mTid
                                );
                            }
                        });

                        break;
                    default:
                        break;
                }
                break;

            case R.id.btn_right:
                switch (state) {
                    // Opens payment with the order id, total and paytype; coming back with code 17
                    // reloads the details and shows the new status.
                    case 1:
                        intent.setClass(mContext, PaymentActivity.class);
                        intent.putExtra(PaymentActivity.tid, mTid);
                        intent.putExtra(PaymentActivity.total, "" + total);
                        intent.putExtra(PaymentActivity.frompaytype, paytype);
                        startActivityForResult(intent, 17);
                        break;
                    // Sends the remind-shipping request; only a toast follows, and the details are
                    // not reloaded.
                    case 2:
                        requestAsync(1044, "Trade/NotifyDeliver", BaseBean.class,
                                "tradeId", ""
                                        + mTid
                        );
                        break;
                    case 3:
                    case 7:
                        // Asks for confirmation first; the confirm-receipt request then falls to
                        // onTaskResult's default branch, which reloads the order.
                        dialog = CommonDialogUtils.showCommonDialogText(this, "", "确认已收到商品", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                requestAsync(1042,
                                        "Trade/Waitbuyrrconfitmgood", BaseBean.class, "tradeId", ""
                                                + mTid
                                );
                            }
                        });
                        break;
                    // Sent directly with no confirmation; a successful result opens the shopping
                    // cart.
                    case 4:
                    case 6:
                    case 9:
                        requestAsync(1091, "ShoppingCart/BuyAgain", BaseBean.class,
                                "tradeId", "" + mTid
                        );
                        break;
                    case 5:
                        dialog = CommonDialogUtils.showCommonDialogText(this, "", "删除后订单无法恢复", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                requestAsync(1041, "Trade/DeleteOrders", BaseBean.class,
                                        "tradeId", "" + mTid
                                );
                            }
                        });
                        break;
                    default:
                        break;
                }
                break;
            // Sets the same result code as the system back key before closing.
            case R.id.titlebar_left_button:
                back(mChange);
                finish();
                break;
            case R.id.tv_service:
                // The chat card uses the image of the first product in the first branch, cast to
                // MyOrderBean.Orders, plus the order's creation time and trade id from the last
                // response.
                IMinfoBean.Data IMbean = new IMinfoBean.Data();
                IMbean.setImage(((MyOrderBean.Orders) mList.get(0).getProducts().get(0)).getImage());
                IMbean.setTime(order.getData().getCreatedon());
                IMbean.setTradeid(order.getData().getTradeid());
                // States 1 and 5 pass 0 as the second argument and every other state passes 1, the
                // same split initButtom uses to pick the service label.
                switch (state) {
                    case 1:
                    case 5:
                        IMbean.setImage(((MyOrderBean.Orders) mList.get(0).getProducts().get(0)).getImage());
                        IMbean.setTime(order.getData().getCreatedon());
                        IMbean.setTradeid(order.getData().getTradeid());
                        IMHelper.startChatWithOrder(mContext, 0, 1, IMbean);
                        break;
                    case 2:
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 9:
                    default:
                        IMHelper.startChatWithOrder(mContext, 1, 1, IMbean);
                        break;
                }

                break;
            case R.id.tv_tel:
                // The dialog shows one phone string while the call dials another resource;
                // ACTION_CALL dials without the dialer screen, which the platform allows only with
                // the call-phone permission.
                final CommonTextDialog phoneDialog = CommonDialogUtils.showCommonDialogText(this, null,
                        getString(R.string.consult_phone1), null);
                phoneDialog.setOnPositiveClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse(
                                "tel:" + getResources().getString(R.string.consult_phone2)));
                        startActivity(intent);

                        phoneDialog.dismiss();
                    }
                });
                break;

            case R.id.btn_center:
                switch (state) {
                    // Cancel before payment: uses the general reason list, and the chosen reason
                    // goes out with Trade/Cancel under code 1021.
                    case 1:
                        final String[] reasons = getResources().getStringArray(R.array.my_order_cancle);
                        mCancelReasonDialog = new SingleSelectWheelDialog(mContext).setData(reasons, 0,
                                new SingleSelectWheelDialog.OnWheelSelectListener() {
                                    @Override
                                    public void onSelect(int position, int selectIndex) {
                                        requestAsync(1021, "Trade/Cancel", BaseBean.class,
                                                "TradeId", "" + mTid, "Reason", reasons[selectIndex]
                                        );
                                    }
                                }
                        ).setTitle(getString(R.string.pay_my_order_cancel));

                        if (!mCancelReasonDialog.isShowing()) {
                            mCancelReasonDialog.show();
                        }
                        break;

                    case 2:
                    case 3:// 0:申请退款，1:退款处理中：2：完成
                        // Same as the left button's refund path: paytype 1 cancels with a reason,
                        // and otherwise refundstatus picks the refund application or the refund
                        // details.
                        if (paytype == 1) {
                            final String[] reasons2 = getResources().getStringArray(
                                    R.array.my_order_cancle_pay_on_delivery);
                            mCancelReasonDialog = new SingleSelectWheelDialog(mContext).setData(reasons2, 0,
                                    new SingleSelectWheelDialog.OnWheelSelectListener() {
                                        @Override
                                        public void onSelect(int position, int selectIndex) {
                                            requestAsync(1021, "Trade/Cancel",
                                                    BaseBean.class, "TradeId", "" + mTid,
                                                    "Reason", reasons2[selectIndex]
                                            );
                                        }
                                    }).setTitle(
                                    getString(R.string.pay_my_order_cancel));

                            if (!mCancelReasonDialog.isShowing()) {
                                mCancelReasonDialog.show();
                            }
                        } else {
                            switch (refundstatus) {
                                case 0:
                                    intent.setClass(mContext, OrderAppRefundActivity.class);
                                    bundle.putString(OrderAppRefundActivity.tid, mTid);
                                    bundle.putString(OrderAppRefundActivity.total, total);
                                    // Only state 2 reaches this check, so the refund screen learns
                                    // that the order was paid but not yet shipped.
                                    if (state == 2) {
                                        bundle.putInt(OrderAppRefundActivity.fromstate, state);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 17);
                                    break;
                                case 1:
                                    intent.setClass(mContext, OrderAppRefundDetailsActivity.class);
                                    bundle.putString("fromtid", mTid);
                                    if (state == 2) {
                                        bundle.putInt(
                                                OrderAppRefundDetailsActivity.fromstate, state);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 17);
                                    break;
                                case 2:
                                    intent.setClass(mContext, OrderAppRefundDetailsActivity.class);
                                    bundle.putString("fromtid", mTid);
                                    if (state == 2) {
                                        bundle.putInt(
                                                OrderAppRefundDetailsActivity.fromstate, state);
                                    }
                                    intent.putExtras(bundle);
                                    startActivityForResult(intent, 17);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 4:// 评论
                    case 9:
                        // Opens the evaluation screen for this order; its return through code 17
                        // reloads the details, so the buttons reflect the new status.
                        intent.setClass(mContext, OrderEvaluateActivity.class);
                        Bundle bun = new Bundle();
                        bun.putString(OrderEvaluateActivity.tradeid, mTid);
                        intent.putExtras(bun);
                        startActivityForResult(intent, 17);
                        break;
                    case 5:// 交易关闭
                        // Reached only while the center button is visible in state 5, that is,
                        // when a refund is in progress or finished.
                        intent.setClass(mContext, OrderAppRefundDetailsActivity.class);
                        bundle.putString("fromtid", mTid);
                        if (state == 2) {
                            bundle.putInt(OrderAppRefundDetailsActivity.fromstate, state);
                        }
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 17);
                        break;
                    case 6:// 删除订单
                        dialog = CommonDialogUtils.showCommonDialogText(this, "", "删除后订单无法恢复", new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                requestAsync(1041, "Trade/DeleteOrders", BaseBean.class,
                                        "tradeId", "" + mTid
                                );
                            }
                        });
                        break;
                    case 7:// 物流信息
                        // Passes the order id and the whole branch list, which
                        // Bundle.putSerializable requires to be serializable, to the logistics
                        // screen.
                        intent.setClass(mContext, OrderLogisticsInfoActivity.class);
                        Bundle bun2 = new Bundle();
                        bun2.putString(OrderLogisticsInfoActivity.tradeid, mTid);
                        bun2.putSerializable(OrderLogisticsInfoActivity.productList, mList);
                        intent.putExtras(bun2);
                        startActivityForResult(intent, 17);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.rl_my_order_top1:
                // The header's shipping row opens logistics only when the last response carried
                // shipping info.
                if (ship != null) {
                    intent.setClass(mContext, OrderLogisticsInfoActivity.class);
                    Bundle bun2 = new Bundle();
                    bun2.putString(OrderLogisticsInfoActivity.tradeid, mTid);
                    bun2.putSerializable(OrderLogisticsInfoActivity.productList, mList);
                    intent.putExtras(bun2);
                    startActivityForResult(intent, 17);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void isSelectAll(boolean isSilent, float totalIncomePrice, String totalExpen) {

    }
}
