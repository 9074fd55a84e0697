/*
 * Loads partner counts for three levels when the screen opens and shows each count next to its
 * row. Tapping a row opens ChildPartnersActivity with that row's level as 1, 2 or 3. The counts
 * are only displayed here. Navigation does not depend on them, so a row can be opened even while
 * its count is blank.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.PartnersCountBean;

/**
 * 我的联盟
 */
public class MyPartnersActivity extends BaseTaskActivity implements View.OnClickListener {
    private RelativeLayout mPartnerOneRl;
    private RelativeLayout mPartnerTwoRl;
    private RelativeLayout mPartnerThreeRl;
    private TextView mPartnerOneCountTv;
    private TextView mPartnerTwoCountTv;
    private TextView mPartnerThreeCountTv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_partners);
        initView();
        showProgressDialog();
        // The progress dialog shown here is closed when the response for request 1131 arrives.
        requestAsync(1131, "Fx/GetPartners", PartnersCountBean.class);
    }

    private void initView() {
        setCommonTitleText(R.string.partner);
        mPartnerOneRl = (RelativeLayout) findViewById(R.id.rl_partner_one);
        mPartnerTwoRl = (RelativeLayout) findViewById(R.id.rl_partner_two);
        mPartnerThreeRl = (RelativeLayout) findViewById(R.id.rl_partner_three);
        mPartnerOneCountTv = (TextView) findViewById(R.id.tv_partner_count_one);
        mPartnerTwoCountTv = (TextView) findViewById(R.id.tv_partner_count_two);
        mPartnerThreeCountTv = (TextView) findViewById(R.id.tv_partner_count_three);

        mPartnerOneRl.setOnClickListener(this);
        mPartnerTwoRl.setOnClickListener(this);
        mPartnerThreeRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_partner_one:
                Intent oneIntent = new Intent(MyPartnersActivity.this, ChildPartnersActivity.class);
                // The level number goes to ChildPartnersActivity under the "LEVEL" key. The other
                // two rows pass 2 and 3 the same way.
                oneIntent.putExtra("LEVEL", 1);
                startActivity(oneIntent);
                break;
            case R.id.rl_partner_two:
                Intent twoIntent = new Intent(MyPartnersActivity.this, ChildPartnersActivity.class);
                twoIntent.putExtra("LEVEL", 2);
                startActivity(twoIntent);
                break;
            case R.id.rl_partner_three:
                Intent threeIntent = new Intent(MyPartnersActivity.this, ChildPartnersActivity.class);
                threeIntent.putExtra("LEVEL", 3);
                startActivity(threeIntent);
                break;
        }
    }

    @Override
    public void onTaskResult(int reqType, Object object, BaseBean baseBean) {
        super.onTaskResult(reqType, object, baseBean);
        switch (reqType) {
            case 1131:
                // The dialog is closed whether the request succeeded or failed.
                dismissProgressDialog();
                if(baseBean.isStatusSuccess()){
                    PartnersCountBean partnersCountBean = (PartnersCountBean) baseBean;
                    if (partnersCountBean != null) {
                        // Each count is shown only when it is positive. For example, 0 first-level
                        // partners leaves that text empty, while 4 shows "4".
                        mPartnerOneCountTv.setText(partnersCountBean.getData().getFirstpartnersquantity() > 0 ? partnersCountBean.getData().getFirstpartnersquantity() + "" : "");
                        mPartnerTwoCountTv.setText(partnersCountBean.getData().getSecondpartnersquantity() > 0 ? partnersCountBean.getData().getSecondpartnersquantity() + "" : "");
                        mPartnerThreeCountTv.setText(partnersCountBean.getData().getThirdpartnersquantity() > 0 ? partnersCountBean.getData().getThirdpartnersquantity() + "" : "");
                    }
                }

                break;
        }
    }
}
