package com.solverex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.solverex.account.AccountSession;
import com.solverex.activity.login.RegisterActivity;

/**
 * Base of the fragments shown by UiFrameworkActivity (the footer bar and the tab pages). It gives
 * them the host (mActivity), the activity helpers of BaseActivity (toasts, progress dialog, login
 * checked starts), the fragment-stack calls of the host, and the state the host reads back:
 * name, request code, paused flag and Back handling.
 */
public abstract class AngBaseFragment extends BaseCommonTitleBarFragment {

	protected UiLogicActivity mActivity;
	protected Context mContext;
	protected Handler mHandler = new Handler();

	/** The host calls onResume/onPause by hand when it shows or hides a fragment; this follows them. */
	private boolean mIsPaused = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (UiLogicActivity) context;
		mContext = context;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fragments are stacked in one container, so a page takes the touches on its own area
		// instead of passing them to the page below.
		view.setClickable(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		mIsPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mIsPaused = true;
	}

	/** Tag of this fragment in the fragment manager and the stack. */
	public String getName() {
		return getClass().getName();
	}

	public boolean isPaused() {
		return mIsPaused;
	}

	/**
	 * Back key while this fragment is visible; false consumes the key.
	 */
	public boolean onBackPress() {
		return true;
	}

	@Override
	protected boolean isHasFootMenuFragment() {
		return false;
	}

	/** Title-bar back arrow: leaves this fragment for the one below it. */
	@Override
	protected void backMethod() {
		if (getActivity() instanceof UiFrameworkActivity) {
			((UiFrameworkActivity) getActivity()).backFragment(getName());
		}
	}

	public void setFragmentClickable(boolean clickable) {
		View view = getView();
		if (view != null) {
			view.setClickable(clickable);
		}
	}

	public void startMenuFragment(Class<?> cls, Bundle data) {
		if (getActivity() instanceof UiFrameworkActivity) {
			((UiFrameworkActivity) getActivity()).startMenuFragment(cls, data);
		}
	}

	/**
	 * With isLogin true and no session, the intent is dropped and the register screen opens
	 * instead, as in BaseActivity.
	 */
	public void startActivity(Intent intent, boolean isLogin) {
		if (isLogin && !AccountSession.getInstance().isLoggedIn()) {
			startActivity(new Intent(mContext, RegisterActivity.class));
		} else {
			startActivity(intent);
		}
	}

	public void startActivityForResult(Intent intent, int requestCode, boolean isLogin) {
		if (isLogin && !AccountSession.getInstance().isLoggedIn()) {
			startActivity(new Intent(mContext, RegisterActivity.class));
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	public void showToast(int resId) {
		if (mActivity != null) {
			mActivity.showToast(resId);
		}
	}

	public void showToast(String msg) {
		if (mActivity != null) {
			mActivity.showToast(msg);
		}
	}

	public void showProgressDialog() {
		if (mActivity != null) {
			mActivity.showProgressDialog();
		}
	}

	public void dismissProgressDialog() {
		if (mActivity != null) {
			mActivity.dismissProgressDialog();
		}
	}

	public int getColor(int resId) {
		return getResources().getColor(resId);
	}

	/**
	 * The app's own broadcasts only; from Android 13 the receiver is registered as not exported,
	 * as PaymentActivity does.
	 */
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		return mContext.registerReceiver(receiver, filter);
	}

	public void unregisterReceiver(BroadcastReceiver receiver) {
		mContext.unregisterReceiver(receiver);
	}
}
