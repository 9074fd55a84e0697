/*
 * Builds the "my" tab: avatar, nickname, level, counts for cart, follows and collection, and menu
 * rows that open other screens. Every onResume, and a return from personal center (result 0x0f),
 * follow management or collection, calls getCustomerInfo, which sends request 2101. onTaskResult
 * copies the reply into the cached AccountSession account, fills the views and, on the first
 * success, attaches the click listeners. The follow count from the reply (mCareNo) decides whether
 * the follow and device taps open their screens or show a dialog offering to add a follow.
 */
package com.solverex.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.activity.my.address.AddressManageActivity;
import com.solverex.activity.my.coupon.MyCouponsActivity;
import com.solverex.activity.my.devices.MySmartDevicesActivity;
import com.solverex.activity.my.follow.FollowPeopleManageActivity;
import com.solverex.activity.my.money.MyMoneyActivity;
import com.solverex.activity.my.myorder.OrderActivity;
import com.solverex.activity.my.setting.SettingActivity;
import com.solverex.framework.BaseTaskFragment;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CustomerCenterBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.UmengUtils;
import com.solverex.widget.ListItemLinearlayout;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TabMyFragment extends BaseTaskFragment implements View.OnClickListener {

    private RelativeLayout mCenterRl;
    private RelativeLayout mCartRl;
    private RelativeLayout mCareRl;
    private RelativeLayout mCollectionRl;

    private ListItemLinearlayout mMoneyItem;
    private ListItemLinearlayout mDeviceItem;
    private ListItemLinearlayout mDiscountCardItem;
    private ListItemLinearlayout mSettingItem;
    private ListItemLinearlayout mAddressManageItem;
    private ListItemLinearlayout mOrderItem;

    private ImageView mAvatarIv;
    private TextView mLevelTv;
    private TextView mNicknameTv;
    private TextView mCartCountTv;
    private TextView mCareCountTv;
    private TextView mCollectionCountTv;

    /**
     * Compared against the cached head in onTaskResult to decide whether to reload the avatar
     * image; starts as "".
     */
    private String mAvatarUrl = "";

    /**
     * One dialog shared by the follow and device taps, created on first need and then reused.
     */
    private CommonTextDialog mDialog;
    /**
     * Follow count from the last successful reply; because listeners are attached only after a
     * success, a tap always sees a loaded value.
     */
    private int mCareNo;
    /**
     * Guards setClickListener so listeners are attached once, although onTaskResult runs on every
     * refresh.
     */
    private boolean mIsSet = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setUnNeedCommonTitleBar();
        return inflater.inflate(R.layout.tab_my_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, and onResume, which comes after, then fills them through
        // getCustomerInfo.
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so changes made on other screens appear when the tab is shown
        // again.
        getCustomerInfo();
    }

    private void initView() {
        mCenterRl = (RelativeLayout) findViewById(R.id.rl_center);
        mCartRl = (RelativeLayout) findViewById(R.id.rl_cart);
        mCareRl = (RelativeLayout) findViewById(R.id.rl_care);
        mCollectionRl = (RelativeLayout) findViewById(R.id.rl_collection);
        mMoneyItem = (ListItemLinearlayout) findViewById(R.id.item_money);
        mDeviceItem = (ListItemLinearlayout) findViewById(R.id.item_device);
        mOrderItem = (ListItemLinearlayout) findViewById(R.id.item_order);
        mDiscountCardItem = (ListItemLinearlayout) findViewById(R.id.item_discount_card);
        mSettingItem = (ListItemLinearlayout) findViewById(R.id.item_setting);
        mAddressManageItem = (ListItemLinearlayout) findViewById(R.id.item_address_manage);

        mAvatarIv = (ImageView) findViewById(R.id.iv_photo);
        mLevelTv = (TextView) findViewById(R.id.tv_level);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mCartCountTv = (TextView) findViewById(R.id.tv_cart_count);
        mCareCountTv = (TextView) findViewById(R.id.tv_care_count);
        mCollectionCountTv = (TextView) findViewById(R.id.tv_collection_count);
    }

    private void setClickListener() {
        // Until the first successful 2101 reply none of these views respond to taps.
        if (!mIsSet) {
            mNicknameTv.setOnClickListener(this);
            mAvatarIv.setOnClickListener(this);
            mCartRl.setOnClickListener(this);
            mCareRl.setOnClickListener(this);
            mCollectionRl.setOnClickListener(this);
            mMoneyItem.setOnClickListener(this);
            mDeviceItem.setOnClickListener(this);
            mOrderItem.setOnClickListener(this);
            mDiscountCardItem.setOnClickListener(this);
            mSettingItem.setOnClickListener(this);
            mAddressManageItem.setOnClickListener(this);
            mIsSet = true;
        }
    }

    @Override
    protected boolean isHasFootMenuFragment() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_photo:
            case R.id.tv_nickname:
                UmengUtils.onEvent("my_001_click");
                // PersonalCenterActivity answers request 0x0e with 15 (0x0f) when the nickname
                // changed; onActivityResult reloads only then.
                startActivityForResult(new Intent(mContext, PersonalCenterActivity.class), 0x0e);
                break;
            case R.id.rl_cart:
                Intent intent = new Intent(mActivity, ShopCartActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_care:
                // With no follows a dialog offering AddFollowActivity is shown instead of the
                // follow management screen.
                if (mCareNo == 0) {
                    if (mDialog == null) {
                        // Built once; its button opens AddFollowActivity and dismisses the dialog,
                        // and later taps reuse the same instance.
                        mDialog = CommonDialogUtils.showCommonDialogText(mActivity, "",
                                getString(R.string.not_add_follow2), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(mActivity, AddFollowActivity.class));
                                        mDialog.dismiss();
                                    }
                                });
                    }
                    // The isShowing check keeps the shared dialog from being shown twice.
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                } else {
                    UmengUtils.onEvent("my_002_click");
                    // Any result from request 0x1e triggers a reload in onActivityResult.
                    startActivityForResult(new Intent(mContext, FollowPeopleManageActivity.class), 0x1e);
                }
                break;
            case R.id.rl_collection:
                UmengUtils.onEvent("my_006_click");
                startActivityForResult(new Intent(mContext, MyCollectionActivity.class), 0x20);
                break;
            case R.id.item_money:
                Intent i = new Intent(mActivity, MyMoneyActivity.class);
                startActivity(i);
                break;
            case R.id.item_device:
                UmengUtils.onEvent("my_003_click");
                // Same no-follow rule as the follow row: the device screen opens only when mCareNo
                // is not 0, though the event is logged either way.
                if (mCareNo == 0) {
                    if (mDialog == null) {
                        mDialog = CommonDialogUtils.showCommonDialogText(mActivity, "",
                                getString(R.string.not_add_follow2), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(mActivity, AddFollowActivity.class));
                                        mDialog.dismiss();
                                    }
                                });
                    }
                    if (!mDialog.isShowing()) {
                        mDialog.show();
                    }
                } else {
                    startActivity(new Intent(mContext, MySmartDevicesActivity.class));
                }
                break;
            case R.id.item_order:
                UmengUtils.onEvent("my_004_click");
                startActivity(new Intent(mContext, OrderActivity.class));
                break;
            case R.id.item_discount_card:
                UmengUtils.onEvent("my_005_click");
                startActivity(new Intent(mContext, MyCouponsActivity.class));
                break;
            case R.id.item_address_manage:
                UmengUtils.onEvent("my_007_click");
                startActivity(new Intent(mContext, AddressManageActivity.class));
                break;
            case R.id.item_setting:
                UmengUtils.onEvent("my_008_click");
                startActivity(new Intent(mContext, SettingActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A still-showing dialog is dismissed on teardown; any exception from dismiss is caught
        // and printed so onDestroy completes.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Personal center triggers a reload only with result 0x0f, while follow management and
        // collection reload regardless of result code.
        if (requestCode == 0x0e) {
            if (resultCode == 0x0f) {
                getCustomerInfo();
            }
        }

        if (requestCode == 0x1e) {
            getCustomerInfo();
        }

        if (requestCode == 0x20) {
            getCustomerInfo();
        }
    }

    @Override
    public void onTaskResult(int code, Object param, BaseBean baseBean) {
        super.onTaskResult(code, param, baseBean);
        switch (code) {
            case 2101:
                // The progress dialog is dismissed whether or not the status is success.
                dismissProgressDialog();
                if (baseBean.isStatusSuccess()) {
                    setClickListener();
                    // The cast relies on getCustomerInfo passing CustomerCenterBean.class.
                    CustomerCenterBean bean = (CustomerCenterBean) baseBean;
                    AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
                    account.setNickname(bean.getData().getNickname());
                    // The follow count is stored as text via + "", while mCareNo below keeps the
                    // number.
                    account.setCarecount(bean.getData().getCare() + "");
                    account.setCollcount(bean.getData().getCollection());
                    account.setHead(bean.getData().getIcon());
                    AccountSession.getInstance().saveAccount(account);

                    mNicknameTv.setText(bean.getData().getNickname());
                    mLevelTv.setText(bean.getData().getLevel());
                    mCartCountTv.setText(bean.getData().getShoppingcart());
                    mCareCountTv.setText(bean.getData().getCare() + "");
                    mCollectionCountTv.setText(bean.getData().getCollection());

                    // getHead here returns the icon just saved above. The image, with "_180_180"
                    // added, is loaded when mAvatarUrl differs from it; otherwise mAvatarUrl is
                    // set to the head. With mAvatarUrl "" and an icon "a.jpg" they differ, so the
                    // image loads.
                    if (mAvatarUrl != null
                            && !mAvatarUrl.equals(AccountSession.getInstance().getAccount2().getHead())) {
                        ImageLoaderUtils.displayRoundedImageWithFallback(
                                FileNameUtils.appendToFileName(AccountSession.getInstance().getAccount2().getHead(),
                                        "_180_180"), mAvatarIv, R.drawable.my_data_head, 90);
                    } else {
                        mAvatarUrl = AccountSession.getInstance().getAccount2().getHead();
                    }

                    mCareNo = bean.getData().getCare();

                    // A value of 1 shows a red icon with the message head image on the money row
                    // (my_data_head and comm_tab_round as drawables); any other value hides it.
                    if (bean.getData().getHasmygoldenmessage() == 1) {
                        mMoneyItem.setRedRightIcon(bean.getData().getMessageheadimage(), R.drawable.my_data_head,
                                R.drawable.comm_tab_round);
                    } else {
                        mMoneyItem.setRedRightIconVisible(View.GONE);
                    }
                }
                break;
        }
    }

    private String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    private void getCustomerInfo() {
        // Sends request 2101 to Account/Center; the reply is handled in onTaskResult case 2101.
        requestAsync(2101, "Account/Center", "getCustomerInfo", true, CustomerCenterBean.class);
    }
}
