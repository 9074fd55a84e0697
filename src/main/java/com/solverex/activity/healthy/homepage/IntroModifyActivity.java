/*
 * Edits the member's intro text, limited to 50 characters, and saves it to the server. onCreate
 * takes the TopicCenterBean.Data passed as "fromdata" and prefills the field, unless the
 * description equals the my_intro2 string. The Save action in the title bar sends
 * Account/UpdateCustomerInfo (task 2100) only when the trimmed text is not blank and differs from
 * the current description. On success, onTaskResult stores the new intro in the AccountSession
 * account and finishes with result code 44.
 */
package com.solverex.activity.healthy.homepage;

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
import com.solverex.task.bean.TopicCenterBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;

public class IntroModifyActivity extends BaseTaskActivity {

	private EditText met_intro;
	private String mIntroStr;
	private TopicCenterBean.Data data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_modify_activity_layout);
		initTitleBar();
		
		if(getIntent()!=null){
			data = (TopicCenterBean.Data) getIntent().getSerializableExtra("fromdata");
		}
		
		met_intro = (EditText) findViewById(R.id.et_intro);
		// The caller must supply "fromdata", because data is dereferenced here without a check.
		if (!getString(R.string.my_intro2).equals(data.getDesc())) {
			met_intro.setText(data.getDesc());
		}
		met_intro.setSelection(met_intro.getText().length());
		met_intro.requestFocus();
		met_intro.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Editable editable = met_intro.getText();
				int len = editable.length();

				// limit the intro to 50 characters
				if (len > 50) {
					int selEndIndex = Selection.getSelectionEnd(editable);
					String str = editable.toString();
					String newStr = str.substring(0, 50);
					met_intro.setText(newStr);
					editable = met_intro.getText();

					int newLen = editable.length();
					if (selEndIndex > newLen) {
						selEndIndex = editable.length();
					}
					Selection.setSelection(editable, selEndIndex);
					showToast("亲，不能再多了哦");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initTitleBar() {
		setCommonTitleText(R.string.personalIntro);
		setOperationTextView(getString(R.string.save),
				0, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						hideSoftInput();
						mIntroStr = met_intro.getText().toString().trim();
						// The current head icon is sent along with the intro, with null replaced
						// by an empty string.
						String icon = AccountSession.getInstance()
								.getAccount2().getHead();
						if (icon == null) {
							icon = "";
						}
						if (StringUtils.isBlank(mIntroStr)) {
							ToastUtils.showMessage(mContext, "请输入正确格式的简介");
						} else {
							// Unchanged text closes the screen without sending a request.
							if (!mIntroStr.equals(data.getDesc())) {
								requestAsync(2100,
										"Account/UpdateCustomerInfo",
										BaseBean.class, "ComDesc",mIntroStr,
										"icon", icon);
							} else {
								finish();
							}
						}
					}
				}, 0);
	}

	@Override
	public void onTaskResult(int taskId, Object userData, BaseBean baseBean) {
		super.onTaskResult(taskId, userData, baseBean);
		switch (taskId) {
		case 2100:
			showToast(baseBean.getMsg());
			if (baseBean.isStatusSuccess()) {
				AccountLoginBean.Data.Account account = AccountSession.getInstance().getAccount2();
				// Updates the stored session account, so that other screens can read the new intro
				// without reloading it.
				account.setIntro(mIntroStr);
				AccountSession.getInstance().saveAccount(account);
				setResult(44);
				finish();
			}
			break;
		}
	}
}
