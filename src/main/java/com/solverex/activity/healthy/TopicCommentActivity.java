/*
 * Lets the user write a comment or a reply on a topic and send it. Intent extras give the mode
 * ("COMMENT_TYPE" 1 for a comment, anything else a reply), the topic id, the comment target and
 * the nickname shown in the reply hint. The title-bar send button posts to Topic/Comment under tag
 * 1115, and onTaskResult closes the screen with result code 42 on success. Back discards blank
 * input at once but asks for confirmation before discarding typed text.
 */
package com.solverex.activity.healthy;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

/**
 * 跟帖
 */
public class TopicCommentActivity extends BaseTaskActivity implements View.OnClickListener {
    private static final int MAX_COMMENT_LENGTH = 140;
    private EditText mCommentEt;
    private TextView mCountTv;
    private int mCommentType = 1;
    private String mCommentTo = "";
    private String mNickname = "";
    private int mTopicId;
    private CommonTextDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_comment);
        mCommentType = getIntent().getIntExtra("COMMENT_TYPE", 1);
        // Defaults to -1 when the extra is missing, and that value is still sent as "TopicId".
        mTopicId = getIntent().getIntExtra("TOPIC_ID", -1);
        // getStringExtra returns null when the extra is absent, replacing the "" initial value.
        mCommentTo = getIntent().getStringExtra("COMMENT_TO");
        mNickname = getIntent().getStringExtra("COMMENT_NICKNAME");
        initView();
    }

    private void initView() {
        setBackImageView(this);
        setCommonTitleText(mCommentType == 1 ? R.string.publish_comment : R.string.reply_comment);
        setOperationTextView(getString(R.string.btn_send), 0, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Whitespace-only text is rejected here with a toast. No progress dialog is shown,
                // so the request result alone decides what happens next.
                if (StringUtils.isBlank(mCommentEt.getText().toString())) {
                    ToastUtils.showMessage(mContext, "亲，我猜不到你要说啥哦");
                    return;
                }
                requestAsync(1115, "Topic/Comment", BaseBean.class, "TopicId", mTopicId + "", "CommentTo", mCommentTo, "Content", mCommentEt.getText().toString());
            }
        }, 0);
        mCountTv = (TextView) findViewById(R.id.tv_count);
        mCommentEt = (EditText) findViewById(R.id.et_comment);
        mCommentEt.setHint(mCommentType == 1 ? "写评论..." : "回复" + mNickname + "...");
        mCommentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != s) {
                    // The remaining count is always updated but shown only above 80 characters;
                    // e.g. 100 characters shows "40" and 80 characters hides it.
                    mCountTv.setText("" + (MAX_COMMENT_LENGTH - s.length()));
                    if (s.length() > 80) {
                        mCountTv.setVisibility(View.VISIBLE);
                    } else {
                        mCountTv.setVisibility(View.GONE);
                    }
                    // Over-long text is cut to 140 characters. setText re-enters the watcher with
                    // exactly 140 characters, which shows "0" without cutting again, and the caret
                    // is clamped to the new length.
                    if (s.length() > MAX_COMMENT_LENGTH) {
                        int selEndIndex = Selection.getSelectionEnd(s);
                        String str = s.toString().substring(0, MAX_COMMENT_LENGTH);
                        mCommentEt.setText(str);
                        Editable newable = mCommentEt.getText();

                        int len = newable.length();
                        if (selEndIndex > len) {
                            selEndIndex = len;
                        }
                        Selection.setSelection(newable, selEndIndex);
                        showToast("亲，不能再多了哦");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Only the title-bar back button is handled here; the send button has its own listener
            // in initView.
            case R.id.titlebar_left_button:
                back();
                break;
        }
    }

    @Override
    public void onTaskResult(int tag, Object object, BaseBean bean) {
        super.onTaskResult(tag, object, bean);
        switch (tag) {
            case 1115:
                // On failure the screen stays open with the typed text.
                if (bean.isStatusSuccess()) {
                    setResult(42);
                    finish();
                }
                break;
        }
    }

    private void back() {
        hideSoftInput();
        String content = mCommentEt.getText().toString();
        // Blank or whitespace-only input closes after delayedTime without asking. Otherwise the
        // confirmation dialog's confirm button dismisses it and finishes, dropping the text.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content.trim())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, delayedTime);
            return;
        }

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
    }
}
