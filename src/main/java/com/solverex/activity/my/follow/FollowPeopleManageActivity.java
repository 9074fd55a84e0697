/*
 * Manages the list of followed people. The list is shown from FollowCache at once, refreshed from
 * the server (code 2001) and re-read from the cache on every resume. Tapping a row opens the edit
 * screen, whose result 19 triggers a reload. Swiping shows a single delete item that, after a
 * confirm dialog, sends a delete (code 2014). Each successful reply replaces the list in mCares,
 * the adapter and FollowCache. After a delete, the id of the first person flagged default replaces
 * the current and most-cared ids in AccountSession where the deleted person held them, then a
 * broadcast and an EventBus event announce the change.
 */
package com.solverex.activity.my.follow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.addfollow.AddFollowActivity;
import com.solverex.cache.FollowCache;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.FollowPeopleBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.NestedSwipeMenuListView;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.swipemenulistview.SwipeMenu;
import com.solverex.widget.swipemenulistview.SwipeMenuCreator;
import com.solverex.widget.swipemenulistview.SwipeMenuItem;
import com.solverex.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * 关注人管理Activity
 */
@SuppressLint("NewApi")
public class FollowPeopleManageActivity extends BaseTaskActivity implements View.OnClickListener {

    private NestedSwipeMenuListView mFollowList;

    private FollowPeopleAdapter mAdapter;

    private TextView mAddFollowTv;

    /**
     * Set to this in onCreate before initView, because the adapter and the swipe menu creator use
     * it.
     */
    private Context mContext;

