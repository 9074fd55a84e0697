/*
 * Adds a common title bar, the view with id R.id.titlebar, to activities built on BaseActivity.
 * The bar is looked up each time the content view is set, and its back button hides the keyboard
 * and finishes the activity. Each setter forwards to TitleBar and does nothing when the layout has
 * no title bar, so screens without one can call them freely. To opt out of the lookup, a subclass
 * calls setUnNeedCommonTitleBar before setContentView.
 */
package com.solverex.framework;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.solverex.R;
import com.solverex.widget.TitleBar;

/**
 * 带通用标题栏的Activity
 */

public abstract class BaseCommonTitleActivity extends BaseActivity {
	// 标题栏
	protected TitleBar mTitleBar;
	/**
	 * Read in onContentChanged, so clearing it only has effect before setContentView is called.
	 */
	private boolean isNeedCommonTitleBar = true;
	/**
	 * 50 ms on Lollipop and later, 250 ms on older versions.
	 */
	protected int delayedTime = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP?50:250;

	@Override
	public void onContentChanged() {
		// onContentChanged fires after setContentView installs the layout, so findViewById can
		// find the title bar here. Each new setContentView call repeats the lookup.
		if (isNeedCommonTitleBar) {
			initCommonTitleBarComponent();
		}
		super.onContentChanged();
	}

	private void initCommonTitleBarComponent() {
		mTitleBar = (TitleBar) findViewById(R.id.titlebar);
		if (mTitleBar != null) {
			mTitleBar.setBackImageViewListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The keyboard is hidden before finishing so it does not stay up over the
					// screen that comes back.
					hideSoftInput();
					finish();
				}
			});
		}
		// Called even when mTitleBar is null, where the null check inside makes it do nothing.
		setBackImageViewVisible(true);
	}

	protected void setBackImageViewListener(OnClickListener listener) {
		if (mTitleBar != null) {
			mTitleBar.setBackImageViewListener(listener);
		}
	}

	protected void setCommonTitleText(int strID) {
		if (mTitleBar != null) {
			mTitleBar.setCommonTitleText(getString(strID));
		}
	}

	protected void setCommonTitleText(String strID) {
		if (mTitleBar != null) {
			mTitleBar.setCommonTitleText(strID);
		}
	}

	protected void setBackImageViewVisible(boolean isVisible) {
		if (mTitleBar != null) {
			mTitleBar.setBackImageViewVisible(isVisible);
		}
	}

	protected void setBackImageView(int drawableRID, int visibility,
			OnClickListener listener) {
		if (mTitleBar != null) {
			mTitleBar.setBackImageView(drawableRID, visibility, listener);
		}
	}
	
	protected void setBackImageView(OnClickListener listener) {
		if (mTitleBar != null) {
			// Uses the standard left-arrow selector, made visible, with the caller's listener.
			mTitleBar.setBackImageView(
					R.drawable.commom_titlebar_left_arrow_selector,
					View.VISIBLE, listener);
		}
	}
	
	protected void setOperationTextView(String strOperationTextView,
			int visibility, OnClickListener listener, int textResId) {
		if (mTitleBar != null) {
			mTitleBar.setOperationTextView(strOperationTextView, visibility,
					listener, textResId);
		}
	}
	
	protected void setOperationDrawable(String strOperationTextView,
			OnClickListener listener, Drawable normalDrawable, Drawable pressDrawable,
			Drawable unableDrawable, Drawable selectDrawable) {
		if (mTitleBar != null) {
			mTitleBar.setOperationDrawable(strOperationTextView,
					listener, normalDrawable, pressDrawable, unableDrawable,
					selectDrawable);
		}
	}

	public void setOperationText(String title, int btnType) {
		if (mTitleBar != null) {
			mTitleBar.setOperationText(title, btnType);
		}
	}

	public void setOperationText(String text) {
		if (mTitleBar != null) {
			mTitleBar.setOperationText(text);
		}
	}
	
	public void setOperationTextSize(int size)
	{
		if(mTitleBar!=null){
			mTitleBar.setOperationTextSize(size);			
		}
	}
	
	protected void setOperationTextVisible(int visibility) {
		if (mTitleBar != null) {
			mTitleBar.setOperationTextVisible(visibility);
		}
	}
	
	protected void setOperatButtonVisible(boolean isVisible) {
		if (mTitleBar != null) {
			mTitleBar.setOperatButtonVisible(isVisible);
		}
	}

	protected void setOperatButton(final int strOpreationTextID, int drawableRID,
			OnClickListener listener) {
		// Resolves the string resource through the application context, then forwards to the
		// String overload.
		setOperatButton(getApplicationContext().getString(strOpreationTextID),
				drawableRID, listener);
	}
	
	protected void setOperatButton(String strOpreationText, int drawableRID,
			OnClickListener listener) {
		if (mTitleBar != null) {
			mTitleBar.setOperatButton(strOpreationText, drawableRID, listener);
		}
	}

	public void setOperatImageView(int drawableRID, OnClickListener listener) {
		if (mTitleBar != null) {
			mTitleBar.setOperatImageView(drawableRID, listener);
		}
	}

	public void setOperatImageButtonVisible(boolean isVisible) {
		if (mTitleBar != null) {
			mTitleBar.setOperatImageButtonVisible(isVisible);
		}
	}

	/**
	 * 设置右侧button是否可点击
	 */
	public void enabledRightButton(boolean enable) {
		if (mTitleBar != null) {
			mTitleBar.enabledRightButton(enable);
		}
	}

	/**
	 * 设置图片按钮是否可点击
	 */
	public void enabledOperatImageButton(boolean enable) {
		if (mTitleBar != null) {
			mTitleBar.enabledOperatImageButton(enable);
		}
	}

	/**
	 * 设置中间的View
	 */
	public void setCenterView(View view) {
		if (mTitleBar != null) {
			mTitleBar.setCenterView(view);
		}
	}

	/**
	 * Only works when called before setContentView, since the lookup happens in onContentChanged.
	 */
	protected void setUnNeedCommonTitleBar() {
		this.isNeedCommonTitleBar = false;
	}
	
	protected void setLeftText(String strName, boolean isBold,
			OnClickListener listener) {
		if (mTitleBar != null) {
			mTitleBar.setLeftText(strName, isBold, listener);
		}
	}
	
	protected void setLeftText(int resId, boolean isBold,
			OnClickListener listener) {
		if (mTitleBar != null) {
			mTitleBar.setLeftText(resId, isBold, listener);
		}
	}
}
