/*
 * Checks an image captcha before the bound mobile can be changed. The first captcha is requested
 * (command 1034) 500 ms after creation and again on each tap of the image; its vtoken is kept and
 * sent with the typed code to "Account/ImageValidate" (command 1035). If that succeeds, a third
 * request (command 1101) follows, and its remaining seconds, old mobile and vtoken are passed to
 * VerifyOldMobileActivity. The screen shows the previous login account masked when the user is
 * logged in.
 */
package com.solverex.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.my.setting.changeMobile.VerifyOldMobileActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChangeMobileBean;
import com.solverex.task.bean.ValidateImageBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.ToastUtils;

public class SecurityCheckActivity extends BaseTaskActivity implements View.OnClickListener {

	private TextView mPhoneTv;
	private TextView mNextTv;


	private ImageView mCodeIv;
	private EditText mCodeEt;
	/**
	 * Token of the latest captcha. It is replaced on each successful 1034 reply and on a failed
	 * 1035 reply that carries a new token, so the typed code is always checked against the most
	 * recent image.
	 */
	private String mImageVToken;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_check);
		this.setCommonTitleText(R.string.safe_verify);

		mPhoneTv = (TextView) this.findViewById(R.id.tv_bind_phone);
		mNextTv = (TextView) this.findViewById(R.id.tv_next);
		mCodeEt = (EditText) this.findViewById(R.id.et_image_code);
		mCodeIv = (ImageView) this.findViewById(R.id.iv_image_code);
		mNextTv.setOnClickListener(this);
		mCodeIv.setOnClickListener(this);

		if (AccountSession.getInstance().isLoggedIn()) {
			String mobile = AccountSession.getInstance().getPreviousLoginAccount();
			// Only values longer than 10 characters are masked and shown, keeping the first 3 and
			// last 4 characters, so "13812345678" becomes "138****5678".
			if (mobile != null && mobile.length() > 10) {
				mobile = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4, mobile.length());
				mPhoneTv.setText(mobile);
			}
		}
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				requestAsync(1034, "Common/ValidateImage", ValidateImageBean.class,
						"type", "reset");
			}
		}, 500);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
			case R.id.tv_next:
				String mobile = AccountSession.getInstance().getPreviousLoginAccount();
				String code = mCodeEt.getText().toString();
				// The network and empty-code checks both run before the progress dialog opens, so
				// an early return leaves no dialog to dismiss.
				if (!DeviceUtils2.isNetworkConnected(this)) {
					showToast(R.string.err_internet);
					return;
				}
				if (TextUtils.isEmpty(code)) {
					showToast(R.string.txt_verification_code_hint);
					return;
				}
				showProgressDialog();
				requestAsync(1035,
						"Account/ImageValidate", ValidateImageBean.class,
						"vtoken", mImageVToken,
						"code", code,
						"type","reset",
						"mobile", mobile);
				break;
			// A refresh shows no progress dialog, which matches the 1034 branch never dismissing
			// one.
			case R.id.iv_image_code:
				requestAsync(1034, "Common/ValidateImage",
						ValidateImageBean.class, "type", "reset");
				break;
		}
	}

	@Override
	public void onTaskResult(int command, Object object, BaseBean resultBean) {
		super.onTaskResult(command, object, resultBean);

		switch (command) {
			case 1034:
				if (resultBean.isStatusSuccess()) {
					ValidateImageBean imageBean = (ValidateImageBean) resultBean;
					ImageLoaderUtils.displayImage(imageBean.getData().getUrl(), mCodeIv);
					mImageVToken = imageBean.getData().getVtoken();
				} else {
					showToast(resultBean.getMsg());
				}
				break;
			case 1035:
				dismissProgressDialog();
				ValidateImageBean imageBean = (ValidateImageBean) resultBean;
				if (imageBean.isStatusSuccess()) {
					// The dialog is shown again because the chained 1101 request dismisses it when
					// its reply arrives.
					showProgressDialog();
					requestAsync(1101,
							"Account/ValidateMobile_CM", ChangeMobileBean.class);
				} else {
					showToast(resultBean.getMsg());
					if(imageBean.getData() != null
							&& !TextUtils.isEmpty(imageBean.getData().getVtoken())) {
						mImageVToken = imageBean.getData().getVtoken();
					}
				}
				// Runs on both success and failure: a URL in the reply replaces the captcha image,
				// so a failed attempt shows the new image that belongs to the refreshed token.
				if(imageBean.getData() != null
						&& !TextUtils.isEmpty(imageBean.getData().getUrl())) {
					ImageLoaderUtils.displayImage(imageBean.getData().getUrl(), mCodeIv);
				}
				break;
			case 1101:
				dismissProgressDialog();
				if (resultBean.isStatusSuccess()) {
					ChangeMobileBean bean = (ChangeMobileBean) resultBean;
					Intent intent = new Intent(this, VerifyOldMobileActivity.class);
					// The next screen gets the remaining seconds, the old mobile and a new vtoken,
					// all taken from the 1101 reply.
					intent.putExtra("REMAIN_SECONDS", bean.getData().getRemain());
					intent.putExtra("OLD_MOBILE", bean.getData().getMobile());
					intent.putExtra("VTOKEN", bean.getData().getVtoken());
					startActivity(intent);
				} else {
					ToastUtils.showMessage(mContext, resultBean.getMsg());
				}
				break;
		}
	}
}
