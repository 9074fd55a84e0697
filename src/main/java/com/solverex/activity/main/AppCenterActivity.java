/*
 * Presents a fixed grid of eight shortcut cells and sends a tap on each position to its screen.
 * initView builds the cells once from two parallel resource arrays, so a cell's grid position
 * decides both its look and where it leads. The second cell branches on the account session and
 * may show a prompt dialog that is reused across taps and dismissed in onDestroy.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.activity.im.MeterMsgActivity;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.activity.my.MyCollectionActivity;
import com.solverex.activity.my.coupon.MyCouponsActivity;
import com.solverex.activity.my.devices.MySmartDevicesActivity;
import com.solverex.activity.my.follow.FollowPeopleManageActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.util.ArrayList;

/**
 * 应用中心
 */

public class AppCenterActivity extends BaseTaskActivity implements View.OnClickListener {
    /**
     * One grid cell: a string resource for its label and a drawable resource for its icon, both
     * filled from the arrays below.
     */
    private class TreasureItem {
        public int titleRes;
        public int iconRes;
    }

    private ArrayList<TreasureItem> mList = new ArrayList<TreasureItem>();
    /**
     * ITEM_NAME and ITEM_RES are parallel, so index i of each describes the same cell. That index
     * is also the grid position handled by the switch in onItemClick, so all three must keep the
     * same order.
     */
    private static final int[] ITEM_NAME = {R.string.app_center_item1, R.string.app_center_item2,
            R.string.app_center_item3, R.string.app_center_item4, R.string.app_center_item5,
            R.string.app_center_item6,R.string.app_center_item7, R.string.app_center_item8};

    /**
     * Must have at least as many entries as ITEM_NAME, because the filling loop indexes both
     * arrays up to the ITEM_NAME length.
     */
    private static final int[] ITEM_RES = {R.drawable.treasure_chest_equipment, R.drawable.treasure_chest_care,
            R.drawable.treasure_chest_coupons, R.drawable.treasure_chest_collection, R.drawable.treasure_chest_specialized,
            R.drawable.treasure_chest_medicine, R.drawable.treasure_chest_refund, R.drawable.treasure_chest_logistics};

    /**
     * Add-follow prompt, created the first time it is needed and reused on later taps.
     */
    private CommonTextDialog mDialog;

    private GridView mGridView;
    private GridViewAdapter mGridViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dismissal is wrapped so that any exception thrown during teardown is only printed
        // and does not leave onDestroy.
        if (mDialog != null && mDialog.isShowing()) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {
        setContentView(R.layout.activity_app_center);
        getIntent();
        setCommonTitleText(R.string.st_you_may_like);
        setBackImageView(this);

        // 填充网格项
        for (int i = 0; i < ITEM_NAME.length; ++i) {
            // Items are added in array order, so grid position 0 gets item1's title and icon and
            // position 7 gets item8's.
            TreasureItem item = new TreasureItem();
            item.titleRes = ITEM_NAME[i];
            item.iconRes = ITEM_RES[i];
            mList.add(item);
        }
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridViewAdapter = new GridViewAdapter(mContext, mList);
        mGridView.setAdapter(mGridViewAdapter);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 4 to 7 reuse two target screens. The type extra tells them apart, and
                // each gets the title of its own item string.
                switch (position) {
                    case 0:// 我的设备
                        startActivity(new Intent(mContext, MySmartDevicesActivity.class), true);
                        break;
                    case 1:// 我的关注
                        // A user who is not logged in goes to RegisterActivity. A logged-in user
                        // without a care id gets the add-follow prompt. Anyone else opens the
                        // follow management screen.
                        boolean loggedIn = AccountSession.getInstance().isLoggedIn();
                        String careId = AccountSession.getInstance().getCareId();
                        if (loggedIn) {
                            if (TextUtils.isEmpty(careId)) {
                                // Built once. Its confirm listener opens AddFollowActivity and
                                // then dismisses this same dialog.
                                if (mDialog == null) {
                                    mDialog = CommonDialogUtils.showCommonDialogText(AppCenterActivity.this,
                                            "", getString(R.string.not_add_follow2), new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    startActivity(new Intent(AppCenterActivity.this, AddFollowActivity.class));
                                                    mDialog.dismiss();
                                                }
                                            });
                                }

                                // Keeps show from being called on a dialog that is already on
                                // screen, for example after a repeated tap.
                                if (!mDialog.isShowing()) {
                                    mDialog.show();
                                }
                            }else {
                                startActivity(new Intent(mContext, FollowPeopleManageActivity.class));
                            }
                        }else {
                            startActivity(new Intent(mContext, RegisterActivity.class));
                        }
                        break;
                    case 2:// 我的优惠券
                        startActivity(new Intent(mContext, MyCouponsActivity.class), true);
                        break;
                    case 3:// 我的收藏
                        startActivity(new Intent(mContext, MyCollectionActivity.class), true);
                        break;
                    case 4:
                        // Sends type 0 with item5's title. Case 5 sends type 1 to the same
                        // activity.
                        Intent intent1 = new Intent(mContext, LeftTabActivity.class);
                        intent1.putExtra("type", 0);
                        intent1.putExtra("title", getString(R.string.app_center_item5));
                        startActivity(intent1);
                        break;
                    case 5:
                        Intent intent2 = new Intent(mContext, LeftTabActivity.class);
                        intent2.putExtra("type", 1);
                        intent2.putExtra("title", getString(R.string.app_center_item6));
                        startActivity(intent2);
                        break;
                    case 6:
                        // MeterMsgActivity receives type 0 here and type 3 in case 7, each with
                        // its own item title.
                        Intent intent3 = new Intent(mContext, MeterMsgActivity.class);
                        intent3.putExtra("type", 0);
                        intent3.putExtra("title", getString(R.string.app_center_item7));
                        startActivity(intent3, true);
                        break;
                    case 7:
                        Intent intent4 = new Intent(mContext, MeterMsgActivity.class);
                        intent4.putExtra("type", 3);
                        intent4.putExtra("title", getString(R.string.app_center_item8));
                        startActivity(intent4, true);
                        break;

                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closes this screen when the title bar's left button is clicked. Clicks on any other
            // view are ignored.
            case R.id.titlebar_left_button:
                finish();
                break;
        }
    }

    /**
     * 网格列表适配器
     */
    private class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        /**
         * Holds the activity's mList, which initView fills once and nothing changes afterward.
         */
        private ArrayList<TreasureItem> mList;

        public GridViewAdapter(Context context, ArrayList<TreasureItem> goods) {
            this.mContext = context;
            this.mList = goods;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated once and then reused through the holder kept in its tag. Each call
            // only rebinds the text and icon resources for the position.
            GridItemViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.app_center_item, null);
                viewHolder = new GridItemViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridItemViewHolder) convertView.getTag();
            }

            TreasureItem item = mList.get(position);
            // setText with an int treats it as a string resource id, which titleRes is.
            viewHolder.nameView.setText(item.titleRes);

            viewHolder.iconView.setImageResource(item.iconRes);

            return convertView;
        }

        private class GridItemViewHolder {
            TextView nameView;
            ImageView iconView;
        }

    }
}
