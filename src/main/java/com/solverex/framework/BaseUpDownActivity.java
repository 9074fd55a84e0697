/*
 * Swaps the base slide transitions for vertical ones: in_to_top on open and out_to_bottom on
 * close. The overrides replace the base animations and keep the same call points.
 */
package com.solverex.framework;

import android.os.Bundle;

import com.solverex.R;

/**
 * 动画 上下结构的Activity
 */
public abstract class BaseUpDownActivity extends BaseCommonTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		enterAnimation();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void finish() {
		super.finish();
		exitAnimation();
	}

	// 转场动画
	@Override
	protected void enterAnimation() {
		overridePendingTransition(R.anim.in_to_top, R.anim.no_anim);
	}

	@Override
	protected void exitAnimation() {
		overridePendingTransition(R.anim.no_anim, R.anim.out_to_bottom);
	}

}
