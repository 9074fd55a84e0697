/*
 * Lets the user edit the cached account nickname and save it to the server. onCreate fills the
 * field from AccountSession and attaches a watcher that keeps the text within 20 as measured by
 * StringUtils.getUtf8Length. The title-bar save button sends request 2100. onTaskResult handles
 * the reply by updating and persisting the cached account, then finishing with result 35, which
 * PersonalCenterActivity reads as 0x23.
 */
package com.solverex.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

public class NicknameModifyActivity extends BaseTaskActivity {

    private EditText mNicknameEt;

    /**
     * Trimmed nickname captured when save is pressed; onTaskResult writes this value into the
     * cached account, so it must be set before request 2100 is sent.
     */
    private String mNicknameStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nickname_modify_activity_layout);
        initTitleBar();

        mNicknameEt = (EditText) findViewById(R.id.et_nickname);
        mNicknameEt.setText(AccountSession.getInstance().getAccount2().getNickname());
        // Puts the cursor after the filled-in nickname so typing appends to it.
        mNicknameEt.setSelection(mNicknameEt.getText().length());
        mNicknameEt.requestFocus();
        mNicknameEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Editable editable = mNicknameEt.getText();
                int utf8Length = StringUtils.getUtf8Length(mNicknameEt.getText().toString().trim());
                // Each pass drops only the last character, and setText below fires this watcher
                // again, so trimming repeats one character at a time until the measured length of
                // the trimmed text is 20 or less.
                if (utf8Length > 20) {
                    int selEndIndex = Selection.getSelectionEnd(editable);
                    String str = editable.toString();
                    String newStr = str.substring(0, str.length() - 1);
                    mNicknameEt.setText(newStr);
                    editable = mNicknameEt.getText();
                    int newLen = editable.length();
                    // setText moves the cursor, so the old end position is restored but clamped to
                    // the shorter text: a cursor at 21 in a 21-character string becomes 20 once
                    // one character is removed.
                    if (selEndIndex > newLen) {
                        selEndIndex = editable.length();
                    }
                    Selection.setSelection(editable, selEndIndex);

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initTitleBar() {
        setCommonTitleText(R.string.change_nickname);
        setOperationTextView(getString(R.string.save), 0, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hideSoftInput();
                mNicknameStr = mNicknameEt.getText().toString().trim();
                String head=AccountSession.getInstance().getAccount2().getHead();
                // A null head becomes "" so the icon parameter always carries a string alongside
                // the nickname.
                if(head == null){
                   head = "";
                }
                // Three outcomes: a blank nickname shows a toast and stays open, an unchanged one
                // just finishes with no request, and any other sends request 2100 with the current
                // head as icon.
                if(StringUtils.isBlank(mNicknameStr)){
                    ToastUtils.showMessage(mContext, "请输入正确格式的昵称");
                }else if (!mNicknameStr.equals(AccountSession.getInstance().getAccount2().getNickname())) {
                    requestAsync(2100, "Account/UpdateCustomerInfo", BaseBean.class,
                            "nickname", mNicknameStr,"icon",head);
                } else {
                    finish();
                }
            }
        }, 0);
    }

    @Override
    public void onTaskResult(int code, Object result, BaseBean baseBean) {
        super.onTaskResult(code, result, baseBean);
        switch (code) {
            case 2100:
                // The server message is shown for success and failure alike; on failure the screen
                // stays open so the user can retry.
                showToast(baseBean.getMsg());
                if (baseBean.isStatusSuccess()) {
                    AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
                    account.setNickname(mNicknameStr);
                    AccountSession.getInstance().saveAccount(account);
                    // 35 equals 0x23, the result code PersonalCenterActivity checks before
                    // redisplaying the nickname.
                    setResult(35);
                    finish();
                }
                break;
        }
    }
}
