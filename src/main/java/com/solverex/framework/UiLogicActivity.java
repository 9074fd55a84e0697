/*
 * Seeds the page stack with TabMainFragment and the bottom bar with FooterBarFragment, then adds
 * app-level behaviour on top of the frame. On creation it opens the guide once on first use and
 * runs the Umeng update check when three days have passed since the last one or the online config
 * demands a newer version. A later intent can open a page by class name or select a tab. The back
 * key goes through the visible page, then the stack, then a double-press exit.
 */
package com.solverex.framework;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.solverex.R;
import com.solverex.activity.guide.GuideActivity;
import com.solverex.activity.main.TabMainFragment;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.LogUtils;
import com.solverex.util.SPKeys;
import com.solverex.util.SharedPrefsUtils;
import com.solverex.util.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class UiLogicActivity extends UiFrameworkActivity {
	
	private long mExitTime;//主页面双击退出应用程序使用
	 
	public static final String UPLOAD_AVATAR = "com.solverex.framework.uploadAvatar";
	/*上传成功后的广播*/


	public static String ang_LOGIN_FAIL_ACTION = "com.solverex.framework.login_faile_action";
	/* 登录失败的广播 */
	
	private static final long VERSION_CHECK_TIME_GAPS = 3 * 24 * 60 * 60 * 1000;

	private int mChartIndex;//第三方数据同步失败，需到跑步历史的  第三方APP同步
	private int mHealthySortType;//健康圈的分类
	
	public int getChartIndex() {
		return mChartIndex;
	}

	public void setChartIndex(int chartIndex) {
		this.mChartIndex = chartIndex;
	}

	public int getHealthySortType() {
		return mHealthySortType;
	}

	public void setHealthySortType(int sortType) {
		this.mHealthySortType = sortType;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 首次使用: the guide opens over the main frame once
		if (SharedPrefsUtils.getBoolean2(SPKeys.KEY_FIRST_USE, true)) {
			// The flag is cleared before the guide starts, so the guide opens at most once even if
			// this activity is recreated.
			SharedPrefsUtils.saveBoolean(SPKeys.KEY_FIRST_USE, false);
			startActivity(new Intent(this, GuideActivity.class));
		}
		
		// The gap is 259,200,000 ms, three days; with no stored time the default 0 makes the first
		// launch check.
		if (System.currentTimeMillis() - SharedPrefsUtils.getLong2("key_version_check_time", 0L) > VERSION_CHECK_TIME_GAPS || isForceUpdate()) {
			checkVersionUpdate();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if(intent != null) {
			setIntent(intent);
			// The class is loaded without being initialized and is started only if it extends
			// AngBaseFragment; all extras become its arguments, and an unknown name is only
			// printed.
			String fragmentClassName = intent.getStringExtra("FRAGMENT_CLASS_NAME_KEY");
			if(!TextUtils.isEmpty(fragmentClassName)) {
				Bundle bundle = intent.getExtras();
				try {
					Class<?> fragmentClass = Class.forName(fragmentClassName, false, getClassLoader());
					if (AngBaseFragment.class.isAssignableFrom(fragmentClass)) {
						startFragment(fragmentClass, bundle);
					}
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			// -1 marks the extra as absent; other values go to selectTab, which ignores unknown
			// ids.
			if(intent.getIntExtra("select_main_tab", -1) != -1) {
				selectTab(intent.getIntExtra("select_main_tab", -1));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initMainFragment() {
		// startFragment turns the null bundle into an empty one.
		startFragment(TabMainFragment.class, null);
	}

	@Override
	protected void initBottomBarFragment() {
		// The launching intent's extras become the bar's arguments.
		startFragmentToBottomBar(FooterBarFragment.class, getIntent().getExtras());
	}
	
	/**
	 * 设置小红点
	 */
	protected void setRemindTabText() {
		FooterBarFragment footerBarFragment = getFooterBarFragment();
		if(footerBarFragment != null)
			footerBarFragment.setRemindTabText();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// baseFragment为当前可见的fragment，其onBackPress返回false时拦截返回键
			AngBaseFragment baseFragment = (AngBaseFragment) getCurrentVisibleFragment();
			LogUtils.logInfo("--dds baseFragment =" + baseFragment);
			// With no visible page, value stays true and the key falls through to the stack logic.
			boolean value = true;
			if (baseFragment != null) {
				value = baseFragment.onBackPress();
			}
			if (!value) {
				return true;
			}
			if (baseFragment != null && baseFragment.isHasFootMenuFragment()) {
				// Example: presses at 0 ms and 800 ms send the task to the back on the second; a
				// second press at 1500 ms only shows the toast again and resets the timer.
				long diffTime = System.currentTimeMillis() - mExitTime;
				if ( diffTime > 1000) {
					showToast(R.string.double_back_logout);
					mExitTime = System.currentTimeMillis();
					return true;
				} else {
					moveTaskToBack(true);
				}
			} else {
				// Above the root, back pops one page and consumes the key; at the root the task is
				// moved to the back and the event still reaches super.onKeyDown.
				if (getStackIndex() > 0) {
					if(baseFragment != null && !TextUtils.isEmpty(baseFragment.getName()))
						backFragment(baseFragment.getName());
					return true;
				} else if (getStackIndex() == 0) {
					moveTaskToBack(true);
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void finish() {
		// Removes all pages before the activity finishes.
		popAllFragment();
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		// Clears the listeners set in checkVersionUpdate, whose anonymous classes hold a reference
		// to this activity.
		UmengUpdateAgent.setUpdateListener(null);
		UmengUpdateAgent.setDialogListener(null);
		super.onDestroy();
	}

	private void checkVersionUpdate() {
		// The check time is saved first, so the next routine check waits three days whatever the
		// outcome.
		SharedPrefsUtils.saveLong("key_version_check_time", System.currentTimeMillis());
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setChannel(DeviceUtils2.getChannelName());
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.forceUpdate(this);
		// Listeners are installed only for a forced update, so a routine check never closes the
		// activity.
		if(isForceUpdate()) {
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				}
			});
			UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
				
				@Override
				public void onClick(int status) {
					// 强制更新时，除状态5以外的按钮都会关闭页面
					switch(status) {
					  case 5:
						  break;
					  default:
						  finish();
					}
				}
			});
		}
	}
	
	private int getVersionCode() {
		// Stays 0 when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	private boolean isForceUpdate() {
		// The threshold comes from the Umeng online config key force_update_code; a blank value
		// means no forced update.
		String forceVersionCode = MobclickAgent.getConfigParams(this, "force_update_code");
		if(StringUtils.isBlank(forceVersionCode)) {
			return false;
		}
		// A non-numeric config value means no forced update. The installed version code is 0 if the
		// package lookup fails, so any positive forced code then wins.
		try {
			return Integer.parseInt(forceVersionCode.trim()) > getVersionCode();
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private void selectTab(int tabId) {
		// Nothing happens when the bar is absent; each of the five known tab ids is passed
		// unchanged to checkFragment.
		if(getFooterBarFragment() != null)
		switch(tabId) {
		case R.id.tab_main:
			getFooterBarFragment().checkFragment(R.id.tab_main);
			break;
		case R.id.tab_run_chart:
			getFooterBarFragment().checkFragment(R.id.tab_run_chart);
			break;
		case R.id.tab_market:
			getFooterBarFragment().checkFragment(R.id.tab_market);
			break;
			
		case R.id.tab_healthy_circle:
			getFooterBarFragment().checkFragment(R.id.tab_healthy_circle);
			break;
		case R.id.tab_my:
			getFooterBarFragment().checkFragment(R.id.tab_my);
			break;
		}
	}
}
