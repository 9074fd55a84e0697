package com.solverex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat calls this activity (<package>.wxapi.WXPayEntryActivity) with the result of a payment
 * PaymentActivity started. The result goes on to PaymentActivity as the broadcast
 * ACTION_REVEIVE_PAY_WX_RESULT with WeChat's errCode (0 paid, -2 cancelled); the activity shows
 * nothing and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("ACTION_REVEIVE_PAY_WX_RESULT");
            // PaymentActivity's receiver is not exported, so the broadcast stays inside the app.
            intent.setPackage(getPackageName());
            intent.putExtra("errCode", resp.errCode);
            sendBroadcast(intent);
        }
        finish();
    }
}