    /**
     * The list that swipe positions are checked against; replaced by the cache's list in onResume
     * and by each server reply.
     */
    private ArrayList<FollowPeopleBean.Cares> mCares = new ArrayList<FollowPeopleBean.Cares>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, which builds the adapter from mContext.
        mContext = this;
        setContentView(R.layout.follow_people_fragment_manage_layout);
        initView();
        showProgressDialog();
        requestAsync(2001, "HomePage/Cares", FollowPeopleBean.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up whatever FollowCache holds now, so changes made while another screen was open
        // show on return.
        mCares = FollowCache.getInstance().getCares();
        mAdapter.setData(mCares);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_add_follow:
                Intent intent = new Intent(mContext, AddFollowActivity.class);
                intent.putExtra("FROM_FOLLOW_MANAGE", true);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    private void initView() {
        setCommonTitleText(R.string.follow_people_manage);
        mFollowList = (NestedSwipeMenuListView) findViewById(R.id.list_follow);
        mAddFollowTv = (TextView) findViewById(R.id.tv_add_follow);
        mAddFollowTv.setOnClickListener(this);

        initList();
    }

    private void initList() {
        mAdapter = new FollowPeopleAdapter(mContext);
        // The cached list is shown at once so rows appear before the server replies.
        mAdapter.setData(FollowCache.getInstance().getCares());
        mFollowList.setAdapter(mAdapter);
        mFollowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, FollowInfoModifyActivity.class);
                // The id is taken from FollowCache's current list at the tapped position; request
                // code 18 pairs with result code 19 in onActivityResult.
                intent.putExtra("careId", FollowCache.getInstance().getCares().get(position).getCareid());
                startActivityForResult(intent, 18);
            }
        });
        // The creator adds exactly one item, so index 0 is always delete.
        mFollowList.setMenuCreator(initSwipeMenuCreator());
        mFollowList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, final int index) {
                switch (index) {
                    case 0:
                        // Guards against a position outside mCares, which can differ from the list
                        // the adapter is showing.
                        if (mCares != null && position < mCares.size()) {
                            // The last remaining person cannot be deleted; a toast explains and no
                            // request is sent.
                            if (mCares.size() == 1) {
                                ToastUtils.showMessage(mContext, R.string.delete_last_care_tips);
                                return;
                            }
                            // The id is made a string to compare with the ids AccountSession
                            // stores; the two flags are recorded now and read by
                            // sendDeleteBroadcast once the server replies.
                            final String careId = mCares.get(position).getCareid() + "";
                            mDeleteMostCare = careId.equals(AccountSession.getInstance().getMostCareId());
                            mDeleteCurrentCare = careId.equals(AccountSession.getInstance().getCareId());
                            // Stored in a field so the confirm listener can dismiss it; the delete
                            // request is sent only on confirm.
                            dialog = CommonDialogUtils.showCommonDialogText(FollowPeopleManageActivity.this, "",
                                    getString(R.string.delete_care_tips), new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (dialog != null)
                                                dialog.dismiss();
                                            showProgressDialog();
                                            requestAsync(2014,
                                                    "BindedDeviceOperate/DeleteCare", FollowPeopleBean.class, "careid",
                                                    careId);
                                        }
                                    });
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private CommonTextDialog dialog;

    /**
     * The single delete item is 70dp wide, converted to pixels through DensityUtils for the screen
     * density.
     */
    private SwipeMenuCreator initSwipeMenuCreator() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtils.dip2px(mContext, 70.0F));
                // set item title
                deleteItem.setTitle(R.string.btn_delete);
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        return creator;
    }

    /**
     * Whether the person chosen for deletion is the current or the most-cared one in
     * AccountSession, set when the delete menu is used.
     */
    private boolean mDeleteCurrentCare = false, mDeleteMostCare = false;

    /**
     * Care id of the first person flagged default in the list after a delete; keeps its previous
     * value, 0 at first, if no one is flagged.
     */
    private int mMostCareId;

    @Override
    public void onTaskResult(int requestCode, Object resultObj, BaseBean baseBean) {
        super.onTaskResult(requestCode, resultObj, baseBean);
        switch (requestCode) {
            case 2001:
                dismissProgressDialog();
                if (baseBean.isStatusSuccess()) {
                    FollowPeopleBean peopleBean = (FollowPeopleBean) baseBean;
                    if (peopleBean.getData().getList() != null) {
                        // clear() empties the previous list object, which may also be held by
                        // FollowCache and the adapter, before the reference is replaced. onResume
                        // leaves it null while FollowCache has no list yet.
                        if (mCares != null) {
                            mCares.clear();
                        }
                        mCares = peopleBean.getData().getList();
                        mAdapter.setData(mCares);

                        // Stored in the cache so onResume and row taps work from the same list the
                        // adapter shows.
                        FollowCache.getInstance().setCares(mCares);
                    }
                }
                break;
            case 2014:
                dismissProgressDialog();
                if (baseBean.isStatusSuccess()) {
                    FollowPeopleBean peopleBean = (FollowPeopleBean) baseBean;
                    if (peopleBean.getData().getList() != null) {
                        // The old list is emptied before the reference is replaced, since the
                        // adapter and FollowCache may hold the same object.
                        mCares.clear();
                        mCares = peopleBean.getData().getList();
                        mAdapter.setData(mCares);
                        FollowCache.getInstance().setCares(mCares);
                    }
                    // Only the first default entry counts; the loop stops there.
                    for (FollowPeopleBean.Cares care : mCares) {
                        if (care.getIsdefault()) {
                            mMostCareId = care.getCareid();
                            break;
                        }
                    }
                    // Both notifications fire on every successful delete, whether or not the
                    // AccountSession ids changed.
                    sendDeleteBroadcast();
                    EventBus.getDefault().post("ACTION_FOLLOW_ADD_DELETE_SUCCESS");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 18 && resultCode == 19) {
            // Reloads without a progress dialog after an edit was saved; all other results go to
            // super.
            requestAsync(2001, "HomePage/Cares", FollowPeopleBean.class);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * If the deleted person was current, the current id becomes mMostCareId and is also put in the
     * broadcast as an int extra; if it was most-cared, that id is stored too. E.g. deleting
     * current id "5" when the reply flags id 3 as default saves "3" and sends extra 3. The
     * broadcast is sent in every case, with the extra only in the first.
     */
    private void sendDeleteBroadcast() {
        Intent mIntent = new Intent("ACTION_ADD_FOLLOW_PEOPLE");
        if (mDeleteCurrentCare) {
            AccountSession.getInstance().saveCareId(mMostCareId + "");
            mIntent.putExtra("EXTRA_CARE_ID", mMostCareId);
        }
        if (mDeleteMostCare) {
            AccountSession.getInstance().saveMostCareId(mMostCareId + "");
        }
        mContext.sendBroadcast(mIntent);
    }
}
