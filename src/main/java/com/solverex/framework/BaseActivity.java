/*
 * Base activity for the app's screens. It plays slide transitions when it opens and when it
 * finishes, and treats the back key as finish. It forwards resume and pause to the JPush push SDK
 * and the MobclickAgent analytics SDK. It also offers soft keyboard helpers, start methods that
 * require login, toast methods that can be called from any thread, and one progress dialog. That
 * dialog is created lazily and shared by all the show and dismiss methods.
 */
package com.solverex.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.util.LogUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.ProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseActivity extends FragmentActivity {

	/**
	 * Assigned in onCreate. The progress dialog methods build their dialog from it, so they assume
	 * onCreate has already run.
	 */
	protected Context mContext;
	/**
	 * One dialog per activity, created by whichever show method runs first. Later calls reuse it,
	 * so the touch-outside setting chosen by the first creator stays in effect.
	 */
	protected ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// overridePendingTransition sets the animation for the transition into this activity, so
		// it is applied while the activity is being created.
		enterAnimation();
		LogUtils.logInfo("create activity " + this.getComponentName());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These resume calls pair with the pause calls in onPause, so the SDKs see each visible
		// period of the screen.
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
	    // A dialog left showing on a destroyed activity leaks its window, so it is closed before
	    // super.onDestroy.
	    if(isProgressDialogShowing()){
	        dismissProgressDialog();
        }
	    super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// The exit transition must be set right after finish() for it to replace the default
		// animation.
		exitAnimation();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish() so the exit animation plays, and returning true consumes the
		// key. Every other key falls through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void setAlias(String userID){
		// Push is resumed before the alias is set. Tags are passed as null, so only the alias is
		// given.
		JPushInterface.resumePush(getApplicationContext());
		JPushInterface.setAliasAndTags(getApplicationContext(), userID, null);
	}
	
	protected void setPushTime(int startHour,int endHour){
		// The day values 0 through 6 are all added, so every day is allowed and only the startHour
		// to endHour window limits delivery.
		Set<Integer> dateSet = new HashSet<Integer>();
		dateSet.add(0);
		dateSet.add(1);
		dateSet.add(2);
		dateSet.add(3);
		dateSet.add(4);
		dateSet.add(5);
		dateSet.add(6);
		JPushInterface.setPushTime(getApplicationContext(), dateSet, startHour, endHour);
	}

	// 转场动画
	protected void enterAnimation() {
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
	}

	protected void exitAnimation() {
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);
	}
	
	/** 隐藏输入法 */
	public void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() is null when no view has focus, and then there is no window token to
		// hide the keyboard from.
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/** 显示输入法 */
	public void showSoftInput() {

		InputMethodManager imm = (InputMethodManager) this.getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is already
		// up can hide it.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	/**
	 * When isLogin is true and no user is logged in, RegisterActivity opens instead and the given
	 * intent is dropped. When isLogin is false, the intent starts directly.
	 */
	public void startActivity(Intent intent, boolean isLogin) {
		if (isLogin) {
			if(AccountSession.getInstance().isLoggedIn()){
				this.startActivity(intent);
			}else{
				startActivity(new Intent(BaseActivity.this, RegisterActivity.class));
			}
		} else {
			this.startActivity(intent);
		}
	}
	
	public void startActivityForResult(Intent intent, int requestCode,boolean isLogin) {
		if (isLogin) {
			if(AccountSession.getInstance().isLoggedIn()){
				startActivityForResult(intent, requestCode);
			}else{
				// A logged-out user gets the registration screen through a plain startActivity, so
				// no result ever comes back for requestCode.
				startActivity(new Intent(BaseActivity.this, RegisterActivity.class));
			}
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	public void showToastLong(final int resId) {
		// runOnUiThread lets background callers show a toast. On the UI thread the toast runs at
		// once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), resId,
						Toast.LENGTH_LONG);
			}
		});
	}
	
	public void showToastLong(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), msg,
						Toast.LENGTH_LONG);
			}
		});
	}

	public void showToast(final int resId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), resId);
			}
		});
	}

	public void showToast(final CharSequence msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), msg);
			}
		});
	}

	/** 可以自定义 */
	public void showToast(final int resId, final int gravity, final int xOffset,
			final int yOffset, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), resId, gravity,
						xOffset, yOffset, duration);
			}
		});
	}

	/** 可以自定义 */
	public void showToast(final CharSequence msg, final int gravity,
			final int xOffset, final int yOffset, final int duration) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMessage(getApplicationContext(), msg, gravity,
						xOffset, yOffset, duration);
			}
		});
	}
	
	public void showProgressDialog() {
		// Created once with touch-outside cancel disabled and the default waiting message.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(getString(R.string.waiting));
		}
		// The show step is skipped when the dialog is already visible, so repeated calls don't
		// stack dialogs.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void showProgressDialog(int resId) {
		// This overload defaults to cancelable = true.
		showProgressDialog(getString(resId), true);
	}
	
	public void showProgressDialog(int resId, boolean cancelable) {
		showProgressDialog(getString(resId), cancelable);
	}

	public void showProgressDialog(String msg, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			// Touch-outside cancel is taken from cancelable only when the dialog is created here.
			// Later calls change setCancelable alone.
			mProgressDialog.setCanceledOnTouchOutside(cancelable);
			mProgressDialog.setMessage(getString(R.string.waiting));
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.setCancelable(cancelable);
			// The caller's msg goes to show(msg). The waiting message set at creation is only the
			// initial text.
			mProgressDialog.show(msg);
		}
	}

	public void showCannotCacenlProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setCanceledOnTouchOutside(false);
			// These no-cancel flags are set only when this method creates the dialog. If another
			// show method created it first, those earlier cancel settings stay.
			mProgressDialog.setCancelable(false);
			mProgressDialog.setMessage(getString(R.string.waiting));
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		// Any exception from dismiss is caught and printed, so closing the dialog never throws to
		// the caller, such as onDestroy.
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing() ) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public boolean isProgressDialogShowing(){
	    // Returns false before any dialog has been created.
	    return (mProgressDialog != null) && mProgressDialog.isShowing();
	}

}
