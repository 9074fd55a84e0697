/*
 * Hosts a single two-button reminder dialog. The first listener only closes it. The second opens
 * TodayBuyingActivity with the "pageindex" extra this activity received (-1 when absent), then
 * closes it.
 */
package com.solverex.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

/**
 * 购买提醒ACTIVITY
 */
public class BuyAlertDialogActivity extends Activity {
    private CommonTextDialog mDialog;
    private int mPageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any content exists, so the window has no title bar behind the dialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPageIndex = getIntent().getIntExtra("pageindex", -1);
        mDialog = CommonDialogUtils.showCommonDialogText(this, "", "您选中的商品就快开始活动啦", "稍后再说", "立即查看", true, true, false, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                BuyAlertDialogActivity.this.finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(BuyAlertDialogActivity.this, TodayBuyingActivity.class);
                intent.putExtra("pageindex", mPageIndex);
                BuyAlertDialogActivity.this.startActivity(intent);
                BuyAlertDialogActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the activity is torn down, such as after
        // back is pressed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, and the key is then still passed on to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
