/*
 * Lets the user write a moment or a topic post, attach pictures and publish it. The "fromtag"
 * intent extra chooses the mode: 0 is a moment (140 chars, 3 pictures, "|" separator,
 * Moments/Publish), anything else a topic (1000 chars, 9 pictures, "@ITEM@" separator, Topic/Add).
 * Pictures from the album dialog (via mHandler) or the camera (via onActivityResult) are
 * compressed and uploaded first. The upload callbacks append the returned URLs to mPicUrls, which
 * the grid adapter shares, and publishing sends those URLs with the text. Request tag 1030 reports
 * the publish result back through onTaskResult.
 */
package com.solverex.activity.healthy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.activity.photo.UploadUtils;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.SocialGroupListBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.util.UmengUtils;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.PreviewImageDialog;
import com.solverex.widget.crop.ImageUtil;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.emoji.EmojiView;

import java.io.File;
import java.util.ArrayList;

/**
 * 发表话题或动态
 */
public class SendMomentActivity extends BaseTaskActivity implements View.OnClickListener, UploadUtils.OnUploadListener {

    private final static String TAG = SendMomentActivity.class.getName();

    /**
     * Moment mode hard limit; the counter appears once 40 or fewer characters remain (at 100 or
     * more characters).
     */
    private static final int MAX_COMMENT_LENGTH = 140;
    private static final int REMAIN_COMMENT_LENGTH = 40;
    /**
     * Topic mode hard limit; the counter appears once 100 or fewer remain (from 900 characters).
     */
    private static final int MAX_COMMENT_LENGTH_1 = 1000;
    private static final int REMAIN_COMMENT_LENGTH_1 = 100;
    EditText mEditText;
    ImageView mImgEmoji;
    ImageView mImgPic;
    CheckBox mCheckBox;
    PopupButtonWindow mListPopWindow;
    EmojiView mEmojiView;
    GridView mGridView;
    PhotoGridAdapter mPhotoGridAdapter;
    TextView mtv_stranger;
    ImageView mImgKeyBoard;
    private TextView mTxtCount;

