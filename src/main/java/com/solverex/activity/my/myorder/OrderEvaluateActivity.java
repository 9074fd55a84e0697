/*
 * Lets a user rate each item of one trade, write a comment and attach photos, then submit every
 * item in a single request. onCreate fetches the items with request 1029, or restores them from
 * saved state. onTaskResult fills mList and appends an add-photo placeholder to each item's image
 * list, and DataAdapter renders each row with a nested GridAdapter over that list. Album picks
 * come back through mHandler and camera shots through onActivityResult, and both queue an upload
 * whose result uploadSuccessful inserts before the placeholder. mClickPos is shared state: grid
 * taps, rating changes and text edits set it, and the picker and upload callbacks read it to find
 * the target row.
 */
package com.solverex.activity.my.myorder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.activity.photo.UploadUtils;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.OrderEvaluateBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.util.StringUtils;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.PreviewImageDialog;
import com.solverex.widget.crop.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * 订单评价
 */
public class OrderEvaluateActivity extends BaseTaskActivity implements Handler.Callback, View.OnClickListener,
        UploadUtils.OnUploadListener {

    /**
     * Drives the remaining-character hint and the warning toast in afterTextChanged; the hint
     * shows 300 minus the current length, so 295 characters shows 5.
     */
    private static final int MAX_COMMENT_LENGTH = 300;

    /**
     * The add-photo placeholder counts as one of these slots. The album picker is allowed MAX_PIC
     * minus the current entry count, and uploadSuccessful only inserts while the list has at most
     * three entries.
     */
    private static final int MAX_PIC = 4; // 上传图片的最大数量

    private String tag = OrderEvaluateActivity.class.getName();

    private ListView mListView;

    DataAdapter mAdapter;

    /**
     * The same instance is handed to DataAdapter, so it is cleared and refilled rather than
     * reassigned; otherwise the adapter would keep showing the old list.
     */
    ArrayList<OrderEvaluateBean.orderItem> mList = new ArrayList<OrderEvaluateBean.orderItem>();

    /**
     * Holds the list taken from the server or saved state before it is copied into mList; it is
     * reassigned, unlike mList.
     */
    ArrayList<OrderEvaluateBean.orderItem> mTempList = new ArrayList<OrderEvaluateBean.orderItem>();

    private Button mbtn_right;

    private CheckBox mcheckBox2;// 态度好

    private CheckBox mcheckBox3;// 交付快

    private CheckBox mcheckBox4;// 物流快

    private CheckBox mcheckBox5;// 匿名

    /**
     * Footer holding the three option checkboxes; it is attached to the list only once items
     * exist.
     */
    private View mFooterView;
    
    private PopupButtonWindow mPhotoSourcePopup;

    /**
     * Index of the row last touched by a grid tap, a rating change or a text edit; upload tasks
     * carry it as their tag.
     */
    private int mClickPos;

    /**
     * These three values act as view ids for the popup buttons, and onClick dispatches on them
     * next to R.id.btn_right.
     */
    static final int select_album = 100;

    static final int select_photograph = 200;

    static final int select_cancel = 300;

    private String mPhotoPath; // 拍照上传的图片路径

    /**
     * Taken from the 1029 response, kept across recreation, and sent as TradeId on submit.
     */
    private String mtradeid;

    /**
     * Intent extra key under which the caller passes the trade id.
     */
    public static String tradeid = "tradeid";

    /**
     * Built by appendString during a submit and reset to empty right after it is sent.
     */
    private String postData = "";

    File[] mfile;

    private String saveKey = "mList";

    /**
     * Receives picked-image results from PreviewImageDialog, which is given this handler in
     * onClick; what 3 carries an ArrayList of local file paths.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 3) {

                ArrayList<String> paths = (ArrayList<String>) msg.obj;
                // An empty or missing selection queues no upload and shows no progress dialog.
                if (paths == null || paths.size() <= 0) {
                    return;
                }

                // Each picked image is compressed into its own path from newUploadPath(i), and the
                // compressed copies are uploaded rather than the originals.
                File[] files = new File[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    String newPath = PhotoUploadUtils.newUploadPath(i);
                    ImageUtil.compressImage(paths.get(i), newPath);
                    files[i] = new File(newPath);
                    LogUtils.logInfo("--ffff i = " + i + " outPath = " + newPath);
                }
                // mClickPos becomes the task tag, so uploadSuccessful knows which row receives the
                // returned urls.
                TaskRequestManager.getInstance().addTask(
                        UploadUtils.createUploadTask(files, "CommentImage", OrderEvaluateActivity.this, mClickPos));
                showProgressDialog();
                return;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_evaluate_layout);
        // The image memory cache is cleared here and again in onDestroy.
        ImageLoaderUtils.imageLoader.clearMemoryCache();
        // The launching intent must carry extras with the trade id; getExtras() is dereferenced
        // directly.
        String tradeId = this.getIntent().getExtras().getString(OrderEvaluateActivity.tradeid);
        initView();
        // On recreation the saved rows are restored instead of being fetched again. They already
        // contain their placeholders because mList itself was saved.
        if (savedInstanceState != null) {
            mtradeid = savedInstanceState.getString("mtradeid");
            ArrayList<OrderEvaluateBean.orderItem> savedList = (ArrayList<OrderEvaluateBean.orderItem>) savedInstanceState
                    .getSerializable(saveKey);

            if (savedList != null && savedList.size() > 0) {
                mTempList.clear();
                mList.clear();
                mTempList = savedList;
                mList.addAll(mTempList);
                // The footer is removed before being added so it is never attached twice. The
                // adapter is then set here, because initView never calls setAdapter.
                mAdapter.notifyDataSetChanged();
                if (mList.size() > 0) {
                    mListView.removeFooterView(mFooterView);
                    mListView.addFooterView(mFooterView);
                    mListView.setAdapter(mAdapter);
                    mFooterView.setVisibility(View.VISIBLE);
                } else {
                    mFooterView.setVisibility(View.GONE);
                }
            }
        } else {
            getTradeComment(tradeId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2 is treated as a camera capture. The file from getPhotoFile(true) is compressed
        // into the temp upload path and uploaded for row mClickPos.
        if (requestCode == 2 && resultCode == RESULT_OK) {

            File file = PhotoUploadUtils.getPhotoFile(true);
            if (file != null) {
                String newPath = PhotoUploadUtils.getUploadTempPath();
                ImageUtil.compressImage(file.getAbsolutePath(), newPath);

                File[] files = new File[1];
                files[0] = new File(newPath);
                TaskRequestManager.getInstance().addTask(
                        UploadUtils.createUploadTask(files, "CommentImage", OrderEvaluateActivity.this, mClickPos));
                showProgressDialog();
            }
        }

        // Request 10 returns comment text under "content" for row mClickPos.
        if (requestCode == 10 && resultCode == RESULT_OK) {// 评论

            mList.get(mClickPos).setScorecontent(data.getExtras().getString("content"));
            mAdapter.notifyDataSetChanged();
        }
        // Request 36 comes from PhotoViewActivity, opened by a grid tap. Result code 1 returns the
        // row's remaining photo list and its ITEM_INDEX.
        if (requestCode == 36 && data != null) {
            if (resultCode == 1) {
                ArrayList<String> mPhotoPaths = data.getStringArrayListExtra("mPhotoUrls");
                int position = data.getIntExtra("ITEM_INDEX", 0);
                // The first clear() empties the list, so this loop body runs once; the row's list
                // is then rebuilt from the returned urls.
                for (int j = 0; j < mList.get(position).getItem().size(); j++) {
                    mList.get(position).getItem().clear();
                }

                mList.get(position).getItem().addAll(mPhotoPaths);
                // The returned urls exclude the placeholder, so it is added back while fewer than
                // four remain. For example, two remaining photos give three entries.
                if (mPhotoPaths.size() <= MAX_PIC - 1) {
                    mList.get(position).getItem().add("drawable://" + R.drawable.reviews_new_add_photo);
                }
                mAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // mList is written with its placeholder strings included, so orderItem and its image list
        // must be Serializable.
        outState.putSerializable(saveKey, mList);
        outState.putString("mtradeid", mtradeid);
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        setCommonTitleText(R.string.goods_evaluation);

        mListView = (ListView) findViewById(R.id.list_order);

        // The adapter keeps a reference to mList and does not copy it.
        mAdapter = new DataAdapter(mContext, mList);

        mFooterView = getLayoutInflater().inflate(R.layout.my_order_evaluate_layout_bottom, null);
        mcheckBox2 = (CheckBox) mFooterView.findViewById(R.id.checkBox2);
        mcheckBox3 = (CheckBox) mFooterView.findViewById(R.id.checkBox3);
        mcheckBox4 = (CheckBox) mFooterView.findViewById(R.id.checkBox4);
        // The anonymous box is looked up in the activity layout, not in the footer.
        mcheckBox5 = (CheckBox) findViewById(R.id.checkBox5);
        mcheckBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box shows the hint; unchecking is silent.
                if (isChecked) {
                    showToast(R.string.pay_my_order_think_tips);
                }
            }
        });
        mbtn_right = (Button) findViewById(R.id.btn_right);
        mbtn_right.setOnClickListener(this);

        // Each popup button carries one of the select_* ids and reports to this activity's
        // onClick.
        mPhotoSourcePopup = new PopupButtonWindow(AngApplication.getContext(), null, null,
                new int[] { select_album, select_photograph, select_cancel }, new String[] {
                        getString(R.string.select_album), getString(R.string.photograph), getString(R.string.cancel) },
                this);
    }

    private void addComment(String trade, String orderDetails) {
        // The checkbox states are sent as the strings "true" or "false", and data is the
        // serialized string built by appendString.
        requestAsync(1022, "Trade/Comment", BaseBean.class, "TradeId", trade,
                "Attitude", mcheckBox2.isChecked() + "", "Delivery", mcheckBox3.isChecked() + "", "Logistics",
                mcheckBox4.isChecked() + "", "IsAnonymous", mcheckBox5.isChecked() + "", "data", orderDetails);
    }

    private void getTradeComment(String tradeId) {
        // The reply arrives in onTaskResult under id 1029.
        requestAsync(1029, "Trade/TradeComment", OrderEvaluateBean.class, "TradeId",
                tradeId);
    }

    private void appendString(ArrayList<OrderEvaluateBean.orderItem> mReleaseList, int i) {

        if (i < mReleaseList.size() - 1) {
            postData = postData + mList.get(i).getOrderid() + "@ITEM@" + mList.get(i).getProductid() + "@ITEM@"
                    + mList.get(i).getSkuid() + "@ITEM@" + mList.get(i).getScore() + "@ITEM@"
                    + mList.get(i).getScorecontent() + "@ITEM@" + getUploadImageurl(mList.get(i).getItem())
                    + "@SOLVEREX@";
        } else {
            postData = postData + mList.get(i).getOrderid() + "@ITEM@" + mList.get(i).getProductid() + "@ITEM@"
                    + mList.get(i).getSkuid() + "@ITEM@" + mList.get(i).getScore() + "@ITEM@"
                    + mList.get(i).getScorecontent() + "@ITEM@" + getUploadImageurl(mList.get(i).getItem());
        }

    }

    private String getUploadImageurl(ArrayList<String> mReleaseList) {

        String returnstring = "";
        for (int i = 0; i < 3; i++) {
            // With four or more entries the first three are taken, and the separator is left off
            // only at index size minus 2. For a size of 4 that is index 2.
            if (mReleaseList.size() > 3) {
                if (i == mReleaseList.size() - 2) {// 最后一个不给
                    returnstring += mReleaseList.get(i);
                } else {
                    returnstring += mReleaseList.get(i) + "@ITEM@";
                }

            } else if (i > mReleaseList.size() - 1) {
                returnstring += "@ITEM@";
            } else {
                // The last entry is skipped because it is the placeholder.
                if (i != mReleaseList.size() - 1) {
                    returnstring += mReleaseList.get(i) + "@ITEM@";
                }
            }
        }

        return returnstring;
    }

    @Override
    public void onTaskResult(int taskId, Object param, BaseBean bean) {
        super.onTaskResult(taskId, param, bean);
        // The progress dialog is dismissed for every task id before dispatching.
        dismissProgressDialog();
        switch (taskId) {
        case 1022:

            // The server message is shown whether or not the submit succeeded.
            showToast(bean.getMsg());
            if (bean.isStatusSuccess()) {
                // On success the screen closes, a refresh event string is posted on the EventBus
                // for subscribers, and the thank-you screen opens.
                finish();
                EventBus.getDefault().post("ACTION_ORDER_NEED_REFRESH");
                Intent intent = new Intent(mContext, OrderThankEvaluateActivity.class);
                startActivity(intent);
            }
            break;
        case 1029:
            if (bean.isStatusSuccess()) {

                // The cast relies on request 1029 having been made with OrderEvaluateBean.class.
                OrderEvaluateBean OrderEvaluateBean = (OrderEvaluateBean) bean;

                mTempList.clear();
                mList.clear();

                mtradeid = OrderEvaluateBean.getData().getTradeid();
                mTempList = OrderEvaluateBean.getData().getItems();
                mList.addAll(mTempList);
                // Each row gets a trailing placeholder uri. The grid treats the last entry as the
                // add button, and both uploads and getUploadImageurl expect it there.
                for (int i = 0; i < mList.size(); i++) {
                    mList.get(i).getItem().add("drawable://" + R.drawable.reviews_new_add_photo);
                }
                mAdapter.notifyDataSetChanged();
                // Same footer and adapter attachment as on restore; with no items the footer is
                // hidden instead.
                if (mList.size() > 0) {
                    mListView.removeFooterView(mFooterView);
                    mListView.addFooterView(mFooterView);
                    mListView.setAdapter(mAdapter);
                    mFooterView.setVisibility(View.VISIBLE);
                } else {
                    mFooterView.setVisibility(View.GONE);
                }

            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoaderUtils.imageLoader.clearMemoryCache();
        System.gc();
        // An open popup is dismissed so it does not outlive the activity's window, and any error
        // from dismissing is only printed.
        if (mPhotoSourcePopup != null && mPhotoSourcePopup.isShowing()) {
            try {
                mPhotoSourcePopup.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case select_album:
            mPhotoSourcePopup.dismiss();
            // The picker may return MAX_PIC minus the row's current entries. For example, one
            // photo plus the placeholder leaves 2 more.
            new PreviewImageDialog(OrderEvaluateActivity.this, mHandler, MAX_PIC - mList.get(mClickPos).getItem().size()).show();
            break;

        case select_photograph:
            mPhotoSourcePopup.dismiss();
            // The camera result comes back through onActivityResult with request 2.
            PhotoUploadUtils.takePhoto(this);
            break;

        case select_cancel:
            mPhotoSourcePopup.dismiss();
            break;
        case R.id.btn_right:
            // Every row is serialized into postData, which is sent and then cleared. Without the
            // reset, a second tap would send both rounds of rows.
            for (int i = 0; i < mList.size(); i++) {

                appendString(mList, i);
            }
            addComment(mtradeid, postData);
            LogUtils.logVerbose("appendString", "appendString: " + postData);
            postData = "";
            break;
        default:
            break;
        }
    }

    @Override
    public void uploadFileNotExist(String path, Object tag) {
        // Each upload callback first dismisses the progress dialog shown when the task was queued.
        dismissProgressDialog();
        Message msg = Message.obtain();
        showToast("文件不存在!");
    }

    @Override
    public void uploadFailure(BaseBean baseBean, Object tag) {
        dismissProgressDialog();
        Message msg = Message.obtain();
        // With no response bean, a generic failure text is shown instead of the server message.
        String message = baseBean == null ? "上传失败！" : baseBean.getMsg();
        msg.obj = message;
        showToast(message);
    }

    @Override
    public void uploadSuccessful(BaseBean baseBean, Object tag) {
        dismissProgressDialog();
        int position = 0;
        // The tag is the row index given when the task was queued; any non-Integer tag falls back
        // to row 0.
        if (tag != null && tag instanceof Integer) {
            position = (Integer) tag;
        }
        // An index past the current rows is ignored.
        if (position < mList.size()) {
            ImageLoaderUtils.imageLoader.clearMemoryCache();
            LogUtils.logVerbose("uploadSuccessful", "" + position);
            mPhotoPath = null;
            UploadPicBean bean = (UploadPicBean) baseBean;

            // The last entry is taken as the placeholder: it is removed, the new urls are
            // appended, and it is re-added at the end. For example, [a, placeholder] plus url b
            // becomes [a, b, placeholder].
            String TempUrl = mList.get(position).getItem().get(mList.get(position).getItem().size() - 1);

            // Urls are added only while the row has at most three entries; at four, the returned
            // urls are not added.
            if (mList.get(position).getItem().size() <= MAX_PIC - 1) {
                mList.get(position).getItem().remove(mList.get(position).getItem().size() - 1);
                mList.get(position).getItem().addAll(bean.getData().getUrl());
                mList.get(position).getItem().add(TempUrl);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Handler.Callback entry point that handles nothing; mHandler dispatches through its own
     * handleMessage override.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    /**
     * One row per order item, backed by the activity's mList reference, so the activity's edits
     * appear on the next notifyDataSetChanged.
     */
    private class DataAdapter extends BaseAdapter {
        private Context mContext;

        private ArrayList<OrderEvaluateBean.orderItem> mList;

        private boolean mEditMode;

        public DataAdapter(Context context, ArrayList<OrderEvaluateBean.orderItem> list) {
            mContext = context;
            mList = list;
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
        public View getView(final int mposition, View convertView, ViewGroup parent) {
            final ItemViewHolder viewHolder;

            // Views are inflated once per recycled row and cached in an ItemViewHolder stored as
            // the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.my_order_evaluate_top_item_layout, null);

                viewHolder = new ItemViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_my_order_item_icon);
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_my_order_item_name);
                viewHolder.price = (TextView) convertView.findViewById(R.id.tv_my_order_item_price);
                viewHolder.count = (TextView) convertView.findViewById(R.id.tv_my_order_item_num);
                viewHolder.specification = (TextView) convertView.findViewById(R.id.tv_my_order_item_stitle);
                viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                viewHolder.commentEdit = (EditText) convertView.findViewById(R.id.editText);
                viewHolder.countHint = (TextView) convertView.findViewById(R.id.txt_count);
                viewHolder.topLayout = (RelativeLayout) convertView.findViewById(R.id.rl_top);
                viewHolder.divider = convertView.findViewById(R.id.viewLine);
                viewHolder.gridView = (GridView) convertView.findViewById(R.id.grid_image);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) convertView.getTag();
            }
            final OrderEvaluateBean.orderItem itemData = mList.get(mposition);

            // A fresh GridAdapter is bound each time over the item's own image list, so changes to
            // that list appear when the outer adapter rebinds.
            viewHolder.gridAdapter = new GridAdapter(mContext, itemData.getItem());
            viewHolder.gridView.setAdapter(viewHolder.gridAdapter);

            viewHolder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                    hideSoftInput();
                    // The last grid cell is the add-photo placeholder.
                    if (position == itemData.getItem().size() - 1) {

                        // The source popup opens only while fewer than three photos precede the
                        // placeholder. [a, b, placeholder] opens it, while [a, b, c, placeholder]
                        // shows the limit toast.
                        if (itemData.getItem().size() - 1 < 3) {

                            mPhotoSourcePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                        } else {
                            showToast(R.string.uploadimage_max);
                        }

                        // The row is recorded so the picker, camera and upload results land on
                        // this item.
                        mClickPos = mposition;
                    } else {
                        // Every entry except the last is copied for the viewer, and the tapped
                        // position becomes the starting index; edits return as request 36.
                        ArrayList<String> tempAl = new ArrayList<String>();
                        for (int i = 0; i < itemData.getItem().size() - 1; i++) {
                            tempAl.add(i, itemData.getItem().get(i));
                        }
                        Intent intent = new Intent(mContext, PhotoViewActivity.class);
                        intent.putStringArrayListExtra("PHOTO_URLS", tempAl);
                        intent.putExtra("PHOTO_INDEX", position);
                        intent.putExtra("DELETABLE", true);
                        intent.putExtra("ITEM_INDEX", mposition);
                        startActivityForResult(intent, 36);
                    }
                }
            });

            // The thumbnail url gets "_158_158" appended to its file name before loading.
            ImageLoaderUtils.displayImageCacheableWithPlaceholder(
                    FileNameUtils.appendToFileName(itemData.getImage(), "_158_158"), // url
                    viewHolder.icon, // imageview
                    R.drawable.comme_picture_loading, // placeholderId
                    true); // isMemory

            viewHolder.name.setText(itemData.getProductname());
            // The resource strings contain an "XXXX" marker that is replaced with the sku title
            // and the price.
            String specification = getString(R.string.order_item_specification).replace(
                    "XXXX", itemData.getSkutitle());

            String price = getString(R.string.order_price).replace("XXXX",
                    itemData.getPrice());

            viewHolder.topLayout.setBackgroundResource(R.color.white);
            viewHolder.divider.setBackgroundResource(R.color.white);

            viewHolder.specification.setText(specification);
            viewHolder.price.setText(price);
            if (!TextUtils.isEmpty(itemData.getCount())) {
                viewHolder.count.setText(StringUtils.getFormattedString(R.string.sure_order_count, itemData.getCount()));
                viewHolder.count.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the count's space in the layout when no count is given.
                viewHolder.count.setVisibility(View.INVISIBLE);
            }
            // A recycled view still holds the watcher bound to its previous position. Removing it
            // before setText stops that watcher from writing this row's text into the old item.
            if (viewHolder.commentWatcher != null) {
                viewHolder.commentEdit.removeTextChangedListener(viewHolder.commentWatcher);
            }
            viewHolder.commentEdit.setText(itemData.getScorecontent());
            // The listener is installed before setRating, so the programmatic rating below can
            // fire it. That writes the same score back and also moves mClickPos to this row.
            viewHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                    mClickPos = mposition;
                    // The float rating is truncated to an int, so 3.5 is stored as 3.
                    mList.get(mClickPos).setScore((int) viewHolder.ratingBar.getRating());
                }
            });
            viewHolder.ratingBar.setRating(itemData.getScore());
            // Runs on every bind; adding the two flags works like OR because they occupy separate
            // bit fields of the soft input mode.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN + WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            viewHolder.commentEdit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Focus is requested before the keyboard is shown, so the focus check in
                    // afterTextChanged lets the typed text reach the item.
                    viewHolder.commentEdit.requestFocus();
                    hideSoftInput();
                    showSoftInput();
                }
            });

            viewHolder.commentWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any change moves mClickPos to this row, including changes made while the
                    // field is unfocused.
                    mClickPos = mposition;
                    // The focus check keeps programmatic text from being stored as the user's
                    // comment.
                    if (viewHolder.commentEdit.isFocused()) {
                        // The trimmed text is stored, so surrounding spaces never reach the
                        // submitted comment.
                        mList.get(mClickPos).setScorecontent(viewHolder.commentEdit.getText().toString().trim());
                        if (viewHolder.commentEdit.getText().toString().trim().length() >= MAX_COMMENT_LENGTH) {
                            showToast("亲，不能再多了哦");
                        }
                        LogUtils.logVerbose("afterTextChanged", mposition + "afterTextChanged");
                    }
                    if (s != null) {
                        viewHolder.countHint.setVisibility(View.VISIBLE);
                        // Remaining characters are counted from the untrimmed text. At 295
                        // characters the hint reads 5 and turns orange, because it is not above
                        // 10; at 289 it reads 11 in grey.
                        viewHolder.countHint.setText(new StringBuffer().append(MAX_COMMENT_LENGTH - s.length()));
                        if ((MAX_COMMENT_LENGTH - s.length()) > 10) {
                            viewHolder.countHint.setTextColor(getResources().getColor(R.color.common_838383));
                        } else {
                            viewHolder.countHint.setTextColor(getResources().getColor(R.color.common_ff7800));
                        }
                    }
                }
            };
            // The watcher is attached after setText, so filling the field on bind does not fire
            // it.
            viewHolder.commentEdit.addTextChangedListener(viewHolder.commentWatcher);
            return convertView;
        }

        private class ItemViewHolder {
            ImageView icon;

            TextView name;

            TextView price;

            TextView count;

            TextView specification;

            RatingBar ratingBar;

            EditText commentEdit;

            TextView countHint;// 评论字数提示

            /**
             * Kept so the next bind of this recycled view can detach it.
             */
            TextWatcher commentWatcher;

            private GridView gridView;

            private GridAdapter gridAdapter;

            private RelativeLayout topLayout;

            private View divider;
        }
    }

    /**
     * Shows one row's image list as thumbnails, with the trailing placeholder uri loaded like any
     * other image.
     */
    private class GridAdapter extends BaseAdapter {
        private Context mContext;

        private ArrayList<String> mGrid;

        public GridAdapter(Context context, ArrayList<String> grid) {
            mContext = context;
            mGrid = grid;
        }

        @Override
        public int getCount() {
            return mGrid.size();
        }

        @Override
        public Object getItem(int position) {
            return mGrid.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(R.layout.evaluate_upload_image_item, null);

                viewHolder.image = (ImageView) convertView.findViewById(R.id.evaluate_image_1);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.ll_evaluate_image_1);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each url gets "_190_190" appended to its file name before loading.
            ImageLoaderUtils.displayImageWithListener(
                    FileNameUtils.appendToFileName(mGrid.get(position), "_190_190"), // url
                    viewHolder.image, // imageview
                    R.drawable.comme_picture_loading, // placeholderId
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Once an image loads, the fourth cell is hidden, so at most three
                            // cells show; with [a, b, c, placeholder] the add button disappears.
                            // Visibility changes only on load completion, so a recycled cell keeps
                            // its old state until then.
                            viewHolder.container.setVisibility(position == MAX_PIC - 1 ? View.GONE : View.VISIBLE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }

                    });

            return convertView;
        }

        /**
         * Cached per cell view through setTag so a recycled view skips findViewById.
         */
        private class ViewHolder {
            ImageView image;

            LinearLayout container;
        }
    }

}
