/*
 * Runs one activity whose pages are fragments kept in an in-memory stack, mFragmentStack, where
 * stackIndex marks the entry being shown. Starting a page creates its class, adds it to the
 * content container, pushes it and hides every other entry. Going back lowers stackIndex at once
 * and shows the lower entry, then FragmentHandler messages remove the upper fragments 550 ms
 * later. A bottom bar container is shown or hidden, and the content margin adjusted, by whether
 * the shown page has a foot menu. Subclasses supply the first page and the bar through the two
 * abstract init hooks, which onCreate runs once.
 */
package com.solverex.framework;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.solverex.R;
import com.solverex.util.DensityUtils;
import com.solverex.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class UiFrameworkActivity extends BaseActivity {

	/**
	 * The trimming and class-based pop methods all skip entry 0, so the first page pushed stays at
	 * the bottom; order matches push order.
	 */
	private ArrayList<AngBaseFragment> mFragmentStack = new ArrayList<AngBaseFragment>();
	private FragmentHandler mUiHandler;
	/**
	 * Compared with stackIndex after a push: once it exceeds 10, entry 1 is dropped, so when
	 * stackIndex tracks the top the stack holds at most 11 pages.
	 */
	private static final int FD_UI_FRAME_STACK_MAX_LENGTH = 10;

	private View footMenuFragmentView;
	private View contentFragmentView;
	/**
	 * -1 means empty; otherwise the shown entry, which after a back press sits below the top until
	 * the delayed removal runs.
	 */
	private int stackIndex = -1;
	/**
	 * Class name of the last page started or revealed; startFragment will not open this same class
	 * again unless clearStack is set or isCanOpen returns true.
	 */
	private String mCurrentFragmentClassName = "";
	/**
	 * Class of the last tab page opened through startMenuFragment; backFragment uses it to return
	 * to that tab.
	 */
	private String mCurrentFooterFragmentClassName = "";
	/**
	 * Guards init so the initial page and bar are added at most once per instance.
	 */
	private boolean isAwake = false;
	/**
	 * Delay in milliseconds before pages popped by popLeastFragment are removed from the fragment
	 * manager.
	 */
	private static final int REMOVE_FRAGMENT_OVER_TIME = 550;
	/**
	 * Result replayed by showFragmentByIndex to a revealed page that holds a request code; set
	 * only through setFragmentResult.
	 */
	private int resultCode = 0;
	private Intent data;

	private int mFooterTabIndex;// 底部导航的tab名称索引

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_frame_activity);
		init();
		// Restored after init(), so the fragments created by the init hooks see this field's
		// default of 0, not the saved tab.
		if (savedInstanceState != null)
			mFooterTabIndex = savedInstanceState.getInt("mFooterTabIndex");
	}

	private void init() {
		mUiHandler = new FragmentHandler();

		if (!isAwake) {
			initMainFragment();
			initBottomBarFragment();
			footMenuFragmentView = findViewById(R.id.frame_bottom_bar_container);
			contentFragmentView = findViewById(R.id.frame_fragment_container);
			isAwake = true;
		}
	}

	/**
	 * 通过Activity启动fragment
	 * 
	 * @param cls
	 * @param data
	 */
	public void startFragment(Fragment targetFragment, Class<?> cls, Bundle data, boolean clearStack) {
		startFragment(targetFragment, cls, data, clearStack, true);
	}
	
	/**
	 * 通过Activity启动fragment
	 * 
	 * @param cls
	 * @param data
	 */
	public void startFragmentForResult(Fragment targetFragment, Class<?> cls, Bundle data, int requestCode) {
		// The request code is stored on the page now in the container, not on the new one, so that
		// page receives the result when it is revealed again.
		startFragment(targetFragment, cls, data, false, true, requestCode);
		
	}

	public void startFragmentForResult(Class<?> cls, Bundle data, int requestCode) {
		startFragment(null, cls, data, false, true, requestCode);
	}

	public void startFragment(Class<?> cls, Bundle data) {
		startFragment(null, cls, data, false, true);
	}

	/**
	 * Tab pages are reused: an existing instance of cls anywhere in the stack is shown in place,
	 * without animation and without pausing the others; otherwise a new one is pushed without
	 * animation.
	 */
	public void startMenuFragment(Class<?> cls, Bundle data) {
		if (cls != null)
			mCurrentFooterFragmentClassName = cls.getName();
		
		if(cls != null){
			// 查询菜单是否已经在缓存中
			for (int i = 0; i < mFragmentStack.size(); i++) {
				if (mFragmentStack.get(i).getClass().getName().equals(cls.getName())) {
					showFragmentByIndex(i, false, false);
					return;
				}
			}
			startFragment(null, cls, data, false, false);
		}
	}

	private void startFragment(Fragment targetFragment, Class<?> cls, Bundle data, boolean clearStack, boolean hasAnimation) {
		startFragment(targetFragment, cls, data, clearStack, hasAnimation, -1);
	}
	/**
	 * 通过Activity启动fragment
	 * 
	 * @param cls
	 * @param data
	 */
	private void startFragment(Fragment targetFragment, Class<?> cls, Bundle data, boolean clearStack, boolean hasAnimation, int requestCode) {
		/** 防止fragment内防止因跳转过快多次现象 */
		if (!mCurrentFragmentClassName.equals(cls.getName()) || clearStack || isCanOpen(cls.getName())) {
			// Reached only when cls differs from the current page, clearStack is set or isCanOpen
			// returns true, so two quick taps on the same page class open it once.
			try {
				// cls needs a public no-argument constructor and must extend AngBaseFragment; any
				// failure from here on is logged and the start is dropped.
				AngBaseFragment frag = (AngBaseFragment) cls.newInstance();

				// A null bundle is replaced by an empty one, so started pages always get non-null
				// arguments.
				if (data == null) {
					data = new Bundle();
				}
				if (data != null) {
					frag.setArguments(data);
				}
				
				// Clearing runs before the push, so with clearStack the stack ends as the root
				// plus the new page.
				if (clearStack)
					popAllFragmentButOne();
				
				if(requestCode != -1){
					// The page in the container must be an AbsBaseFragment; its stored code later
					// makes showFragmentByIndex call its onActivityResult when it is revealed.
					AbsBaseFragment absFragment = (AbsBaseFragment) getCurrentFragment();
					if (absFragment != null) {
						absFragment.setRequestCode(requestCode);
					}
				}
				
				if(targetFragment != null)
					frag.setTargetFragment(targetFragment, 0);

				mCurrentFragmentClassName = cls.getName();
				// Pages that show the bottom bar open without the slide animation.
				if (frag.isHasFootMenuFragment()) {
					hasAnimation = false;
				}
				switchFootMenuFragment(frag);
				FragmentTransaction ft = obtainFragmentTransaction(hasAnimation, true);

				ft.add(R.id.frame_fragment_container, frag, frag.getName());
				// showFragmentByIndex commits its transactions before this add is committed, so
				// the new page is not yet added there and gets no direct onResume or result call.
				showFragmentByIndex(pushOneFragment(frag), true);
				ft.commitAllowingStateLoss();
				// Runs the queued transactions now so the page is in place before the caller
				// continues.
				getSupportFragmentManager().executePendingTransactions();
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.logException("startFragment", e);
			}
		}
	}

	/**
	 * 获取最顶层的fragment
	 * 
	 * @return
	 */
	public Fragment getCurrentVisibleFragment() {
		// Returns the first visible fragment in the manager's list other than the bottom bar, or
		// null; unlike getCurrentShowFragment it is not limited to the stack.
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

		Fragment visibleFrag = null;
		for (Fragment fragment : fragmentList) {
			if (fragment != null && fragment.isVisible() && !(fragment instanceof FooterBarFragment)) {
				visibleFrag = fragment;
				break;
			}
		}
		return visibleFrag;
	}

	/**
	 * 获取fragment容器中当前的fragment
	 * 
	 * @return
	 */
	public Fragment getCurrentFragment() {
		// During the 550 ms after a back press the popped page is still added, so this can return
		// that hidden page.
		return getSupportFragmentManager().findFragmentById(R.id.frame_fragment_container);
	}
	

	/**
	 * 获取当前可见的fragment
	 * 
	 * @return
	 */
	public Fragment getCurrentShowFragment() {
		Fragment fragment = null;
		// Scans from the bottom, so if more than one stack page is visible the lowest one wins.
		for (int i = 0; i < mFragmentStack.size(); i++) {
			AngBaseFragment f = mFragmentStack.get(i);
			if (f != null && f.isVisible()) {
				fragment = f;
				break;
			}
		}
		return fragment;
	}

	/**
	 * 获取底部用导航条的fragment
	 * 
	 * @return
	 */
	public FooterBarFragment getFooterBarFragment() {
		return (FooterBarFragment) getSupportFragmentManager().findFragmentById(R.id.frame_bottom_bar_container);
	}

	/**
	 * 开启底部导航条Fragment
	 * 
	 * @param taskbarClass
	 *            fragment类
	 * @param param
	 */
	public void startFragmentToBottomBar(Class<?> taskbarClass, Bundle param) {
		try {

			// The bar is added without animation and is never pushed onto mFragmentStack; only
			// instantiation errors are caught.
			AngBaseFragment baseFragment = (AngBaseFragment) taskbarClass.newInstance();
			baseFragment.setArguments(param);
			FragmentTransaction trancation = obtainFragmentTransaction(false, true);
			trancation.add(R.id.frame_bottom_bar_container, baseFragment, baseFragment.getName());
			trancation.commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	public void backFragment(String fragmentName) {
		// With stackIndex 0 or -1 there is nothing to go back to, so the call does nothing.
		if (stackIndex > 0) {
			int fragmentStackIndex = popLeastFragment(fragmentName);
			if (mFragmentStack.size() > fragmentStackIndex && fragmentStackIndex >= 0) {
				AngBaseFragment fragment = mFragmentStack.get(fragmentStackIndex);
				// If the revealed page shows the bottom bar, jump to the stack entry of the last
				// selected tab instead, so back lands on that tab.
				if (fragment != null && fragment.isHasFootMenuFragment() && fragment.getName() != this.mCurrentFooterFragmentClassName) {
					int n = mFragmentStack.size();
					for (int i = 0; i < n; i++) {
						if (mFragmentStack.get(i).getClass().getName().equals(this.mCurrentFooterFragmentClassName)) {
							fragmentStackIndex = i;
							break;
						}
					}
				}
			}
			// isPushOrPop false gives the right-slide animation and skips pausing the hidden
			// pages.
			showFragmentByIndex(fragmentStackIndex, false);
		}
	}

	/**
	 * 缓存fragment
	 * 
	 * @param fragment
	 */
	private int pushOneFragment(AngBaseFragment fragment) {

		if (mFragmentStack != null) {
			mFragmentStack.add(fragment);
			// Returns the new top index, which startFragment passes to showFragmentByIndex.
			increaseStackIndex();
		}
		Log.i("test", "移除超出长度前 stackindex:" + stackIndex);
		// Example: with 11 pages and stackIndex 10, a push gives 12 pages and stackIndex 11, so
		// entry 1 is removed and the top becomes index 10.
		if (stackIndex > FD_UI_FRAME_STACK_MAX_LENGTH) {
			getSupportFragmentManager().beginTransaction().remove(mFragmentStack.get(1)).commitAllowingStateLoss();
			getSupportFragmentManager().executePendingTransactions();
			mFragmentStack.remove(1);
			decreaseStackIndex();
			Log.i("test", "移除超出长度后 stackindex:" + stackIndex);
		}

		// Resynced to the top, so a stackIndex lowered by a pending back press does not carry
		// over.
		stackIndex = mFragmentStack.size() - 1;
		return stackIndex;

	}

	/**
	 * 移除栈中（栈底除外）所有指定类名的fragment
	 * 
	 * @param clsName
	 */
	public void popFragmentByClassName(String clsName) {
		// Needs at least two entries and a non-empty name; otherwise nothing changes.
		if (mFragmentStack != null && mFragmentStack.size() > 1 && !TextUtils.isEmpty(clsName)) {
			int size = mFragmentStack.size() - 1;
			@SuppressWarnings("unchecked")
			ArrayList<AngBaseFragment> clonList = (ArrayList<AngBaseFragment>) mFragmentStack.clone();

			// Walking from the top down removes indices from mFragmentStack without shifting those
			// not yet visited; i stops at 1, so the root stays even if its class matches.
			for (int i = size; i > 0; i--) {
				final AngBaseFragment angBaseFragment = clonList.get(i);
				if (clsName.equals(angBaseFragment.getClass().getName())) {

					getSupportFragmentManager().beginTransaction().remove(angBaseFragment).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
					mFragmentStack.remove(i);
				}
			}

			clonList.clear();
			// The new top becomes current and is shown without animation or pausing.
			stackIndex = mFragmentStack.size() - 1;
			mCurrentFragmentClassName = mFragmentStack.get(stackIndex).getClass().getName();
			showFragmentByIndex(stackIndex, false, false);
		}
	}
	
	public void popVideoFragment() {
		
	}

	/**
	 * 移除栈中（栈底除外）所有指定类的fragment
	 * 
	 * @param clss
	 */
	public void popFragment(Class<?> clss) {
		// Same steps as popFragmentByClassName, matched against the name of the given Class.
		if (mFragmentStack != null && mFragmentStack.size() > 1) {
			int size = mFragmentStack.size() - 1;
			@SuppressWarnings("unchecked")
			ArrayList<AngBaseFragment> clonList = (ArrayList<AngBaseFragment>) mFragmentStack.clone();

			for (int i = size; i > 0; i--) {
				final AngBaseFragment angBaseFragment = clonList.get(i);
				String clsName = angBaseFragment.getClass().getName();
				if (clss.getName().equals(clsName)) {

					getSupportFragmentManager().beginTransaction().remove(angBaseFragment).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
					mFragmentStack.remove(i);
				}
			}
			clonList.clear();
			stackIndex = mFragmentStack.size() - 1;
			mCurrentFragmentClassName = mFragmentStack.get(stackIndex).getClass().getName();
			showFragmentByIndex(stackIndex, false, false);
		}
	}

	/**
	 * 移除最少的一页fragment并返回ui
	 * 
	 * @param fragmentName
	 */
	public int popLeastFragment(String fragmentName) {
		/** 支持从最后的fragment移除 */
		if (mFragmentStack != null && mFragmentStack.size() > 1) {
			// A top page that shows the bottom bar acts as a tab root and is not popped;
			// stackIndex is then returned unchanged.
			if (stackIndex < 0 || stackIndex >= mFragmentStack.size() || !mFragmentStack.get(stackIndex).isHasFootMenuFragment()) {
				// Removal is posted for 550 ms later: by name as message 2 when a name is given,
				// otherwise everything above the lowered stackIndex as message 1.
				if (!TextUtils.isEmpty(fragmentName)) {
					Message msg = new Message();
					msg.what = 2;
					msg.obj = fragmentName;
					mUiHandler.sendMessageDelayed(msg, REMOVE_FRAGMENT_OVER_TIME);
				} else {
					mUiHandler.sendEmptyMessageDelayed(1, REMOVE_FRAGMENT_OVER_TIME);
				}
				// Lowered now rather than when the message runs, so the caller can show the lower
				// page at once; it stops at 0.
				decreaseStackIndex();
			}
		}
		return stackIndex;
	}

	public void removeFragment(String fragmentName) {

		// Posted without delay; message 3 removes the named page and then shows the top of what
		// remains.
		Message msg = new Message();
		msg.what = 3;
		msg.obj = fragmentName;
		mUiHandler.sendMessage(msg);
	}

	/**
	 * 清理stackIndex之上的fragment
	 */
	private void removeFragmentByStackIndex() {
		// Example: 4 entries and stackIndex 1 give n 2, and removing at index 2 twice drops the
		// original entries 2 and 3.
		int n = mFragmentStack.size() - stackIndex - 1;
		for (int i = 0; i < n; i++) {
			Log.i("test", "移除中size:" + mFragmentStack.size() + " stackindex:" + stackIndex);
			if (mFragmentStack.size() > 0 && mFragmentStack.size() > stackIndex + 1) {

				getSupportFragmentManager().beginTransaction().remove(mFragmentStack.get(stackIndex + 1)).commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				mFragmentStack.remove(stackIndex + 1);
			}
			Log.i("test", "移除后 size:" + mFragmentStack.size());
		}

		// Clamped so the class lookup reads the root when stackIndex was -1.
		if (stackIndex <= 0) {
			stackIndex = 0;
		}
		mCurrentFragmentClassName = mFragmentStack.get(stackIndex).getClass().getName();
	}

	/**
	 * 清除所有pageViewFragment
	 */
	public void popAllFragment() {
		try {
			// Removes every page including the root and resets stackIndex to -1, but leaves a
			// one-page stack as is; exceptions are only printed.
			if (mFragmentStack != null && mFragmentStack.size() != 1) {
				int n = mFragmentStack.size();
				for (int i = 0; i < n; i++) {
					getSupportFragmentManager().beginTransaction().remove(mFragmentStack.get(i)).commitAllowingStateLoss();
					getSupportFragmentManager().executePendingTransactions();
				}

				mFragmentStack.clear();
				stackIndex = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 仅保留栈底的fragment
	 */
	private void popAllFragmentButOne() {
		// Removes from the top down to index 1 and makes the root current without showing it, as
		// startFragment pushes a new page right after.
		if (mFragmentStack != null && mFragmentStack.size() > 1) {

			int n = mFragmentStack.size() - 1;
			for (int i = n; i > 0; i--) {
				getSupportFragmentManager().beginTransaction().remove(mFragmentStack.get(i)).commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				mFragmentStack.remove(i);
			}

			stackIndex = 0;
			mCurrentFragmentClassName = mFragmentStack.get(stackIndex).getClass().getName();
		}
	}

	/**
	 * 将需要显示的fragment显示在最上
	 * 
	 * @param index
	 */
	private void showFragmentByIndex(int index, boolean isPushOrPop) {
		showFragmentByIndex(index, isPushOrPop, true);
	}

	private void showFragmentByIndex(int index, boolean isPushOrPop, boolean isShowAnimation) {
		try {
			// Each entry gets its own committed transaction: the target is shown and every other
			// entry hidden, and with isPushOrPop set, visible unpaused pages get onPause. An
			// out-of-range index hides every page, and the bar then keeps its state.
			for (int i = 0; i < mFragmentStack.size(); i++) {
				AngBaseFragment f = mFragmentStack.get(i);
				FragmentTransaction ft = obtainFragmentTransaction(isShowAnimation, isPushOrPop);
				if (index == i) {
					if (f.isAdded()) {
						// An added target with a request code other than -1 first gets the
						// activity-wide result from setFragmentResult, then onResume is called on
						// it directly.
						if (f.getRequestCode() != -1) {
							f.onActivityResult(f.getRequestCode(), resultCode, data);
						}
						f.onResume();
					}
					ft.show(f);
				} else {
					if (f.isAdded() && !f.isHidden() && !f.isPaused() && isPushOrPop) {
						f.onPause();
					}
					ft.hide(f);
				}
				ft.commitAllowingStateLoss();
			}

			if (index >= 0 && index < mFragmentStack.size()) {
				AngBaseFragment f = mFragmentStack.get(index);
				switchFootMenuFragment(f);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 根据fragment判断底部菜单是否显示
	 * 
	 * @param backgroundFragment
	 */
	public void switchFootMenuFragment(AngBaseFragment backgroundFragment) {
		setFootMenuFragmentViewVisible(backgroundFragment.isHasFootMenuFragment());
	}

	/**
	 * isPushOrPop为true,false分别是向左右滑动动画
	 * 
	 * @param hasAnimation
	 * @param isPushOrPop
	 * @return
	 */
	private FragmentTransaction obtainFragmentTransaction(boolean hasAnimation, boolean isPushOrPop) {
		// Push uses the left-slide pair and pop the right-slide pair; without animation the
		// transaction is plain.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (hasAnimation) {
			if (isPushOrPop) {
				ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
			} else {
				ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			}
		}
		return ft;
	}

	private void increaseStackIndex() {
		stackIndex++;
	}

	private void decreaseStackIndex() {
		// Stops at 0, so this never lowers stackIndex to -1.
		if (stackIndex - 1 >= 0)
			stackIndex--;
	}

	public int getStackIndex() {
		return stackIndex;
	}

	/**
	 * 根据name查找并移除
	 * 
	 * @param fragmentName
	 */
	private void removeFragmentByName(String fragmentName) {
		// Removes only the first entry whose getName equals fragmentName; the loop breaks after
		// it, and the size check guards against the list having shrunk.
		int n = mFragmentStack.size();
		for (int i = 0; i < n; i++) {
			try {
				if (i >= mFragmentStack.size()) {
					return;
				}
				AngBaseFragment f = mFragmentStack.get(i);
				if (!f.getName().equals(fragmentName)) {
					continue;
				}
				getSupportFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
				getSupportFragmentManager().executePendingTransactions();
				mFragmentStack.remove(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// Example: stackIndex -1 becomes 0, and stackIndex 3 with 3 entries left becomes 2.
		if (stackIndex <= 0)
			stackIndex = 0;
		else if (mFragmentStack.size() > 0 && stackIndex >= mFragmentStack.size())
			stackIndex = mFragmentStack.size() - 1;

		mCurrentFragmentClassName = mFragmentStack.get(stackIndex).getClass().getName();
		LogUtils.logVerbose("test", "mCurrentFragmentClassName==" + mCurrentFragmentClassName);

	}

	@Override
	protected void onDestroy() {
		// Drops pending delayed removals so none run against the destroyed activity.
		if (mUiHandler != null)
			mUiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();

	}

	/**
	 * 移除或者添加底部条view
	 * 
	 * @param bool
	 *            true:显示 false:消失
	 */
	public void setFootMenuFragmentViewVisible(boolean bool) {
		// Acts only on a visibility change: hiding the bar zeroes the content's bottom margin, and
		// showing it sets 55 dp in pixels so pages end above the bar.
		if (footMenuFragmentView != null)
			if (!bool && footMenuFragmentView.getVisibility() == View.VISIBLE) {
				footMenuFragmentView.setVisibility(View.GONE);
				if (contentFragmentView != null)
					((FrameLayout.LayoutParams) contentFragmentView.getLayoutParams()).bottomMargin = 0;
			} else if (bool && footMenuFragmentView.getVisibility() != View.VISIBLE) {
				footMenuFragmentView.setVisibility(View.VISIBLE);
				if (contentFragmentView != null)
					((FrameLayout.LayoutParams) contentFragmentView.getLayoutParams()).bottomMargin = DensityUtils.dip2px(getApplicationContext(), 55.0F);
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode1, Intent data) {
		super.onActivityResult(requestCode, resultCode1, data);
		LogUtils.logWarn("onActivityResult", "onActivityResult=====");
		// Forwarded only to the lowest visible page in the stack, never to the bar.
		Fragment curFragment = getCurrentShowFragment();
		if (curFragment != null && curFragment.isVisible()) {
			curFragment.onActivityResult(requestCode, resultCode1, data);
		}

	}

	/**
	 * 结束当前fragment时标记回调给启动它的fragment的结果，只接受0和1，其余记为-1
	 * 
	 * @param _resultCode
	 */
	public void setFragmentResult(int _resultCode) {
		// Example: 1 stays 1, while 2 or -5 becomes -1.
		if (_resultCode == 0 || _resultCode == 1) {
			resultCode = _resultCode;
		} else {
			resultCode = -1;
		}

	}

	public void setFragmentResult(int _resultCode, Intent data) {
		// Also replaces the stored data; the one-argument form leaves earlier data in place.
		this.data = data;
		if (_resultCode == 0 || _resultCode == 1) {
			resultCode = _resultCode;
		} else {
			resultCode = -1;
		}

	}
	
	/**
	 * 设置是否添加fragment的限制，true:可以添加 false:不可以添加
	 * 
	 * @return
	 */
	public boolean isCanOpen(String clsName) {
		
		// Returns false here, so only a different class or clearStack opens a page; a subclass can
		// override this to allow repeats.
		return false;
	}

	@Override
	public void onBackPressed() {
		// Any exception from the default back handling is printed and swallowed.
		try {
			super.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFooterIndex(int currTabIndex) {
		mFooterTabIndex = currTabIndex;
	}

	public int getFooterIndex() {
		return mFooterTabIndex;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("mFooterTabIndex", mFooterTabIndex);
	}

	protected abstract void initMainFragment();

	protected abstract void initBottomBarFragment();

	/**
	 * 监听
	 * 
	 */
	protected class FragmentHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			try {
				// 1 trims everything above stackIndex, 2 removes by name, and 3 removes by name
				// and then shows the new top with the pop animation.
				switch (msg.what) {
				case 1:
					removeFragmentByStackIndex();
					break;
				case 2:
					removeFragmentByName((String) msg.obj);
					break;
				case 3:
					removeFragmentByName((String) msg.obj);
					if (mFragmentStack.size() >= 1) {
						showFragmentByIndex(mFragmentStack.size() - 1, false);
					}
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
