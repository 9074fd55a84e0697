/*
 * Lists the user's collected products in two swipe-to-delete lists, one for nearby items and one
 * for month-ago items. When there is nothing to show, an empty or failure view replaces the scroll
 * view. Request 2050 loads both lists and 2051 deletes one product: a swipe-menu click records the
 * product's list type and position in mDeleteMap before sending the delete, and the 2051 result
 * looks that entry up by product id to remove the row locally. After a delete the activity posts
 * an EventBus string, and it reloads both lists on a different one; it is registered from onCreate
 * to onDestroy.
 */
package com.solverex.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CollectionListBean;
import com.solverex.task.bean.DeleteCollectionBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.NestedSwipeMenuListView;
import com.solverex.widget.swipemenulistview.SwipeMenu;
import com.solverex.widget.swipemenulistview.SwipeMenuCreator;
import com.solverex.widget.swipemenulistview.SwipeMenuItem;
import com.solverex.widget.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MyCollectionActivity extends BaseTaskActivity implements View.OnClickListener {

    private ScrollView mCollectionSv;
    private LinearLayout mEmptyLl;
    private TextView mEmptyTv;
    private TextView mNearbyTv;
    private TextView mAgoTv;
    private View mNearbyLine;
    private View mAgoLine;
    private NestedSwipeMenuListView mNearbyLv;
    private NestedSwipeMenuListView mAgoLv;
    private CollectionListAdapter mNearbyAdapter;
    private CollectionListAdapter mAgoAdapter;
    /**
     * After a non-empty load these lists are the very objects the adapters display, so removing
     * from them and calling notifyDataSetChanged is enough to drop a row.
     */
    private ArrayList<CollectionListBean.Collection> mNearbyCollection = new ArrayList<CollectionListBean.Collection>();
    private ArrayList<CollectionListBean.Collection> mAgoCollection = new ArrayList<CollectionListBean.Collection>();
    // product id -> {list type, position} of a pending delete request
    private HashMap<String,int[]> mDeleteMap = new HashMap<String, int[]>();
    /**
     * Type codes stored as the first element of an mDeleteMap entry; deteteItem switches on them
     * to pick which list and adapter to change.
     */
    public static final int TYPE_NEARBY = 1;
    public static final int TYPE_AGO = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_collection_fragment_layout);
        initView();
        getCollectionList();
        EventBus.getDefault().register(this);
    }

    private void initView() {

        setCommonTitleText(R.string.my_collection_goods);
        mCollectionSv = (ScrollView) findViewById(R.id.sv_collection);
        mEmptyLl = (LinearLayout) findViewById(R.id.ll_empty);
        mEmptyTv = (TextView) findViewById(R.id.tv_empty_view);
        mNearbyTv = (TextView) findViewById(R.id.tv_nearby);
        mAgoTv = (TextView) findViewById(R.id.tv_month_ago);
        mNearbyLine = findViewById(R.id.line_nearby);
        mAgoLine = findViewById(R.id.line_ago);
        mNearbyLv = (NestedSwipeMenuListView) findViewById(R.id.lv_nearby);
        mAgoLv = (NestedSwipeMenuListView) findViewById(R.id.lv_month_ago);
        mNearbyAdapter = new CollectionListAdapter(mContext);
        mAgoAdapter = new CollectionListAdapter(mContext);
        mNearbyLv.setAdapter(mNearbyAdapter);
        mAgoLv.setAdapter(mAgoAdapter);

        // Each list gets its own creator, and every row's menu holds a single delete item, so
        // index 0 is the only menu index handled.
        mNearbyLv.setMenuCreator(initSwipeMenuCreator());
        mNearbyLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                switch (index) {
                    case 0:

                        // The map entry is written before the request because the 2051 handler
                        // reads it back by product id; the key is the id as a string, so product
                        // 42 becomes key "42".
                        if(mNearbyCollection != null && position < mNearbyCollection.size()) {
                            int[] deleteInfo = new int[] { TYPE_NEARBY, position };
                            mDeleteMap.put("" + mNearbyCollection.get(position).getProductid(), deleteInfo);
                            deleteCollection(mNearbyCollection.get(position).getProductid() + "");
                        }

                        break;
                    default:
                        break;
                }

            }
        });

        mNearbyLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row opens the product detail screen with the product id as the
                // PRODUCT_ID extra.
                if(mNearbyCollection != null && position < mNearbyCollection.size()) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", mNearbyCollection.get(position).getProductid());
                    startActivity(intent);
                }
            }
        });

        mAgoLv.setMenuCreator(initSwipeMenuCreator());
        mAgoLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:

                        if(mAgoCollection != null && position < mAgoCollection.size()) {
                            int[] deleteInfo = new int[] { TYPE_AGO, position };
                            mDeleteMap.put("" + mAgoCollection.get(position).getProductid(), deleteInfo);
                            deleteCollection(mAgoCollection.get(position).getProductid() + "");
                        }

                        break;
                    default:
                        break;
                }
            }
        });

        mAgoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mAgoCollection != null && position < mAgoCollection.size()) {
                    Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                    intent.putExtra("PRODUCT_ID", mAgoCollection.get(position).getProductid());
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Every menu built here holds one delete item on a coloured background, 70dp wide, with a
     * white title of size 16.
     */
    private SwipeMenuCreator initSwipeMenuCreator() {
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(DensityUtils.dpToPx(mContext, 70));
                deleteItem.setTitle(R.string.btn_delete);
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register in onCreate, so the destroyed activity no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onTaskResult(int requestCode, Object tag, BaseBean bean) {
        super.onTaskResult(requestCode, tag, bean);
        switch (requestCode) {
            case 2050:
                dismissProgressDialog();
                if(bean.isStatusSuccess()) {
                    CollectionListBean collectionBean = (CollectionListBean) bean;
                    // Both fields are replaced on every successful load, even when a list comes
                    // back null or empty.
                    mNearbyCollection = collectionBean.getData().getNearby();
                    mAgoCollection = collectionBean.getData().getMonthago();
                    // Only non-empty lists are handed to the adapters. An empty list has its
                    // header, line and list hidden.
                    if(collectionBean.getData().getNearby() != null && collectionBean.getData().getNearby().size() > 0) {
                        mNearbyAdapter.setData(mNearbyCollection);
                        mNearbyTv.setVisibility(View.VISIBLE);
                        mNearbyLine.setVisibility(View.VISIBLE);
                        mNearbyLv.setVisibility(View.VISIBLE);
                        // A non-empty list also undoes an earlier empty or failure view by
                        // bringing back the scroll view.
                        mEmptyLl.setVisibility(View.GONE);
                        mCollectionSv.setVisibility(View.VISIBLE);
                    } else {
                        mNearbyTv.setVisibility(View.GONE);
                        mNearbyLine.setVisibility(View.GONE);
                        mNearbyLv.setVisibility(View.GONE);
                    }
                    if(collectionBean.getData().getMonthago() != null && collectionBean.getData().getMonthago().size() > 0) {
                        mAgoAdapter.setData(mAgoCollection);
                        mAgoTv.setVisibility(View.VISIBLE);
                        mAgoLine.setVisibility(View.VISIBLE);
                        mAgoLv.setVisibility(View.VISIBLE);
                        mEmptyLl.setVisibility(View.GONE);
                        mCollectionSv.setVisibility(View.VISIBLE);
                    } else {
                        mAgoTv.setVisibility(View.GONE);
                        mAgoLine.setVisibility(View.GONE);
                        mAgoLv.setVisibility(View.GONE);
                    }

                    // The empty message shows only when both lists are null or empty; one
                    // non-empty list keeps the scroll view visible.
                    if((mNearbyCollection == null || mNearbyCollection.size() == 0)
                            && (mAgoCollection == null || mAgoCollection.size() == 0)) {
                        showStatusView(1);
                    }

                }
                // A failed request shows the failure text in the same empty layout.
                if(bean.isFailed()) {
                    showStatusView(2);
                }
                break;
            case 2051:
                dismissProgressDialog();
                if(bean.isStatusSuccess()) {
                    // The tag is the product id that the swipe handler used as the mDeleteMap key;
                    // its stored type and position pick the row to remove.
                    String productId = (String) tag;
                    int[] deleteInfo = mDeleteMap.get(productId);
                    deteteItem(deleteInfo[0], deleteInfo[1]);
                    // Removing the last row of both lists switches to the empty message; otherwise
                    // the server's message is shown as a toast.
                    if((mNearbyCollection == null || mNearbyCollection.size() == 0)
                            && (mAgoCollection == null || mAgoCollection.size() == 0)) {
                        showStatusView(1);
                    } else {
                        ToastUtils.showMessage(mContext, bean.getMsg());
                    }
                    // Posted after every successful delete, whichever list the row came from.
                    EventBus.getDefault().post("ACTION_COLLECTION_ADD_DELETE_SUCCESS_TWO");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Status 1 sets the empty text and 2 the failure text; any status also shows the empty layout
     * and hides the scroll view.
     */
    private void showStatusView(int status) {

        switch (status) {
            case 1:
                mEmptyTv.setText(R.string.collection_null);
                break;
            case 2:
                mEmptyTv.setText(R.string.return_fail);
                break;
            default:
                break;
        }

        mEmptyLl.setVisibility(View.VISIBLE);
        mCollectionSv.setVisibility(View.GONE);
    }

    private void getCollectionList() {
        // The progress dialog shown here is dismissed when the 2050 result arrives.
        showProgressDialog();
        requestAsync(2050,
                "Account/CollectionList", CollectionListBean.class);
    }

    private void deleteCollection(String productId) {
        showProgressDialog();
        // Sends productid as a POST parameter under request code 2051, whose handler dismisses the
        // progress dialog.
        requestAsync(2051, "Account/DeleteCollection", productId,
                "POST", DeleteCollectionBean.class, new String[]{"productid", productId});
    }

    /**
     * Removes the row at the stored position from the list chosen by type and redraws that list,
     * then hides the header, line and list of any list left empty. Example: deleting the only
     * nearby item leaves mNearbyCollection empty, so the nearby header, line and list all become
     * GONE while the month-ago list stays as it was.
     */
    private void deteteItem(int type, int position) {
        switch (type) {
            case TYPE_NEARBY:
                mNearbyCollection.remove(position);
                mNearbyAdapter.notifyDataSetChanged();
                break;
            case TYPE_AGO:
                mAgoCollection.remove(position);
                mAgoAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
        if(mNearbyCollection == null || mNearbyCollection.size() == 0) {
            mNearbyTv.setVisibility(View.GONE);
            mNearbyLine.setVisibility(View.GONE);
            mNearbyLv.setVisibility(View.GONE);
        }
        if(mAgoCollection == null || mAgoCollection.size() == 0) {
            mAgoTv.setVisibility(View.GONE);
            mAgoLine.setVisibility(View.GONE);
            mAgoLv.setVisibility(View.GONE);
        }
    }

    @Subscriber
    public void onEventReceive(String event) {
        if("ACTION_COLLECTION_ADD_DELETE_SUCCESS_ONE".equals(event)) {
            getCollectionList();
        }
    }

}
