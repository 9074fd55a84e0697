/*
 * Collects a feedback text of up to 200 characters plus up to three pictures and submits them as
 * task 1100. Pictures are added through a popup with album and photograph options. Picked files
 * are compressed and uploaded as a Feedback upload task, and the URLs the server returns are
 * appended to mPicUrls, which drives the thumbnail row and the add button. Tapping a thumbnail
 * opens PhotoViewActivity with deletion allowed, and its result replaces the list. mPicUrls
 * survives recreation through the saved instance state, and a successful submit opens
 * FeedbackResultActivity and closes this screen.
 */
package com.solverex.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.market.goodsEvaluation.PhotoViewActivity;
import com.solverex.activity.photo.UploadUtils;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.UploadPicBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.PhotoUploadUtils;
import com.solverex.widget.PopupButtonWindow;
import com.solverex.widget.PreviewImageDialog;
import com.solverex.widget.crop.ImageUtil;
import com.solverex.widget.dialog.CommonTextDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class FeedbackActivity extends BaseTaskActivity implements
        View.OnClickListener, UploadUtils.OnUploadListener
{
    /**
     * Also the basis of the remaining-characters counter shown in mTxtCount.
     */
    private final static int MAX_COMMENT_LENGTH = 200;
    /**
     * Upper bound on mPicUrls; reaching it hides the add button, and it sets how many images the
     * album picker may still return.
     */
    private final static int MAX_PIC = 3;

    private EditText mFeedbackEt;
    private TextView mTxtCount;
    private LinearLayout mContainerLl;
    private ImageView mAddIv;
    private TextView mCommitTv;
    private CommonTextDialog dialog;

    private PopupButtonWindow mListPopWindow;

    /**
     * Ids given to the popup buttons; onClick tells them apart from layout views by these values.
     */
    private static final int select_album = 100;
    private static final int select_photograph = 200;
    private static final int select_cancel = 300;

    /**
     * Server URLs of already uploaded pictures, in display order; this list is what gets submitted
     * and saved in instance state.
     */
    private ArrayList<String> mPicUrls = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);

        initView();

        // Restoring after initView matters: addPhoto needs mContainerLl and mAddIv to exist.
        if (savedInstanceState != null)
        {
            ArrayList<String> list = savedInstanceState
                    .getStringArrayList("mPicUrls");
            if (list != null)
            {
                LogUtils.logInfo("--ddds SendMomentActivity mPicUrls size ="
                        + list.size());
                mPicUrls.addAll(list);
                addPhoto(mPicUrls);
            }
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Dismisses a still-showing popup so its window does not outlive the activity; any
        // exception from dismiss is only printed.
        if (mListPopWindow != null && mListPopWindow.isShowing())
        {
            try
            {
                mListPopWindow.dismiss();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void initView()
    {
        setCommonTitleText(R.string.feedback);

        mFeedbackEt = (EditText) findViewById(R.id.et_feedback);

        mTxtCount = (TextView) findViewById(R.id.tv_count);
        mContainerLl = (LinearLayout) findViewById(R.id.ll_container);
        mAddIv = (ImageView) findViewById(R.id.iv_add);
        mCommitTv = (TextView) findViewById(R.id.tv_commit);

        mAddIv.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);

        // The length filter stops input at 200 characters, so the counter below never goes
        // negative.
        mFeedbackEt.setFilters(new InputFilter[]
            { new InputFilter.LengthFilter(MAX_COMMENT_LENGTH) });

        mFeedbackEt.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s != null)
                {
                    // Shows the remaining characters and colours them by threshold: 189 typed
                    // leaves 11 and uses common_838383, while 190 typed leaves 10 and switches to
                    // common_ff7800.
                    mTxtCount.setText("" + (MAX_COMMENT_LENGTH - s.length()));
                    if (MAX_COMMENT_LENGTH - s.length() > 10)
                    {
                        mTxtCount.setTextColor(getResources().getColor(
                                R.color.common_838383));
                    }
                    else
                    {
                        mTxtCount.setTextColor(getResources().getColor(
                                R.color.common_ff7800));
                    }
                }

            }
        });

        // Built once with three buttons whose ids and labels line up by position, with this
        // activity as the click listener.
        mListPopWindow = new PopupButtonWindow(AngApplication.getContext(),
                null, null, new int[] { select_album, select_photograph,
                        select_cancel },
                new String[] { getString(R.string.select_album),
                        getString(R.string.photograph),
                        getString(R.string.cancel) }, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putStringArrayList("mPicUrls", mPicUrls);
        LogUtils.logInfo("--ddds sendMoment onSaveInstanceState "
                + mPicUrls.size());
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case select_album:
            mListPopWindow.dismiss();

            // Passes the remaining slots, e.g. one picture already uploaded leaves 3 - 1 = 2; the
            // dialog reports its choice back through mHandler.
            new PreviewImageDialog(this, mHandler, MAX_PIC - mPicUrls.size())
                    .show();

            break;

        case select_photograph:

            mListPopWindow.dismiss();

            PhotoUploadUtils.takePhoto(this);

            break;

        case select_cancel:
            mListPopWindow.dismiss();
            break;

        case R.id.iv_add:

            // Storage checks come before the popup because picked or taken images are compressed
            // into files before upload.
            hideSoftInput();

            if (!DeviceUtils2.isExternalStorageMounted())
            {
                showToast(R.string.sdcard_not_found_exception);
                break;
            }
            if (DeviceUtils2.isMemoryFull())
            {
                showToast(R.string.memory_is_full);
                break;
            }

            // The guard avoids showing the popup twice when the button is tapped again.
            if (!mListPopWindow.isShowing())
            {
                mListPopWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }

            break;

        case R.id.tv_commit:
            String comment = mFeedbackEt.getText().toString();
            // Text is required; pictures are optional, and an empty list still yields a three-slot
            // string.
            if (TextUtils.isEmpty(comment))
            {
                showToast(R.string.feedback_text_empty);
                break;
            }

            requestAsync(1100, "Account/Feedback",
                    BaseBean.class, "content", comment, "Images",
                    getImagesCommitStr());
            // The progress dialog is dismissed in onTaskResult when task 1100 returns.
            showProgressDialog();

            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {
        // Request code 2 with RESULT_OK: the file from PhotoUploadUtils.getPhotoFile(true) is
        // compressed into the upload temp path, and that single file is uploaded.
        case 2:
            if (resultCode == RESULT_OK)
            {
                File photoFile = PhotoUploadUtils.getPhotoFile(true);
                if (photoFile != null)
                {
                    String outPath = PhotoUploadUtils.getUploadTempPath();
                    ImageUtil.compressImage(photoFile.getAbsolutePath(),
                            outPath);
                    File[] files = new File[1];
                    files[0] = new File(outPath);

                    TaskRequestManager.getInstance().addTask(
                            UploadUtils.createUploadTask(files,
                                    "Feedback",
                                    FeedbackActivity.this,
                                    0));
                    // Progress stays up until one of the upload callbacks dismisses it.
                    showProgressDialog();
                }
            }
            break;

        // Result of PhotoViewActivity started from a thumbnail with code 36; result code 1 carries
        // the possibly shortened list under mPhotoUrls.
        case 36:
            if (data != null
                    && resultCode == 1)
            {
                ArrayList<String> list = data
                        .getStringArrayListExtra("mPhotoUrls");
                // The list is only replaced when its size changed, e.g. three pictures with one
                // deleted returns two, which are copied in and redrawn with the add button shown
                // again.
                if (mPicUrls != null
                        && list != null
                        && mPicUrls.size() != list.size())
                {
                    mPicUrls.clear();
                    mPicUrls.addAll(list);
                    addPhoto(mPicUrls);
                }
            }

            break;

        default:
            break;
        }
    }

    private Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            // 3: images picked from the album, compress and upload them
            if (msg.what == 3)
            {
                // Paths picked in the album dialog; each is compressed to newUploadPath(index),
                // one output file per position in the batch.
                ArrayList<String> urls = (ArrayList<String>) msg.obj;
                if (urls != null && urls.size() > 0)
                {
                    File[] files = new File[urls.size()];
                    for (int index = 0; index < urls.size(); index++)
                    {
                        String outPath = PhotoUploadUtils
                                .newUploadPath(index);
                        ImageUtil.compressImage(
                                urls.get(index), outPath);
                        files[index] = new File(outPath);
                        LogUtils.logInfo("--ffff i = " + index +
                                " outPath = " + outPath);
                    }

                    // All files go out in one upload task, whose outcome arrives in
                    // uploadSuccessful, uploadFailure or uploadFileNotExist.
                    TaskRequestManager.getInstance().addTask(
                            UploadUtils.createUploadTask(files,
                                    "Feedback",
                                    FeedbackActivity.this,
                                    0));
                    showProgressDialog();
                }
            }
        }
    };

    @Override
    public void onTaskResult(int taskId, Object extData, BaseBean baseBean)
    {
        super.onTaskResult(taskId, extData, baseBean);
        switch (taskId)
        {
        case 1100:
            dismissProgressDialog();
            // On failure the activity stays open with the text intact; on success it opens the
            // result screen and finishes, so back does not return here.
            if (baseBean.isStatusSuccess())
            {
                Intent intent = new Intent(FeedbackActivity.this,
                        FeedbackResultActivity.class);
                startActivity(intent);

                finish();
            }

            break;

        default:
            break;
        }
    }

    @Override
    public void uploadFailure(BaseBean bean, Object extData)
    {
        // Each upload callback dismisses the progress dialog shown when the upload was queued.
        dismissProgressDialog();
        showToast(bean.getMsg());
    }

    @Override
    public void uploadSuccessful(BaseBean bean, Object extData)
    {
        dismissProgressDialog();

        UploadPicBean uploadPicBean = (UploadPicBean) bean;
        if (uploadPicBean.getData() != null
                && uploadPicBean.getData().getUrl() != null)
        {
            // The returned URLs are appended, not replaced, so several uploads accumulate in
            // mPicUrls.
            ArrayList<String> urls = uploadPicBean.getData().getUrl();
            Iterator<String> it = urls.iterator();
            while (it.hasNext())
            {
                LogUtils.logInfo("--ccc uploadSuccessful url = " + it.next());
            }

            mPicUrls.addAll(urls);
            addPhoto(mPicUrls);
        }

        LogUtils.logInfo("--ccc mPicUrls size = " + mPicUrls.size());
        // Repeats the limit check from addPhoto, and it also runs when the response had no URLs.
        if (mPicUrls.size() >= MAX_PIC)
        {
            mAddIv.setVisibility(View.GONE);
        }

    }

    @Override
    public void uploadFileNotExist(String outPath, Object extData)
    {
        dismissProgressDialog();
        showToast(outPath);

    }

    /**
     * Rebuilds the thumbnail row from scratch on each call. The add button is sized against
     * mPicUrls rather than the argument; every caller here passes mPicUrls.
     */
    private void addPhoto(ArrayList<String> picUrls)
    {
        mContainerLl.removeAllViews();

        if (mPicUrls.size() >= MAX_PIC)
        {
            mAddIv.setVisibility(View.GONE);
        }
        else
        {
            mAddIv.setVisibility(View.VISIBLE);
        }

        // The add button's visibility is set before this return, so an emptied list still shows
        // the button.
        if (picUrls == null || picUrls.size() == 0)
        {
            return;
        }

        for (int i = 0; i < picUrls.size(); i++)
        {
            View view = getLayoutInflater().inflate(
                    R.layout.feedback_activity_photo_layout, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_photo);
            ImageLoaderUtils.displayImageWithPlaceholder(picUrls.get(i),
                    imageView, R.drawable.disable_bg);

            // Copied into a final local so each click listener opens the viewer at its own
            // position.
            final int index = i;

            imageView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    Intent intent = new Intent(mContext,
                            PhotoViewActivity.class);
                    // The viewer gets the whole list and may delete entries; its answer comes back
                    // in onActivityResult under code 36.
                    intent.putStringArrayListExtra("PHOTO_URLS",
                            mPicUrls);
                    intent.putExtra("PHOTO_INDEX", index);
                    intent.putExtra("DELETABLE", true);

                    startActivityForResult(intent,
                            36);
                }
            });

            mContainerLl.addView(view);
        }

    }

    private String getImagesCommitStr()
    {
        String result = "";
        String split = "@ITEM@";
        for (int i = 0; i < MAX_PIC; i++)
        {
            if (mPicUrls != null && mPicUrls.size() >= i + 1)
            {
                result += mPicUrls.get(i);
            }
            if (i < MAX_PIC - 1)
            {
                result += split;
            }
        }

        return result;
    }
}
