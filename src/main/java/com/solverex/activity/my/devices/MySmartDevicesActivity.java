/*
 * Main screen for the user's smart devices. On create it requests the device list under request id
 * 2070 and shows either the grouped list or an empty layout. Tapping a device opens
 * DeviceDetailActivity for a result with request code 37, and the bind link opens
 * BindDeviceActivity with BACK_FROM_BIND_DEVICE. onActivityResult reacts to what those screens
 * report by reloading the list, switching to the market tab or opening a product page. Every
 * reload uses the same request and lands in onTaskResult.
 */
package com.solverex.activity.my.devices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.main.BindDeviceActivity;
import com.solverex.activity.main.SmartDeviceActivity;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MyDevicesBean;

import java.util.ArrayList;

public class MySmartDevicesActivity extends BaseTaskActivity implements View.OnClickListener,
        DevicesListAdapter.OnDeviceClick {

    /**
     * Request code for BindDeviceActivity. Its result codes 1, 2 and 3 are handled in
     * onActivityResult.
     */
    private final static int BACK_FROM_BIND_DEVICE = 11;

    private TextView mKnowTv;
    private TextView mBindTv;
    private LinearLayout mEmptyLay;

    private ListView mDevicesList;
    private DevicesListAdapter mDevicesAdapter;

    /**
     * After each successful reply this holds the same list object the adapter shows, because
     * setData stores the reference.
     */
    private ArrayList<MyDevicesBean.Care> mCares = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_smart_devices_fragment_layout);
        initView();

        showProgressDialog();
        requestAsync(2070, "Account/MyDevice", MyDevicesBean.class);
    }

    private void initView() {
        setCommonTitleText(R.string.my_smart_device);
        mKnowTv = (TextView) findViewById(R.id.tv_know_device);
        mBindTv = (TextView) findViewById(R.id.tv_bind_device);
        mEmptyLay = (LinearLayout) findViewById(R.id.ll_empty);
        mDevicesList = (ListView) findViewById(R.id.list_devices);
        mDevicesAdapter = new DevicesListAdapter(mContext);
        mDevicesAdapter.setOnDeviceClickListener(this);
        mDevicesList.setAdapter(mDevicesAdapter);
        mKnowTv.setOnClickListener(this);
        mBindTv.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.tv_know_device:
                Intent intent = new Intent(mContext, SmartDeviceActivity.class);
                intent.putExtra("title", getResources().getString(R.string.smart_device));
                startActivity(intent);
                break;
            case R.id.tv_bind_device:
                // Started for a result so the bind screen can ask for a reload, the market tab or
                // a product page.
                startActivityForResult(new Intent(mContext, BindDeviceActivity.class), BACK_FROM_BIND_DEVICE);
                break;
        }
    }

    @Override
    public void onTaskResult(int resid, Object param, BaseBean result) {
        super.onTaskResult(resid, param, result);

        switch (resid) {
            case 2070:
                dismissProgressDialog();
                if(result.isStatusSuccess()) {
                    MyDevicesBean bean = (MyDevicesBean)result;
                    // Clearing empties the list still held by the adapter before the new one is
                    // set. If the reply has no cares, setData ignores the null and the adapter
                    // keeps that cleared list, so no old rows remain behind the empty layout.
                    if (mCares != null) {
                        mCares.clear();
                    }
                    mCares = bean.getData().getCares();
                    mDevicesAdapter.setData(mCares);
                    // Missing or empty cares hide the list and show the empty layout; otherwise
                    // the list is shown and the empty layout hidden.
                    if (mCares == null || mCares.size() == 0) {
                        mEmptyLay.setVisibility(View.VISIBLE);
                        mDevicesList.setVisibility(View.GONE);
                    } else {
                        mEmptyLay.setVisibility(View.GONE);
                        mDevicesList.setVisibility(View.VISIBLE);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从设备详情解绑回来，刷新设备数据
        if (requestCode == 37 && resultCode == 38) {
            showProgressDialog();
            requestAsync(2070, "Account/MyDevice", MyDevicesBean.class);
        }

        //从绑定设备回来
        if (requestCode == BACK_FROM_BIND_DEVICE) {
            //跳转到商城
            if (resultCode == 1) {
                // The market tab is chosen by passing its view id as select_main_tab.
                Intent intent = new Intent(mContext, UiLogicActivity.class);
                intent.putExtra("select_main_tab", R.id.tab_market);
                mContext.startActivity(intent);
            }
            //打开商品详情
            else if (resultCode == 2){
                // The content extra must parse as an integer. A non-numeric or missing value
                // throws NumberFormatException, productId stays -1, and no product page opens.
                String id = data.getStringExtra("content");
                int productId = -1;
                try {
                    productId = Integer.parseInt(id);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (productId != -1) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", productId);
                    startActivity(intent);
                }
            }
            //刷新设备数据
            else if (resultCode == 3){
                // Same request as in onCreate, so the reply goes through the 2070 branch of
                // onTaskResult.
                showProgressDialog();
                requestAsync(2070, "Account/MyDevice", MyDevicesBean.class);
            }
        }
    }

    @Override
    public void onDeviceItemClick(String bindDeviceId, String deviceId) {
        // The ids come from the tapped nested device row. Request code 37 pairs with the check in
        // onActivityResult.
        Intent intent = new Intent(this, DeviceDetailActivity.class);
        intent.putExtra("BINDDEVICEID", bindDeviceId);
        intent.putExtra("DEVICEID", deviceId);
        startActivityForResult(intent, 37);
    }
}
