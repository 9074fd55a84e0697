/*
 * Loads the data for inviting friends when the screen opens and shows the returned QR code image.
 * It also keeps the share link and share image for the invite button. Sharing is possible only
 * after a successful response has supplied the link.
 */
package com.solverex.activity.my.money;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.onekeyshare.ShareHelper;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.Shareurl;
import com.solverex.util.ImageLoaderUtils;

/**
 * 邀请好友
 */
public class InviteFriendsActivity extends BaseTaskActivity implements View.OnClickListener {
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    public static String total = "total";
    public static String fromtag = "fromtag";
    private ImageView miv_invite_friends;
    private String morderid;
    private int returnValue = 0;
    private int tag;

    private String mShareurl;
    private String shareImageUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);
        initView();
        // This request passes null as its query object and sets the cache flag to true.
        requestAsync(1143, "Fx/BuildQrCodePicture", "POST", null, Shareurl.class, true);
        showProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setCommonTitleText("邀请好友");
        findViewById(R.id.btn_invite_friends).setOnClickListener(this);
        miv_invite_friends = (ImageView) findViewById(R.id.iv_invite_friends);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key finishes the activity and then still passes the event on to the
            // superclass.
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onTaskResult(int reqType, Object object, BaseBean baseBean) {
        super.onTaskResult(reqType, object, baseBean);
        // The progress dialog is closed for every response type before the switch runs.
        dismissProgressDialog();
        switch (reqType) {
            case 1143:
                if (baseBean.isStatusSuccess()) {
                    Shareurl shareurlBean = (Shareurl) baseBean;
                    // The link and the image URL are kept for onClick. On failure they stay null.
                    mShareurl = shareurlBean.getData().getShareurl();
                    shareImageUrl = shareurlBean.getData().getShareimage();
                    ImageLoaderUtils.displayImage(shareurlBean.getData().getQrcodeurl(), miv_invite_friends);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_invite_friends:
                // Tapping the button does nothing until a successful response has set the share
                // link.
                if (!TextUtils.isEmpty(mShareurl)) {
                    ShareHelper share = new ShareHelper(mContext);
                    share.share("快来领张优惠券，买药优惠到不要不要的!", getString(R.string.pay_succeed_share_2), mShareurl,shareImageUrl);
                }
                break;
        }
    }

}
