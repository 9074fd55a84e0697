/*
 * Builds a centred row made of a 20dp progress spinner and a grey 14sp label. The label switches
 * between the three string resources the owner passes in. The spinner is shown only by refreshing
 * and hidden only by reset, so pullToRefresh and releaseToRefresh change the text alone.
 */
package com.solverex.widget.pulltorefresh;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉 / 上拉时露出的提示条：转圈图标加一行文字，文字随“继续拉”“松开”“刷新中”三种状态变化。
 */
class LoadingLayout extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mLabel;
    private final int mPullLabel;
    private final int mReleaseLabel;
    private final int mRefreshingLabel;

    LoadingLayout(Context context, int pullLabel, int releaseLabel, int refreshingLabel) {
        super(context);
        mPullLabel = pullLabel;
        mReleaseLabel = releaseLabel;
        mRefreshingLabel = refreshingLabel;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());
        mProgressBar = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(size, size);
        // The gap between spinner and text is half the icon size: at density 2 the icon is 40
        // pixels and the gap is 20.
        progressParams.rightMargin = size / 2;
        addView(mProgressBar, progressParams);

        mLabel = new TextView(context);
        mLabel.setTextColor(0xFF666666);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The view starts in the pull state with the spinner gone.
        reset();
    }

    void reset() {
        mProgressBar.setVisibility(View.GONE);
        // Reset hides the spinner again, because the pull and release states never touch its
        // visibility.
        mLabel.setText(mPullLabel);
    }

    void pullToRefresh() {
        mLabel.setText(mPullLabel);
    }

    void releaseToRefresh() {
        mLabel.setText(mReleaseLabel);
    }

    void refreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mLabel.setText(mRefreshingLabel);
    }
}
