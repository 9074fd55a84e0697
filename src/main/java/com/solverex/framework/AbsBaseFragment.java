package com.solverex.framework;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Root of the app's fragments (support library). It keeps the request code that
 * UiFrameworkActivity sets on a fragment when it opens another one for a result, and gives
 * fragments the activity-style findViewById and getApplicationContext.
 */
public abstract class AbsBaseFragment extends Fragment {

	/** -1 means no result is awaited; UiFrameworkActivity delivers a result only for other values. */
	private int mRequestCode = -1;

	public void setRequestCode(int requestCode) {
		this.mRequestCode = requestCode;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	/**
	 * Looks the id up in this fragment's view; null before the view exists.
	 */
	public View findViewById(int id) {
		View view = getView();
		if (view == null) {
			return null;
		}
		return view.findViewById(id);
	}

	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}
}
