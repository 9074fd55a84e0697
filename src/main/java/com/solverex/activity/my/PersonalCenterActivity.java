/*
 * Shows the account profile (nickname, score, growth value, member-level bar and avatar) and lets
 * the user change the nickname or avatar. onCreate sends request 1098; its reply fills the views,
 * writes the values into AccountSession's cached account and starts ProgressHandler, which
 * animates the level bar one step per message. An avatar change runs as a chain: the avatar row
 * opens a popup, a gallery or camera result (request codes 1 and 2) is sent to a 500x500 crop
 * (code 13), the cropped file is uploaded, and uploadSuccessful sends request 2100 to store the
 * new icon URL. After a nickname change the screen finishes with result 15, which TabMyFragment
 * reads as 0x0f and reloads.
 */
package com.solverex.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.activity.photo.UploadUtils;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.CenterDetailBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.util.StringUtils;
import com.solverex.widget.MemberLevelView;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.crop.TakingUserImageUtil;

import java.io.File;

public class PersonalCenterActivity extends BaseTaskActivity implements View.OnClickListener,
        UploadUtils.OnUploadListener {
    /**
     * Message code for ProgressHandler; each such message advances the bar by one step.
     */
    private static final int UPDATE_BAR = 1;
    /**
     * These three values are given to PopupButtonWindow with their labels and this listener, and
     * onClick matches them as view ids, so they must not equal any layout id handled in the same
     * switch.
     */
    private static final int select_album = 0x64;
    private static final int select_photograph = 0xc8;
    private static final int select_cancel = 300;
    private PopupButtonWindow mListPopWindow;
    private LinearLayout mNicknameLl;
    private TextView mNicknameTv;
    private ImageView mAvatarIv;
    private MemberLevelView mMemberLevelView;
    private RelativeLayout mAvatarRl;
    private TextView mScoreTv;
    private TextView mGrowthValueTv;
    private TextView mHowGetTv;
    private LinearLayout mIntegralLl;
    /**
     * Last known nickname, set from the detail reply and again after a nickname change.
     */
    private String mNicknameStr;
    /**
     * Avatar URL from the detail reply, replaced by the uploaded URL; passed to
     * IntegralHistoryActivity and written to the cached account when request 2100 succeeds.
     */
    private String mAvatarStr;
    /**
     * Bar step currently drawn; ProgressHandler raises it until it reaches the bar's target.
     */
    private int mProgress = 0;
    private ProgressHandler mHandler;
    /**
     * Becomes true after a nickname change, making back and the title-bar button return result 15.
     */
    private boolean mInfoChange = false;
    /**
     * Link for the "how to get" text; stays "" until the detail reply sets it.
     */
    private String mHowUrl = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_center_activity_layout);
        initView();
        // The dialog is dismissed in onTaskResult case 1098 whether or not the status is success.
        showProgressDialog();
        requestAsync(1098, "Account/CenterDetail", CenterDetailBean.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        setBackImageView(this);
        setCommonTitleText(R.string.personal_center);
        mAvatarRl = (RelativeLayout) findViewById(R.id.rl_avatar);
        mNicknameLl = (LinearLayout) findViewById(R.id.ll_nickname);
        mIntegralLl = (LinearLayout) findViewById(R.id.ll_integral);
        mAvatarIv = (ImageView) findViewById(R.id.iv_avatar);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mScoreTv = (TextView) findViewById(R.id.tv_score);
        mGrowthValueTv = (TextView) findViewById(R.id.tv_growth_value);
        mHowGetTv = (TextView) findViewById(R.id.tv_how_get);
        mMemberLevelView = (MemberLevelView) findViewById(R.id.member_level_view);

        mListPopWindow = new PopupButtonWindow(AngApplication.getContext(), null, null, new int[]{select_album, select_photograph, select_cancel}, new String[]{getString(R.string.select_album), getString(R.string.photograph), getString(R.string.cancel)}, this);
        mAvatarRl.setOnClickListener(this);
        mNicknameLl.setOnClickListener(this);
        mIntegralLl.setOnClickListener(this);
        mHowGetTv.setOnClickListener(this);
        // Shows the cached head at once, with "_136_136" added by FileNameUtils.appendToFileName
        // and my_data_head as fallback; the detail reply redraws only if its icon differs.
        ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(AccountSession.getInstance().getAccount2().getHead(), "_136_136"), mAvatarIv, R.drawable.my_data_head, 90);

    }

    @Override
    public void onBackPressed() {
        if (mInfoChange) {
            // 15 is the value TabMyFragment checks as 0x0f before reloading its data.
            setResult(15);
        }
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case select_cancel:
                mListPopWindow.dismiss();
                break;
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
            case R.id.titlebar_left_button:
                if (mInfoChange) {
                    setResult(15);
                }
                finish();
                break;
            case R.id.rl_avatar:
                // Choosing a new avatar needs mounted external storage and free memory; either
                // failure shows a toast and returns before the popup opens.
                if (!DeviceUtils2.isExternalStorageMounted()) {
                    showToast(R.string.sdcard_not_found_exception);
                    return;
                } else if (DeviceUtils2.isMemoryFull()) {
                    showToast(R.string.memory_is_full);
                    return;
                }
                // The isShowing check keeps a second tap from opening the popup again.
                if (!mListPopWindow.isShowing()) {
                    mListPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }
                break;
            case R.id.ll_nickname:
                // NicknameModifyActivity answers request 0x22 with 35 (0x23) after a saved change,
                // handled in onActivityResult.
                startActivityForResult(new Intent(this, NicknameModifyActivity.class), 0x22);
                break;
            case R.id.ll_integral:
                Intent intent = new Intent(this, IntegralHistoryActivity.class);
                // mAvatarStr is null until the detail reply arrives, so a tap before then passes a
                // null extra.
                intent.putExtra("AVATAR_URL", mAvatarStr);
                startActivity(intent);
                break;
            case R.id.tv_how_get:
                Intent i = new Intent(mContext, HtmlActivity.class);
                i.putExtra("WEBVIEW_URL", mHowUrl);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 0x22:
                if (resultCode == 0x23) {
                    mInfoChange = true;
                    // Set now as well: BaseActivity closes on the back key without onBackPressed.
                    setResult(15);
                    // NicknameModifyActivity already saved the new nickname into the cached
                    // account before finishing, so it is read back from AccountSession here.
                    mNicknameStr = AccountSession.getInstance().getAccount2().getNickname();
                    mNicknameTv.setText(AccountSession.getInstance().getAccount2().getNickname());
                }
                break;
            case 1:
                // Gallery pick: a cancelled pick ends here; otherwise the chosen image URI goes to
                // a 500x500 crop whose result returns under code 13.
                if (resultCode != Activity.RESULT_OK)
                    return;
                // 从相册选择 剪切大图
                Intent cropIntent = TakingUserImageUtil.createCropIntent(mContext, new int[]{500, 500}, data.getData());
                startActivityForResult(cropIntent, 13);// 结果
                TakingUserImageUtil.isCamera = false;
                break;
            case 2:// 拍照
                if (resultCode == Activity.RESULT_OK) {
                    // Camera result: the photo file is taken from
                    // PhotoUploadUtils.getPhotoFile(true) and, if present, a compressed copy is
                    // cropped to 500x500 under code 13; a null file skips the crop silently.
                    File file = PhotoUploadUtils.getPhotoFile(true);
                    if (file != null) {
                        String photoPath = PhotoUploadUtils.getCompressedPhotoPath(Uri.fromFile(file), this);
                        Intent cropIntent2 = TakingUserImageUtil.createCropIntent(mContext, new int[]{500, 500}, Uri.fromFile(new File(photoPath)));
                        startActivityForResult(cropIntent2, 13);// 结果
                    }
                }
                break;
            case 13:
                // A cancelled crop or a null data intent ends the chain with no upload.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    return;
                }
                // The cropped image is read from the upload temp path rather than from the data
                // intent; an empty path skips the upload.
                String photoPath = PhotoUploadUtils.getUploadTempPath();
                LogUtils.logInfo("--ccc photoPath = " + photoPath);
                if (!TextUtils.isEmpty(photoPath)) {
                    File[] files = new File[1];
                    files[0] = new File(photoPath);
                    // The upload runs through TaskRequestManager with this activity as listener,
                    // so its outcome arrives in uploadSuccessful, uploadFailure or
                    // uploadFileNotExist.
                    TaskRequestManager.getInstance().addTask(UploadUtils.createUploadTask(files, "CustomerIcon", this, 0));
                }
                break;
        }
    }

    @Override
    public void onTaskResult(int code, Object param, BaseBean baseBean) {
        super.onTaskResult(code, param, baseBean);
        switch (code) {
            case 1098:
                dismissProgressDialog();
                if (baseBean.isStatusSuccess()) {
                    // The cast relies on request 1098 having been sent with
                    // CenterDetailBean.class.
                    CenterDetailBean centerDetailBean = (CenterDetailBean) baseBean;
                    mNicknameTv.setText(centerDetailBean.getData().getNickname());
                    mScoreTv.setText(centerDetailBean.getData().getScore());
                    // Appending "" hands setText text rather than a number; TextView.setText with
                    // an int is read as a string resource id.
                    mGrowthValueTv.setText(centerDetailBean.getData().getGrowth() + "");
                    mNicknameStr = centerDetailBean.getData().getNickname();
                    mAvatarStr = centerDetailBean.getData().getIcon();
                    mHowUrl = centerDetailBean.getData().getUrl();
                    // Redraws only when the server icon is non-null and differs from the cached
                    // head that initView already drew.
                    if (mAvatarStr != null && !mAvatarStr.equals(AccountSession.getInstance().getAccount2().getHead())) {
                        ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(mAvatarStr, "_136_136"), mAvatarIv, R.drawable.my_data_head, 90);
                    }
                    mMemberLevelView.initMemberLevelView(centerDetailBean.getData());
                    // The handler uses the main looper so every updateBar call runs on the UI
                    // thread.
                    Looper looper = Looper.getMainLooper();
                    mHandler = new ProgressHandler(looper);
                    mHandler.sendEmptyMessage(UPDATE_BAR);

                    // Server values overwrite the cached score, head and nickname so other screens
                    // read the same data.
                    AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
                    account.setScore(centerDetailBean.getData().getScore());
                    account.setHead(centerDetailBean.getData().getIcon());
                    account.setNickname(centerDetailBean.getData().getNickname());
                    AccountSession.getInstance().saveAccount(account);
                }
                break;
            case 2100:
                // On success a toast is shown and the cached head becomes the uploaded URL; a
                // failed status changes nothing and shows nothing here.
                if (baseBean.isStatusSuccess()) {
                    showToast("更新成功");
                    AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
                    account.setHead(mAvatarStr);
                    AccountSession.getInstance().saveAccount(account);
                }
                break;
        }
    }

    @Override
    public void uploadFailure(BaseBean result, Object param) {
        // The progress dialog is dismissed in each of the three upload callbacks.
        dismissProgressDialog();
    }

    @Override
    public void uploadSuccessful(BaseBean result, Object param) {
        dismissProgressDialog();
        UploadPicBean uploadPicBean = (UploadPicBean) result;
        // Null data or a null URL list leaves the avatar as it was and sends no update.
        if (uploadPicBean.getData() != null && uploadPicBean.getData().getUrl() != null) {
            // Each returned URL is displayed and sent in its own request 2100, so with several
            // URLs the last one ends up in mAvatarStr.
            for (String url : uploadPicBean.getData().getUrl()) {
                LogUtils.logInfo("--ccc uploadSuccessful url = " + url);
                mAvatarStr = url;
                ImageLoaderUtils.displayRoundedImageWithFallback(FileNameUtils.appendToFileName(url, "_136_136"), mAvatarIv, R.drawable.my_data_head, 90);
                if (mAvatarStr == null) {
                    mAvatarStr = "";
                }
                if (StringUtils.isBlank(mNicknameStr)) {
                    mNicknameStr = "";
                }
                // Only the icon parameter is sent; the reply is handled in onTaskResult case 2100.
                requestAsync(2100, "Account/UpdateCustomerInfo", BaseBean.class, "icon", mAvatarStr);
            }
        }
    }

    @Override
    public void uploadFileNotExist(String errorMessage, Object obj) {
        dismissProgressDialog();
    }

    /**
     * Animates the member bar: each UPDATE_BAR message raises mProgress by one, redraws the bar
     * and posts the next message 1 ms later, stopping once mProgress reaches getBarProgress. With
     * a target of 30 starting from 0 that is 30 messages drawing steps 1 through 30; if mProgress
     * is already at or above the target, nothing is drawn.
     */
    class ProgressHandler extends Handler {

        public ProgressHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mProgress < mMemberLevelView.getBarProgress()) {
                mProgress++;
                mMemberLevelView.updateBar(mProgress);
                sendEmptyMessageDelayed(UPDATE_BAR, 1);
            }
        }
    }
}
