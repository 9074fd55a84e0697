/*
 * Shows a refund-request form for one order and submits it to the "Trade/Refund" endpoint.
 * onCreate reads the order id, amount and flags from the intent extras, and initView wires the
 * widgets. The user can pick a refund type and reason from wheel dialogs, enter an amount capped
 * at the order total, write an explanation, and attach photos from the album or the camera. Each
 * photo is compressed and uploaded, and the returned URL is added to mGrid, which GridAdapter
 * renders. On submit, the form is checked, the URLs are joined into postData, and a successful
 * result opens OrderAppRefundDetailsActivity.
 */
package com.solverex.activity.my.myorder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.activity.photo.UploadUtils;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.util.StringUtils;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.PreviewImageDialog;
import com.solverex.widget.crop.ImageUtil;
import com.solverex.widget.dialog.SingleSelectWheelDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Photo uploads report back through the OnUploadListener callbacks below. Popup buttons, form rows
 * and the submit button all go to the single onClick.
 */
public class OrderAppRefundActivity extends BaseTaskActivity implements View.OnClickListener, UploadUtils.OnUploadListener {

    /**
     * These are the intent extra keys. onCreate reads the order id and amount under them into
     * mTid and mTotal.
     */
    public static String tid = "tid";
    public static String total = "total";
    public static String fromstate = "fromstate";
    public static String isaddargs = "isaddargs";
    /** Extra key put by OrderAppRefundNextActivity; this screen does not read it. */
    public static String EXTRA_NEED_SHIP = "needship";
    /**
     * Static, so the value read in onCreate stays for the whole process. It is sent unchanged as
     * the "isadd" request field.
     */
    public static boolean isadd = true;
    /**
     * Holds the last amount parsed by the amount watcher, rounded to two decimals, or "0" when the
     * text is not a number. It is sent as Amount whenever state is not 2.
     */
    public static String temptotal;
    public static int refunddetailstatus;
    public static String fromrefunddetailstatus;
    /**
     * Read from the fromstate extra. A value of 2 hides the refund-type row, locks the amount to
     * mTotal and skips the type and amount checks on submit.
     */
    public static int state;
    private String mTid;
    private String mTotal;
    private int type;
    private String tag = OrderAppRefundActivity.class.getName();
    private RelativeLayout mrlCause;
    private RelativeLayout mversionType;
    private Button mbtn_refund;
    private TextView mtv_reason;
    private TextView mtv_reason_type;
    private EditText mtv_total;
    private EditText mtv_explain;
    private TextView mTxtCount;
    private TextView mtv_tips;
    private GridView mGridView;
    private GridAdapter mGridAdapter;
    private PopupButtonWindow mPhotoSourcePopup;
    private Dialog mPickerDialog;
    private ArrayList<String> mGrid = new ArrayList<>();
    private String mPhotoPath;
    private String postData;
    private int cancleCauseType;
    /**
     * Index chosen in the refund-type wheel, or -1 while nothing has been picked. The submit
     * handler maps it to the request Type.
     */
    private int canclType = -1;
    private String saveKey = "mList";
    private static final int MAX_COMMENT_LENGTH = 200;
    static final int select_album = 100;
    static final int select_photograph = 200;
    static final int select_cancel = 300;
    /**
     * Photo slots count the placeholder, so the grid holds at most three real photos plus the add
     * cell.
     */
    private static final int MAX_PIC = 4;

    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Message 3 comes from PreviewImageDialog, which receives this handler in onClick, and
            // carries the album paths the user picked.
            if (msg.what == 3) {
                @SuppressWarnings("unchecked")
                ArrayList<String> list = (ArrayList<String>) msg.obj;
                if (list != null && list.size() > 0) {
                    File[] files = new File[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        // Each index gets its own output path, so several compressed images from
                        // one pick do not overwrite each other. All of them then go out in one
                        // upload task.
                        String outPath = PhotoUploadUtils.newUploadPath(i);
                        ImageUtil.compressImage(list.get(i), outPath);
                        files[i] = new File(outPath);
                        LogUtils.logInfo("--ffff i = " + i + " outPath = " + outPath);
                    }
                    TaskRequestManager.getInstance().addTask(UploadUtils.createUploadTask(files, "Refund", OrderAppRefundActivity.this, 0));
                    showProgressDialog();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_apply_for_refund_layout);
        // getExtras() is dereferenced directly, so this screen needs at least one extra in its
        // launching intent.
        mTid = getIntent().getExtras().getString(tid);
        mTotal = getIntent().getExtras().getString(total);
        isadd = getIntent().getExtras().getBoolean(isaddargs, true);

        refunddetailstatus = getIntent().getExtras().getInt(fromrefunddetailstatus, 0);
        state = getIntent().getExtras().getInt(fromstate, 0);
        initView();
        onListener();
        // initView has already added a placeholder, so the grid is cleared first. The saved list
        // brings its own trailing placeholder.
        if (savedInstanceState != null) {
            ArrayList<String> list = (ArrayList<String>) savedInstanceState.getSerializable(saveKey);
            if (list != null && list.size() > 0) {
                mGrid.clear();
                mGrid.addAll(list);
                mGridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is handled as a camera capture. The photo is compressed to a single temp
        // path and uploaded alone, and uploadSuccessful adds the returned URL.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            File photoFile = PhotoUploadUtils.getPhotoFile(true);
            if (photoFile != null) {
                String outPath = PhotoUploadUtils.getUploadTempPath();
                ImageUtil.compressImage(photoFile.getAbsolutePath(), outPath);
                File[] files = new File[1];
                files[0] = new File(outPath);
                TaskRequestManager.getInstance().addTask(UploadUtils.createUploadTask(files, "Refund", this, 0));
                showProgressDialog();
            }
        } else if (requestCode == 36 && data != null && resultCode == 1) {
            ArrayList<String> mPhotoUrls = data.getStringArrayListExtra("mPhotoUrls");
            // The returned index is read but not used.
            data.getIntExtra("ITEM_INDEX", 0);
            mGrid.clear();
            mGrid.addAll(mPhotoUrls);
            if (mPhotoUrls.size() <= MAX_PIC - 1) {
                mGrid.add("drawable://" + R.drawable.reviews_new_add_photo);
            }
            mGridAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
        setCommonTitleText(R.string.my_order_apply_for_refund_title);
        mrlCause = (RelativeLayout) findViewById(R.id.rl_version_introduction);
        mversionType = (RelativeLayout) findViewById(R.id.rl_version_type);
        mbtn_refund = (Button) findViewById(R.id.btn_refund);
        mtv_reason = (TextView) findViewById(R.id.tv_reason);
        mtv_reason_type = (TextView) findViewById(R.id.tv_reason_type);
        mtv_tips = (TextView) findViewById(R.id.tv_tips);
        mtv_total = (EditText) findViewById(R.id.tv_total);
        // This formatted total stays visible only when state is 2. The else branch clears it and
        // shows the limit as a hint instead.
        mtv_total.setText(StringUtils.getFormattedString(R.string.order_price, "" + mTotal));
        mtv_explain = (EditText) findViewById(R.id.tv_explain);
        mTxtCount = (TextView) findViewById(R.id.txt_count);
        mtv_explain.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_COMMENT_LENGTH)});
        if (state == 2) {
            mversionType.setVisibility(View.GONE);
            mtv_total.setEnabled(false);
        } else {
            mversionType.setVisibility(View.VISIBLE);
            mtv_total.setEnabled(true);
            mtv_tips.setVisibility(View.GONE);
            mtv_total.setText("");
            mtv_total.setHint(mContext.getResources().getString(R.string.apprefundtotaltips, "" + mTotal));
        }
        // The watcher is attached after the initial setText, so that text never sets temptotal.
        mtv_total.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // If the value is above the order total, the field is reset to the total. The
                    // reset fires this watcher again, and that second pass goes through the else
                    // branch with a value equal to the total. Example: total 50, typed 60, so the
                    // text becomes 50 and temptotal "50.00".
                    if (!TextUtils.isEmpty(mtv_total.getText().toString()) && Double.valueOf(mtv_total.getText().toString()) > Double.valueOf(mTotal)) {
                        mtv_total.setText("" + mTotal);
                        Selection.setSelection(mtv_total.getText(), mtv_total.getText().length());
                        temptotal = new BigDecimal(mTotal).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                        showToast("最多" + mTotal + "元");
                    } else {
                        // Rounds half up to two places, so "12.345" gives "12.35". Empty or
                        // non-numeric text makes BigDecimal throw, and the catch sets temptotal to
                        // "0", which fails the submit check.
                        temptotal = new BigDecimal(mtv_total.getText().toString().trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
                    }
                } catch (Exception e) {
                    temptotal = "0";
                }
            }
        });
        mtv_explain.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the characters left out of 200. The color changes once 10 or fewer remain,
                // so 195 typed characters show "5" in the common_ff7800 color.
                if (s != null) {
                    mTxtCount.setVisibility(View.VISIBLE);
                    mTxtCount.setText(new StringBuffer().append(MAX_COMMENT_LENGTH - s.length()));
                    if (MAX_COMMENT_LENGTH - s.length() > 10) {
                        mTxtCount.setTextColor(getResources().getColor(R.color.common_838383));
                    } else {
                        mTxtCount.setTextColor(getResources().getColor(R.color.common_ff7800));
                    }
                }
            }
        });
        mrlCause.setOnClickListener(this);
        mversionType.setOnClickListener(this);
        mbtn_refund.setOnClickListener(this);
        mtv_explain.setOnClickListener(this);

        // The button ids 100, 200 and 300 passed here come back as view ids in onClick, which is
        // why onClick switches on select_album, select_photograph and select_cancel.
        mPhotoSourcePopup = new PopupButtonWindow(AngApplication.getContext(), null, null
                , new int[]{select_album, select_photograph, select_cancel}
                , new String[]{getResources().getString(R.string.select_album), getResources().getString(R.string.photograph), getResources().getString(R.string.cancel)}
                , this);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mGridView = (GridView) findViewById(R.id.grid_image);
        // Adds the placeholder that must always stay the last grid item.
        mGrid.add("drawable://" + R.drawable.reviews_new_add_photo);

        mGridAdapter = new GridAdapter(mContext, mGrid);
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideSoftInput();
                // The last cell is always the add placeholder. Its index equals the number of
                // photos, so the picker opens only while there are fewer than three photos.
                if (position == mGrid.size() - 1) {
                    int continDrawable = mGrid.size() - 1;
                    if (continDrawable < MAX_PIC - 1) {
                        mPhotoSourcePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    } else {
                        showToast(R.string.uploadimage_max);
                    }
                } else {
                    // Copies every entry except the trailing placeholder. The viewer then gets
                    // only real photos, and the tapped position still matches the index in this
                    // list.
                    ArrayList<String> mPhotoUrls = new ArrayList<>();
                    for (int i = 0; i < mGrid.size() - 1; i++) {
                        mPhotoUrls.add(i, mGrid.get(i));
                    }
                    Intent mIntent = new Intent(mContext, PhotoViewActivity.class);
                    mIntent.putStringArrayListExtra("PHOTO_URLS", mPhotoUrls);
                    mIntent.putExtra("PHOTO_INDEX", position);
                    mIntent.putExtra("DELETABLE", true);
                    startActivityForResult(mIntent, 36);
                }

            }
        });

    }

    private void onListener() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Frees the shared image loader's memory cache, which holds the grid thumbnails loaded on
        // this screen.
        ImageLoaderUtils.imageLoader.clearMemoryCache();
        super.onDestroy();
        mGrid.clear();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // mGrid is an ArrayList of Strings, so it can be stored as Serializable. onCreate reads it
        // back under the same key.
        outState.putSerializable(saveKey, mGrid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void uploadFileNotExist(String filePath, Object obj) {
        dismissProgressDialog();
        Message msg = Message.obtain();
        msg.obj = "文件不存在!";
        showToast((String) msg.obj);

    }

    @Override
    public void uploadFailure(BaseBean resultBean, Object obj) {
        dismissProgressDialog();
        Message msg = Message.obtain();
        // Uses the server message when a result bean exists, otherwise a fixed text.
        msg.obj = resultBean == null ? "上传失败！" : resultBean.getMsg();
        showToast((String) msg.obj);
    }

    @Override
    public void uploadSuccessful(BaseBean resultBean, Object obj) {
        dismissProgressDialog();

        mPhotoPath = null;
        UploadPicBean pic = (UploadPicBean) resultBean;
        LogUtils.logVerbose("uploadSuccessful", pic.getData().getUrl().get(0));
        // The placeholder is taken out, the new URLs are added, and the placeholder is put back
        // last. This runs only while the grid holds at most three entries. Example: one photo plus
        // placeholder (size 2) becomes photo, new URL, placeholder (size 3).
        String key = mGrid.get(mGrid.size() - 1);
        if (mGrid.size() <= MAX_PIC - 1) {
            mGrid.remove(mGrid.size() - 1);
            mGrid.addAll(pic.getData().getUrl());
            mGrid.add(key);
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        switch (v.getId()) {
            case select_album:
                mPhotoSourcePopup.dismiss();
                // The number of photos still allowed is MAX_PIC minus the grid size, which counts
                // the placeholder. An empty grid (size 1) allows 3 photos, and one photo (size 2)
                // allows 2.
                PreviewImageDialog dialog = new PreviewImageDialog(this, mHandler, MAX_PIC - mGrid.size());
                dialog.show();
                break;
            case select_photograph:
                mPhotoSourcePopup.dismiss();
                PhotoUploadUtils.takePhoto(this);
                break;
            case select_cancel:
                mPhotoSourcePopup.dismiss();
                break;
            case R.id.btn_refund:
                // Checks run in this order: refund type (skipped when state is 2), reason, a
                // positive order total, then a non-empty amount with a positive temptotal (also
                // skipped when state is 2). The first failure shows a toast and returns without
                // sending.
                if (state != 2 && TextUtils.isEmpty(mtv_reason_type.getText().toString().trim())) {
                    showToast(R.string.pay_my_order_refund_select_reson_type);
                    return;
                }
                if (TextUtils.isEmpty(mtv_reason.getText().toString().trim())) {
                    showToast(R.string.pay_my_order_refund_select_reson);
                    return;
                }
                // Double.valueOf throws if mTotal is null or not a number. Nothing catches it
                // here.
                if (Double.valueOf(mTotal) <= 0) {
                    showToast(R.string.pay_my_order_refund_select_amount);
                    return;
                }
                if (state != 2 && (TextUtils.isEmpty(mtv_total.getText().toString().trim()) || Double.valueOf(temptotal) <= 0)) {
                    showToast(R.string.pay_my_order_refund_select_amount);
                    return;
                }
                // getUploadImageurl appends to postData, so it must be reset before each submit.
                // Otherwise a second tap would repeat the URLs.
                postData = "";
                // No refund type picked (-1) is sent as Type 0. Wheel index 0 is sent as 1, and
                // any other index as 2.
                if (canclType == -1) {
                    type = 0;
                } else if (canclType == 0) {
                    type = 1;
                } else {
                    type = 2;
                }
                getUploadImageurl();
                // Task id 1023 is matched in onTaskResult. When state is 2, the full order total
                // is sent instead of the typed amount.
                requestAsync(1023, "Trade/Refund", BaseBean.class,
                        "TradeId", mTid, "Type", "" + type, "Reason", mtv_reason.getText().toString().trim()
                        , "Amount", state == 2 ? mTotal : temptotal, "Explain", mtv_explain.getText().toString().trim(), "isadd", "" + isadd, "Images", postData);
                break;
            case R.id.rl_version_type:
                final String[] items = getResources().getStringArray(R.array.my_order_refund_type);
                mPickerDialog = new SingleSelectWheelDialog(mContext)
                        .setData(items, 0, new SingleSelectWheelDialog.OnWheelSelectListener() {
                            @Override
                            public void onSelect(int pos, int data) {
                                // data is used as the index into the items array, so the shown
                                // text and canclType always come from the same selection.
                                mtv_reason_type.setText(items[data]);
                                canclType = data;
                            }
                        }).setTitle(getString(R.string.pay_my_order_refund_type));
                if (!mPickerDialog.isShowing()) {
                    mPickerDialog.show();
                }
                break;
            case R.id.rl_version_introduction:
                final String[] items_1 = getResources().getStringArray(R.array.my_order_refund);
                mPickerDialog = new SingleSelectWheelDialog(mContext)
                        .setData(items_1, 0, new SingleSelectWheelDialog.OnWheelSelectListener() {
                            @Override
                            public void onSelect(int pos, int data) {
                                // The reason text shown here is what gets sent. The index stored
                                // in cancleCauseType is not added to the request.
                                mtv_reason.setText(items_1[data]);
                                cancleCauseType = data;
                            }
                        }).setTitle(getString(R.string.pay_my_order_refund_cause));
                if (!mPickerDialog.isShowing()) {
                    mPickerDialog.show();
                }
                break;
            case R.id.tv_explain:
                mtv_explain.requestFocus();
                showSoftInput();
                break;
            default:
                break;
        }
    }

    private void getUploadImageurl() {
        for (int i = 0; i < MAX_PIC - 1; i++) {
            // With three photos the grid has four entries, so slot i == 2 is the last photo and
            // gets no trailing marker. The result is "a@ITEM@b@ITEM@c".
            if (mGrid.size() > MAX_PIC - 1) {
                if (i == mGrid.size() - MAX_PIC + 2) {
                    postData += mGrid.get(i);
                } else {
                    postData += mGrid.get(i) + "@ITEM@";
                }
            } else {
                if (i > mGrid.size() - 1) {
                    postData += "@ITEM@";
                } else if (i != mGrid.size() - 1) {
                    postData += mGrid.get(i) + "@ITEM@";
                }
            }
        }

    }

    @Override
    public void onTaskResult(int taskId, Object result, BaseBean bean) {
        super.onTaskResult(taskId, result, bean);
        switch (taskId) {
            case 1023:
                // Only a successful status leaves the screen. On failure the form stays open with
                // its input.
                if (bean.isStatusSuccess()) {
                    Intent intent = new Intent();
                    // finish() only marks this activity to close, so the intent below is still
                    // built and started from it.
                    finish();
                    intent.setClass(mContext, OrderAppRefundDetailsActivity.class);
                    intent.putExtra("fromtid", mTid);
                    intent.putExtra(OrderAppRefundDetailsActivity.fromstate, state);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Shares the activity's own mGrid list, so notifyDataSetChanged after editing the list is
     * enough to refresh the grid.
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<String> mGrid;
        private Context mContext;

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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Holders are cached in the view tag, so recycled cells skip inflating and looking
                // up views again.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_image_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.evaluate_image_1);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_evaluate_image_1);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ViewHolder viewHolder = holder;
            final String url = mGrid.get(position);
            LogUtils.logVerbose("ImageGridBean.Item", position + "mGrid.size" + mGrid.size());
            // The "_190_190" suffix is added to every entry's file name by FileNameUtils before
            // loading, including the placeholder's drawable URI.
            String uriTemp = FileNameUtils.appendToFileName(url, "_190_190");
            ImageLoaderUtils.displayImageWithListener(uriTemp, holder.image, R.drawable.comme_picture_loading, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Hides the item's layout for the fourth cell, which is the placeholder once
                    // three photos are present, and shows it for every other cell. The visibility
                    // is set only after the image finishes loading.
                    viewHolder.layout.setVisibility(position == MAX_PIC - 1 ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });


            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            LinearLayout layout;
        }
    }
}
