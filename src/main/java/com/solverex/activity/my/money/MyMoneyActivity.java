/*
 * Shows the user's balance, partner count and activity level, using one request that getGolderHome
 * sends. It also links to the detail list, partners, withdrawal, invitation and rule screens. The
 * screen registers on the default EventBus in onCreate and unregisters in onDestroy. While
 * registered, a "CASH_SUCCESS" string event reloads the summary.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MyGoldenHomeBean;
import com.solverex.util.NumAnim;
import com.solverex.util.StringUtils;

import java.math.BigDecimal;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 我的金库
 */
public class MyMoneyActivity extends BaseTaskActivity implements View.OnClickListener {

    private TextView mMoneyTv;
    private TextView mActivenessTv;
    private TextView mPartnerCountTv;
    private TextView mWithdrawCashTv;
    private TextView mInviteFriendsTv;
    private TextView mRuleTv;
    private RelativeLayout mPartnerRl;
    private ImageView mActivenessLowIv;
    private ImageView mActivenessMidIv;
    private ImageView mActivenessHighIv;
    /**
     * Holds the rule page address from the last successful response. The rule link is ignored
     * while this is blank.
     */
    private String mRuleStr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_money);
        initView();
        // The screen registers before the first load and stays registered until onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        getGolderHome();
        setClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        setCommonTitleText(R.string.my_money);

        // The operation text in the title bar opens the income and expenditure list.
        setOperationTextView(getString(R.string.money_detail), 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, IncomeExpenditureActivity.class));
            }
        }, 0);

        mMoneyTv = (TextView) findViewById(R.id.tv_money);
        mActivenessTv = (TextView) findViewById(R.id.tv_activeness);
        mPartnerCountTv = (TextView) findViewById(R.id.tv_partner_count);
        mWithdrawCashTv = (TextView) findViewById(R.id.tv_withdraw_cash);
        mInviteFriendsTv = (TextView) findViewById(R.id.tv_invite_friends);
        mRuleTv = (TextView) findViewById(R.id.tv_rule);
        mPartnerRl = (RelativeLayout) findViewById(R.id.rl_partner);
        mActivenessLowIv = (ImageView) findViewById(R.id.iv_activeness_low);
        mActivenessMidIv = (ImageView) findViewById(R.id.iv_activeness_mid);
        mActivenessHighIv = (ImageView) findViewById(R.id.iv_activeness_high);
    }

    private void setClickListener() {
        mPartnerRl.setOnClickListener(this);
        mWithdrawCashTv.setOnClickListener(this);
        mInviteFriendsTv.setOnClickListener(this);
        mRuleTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_partner:
                startActivity(new Intent(MyMoneyActivity.this, MyPartnersActivity.class));
                break;
            case R.id.tv_withdraw_cash:
                startActivity(new Intent(MyMoneyActivity.this, WithdrawCashActivity.class));
                break;
            //邀请好友
            case R.id.tv_invite_friends:
                startActivity(new Intent(mContext, InviteFriendsActivity.class));
                break;
            //规则
            case R.id.tv_rule:
                // A blank rule address, for example before the first response arrives, leaves the
                // tap with no effect.
                if (!StringUtils.isBlank(mRuleStr)) {
                    Intent intent = new Intent(mContext, HtmlActivity.class);
                    // The address is passed to HtmlActivity under the key "WEBVIEW_URL".
                    intent.putExtra("WEBVIEW_URL", mRuleStr);
                    startActivity(intent);
                }

                break;
        }
    }

    @Override
    public void onTaskResult(int reqType, Object object, BaseBean baseBean) {
        super.onTaskResult(reqType, object, baseBean);
        switch (reqType) {
            case 1130:

                dismissProgressDialog();
                if (baseBean.isStatusSuccess()) {
                    MyGoldenHomeBean bean = (MyGoldenHomeBean) baseBean;
                    if (bean != null) {
                        mRuleStr = bean.getData().getRule();
                        // Adding the balance to 0.00 gives a result with at least two decimal
                        // places, so 12.5 becomes "12.50". That string is then parsed to a float
                        // for the counting animation.
                        String balance = new BigDecimal("0.00").add(new BigDecimal(bean.getData().getBalance())).toString();
                        float money = Float.parseFloat(balance);
                        NumAnim.animateTo(mMoneyTv, money);
                        // The partner count is shown only when it is positive. Zero leaves the
                        // text empty.
                        if (bean.getData().getPartnerquantity() > 0) {
                            mPartnerCountTv.setText(bean.getData().getPartnerquantity() + "");
                        } else {
                            mPartnerCountTv.setText("");
                        }

                        // A vitality of 0 to 3 sets the matching label and lights that many of the
                        // three icons, low to high. Any other value leaves the label and icons
                        // unchanged.
                        switch (bean.getData().getVitality()) {
                            case 0:
                                mActivenessTv.setText("");
                                mActivenessLowIv.setImageResource(R.drawable.my_money_active_no);
                                mActivenessMidIv.setImageResource(R.drawable.my_money_active_no);
                                mActivenessHighIv.setImageResource(R.drawable.my_money_active_no);
                                break;
                            case 1:
                                mActivenessTv.setText("低");
                                mActivenessLowIv.setImageResource(R.drawable.my_money_active_normal);
                                mActivenessMidIv.setImageResource(R.drawable.my_money_active_no);
                                mActivenessHighIv.setImageResource(R.drawable.my_money_active_no);

                                break;
                            case 2:
                                mActivenessTv.setText("中");
                                mActivenessLowIv.setImageResource(R.drawable.my_money_active_normal);
                                mActivenessMidIv.setImageResource(R.drawable.my_money_active_normal);
                                mActivenessHighIv.setImageResource(R.drawable.my_money_active_no);
                                break;
                            case 3:
                                mActivenessTv.setText("高");
                                mActivenessLowIv.setImageResource(R.drawable.my_money_active_normal);
                                mActivenessMidIv.setImageResource(R.drawable.my_money_active_normal);
                                mActivenessHighIv.setImageResource(R.drawable.my_money_active_normal);
                                break;
                        }
                    }
                }

                break;

        }
    }

    /**
     * Receives String events from the default bus. Only "CASH_SUCCESS" causes a reload, and all
     * other strings are ignored.
     */
    @Subscriber
    public void onEventReceive(String str) {

        if ("CASH_SUCCESS".equals(str)) {
            getGolderHome();
        }
    }

    private void getGolderHome() {
        // Each load shows the progress dialog, and the response handler for request 1130 closes
        // it.
        showProgressDialog();
        requestAsync(1130, "Fx/MyGoldenHome", MyGoldenHomeBean.class);
    }

}
