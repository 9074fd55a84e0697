/*
 * Loads the user's Alipay accounts with request 1137 into a list shared with AccountAdapter. Each
 * account is marked or unmarked by comparing its id with the SELECTED_ID extra, and the adapter
 * draws a check on the marked rows. Tapping a row returns its account and id and closes the
 * screen. "Add account" opens the next screen and closes this one without setting a result.
 */
package com.solverex.activity.my.money;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CustomerAlipayAccountBean;

import java.util.ArrayList;

/**
 * Picks the Alipay account a withdrawal goes to (WithdrawCashActivity, request 45). Extras:
 * SELECTED_ACCOUNT and SELECTED_ID of the account in use, which is marked. A tap returns result 46
 * with SELECT_ACCOUNT and SELECT_ID of the account picked. "Add account" goes to VerifyCashPswActivity.
 */
public class SelectAccountActivity extends BaseTaskActivity {

    /**
     * The calling screen checks for this code, not RESULT_OK, to know an account was picked.
     */
    private static final int RESULT_SELECT_ACCOUNT = 46;

    private ListView mAccountList;
    private AccountAdapter mAdapter;
    private ArrayList<CustomerAlipayAccountBean.AlipayItem> mAccounts = new ArrayList<CustomerAlipayAccountBean.AlipayItem>();
    /**
     * Set to -1 when the extra is absent. Then a row is checked only if an account id equals -1.
     */
    private int mSelectedId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_account);
        mSelectedId = getIntent().getIntExtra("SELECTED_ID", -1);
        setCommonTitleText(R.string.select_account_title);

        mAccountList = (ListView) findViewById(R.id.lv_account);
        mAdapter = new AccountAdapter(mContext, mAccounts);
        mAccountList.setAdapter(mAdapter);
        mAccountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the loaded accounts.
                if (position < mAccounts.size()) {
                    CustomerAlipayAccountBean.AlipayItem item = mAccounts.get(position);
                    Intent data = new Intent();
                    data.putExtra("SELECT_ACCOUNT", item.getAlipayaccount());
                    data.putExtra("SELECT_ID", item.getId());
                    setResult(RESULT_SELECT_ACCOUNT, data);
                    finish();
                }
            }
        });

        // Another account is added after the cash password is checked (VerifyCashPswActivity).
        findViewById(R.id.tv_add_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, VerifyCashPswActivity.class));
                // No setResult is made first, so the caller gets the default canceled result.
                finish();
            }
        });

        showProgressDialog();
        requestAsync(1137, "Fx/CustomerAlipayAccount", CustomerAlipayAccountBean.class);
    }

    @Override
    public void onTaskResult(int taskId, Object result, BaseBean bean) {
        super.onTaskResult(taskId, result, bean);
        switch (taskId) {
            case 1137:
                dismissProgressDialog();
                // A failed request leaves the list and the rows as they were.
                if (bean.isStatusSuccess()) {
                    CustomerAlipayAccountBean accountBean = (CustomerAlipayAccountBean) bean;
                    // On success the old rows are always cleared, so a reply with no account items
                    // shows an empty list.
                    mAccounts.clear();
                    if (accountBean.getData() != null && accountBean.getData().getAlipayitem() != null) {
                        mAccounts.addAll(accountBean.getData().getAlipayitem());
                    }
                    // iscommonuse marks the row of the account in use.
                    for (CustomerAlipayAccountBean.AlipayItem item : mAccounts) {
                        // The server's iscommonuse value is overwritten. Every account whose id
                        // equals mSelectedId gets 1, and all others get 0.
                        item.setIscommonuse(item.getId() == mSelectedId ? 1 : 0);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rows as in FindCashPswAdapter, "支付宝(account)", with a check on the account in use.
     */
    private static class AccountAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<CustomerAlipayAccountBean.AlipayItem> mItems;

        AccountAdapter(Context context, ArrayList<CustomerAlipayAccountBean.AlipayItem> items) {
            mInflater = LayoutInflater.from(context);
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.adapter_find_cash_psw, null);
            }
            TextView accountText = (TextView) convertView.findViewById(R.id.tv_account);
            CustomerAlipayAccountBean.AlipayItem item = mItems.get(position);
            // Each row reads "支付宝(" + account + ")".
            accountText.setText("支付宝(" + item.getAlipayaccount() + ")");
            // The end drawable is set on every bind, either the check or 0, so a reused row never
            // keeps a stale check.
            accountText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    item.getIscommonuse() == 1 ? R.drawable.comm_list_menu_choose_pressed : 0, 0);
            return convertView;
        }
    }
}
