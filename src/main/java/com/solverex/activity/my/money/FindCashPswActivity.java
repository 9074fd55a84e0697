/*
 * Loads the user's saved Alipay accounts with request 1137 and lists them. Tapping an account
 * opens VerifyAlipayInfoActivity with that account's id, account, name and mobile, then closes
 * this screen. The adapter is created only when the result arrives, so the list is empty until
 * then.
 */
package com.solverex.activity.my.money;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CustomerAlipayAccountBean;
import com.solverex.widget.NestedListView;

import java.util.ArrayList;

public class FindCashPswActivity extends BaseTaskActivity {
    private NestedListView mAccountList;

    private FindCashPswAdapter mAdapter;

    /**
     * This is the same list instance that is handed to the adapter, so the click handler's
     * positions match the rows on screen.
     */
    private ArrayList<CustomerAlipayAccountBean.AlipayItem> mAccounts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_cash_psw);
        initView();
        showProgressDialog();
        requestAsync(1137, "Fx/CustomerAlipayAccount",
                CustomerAlipayAccountBean.class);
    }

    private void initView() {
        setCommonTitleText(R.string.find_psw);

        mAccountList = (NestedListView) findViewById(R.id.lv_account);
        mAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is acted on only when its position indexes an entry in mAccounts.
                if (mAccounts != null && position < mAccounts.size()) {
                    Intent intent = new Intent(FindCashPswActivity.this, VerifyAlipayInfoActivity.class);
                    intent.putExtra("ALIPAY_ID", mAccounts.get(position).getId());
                    intent.putExtra("ACCOUNT_HINT", mAccounts.get(position).getAlipayaccount());
                    intent.putExtra("NAME_HINT", mAccounts.get(position).getAlipayname());
                    intent.putExtra("MOBILE_HINT", mAccounts.get(position).getMobile());
                    startActivity(intent);
                    // Finishing here means going back from the verification screen does not return
                    // to this list.
                    FindCashPswActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void onTaskResult(int taskId, Object result, BaseBean bean) {
        super.onTaskResult(taskId, result, bean);
        switch (taskId) {
            case 1137:
                dismissProgressDialog();
                if (bean.isStatusSuccess()) {
                    CustomerAlipayAccountBean accountBean = (CustomerAlipayAccountBean) bean;
                    // Clearing before adding replaces the contents, so a repeated result does not
                    // duplicate accounts.
                    mAccounts.clear();
                    mAccounts.addAll(accountBean.getData().getAlipayitem());
                    // A new adapter is built on every successful result, always wrapping the same
                    // mAccounts list.
                    mAdapter = new FindCashPswAdapter(mContext, mAccounts);
                    mAccountList.setAdapter(mAdapter);
                }
                break;
            default:
                break;
        }
    }
}
