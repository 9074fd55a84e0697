/*
 * Fragment version of the common title bar. The bar is looked up in onViewCreated through the
 * inherited findViewById, and each setter forwards to TitleBar and does nothing when the bar is
 * absent. Subclasses must say whether they sit under a foot menu, which hides the back arrow, and
 * what back does, through backMethod.
 */
package com.solverex.framework;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.solverex.R;
import com.solverex.widget.TitleBar;

/**
 * 带有头部标题栏的基类
 */
public abstract class BaseCommonTitleBarFragment extends AbsBaseFragment {
    protected TitleBar mTitleBar;
    private boolean isNeedCommonTitleBar = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The title bar is looked up before super.onViewCreated is called, so any work the parent
        // class does there can already use mTitleBar.
        if (isNeedCommonTitleBar) {
            initCommonTitleBarComponent();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    private void initCommonTitleBarComponent() {
        mTitleBar = (TitleBar) findViewById(R.id.titlebar);
        if (mTitleBar != null) {
            mTitleBar.setBackImageViewListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fragment doesn't own the activity, so back is handed to the subclass's
                    // backMethod instead of calling finish.
                    backMethod();
                }
            });
        }
        // Fragments shown with a foot menu hide the back arrow. All others show it.
        if (isHasFootMenuFragment()) {
            setBackImageViewVisible(false);
        } else {
            setBackImageViewVisible(true);
        }
    }

    /**
     * 右侧Button
     */
    protected void setOperationTextView(String strOperationTextView,
                                        int visibility, OnClickListener listener, int textResId) {
        if (mTitleBar != null) {
            mTitleBar.setOperationTextView(strOperationTextView, visibility,
                    listener, textResId);
        }
    }

    protected void setTitleText(int tilteRID) {
        if (mTitleBar != null) {
            // getContext() is used here, so this must be called while the fragment is attached.
            mTitleBar.setCommonTitleText(getContext().getResources().getString(tilteRID));
        }
    }

    protected void setTitleText(String title) {
        if (mTitleBar != null) {
            mTitleBar.setCommonTitleText(title);
        }
    }

    protected void setBackImageViewVisible(boolean isVisible) {
        if (mTitleBar != null) {
            mTitleBar.setBackImageViewVisible(isVisible);
        }
    }

    public void setBackImageViewClickListener(OnClickListener listener) {
        if (mTitleBar != null) {
            mTitleBar.setBackImageViewListener(listener);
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
            mTitleBar.setBackImageView(
                    R.drawable.commom_titlebar_left_arrow_selector,
                    View.VISIBLE, listener);
        }
    }

    protected void setOperatButtonVisible(boolean isVisible) {
        if (mTitleBar != null) {
            mTitleBar.setOperatButtonVisible(isVisible);
        }
    }

    protected void setOperatButton(final int strOpreationTextID,
                                   int drawableRID, OnClickListener listener) {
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

    /**
     * 显示or隐藏新消息显示红点
     */
    public void showNewRedPoint(boolean isShow) {
        if (mTitleBar != null) {
            mTitleBar.showNewRedPoint(isShow);
        }
    }

    public ImageView getOperatCenterImageView() {
        // Returns null when the layout has no title bar, so callers must check the result.
        return mTitleBar != null ? mTitleBar.getOperatCenterImageView() : null;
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
     * 设置头的背景色
     */
    public void setBackgroundColor(int color) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundColor(color);
        }
    }

    /**
     * 设置头的背景图片
     */
    public void setBackgroundResource(int resid) {
        if (mTitleBar != null) {
            mTitleBar.setBackgroundResource(resid);
        }
    }

    /**
     * Returns true for fragments hosted with a foot menu. Read once, while the title bar is being
     * set up.
     */
    protected abstract boolean isHasFootMenuFragment();

    /**
     * Runs when the title bar's back image is clicked.
     */
    protected abstract void backMethod();

    /**
     * Must be called before onViewCreated, because the flag is read there.
     */
    protected void setUnNeedCommonTitleBar() {
        this.isNeedCommonTitleBar = false;
    }
}