    /**
     * onClick matches these against v.getId(), so they act as the ids of the popup's album, camera
     * and cancel buttons and must not clash with the layout ids handled there.
     */
    private final static int select_album = 100;
    private final static int select_photograph = 200;
    private final static int select_cancel = 300;
    /**
     * Static, so it is shared by every instance; initView overwrites it on each creation with 3 or
     * 9, and every capacity check reads it.
     */
    private static int MAX_PIC = 3;
    private static int MAX_PIC_3 = 3;
    private static int MAX_PIC_9 = 9;
    /**
     * Server URLs of uploaded pictures, not local paths; the same list object is handed to
     * PhotoGridAdapter, so changing it in place plus notifyDataSetChanged refreshes the grid.
     */
    private ArrayList<String> mPicUrls = new ArrayList<>();
    private CommonTextDialog dialog;
    private int fromtag;
    /**
     * Handles message what == 3, whose obj is a list of local image paths. Each path i is
     * compressed into PhotoUploadUtils.newUploadPath(i), and all files go out as one upload task
     * whose result arrives in uploadSuccessful or uploadFailure. Those callbacks dismiss the
     * progress dialog shown here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 3) {

                ArrayList<String> paths = (ArrayList<String>) msg.obj;
                if (null != paths && paths.size() > 0) {
                    File[] files = new File[paths.size()];
                    for (int i = 0; i < paths.size(); i++) {
                        String path = PhotoUploadUtils.newUploadPath(i);
                        ImageUtil.compressImage(
                                paths.get(i), path);
                        files[i] = new File(path);
                        LogUtils.logInfo("--ffff i = " + i + " outPath = " + path);
                    }
                    // Server-side image category; it must agree with the publish endpoint chosen
                    // in onClick.
                    String type = fromtag == 0 ? "MomentImage" : "Topic";
                    TaskRequestManager.getInstance().addTask(UploadUtils.createUploadTask(files, type, SendMomentActivity.this, 0));
                    showProgressDialog();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_moment);
        // initView must run before the restore below, because it creates mPhotoGridAdapter and
        // mImgPic and sets MAX_PIC, which the restore uses.
        initView();
        if (savedInstanceState != null) {
            // Brings back picture URLs saved by onSaveInstanceState, so uploads survive recreation
            // without being sent again.
            ArrayList<String> photoUrls = savedInstanceState.getStringArrayList("mPicUrls");
            if (photoUrls != null) {
                LogUtils.logInfo("--ddds SendMomentActivity mPicUrls size =" + photoUrls.size());
                mPicUrls.addAll(photoUrls);
                mPhotoGridAdapter.notifyDataSetChanged();
                // A full restored list disables the picture button; with fewer pictures the button
                // keeps its default clickable state from the layout.
                if (mPicUrls.size() >= MAX_PIC) {
                    mImgPic.setClickable(false);
                    mImgPic.setImageResource(R.drawable.healthy_comments_photoalbum_disable);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissed while the activity is destroyed so the popup window does not outlive it; any
        // exception from dismiss is only printed.
        if (mListPopWindow != null && mListPopWindow.isShowing()) {
            try {
                mListPopWindow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initView() {

        // Requires the intent to carry an extras bundle; only the "fromtag" value inside it is
        // optional and defaults to moment mode.
        fromtag = getIntent().getExtras().getInt("fromtag", 0);
        MAX_PIC = fromtag == 0 ? MAX_PIC_3 : MAX_PIC_9;
        int commonTitleText = fromtag == 0 ? R.string.send_moment : R.string.send_content;
        setCommonTitleText(commonTitleText);

        setBackImageView(this);
        setOperationTextView(getString(R.string.publish), 0, this, 0);

        mTxtCount = (TextView) findViewById(R.id.txt_count);
        mEditText = (EditText) findViewById(R.id.edit_sn);
        mEditText.setOnClickListener(this);
        mEditText.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Long press, like a tap (see onClick), switches back from the emoji panel to text
                // input and returns false so the normal long-press menu still runs.
                mImgEmoji.setVisibility(View.VISIBLE);
                mImgKeyBoard.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                return false;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counter example in moment mode: 105 characters leave 35, which is ≤ 40, so "35"
                // is shown; 99 characters leave 41 and the counter is hidden. An empty field
                // always hides it.
                if (null != s && s.length() > 0) {
                    int max = fromtag == 0 ? MAX_COMMENT_LENGTH : MAX_COMMENT_LENGTH_1;
                    int remain = max - s.length();
                    int remain_max = fromtag == 0 ? REMAIN_COMMENT_LENGTH : REMAIN_COMMENT_LENGTH_1;
                    if (remain <= remain_max) {
                        mTxtCount.setVisibility(View.VISIBLE);
                        mTxtCount.setText(String.valueOf(remain));
                    } else {
                        mTxtCount.setVisibility(View.GONE);
                    }
                    max = fromtag == 0 ? MAX_COMMENT_LENGTH : MAX_COMMENT_LENGTH_1;
                    // Text over the limit (e.g. from a paste) is cut to the first max characters.
                    // setText re-enters this watcher with exactly max characters, which shows "0"
                    // and does not cut again.
                    if (s.length() > max) {
                        int selEndIndex = Selection.getSelectionEnd(s);
                        int count = fromtag == 0 ? MAX_COMMENT_LENGTH : MAX_COMMENT_LENGTH_1;
                        String str = s.toString().substring(0, count);
                        mEditText.setText(str);
                        Editable newable = mEditText.getText();

                        int len = newable.length();
                        // The old caret end can lie past the shortened text, so it is clamped to
                        // the new length before the selection is restored.
                        if (selEndIndex > len) {
                            selEndIndex = len;
                        }
                        Selection.setSelection(newable, selEndIndex);
                        showToast(R.string.can_not_more);
                    }
                } else {
                    mTxtCount.setVisibility(View.GONE);
                }
            }
        });

        mImgEmoji = (ImageView) findViewById(R.id.btn_emoji);
        mImgEmoji.setOnClickListener(this);
        mImgPic = (ImageView) findViewById(R.id.btn_pic);
        mImgPic.setOnClickListener(this);
        mImgKeyBoard = (ImageView) findViewById(R.id.btn_keyboard);
        mImgKeyBoard.setOnClickListener(this);

        mCheckBox = (CheckBox) findViewById(R.id.check_box1);
        mtv_stranger = (TextView) findViewById(R.id.tv_stranger);
        mCheckBox.setVisibility(fromtag == 0 ? View.VISIBLE : View.GONE);
        mtv_stranger.setVisibility(fromtag == 0 ? View.VISIBLE : View.GONE);

        // Popup with three buttons whose ids are select_album, select_photograph and
        // select_cancel, all routed to this activity's onClick.
        mListPopWindow = new PopupButtonWindow(AngApplication.getContext(), null,
                null, new int[]{select_album, select_photograph, select_cancel},
                new String[]{getString(R.string.select_album),
                        getString(R.string.photograph),
                        getString(R.string.cancel)}, this);

        mEmojiView = (EmojiView) findViewById(R.id.emoji_view);

        mGridView = (GridView) findViewById(R.id.photo_grid);
        mPhotoGridAdapter = new PhotoGridAdapter(mPicUrls);
        mGridView.setAdapter(mPhotoGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the full-screen viewer at the tapped picture with deletion allowed; the
                // edited list returns under request code 36 in onActivityResult.
                Intent intent = new Intent(mContext, PhotoViewActivity.class);
                intent.putStringArrayListExtra("PHOTO_URLS", mPicUrls);
                intent.putExtra("PHOTO_INDEX", position);
                intent.putExtra("DELETABLE", true);
                startActivityForResult(intent, 36);
            }
        });

        mEmojiView.setOnEmojiClickListener(new EmojiView.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(CharSequence emojiText) {
                // An empty emoji text means the panel's delete key, so a DEL key press is sent to
                // the field to remove one character or emoji.
                if (TextUtils.isEmpty(emojiText)) {
                    KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                    mEditText.onKeyDown(KeyEvent.KEYCODE_DEL, deleteKeyEvent);
                } else {
                    int len = mEditText.getText().length();
                    int max = fromtag == 0 ? MAX_COMMENT_LENGTH : MAX_COMMENT_LENGTH_1;
                    // An emoji that would pass the limit is ignored rather than cut. In moment
                    // mode, 138 characters plus a 4-character emoji would make 142, so nothing is
                    // inserted.
                    if (emojiText.length() + len > max) {
                        return;
                    }

                    int selectionStart = mEditText.getSelectionStart();
                    // Inserts at the caret's start position, so text after the caret is kept.
                    mEditText.getEditableText().insert(selectionStart, emojiText);
                }
            }
        });
        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengUtils.onEvent("healthy_001_click");
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the uploaded URLs for the restore in onCreate; the typed text is not saved here.
        outState.putStringArrayList("mPicUrls", mPicUrls);
        LogUtils.logInfo("--ddds sendMoment onSaveInstanceState " + mPicUrls.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case select_album:
                mListPopWindow.dismiss();
                // Album picker limited to the free slots, e.g. topic mode with 4 pictures already
                // uploaded allows 9 - 4 = 5 more.
                new PreviewImageDialog(this, mHandler, MAX_PIC - mPicUrls.size()).show();
                break;
            case select_photograph:
                mListPopWindow.dismiss();
                // The camera result comes back through onActivityResult with request code 2.
                PhotoUploadUtils.takePhoto(this);
                break;
            case select_cancel:
                mListPopWindow.dismiss();
                break;
            case R.id.edit_sn:
                mImgEmoji.setVisibility(View.VISIBLE);
                mImgKeyBoard.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                break;
            case R.id.btn_emoji:
                // The keyboard is hidden first and the emoji panel shown 200 ms later, giving the
                // keyboard time to close before the panel takes its place.
                hideSoftInput();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImgEmoji.setVisibility(View.GONE);
                        mImgKeyBoard.setVisibility(View.VISIBLE);
                        mEmojiView.setVisibility(View.VISIBLE);
                    }
                }, 200);

                break;
            case R.id.btn_keyboard:
                showSoftInput();
                mImgEmoji.setVisibility(View.VISIBLE);
                mImgKeyBoard.setVisibility(View.GONE);
                mEmojiView.setVisibility(View.GONE);
                break;
            case R.id.btn_pic:
                // Picking is refused when external storage is missing or memory is full, since
                // images are compressed to files before upload.
                if (!DeviceUtils2.isExternalStorageMounted()) {
                    showToast(R.string.sdcard_not_found_exception);
                    break;
                }
                if (DeviceUtils2.isMemoryFull()) {
                    showToast(R.string.memory_is_full);
                    break;
                }
                hideSoftInput();
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;

            // 点击返回按钮
            case R.id.titlebar_left_button:
                hideSoftInput();
                String content = mEditText.getText().toString();
                // Blank or whitespace-only text with no pictures closes at once (after
                // delayedTime). Blank text with pictures falls through to the discard
                // confirmation.
                if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
                    if (mPicUrls.size() == 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, delayedTime);
                        break;
                    }
                }

                // Only the dialog's confirm listener is given; confirming dismisses it and
                // finishes, so the draft and uploaded picture URLs are dropped.
                dialog = CommonDialogUtils.showCommonDialogText(this, "", getString(R.string.send_moment_tips), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null)
                            dialog.dismiss();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, delayedTime);
                    }
                });
                break;

            // 点击发布按钮
            case R.id.common_title_operat_text:
                String text = mEditText.getText().toString();
                // Publishing needs either non-blank text or at least one picture; text alone,
                // pictures alone or both are accepted.
                if (TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim())) {
                    if (mPicUrls.size() == 0) {
                        showToast(R.string.toast_empty_input);
                        break;
                    }
                }
                StringBuffer imgs = new StringBuffer("");
                int size = mPicUrls.size();
                // Joins the URLs with the mode's separator and none after the last, e.g. [a, b, c]
                // in moment mode gives "a|b|c"; no pictures gives "".
                for (int i = 0; i < size; i++) {

                    String text_temp = mPicUrls.get(i);
                    imgs.append(text_temp);
                    if (i < size - 1) {
                        String separator = fromtag == 0 ? "|" : "@ITEM@";
                        imgs.append(separator);
                    }
                }
                hideSoftInput();
                String url = fromtag == 0 ? "Moments/Publish" : "Topic/Add";
                int tag = 1030;
                // "allstrangecom" is the checkbox state as "true" or "false"; it is sent in topic
                // mode too, where the checkbox is hidden. The reply arrives in onTaskResult under
                // tag 1030.
                requestAsync(tag, url, SocialGroupListBean.class, "content", text, "images", imgs.toString(), "allstrangecom", String.valueOf(mCheckBox.isChecked()));
                showProgressDialog();
                break;
            default:
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    // Request code 2 is the camera result; the photo file is compressed to the
                    // temp upload path and sent as a single-file upload.
                    File picFile = PhotoUploadUtils.getPhotoFile(true);
                    if (picFile != null) {
                        String path = PhotoUploadUtils.getUploadTempPath();
                        ImageUtil.compressImage(picFile.getAbsolutePath(), path);
                        File[] files = new File[1];
                        files[0] = new File(path);

                        String type = fromtag == 0 ? "MomentImage" : "Topic";
                        TaskRequestManager.getInstance().addTask(UploadUtils.createUploadTask(files, type, SendMomentActivity.this, 0));
                        showProgressDialog();
                    }
                }
                break;
            case 36:
                if (data != null) {
                    // Result code 1 from the viewer carries the edited URL list, which replaces
                    // mPicUrls in place so the adapter keeps seeing the same list object.
                    if (resultCode == 1) {
                        ArrayList<String> photoUrlTemp = data.getStringArrayListExtra("mPhotoUrls");
                        mPicUrls.clear();
                        mPicUrls.addAll(photoUrlTemp);
                        mPhotoGridAdapter.notifyDataSetChanged();
                        // Only this path turns the picture button back on, after deletions bring
                        // the count under MAX_PIC.
                        if (mPicUrls.size() >= MAX_PIC) {
                            mImgPic.setClickable(false);
                            mImgPic.setImageResource(R.drawable.healthy_comments_photoalbum_disable);
                        } else {
                            mImgPic.setClickable(true);
                            mImgPic.setImageResource(R.drawable.healthy_comments_photoalbum);
                        }
                    }
                }
                break;
        }

    }

    @Override
    public void onTaskResult(int from, Object key, BaseBean bean) {

        super.onTaskResult(from, key, bean);
        switch (from) {
            case 1030:
                dismissProgressDialog();
                // On success the created item is returned with result code 1 for a moment or 2 for
                // a topic. On failure the progress dialog is closed and the screen stays open with
                // its input.
                if (bean.isStatusSuccess()) {
                    Intent data = new Intent();
                    SocialGroupListBean item = (SocialGroupListBean) bean;
                    data.putExtra("item", item);
                    int result = fromtag == 0 ? 1 : 2;
                    setResult(result, data);
                    finish();
                }
                break;
        }
    }

    @Override
    public void uploadFailure(BaseBean bean, Object object) {
        dismissProgressDialog();
        showToast(R.string.get_data_failed);
    }

    @Override
    public void uploadSuccessful(BaseBean bean, Object object) {
        dismissProgressDialog();
        UploadPicBean ret = (UploadPicBean) bean;
        // Returned URLs are appended, not replaced, so repeated uploads add up; once the count
        // reaches MAX_PIC the picture button is disabled.
        if (ret.getData() != null && ret.getData().getUrl() != null) {

            ArrayList<String> url_temp = ret.getData().getUrl();
            for (String url1 : url_temp) {

                LogUtils.logInfo("--ccc uploadSuccessful url = " + url1);
            }
            mPicUrls.addAll(url_temp);
            mPhotoGridAdapter.notifyDataSetChanged();
        }
        LogUtils.logInfo("--ccc mPicUrls size = " + mPicUrls.size());
        if (mPicUrls.size() >= MAX_PIC) {
            mImgPic.setClickable(false);
            mImgPic.setImageResource(R.drawable.healthy_comments_photoalbum_disable);
        }
    }

    @Override
    public void uploadFileNotExist(String errorIds, Object object) {
        dismissProgressDialog();
        // The error ids string is shown directly as the toast text.
        showToast(errorIds);
    }

    private class PhotoGridAdapter extends BaseAdapter {

        ArrayList<String> mList;

        public PhotoGridAdapter(ArrayList<String> photoUrls) {
            mList = photoUrls;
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
            View view = convertView;
            ImageView imageView;
            if (view == null) {
                imageView = new ImageView(mContext);
                // Square cell side is a third of the screen width minus 30 dp, e.g. 1080 px at
                // density 3 gives 360 − 90 = 270 px.
                int width = (DensityUtils.screenWidth / 3) - DensityUtils.dp2px(mContext, 30);
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width,
                        width);
                imageView.setLayoutParams(layoutParams);
            } else {
                imageView = (ImageView) view;
            }
            // Loads a variant of each URL whose file name has "_202_202" appended, rather than the
            // full image.
            ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(mList.get(position), "_202_202"), imageView);
            return imageView;
        }
    }

}
