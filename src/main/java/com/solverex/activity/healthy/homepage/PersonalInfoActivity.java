/*
 * Shows and edits the user's profile (avatar, nickname and description), seeded from the
 * TopicCenterBean.Data passed as the "fromdata" extra. onCreate reads that extra, and initView
 * fills the views from it and writes its icon and nickname into the saved session account. Tapping
 * the avatar opens a three-button popup whose button ids come back through onClick. A picked or
 * shot image is cropped to 500x500 (request 13), and the cropped file is uploaded.
 * uploadSuccessful then sends the new URL to "Account/UpdateCustomerInfo" (task 2100), and a
 * successful reply stores it in the session. Nickname and description edits run in child
 * activities and report back through onActivityResult, and mInfoChange makes leaving return result
 * code 40.
 */
package com.solverex.activity.healthy.homepage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.my.NicknameModifyActivity;
import com.solverex.activity.photo.UploadUtils;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.TopicCenterBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.util.StringUtils;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.crop.TakingUserImageUtil;

import java.io.File;

/**
 * 个人资料页
 */
public class PersonalInfoActivity extends BaseTaskActivity implements View.OnClickListener,
        UploadUtils.OnUploadListener {
    private ImageView mAvatarIv;
    private RelativeLayout mAvatarRl;
    private LinearLayout mNicknameLl, mIntegralLl;
    private TextView mNicknameTv;
    private TextView mtv_info;
    private int mProgress = 0;
    private static final int UPDATE_BAR = 1;
    /**
     * mAvatarStr starts as the passed icon, is replaced by each uploaded URL, and is the value
     * sent in the update request and saved on its success.
     */
    private String mAvatarStr, mNicknameStr, mIntro;
    // 从相册选择
    private static final int select_album = 100;
    // 拍照
    private static final int select_photograph = 200;
    // 取消
    private static final int select_cancel = 300;
    /**
     * Set to true after any successful nickname, description or avatar change; the back key and
     * the title-bar back button read it to decide whether to return result code 40.
     */
    private boolean mInfoChange = false;
    /**
     * initView dereferences this without a null check, so the activity must be started with the
     * "fromdata" extra.
     */
    private TopicCenterBean.Data data;
    private String mHowUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.personal_info_activity_layout);
        if (getIntent() != null) {
            data = (TopicCenterBean.Data) getIntent().getSerializableExtra("fromdata");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setBackImageView(this);
        setCommonTitleText(R.string.personalInfo);
        mAvatarRl = (RelativeLayout) findViewById(R.id.rl_avatar);
        mNicknameLl = (LinearLayout) findViewById(R.id.ll_nickname);
        mIntegralLl = (LinearLayout) findViewById(R.id.ll_integral);
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mtv_info = (TextView) findViewById(R.id.tv_info);
        // The popup's button ids are the select_* constants, paired by index with the label
        // strings, and this activity is the listener, so button taps arrive in onClick under those
        // ids.
        mListPopWindow = new PopupButtonWindow(AngApplication.getContext(), null, null, new int[]{
                select_album, select_photograph, select_cancel}, new String[]{
                getString(R.string.select_album), getString(R.string.photograph),
                getString(R.string.cancel)}, this);
        mAvatarRl.setOnClickListener(this);
        mNicknameLl.setOnClickListener(this);
        mIntegralLl.setOnClickListener(this);
        mtv_info.setOnClickListener(this);
        // Shows the session account's stored head first, with "_136_136" appended to the file name
        // and my_data_head as the fallback drawable.
        ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(AccountSession.getInstance().getAccount2().getHead(), "_136_136"),
                mAvatarIv,
                R.drawable.my_data_head,
                90);
        mNicknameTv.setText(data.getNickname());
        mtv_info.setText(data.getDesc());
        mNicknameStr = data.getNickname();
        mAvatarStr = data.getIcon();
        // This comparison has to run before the account's head is overwritten below, otherwise the
        // two values would always match; the passed icon is loaded again only when it differs from
        // the stored one.
        if (mAvatarStr != null && !mAvatarStr.equals(AccountSession.getInstance().getAccount2().getHead())) {
            ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(mAvatarStr, "_136_136"),
                    mAvatarIv,
                    R.drawable.my_data_head,
                    90);
        }
        // Brings the saved session account in line with the passed profile, so later reads of
        // getAccount2 see the same head and nickname.
        AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
        account.setHead(data.getIcon());
        account.setNickname(data.getNickname());
        AccountSession.getInstance().saveAccount(account);
    }


    /**
     * Key code 4 is the Android back key: it finishes the screen (returning 40 only after a
     * change) and returns true to consume the event, while every other key goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            case 4:
                if (mInfoChange) {
                    setResult(40);
                }
                this.finish();
                break;
            default:
                flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private PopupButtonWindow mListPopWindow;

    /**
     * Handles both the screen's own views and the popup buttons, because the popup reports its
     * buttons with ids 100, 200 and 300.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The gallery and camera entries clear the image loader's memory cache and close the
            // popup before leaving the screen; the picked image returns through onActivityResult.
            case select_album:
                ImageLoaderUtils.imageLoader.clearMemoryCache();
                mListPopWindow.dismiss();
                PhotoUploadUtils.pickFromGallery(this);
                break;
            case select_photograph:
                ImageLoaderUtils.imageLoader.clearMemoryCache();
                mListPopWindow.dismiss();
                PhotoUploadUtils.takePhoto(this);
                break;
            case select_cancel:
                mListPopWindow.dismiss();
                break;
            // The title-bar back button behaves the same as the back key.
            case R.id.titlebar_left_button:
                if (mInfoChange) {
                    setResult(40);
                }
                this.finish();
                break;
            // Both the description text and the integral row open IntroModifyActivity with the
            // profile data; result code 44 on request 43 is handled in onActivityResult.
            case R.id.tv_info:
            case R.id.ll_integral:
                Intent intent1 = new Intent(mContext, IntroModifyActivity.class);
                intent1.putExtra("fromdata", data);
                startActivityForResult(intent1, 43);
                break;
            case R.id.rl_avatar:
                // 修改头像
                if (!DeviceUtils2.isExternalStorageMounted()) {
                    showToast(R.string.sdcard_not_found_exception);
                } else if (DeviceUtils2.isMemoryFull()) {
                    showToast(R.string.memory_is_full);
                } else {
                    if (!mListPopWindow.isShowing()) {
                        mListPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                    }
                }
                break;
            case R.id.ll_nickname:
                // 修改昵称
                Intent intent = new Intent(this, NicknameModifyActivity.class);
                startActivityForResult(intent, 34);
                break;
            case R.id.tv_how_get:
                Intent intent2 = new Intent(mContext, HtmlActivity.class);
                intent2.putExtra("WEBVIEW_URL", mHowUrl);
                startActivity(intent2);

                break;
            default:
                break;
        }
    }

    /**
     * The parameter data hides the profile field, which is why the description branch writes
     * through this.data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String photoPath;
        switch (requestCode) {
            // A result carrying an image Uri is sent to a 500x500 crop under request 13, and the
            // crop utility is flagged as not coming from the camera.
            case 1:
                if (resultCode == RESULT_OK) {
                    boolean isCamera = false;
                    startActivityForResult(TakingUserImageUtil.createCropIntent(mContext,
                            new int[]{500, 500}, data.getData()),
                            13);
                    TakingUserImageUtil.isCamera = isCamera;
                }

                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // 获取拍照照片原始路径
                    File photoFile = PhotoUploadUtils.getPhotoFile(true);
                    if (photoFile != null) {
                        String path = PhotoUploadUtils.getCompressedPhotoPath(Uri.fromFile(photoFile), this);
                        startActivityForResult(TakingUserImageUtil.createCropIntent(mContext,
                                new int[]{500, 500}, Uri.fromFile(new File(path))),
                                13);
                    }
                }
                break;
            case 13:
                if (resultCode == RESULT_OK && data != null) {
                    // The cropped image is read from PhotoUploadUtils' temp path rather than from
                    // the returned intent; an empty path skips the upload.
                    photoPath = PhotoUploadUtils.getUploadTempPath();
                    LogUtils.logInfo("--ccc photoPath = " + photoPath);
                    if (!TextUtils.isEmpty(photoPath)) {
                        File[] files = new File[1];
                        files[0] = new File(photoPath);
                        // A one-file upload tagged "CustomerIcon" is queued, with this activity as
                        // the listener for success, failure and missing-file callbacks.
                        TaskRequestManager.getInstance().addTask(UploadUtils.createUploadTask(files, "CustomerIcon",
                                this, 0));
                    }
                }
                break;
            case 34:

                if (resultCode == 35) {
                    mInfoChange = true;
                    // After the nickname editor succeeds, the new name is read back from the
                    // session account rather than from the returned intent.
                    mNicknameStr = AccountSession.getInstance().getAccount2().getNickname();
                    mNicknameTv.setText(AccountSession.getInstance().getAccount2().getNickname());
                }
                break;
            case 43:
                if (resultCode == 44) {
                    mInfoChange = true;
                    mIntro = AccountSession.getInstance().getAccount2().getNickname();
                    // The description is copied from the session account into the profile data, so
                    // the next IntroModifyActivity launch receives the updated text.
                    this.data.setDesc(AccountSession.getInstance().getAccount2().getIntro());
                    mtv_info.setText(this.data.getDesc());
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int taskId, Object param, BaseBean result) {
        super.onTaskResult(taskId, param, result);
        switch (taskId) {
            // Only a successful update writes mAvatarStr into the session account's head; a failed
            // update leaves the session unchanged.
            case 2100:
                if (result.isStatusSuccess()) {
                    showToast("更新成功");

                    AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
                    account.setHead(mAvatarStr);
                    AccountSession.getInstance().saveAccount(account);
                }

                break;
            default:
                break;
        }

    }

    @Override
    public void uploadFailure(BaseBean result, Object tag) {
        // On failure the dialog is dismissed and the previous avatar stays on screen and in
        // mAvatarStr.
        dismissProgressDialog();

    }

    @Override
    public void uploadSuccessful(BaseBean result, Object tag) {
        dismissProgressDialog();
        UploadPicBean picBean = (UploadPicBean) result;
        // Nothing happens unless the response has data and a URL list; an empty list sends no
        // update request.
        if (picBean.getData() != null && picBean.getData().getUrl() != null) {
            mInfoChange = true;
            // Each returned URL shows the image and sends its own update request; with two URLs,
            // two 2100 requests go out and mAvatarStr ends as the second, which is what a success
            // then saves.
            for (String url : picBean.getData().getUrl()) {
                LogUtils.logInfo("--ccc uploadSuccessful url = " + url);
                mAvatarStr = url;
                ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(url, "_136_136"),
                        mAvatarIv,
                        R.drawable.my_data_head,
                        90);
                // Guarantees the request parameter is an empty string rather than null.
                if (mAvatarStr == null)
                    mAvatarStr = "";
                if (StringUtils.isBlank(mNicknameStr))
                    mNicknameStr = "";
                requestAsync(2100, "Account/UpdateCustomerInfo", BaseBean.class, "icon", mAvatarStr);


            }
        }
    }

    @Override
    public void uploadFileNotExist(String filePath, Object tag) {
        dismissProgressDialog();

    }
}
