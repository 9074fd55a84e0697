/*
 * Shows the day's flash-sale sessions as swipeable pages, with a tab strip above them and one tab
 * per session. Each page lists that session's products and counts down to its time. A request
 * sends its result to onTaskResult, which builds the tabs and hands the session list to a
 * background looper thread. That thread checks BuyingRemindDao for saved reminders, sets each
 * product's remind flag, and posts the same list back to mHandler. mHandler then fills mList,
 * which the pager adapter shares, and picks a tab. mServerTime is set from each response and
 * advanced every second; the countdowns and the reminder button measure against it.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.db.dao.BuyingRemindDao;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.TodayBuyingBean;
import com.solverex.util.DensityUtils;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.LogUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.reminder.ReminderManager;

import java.util.ArrayList;

/**
 * Loads the session list, keeps a local server clock, and runs reminder lookups off the main
 * thread before the pages are drawn.
 */
public class TodayBuyingActivity extends BaseTaskActivity implements
		OnClickListener {

	private static final String TAG = TodayBuyingActivity.class.getSimpleName();
	/**
	 * Used as the message code both for the background handler and for mHandler, so one constant
	 * labels both legs of the round trip.
	 */
	private static final int REFRESH_REMIND = 1001;
	/**
	 * Request code that onTaskResult matches to recognise the sale-list response.
	 */
	private static final int GET_TODAY_BUY = 1078;
	/**
	 * Passed by reference into ViewPagerAdapter, so clearing or adding here changes what the pager
	 * shows; notifyDataSetChanged must follow any change.
	 */
	private ArrayList<TodayBuyingBean.Time> mList = new ArrayList<TodayBuyingBean.Time>();
	private ViewPager mViewPager;
	private LooperThread mLooperThread;
	private LinearLayout mRadioText;
	private View mLoadFailedView;
	/**
	 * Milliseconds from the last response, advanced by mTimer. Each session's remaintime is
	 * subtracted from it, so both values are read on the same clock.
	 */
	private long mServerTime;
	/**
	 * Page requested through the "pageindex" extra; -1 means none was given. It is not reset, so
	 * every later reload selects the same page again.
	 */
	private int mPageIndex;
	private Handler mTimer = new Handler();
	/**
	 * Built with no Looper argument while the activity is being created, so it binds to the main
	 * thread; UI work after the background lookup runs here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_REMIND:
				boolean isSet = false;
				@SuppressWarnings("unchecked")
				ArrayList<TodayBuyingBean.Time> timeList = (ArrayList<TodayBuyingBean.Time>) msg.obj;
				mList.clear();
				mList.addAll(timeList);
				mPagerAdapter.notifyDataSetChanged();
				// 找到第一个状态为1的场次并默认选中
				int firstIndex = -1;
				for (int i = 0; i < timeList.size(); i++) {
					if (timeList.get(i).getStatus() == 1) {
						if (firstIndex == -1) {
							firstIndex = i;
						}
					}
				}
				if (firstIndex != -1) {
					setTabIndex(firstIndex);
					isSet = true;
				}
				if (mPageIndex != -1) {
					setTabIndex(mPageIndex);
					isSet = true;
				}
				if (!isSet) {
					setTabIndex(0);
				}
				break;
			}
		}
	};
	private ViewPagerAdapter mPagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// 批量更新提醒状态
		mLooperThread = new LooperThread();
		mLooperThread.setName(TAG);
		mLooperThread.start();
		mPageIndex = getIntent().getIntExtra("pageindex", -1);
		getProductsData();
		// 上面已经刷新了一次数据，启动定时器，每秒更新一次服务器时间
		mTimer.postDelayed(new Runnable() {
			@Override
			public void run() {
				mServerTime += 1000;
				mTimer.postDelayed(this, 1000);
			}
		}, 1000);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// A reused instance may be opened for a different page, so the extra is read again and the
		// data reloaded.
		mPageIndex = getIntent().getIntExtra("pageindex", -1);
		getProductsData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background loop and cancels any page countdowns stored as view tags by
		// instantiateItem; otherwise their onFinish could fire a reload after the screen is gone.
		if (mLooperThread != null && mLooperThread.looper != null) {
			mLooperThread.looper.quit();
		}
		mTimer.removeCallbacksAndMessages(null);
		for (int i = 0; i < mViewPager.getChildCount(); i++) {
			Object tag = mViewPager.getChildAt(i).getTag();
			if (tag instanceof CountDownTimer) {
				((CountDownTimer) tag).cancel();
			}
		}
	}

	// 刷新提醒状态
	private void refreshRemindStatus(ArrayList<TodayBuyingBean.Time> timeList) {
		// This field is written on the looper thread. If it is still null, the message is dropped
		// and mList is not filled from this response.
		Handler handler = mLooperThread.handler;
		if (handler != null) {
			handler.obtainMessage(REFRESH_REMIND, timeList).sendToTarget();
		}
	}

	private void initView() {
		setContentView(R.layout.activity_today_buying);
		String title = getIntent().getStringExtra("title");
		// Falls back to the built-in title when the "title" extra is missing or blank.
		setCommonTitleText(StringUtils.isBlank(title) ? "今日必抢" : title);
		setBackImageView(this);
		mLoadFailedView = findViewById(R.id.load_failed);
		findViewById(R.id.click_refresh).setOnClickListener(this);
		mRadioText = (LinearLayout) findViewById(R.id.tab_text);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new ViewPagerAdapter(this, mList);
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps the tab highlight in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				setTabIndex(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void getProductsData() {
		showProgressDialog();
		// The response comes back through onTaskResult with GET_TODAY_BUY as its request code.
		requestAsync(GET_TODAY_BUY, "ShopV2/FasetBuy", "GET",
				TodayBuyingBean.class);
	}

	@Override
	public void onTaskResult(int requestCode, Object reqData, BaseBean resBean) {
		super.onTaskResult(requestCode, reqData, resBean);
		switch (requestCode) {
		case GET_TODAY_BUY:
			dismissProgressDialog();
			// On failure, the pager and tabs are hidden behind the retry view; the click_refresh
			// case in onClick undoes this.
			if (resBean.isStatusSuccess()) {
				final TodayBuyingBean todayBuyingBean = (TodayBuyingBean) resBean;
				mServerTime = todayBuyingBean.getData().getServertime();
				ArrayList<TodayBuyingBean.Time> timeList = todayBuyingBean
						.getData().getTimes();
				// An empty or null session list leaves the existing tabs and pages untouched.
				if (timeList != null && timeList.size() > 0) {
					// Sent before the tabs are built, but the tab selection in mHandler cannot run
					// until this method returns on the main thread, so the tabs exist by then.
					refreshRemindStatus(timeList);
					// Cleared first so that getChildAt(i) below matches the tab just inflated for
					// session i.
					mRadioText.removeAllViews();
					for (int i = 0; i < timeList.size(); i++) {
						View.inflate(mContext, R.layout.today_buying_tab_text,
								mRadioText);
						View tab = mRadioText.getChildAt(i);
						TextView time = (TextView) tab
								.findViewById(R.id.tab_text_time);
						TextView txt = (TextView) tab
								.findViewById(R.id.tab_text_state);
						// The view id is set to the session index, so the click listener can pass
						// v.getId() straight to setTabIndex.
						tab.setId(i);
						time.setText(timeList.get(i).getTitle());
						txt.setText(timeList.get(i).getSubtitle());
						tab.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								setTabIndex(v.getId());
							}
						});
					}
				}
			} else {
				mLoadFailedView.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
				mRadioText.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Styles tab index as selected (22sp, bold, no top padding) and all others as unselected
	 * (18sp, normal, 2dp top padding), then moves the pager to that page.
	 */
	private void setTabIndex(int index) {
		int count = mRadioText.getChildCount();
		for (int j = 0; j < count; j++) {
			View view = mRadioText.getChildAt(j);
			TextView time = (TextView) view.findViewById(R.id.tab_text_time);
			if (j == index) {
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				time.setTypeface(null, Typeface.BOLD);
				view.setBackgroundColor(getResources().getColor(
						R.color.common_ff5d5d));
				time.setPadding(0, 0, 0, 0);
			} else {
				time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
				time.setTypeface(null, Typeface.NORMAL);
				view.setBackgroundColor(getResources().getColor(
						R.color.common_434343));
				time.setPadding(0, DensityUtils.dipToPx(mContext, 2), 0, 0);
			}
		}
		mViewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Closes the screen when the title bar's left button is tapped.
		case R.id.titlebar_left_button:
			finish();
			break;
		// Retry: restores the views hidden on failure and requests again.
		case R.id.click_refresh:
			mLoadFailedView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			mRadioText.setVisibility(View.VISIBLE);
			getProductsData();
			break;
		}
	}

	private void toGoodsDetail(final int productId) {
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra("PRODUCT_ID", productId);
		// Passed to the goods-detail screen as is; its meaning is not shown here.
		intent.putExtra("ENTRANCE_TYPE", 2);
		startActivity(intent);
	}

	/**
	 * One page per session, each a ListView with a countdown header.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		private Context mContext;
		private ArrayList<TodayBuyingBean.Time> mList;

		public ViewPagerAdapter(Context context,
				ArrayList<TodayBuyingBean.Time> list) {
			mContext = context;
			mList = list;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes every notifyDataSetChanged destroy and rebuild all
			// pages. That cancels old timers in destroyItem and starts new ones from the current
			// mServerTime.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(mContext, R.layout.today_buying_page, null);
			ListView listView = (ListView) view.findViewById(R.id.list);
			final TodayBuyingBean.Time time = mList.get(position);
			final ArrayList<TodayBuyingBean.Product> products = time
					.getProducts();
			GridViewAdapter adapter = new GridViewAdapter(mContext, products,
					time.getStatus(), time.getRemaintime());
			View header = View.inflate(mContext,
					R.layout.today_buying_item_header, null);
			final TextView txtTime = (TextView) header.findViewById(R.id.time);
			switch (time.getStatus()) {
			case 0:
				txtTime.setText(getString(R.string.today_buying_txt0));
				break;
			case 1:
			case 2:
				// Countdown length is remaintime minus mServerTime. Example: 1,000,060,000 minus
				// 1,000,000,000 gives 60000, so 60 ticks one second apart. A zero or negative gap
				// starts no timer and leaves the header text at its layout default.
				final long timeRemaining = time.getRemaintime();
				final long timeDiffer = timeRemaining - mServerTime;
				LogUtils.logInfo("--ddssw timeRemaining = " + timeRemaining
						+ " timeNow = " + mServerTime);
				if (timeDiffer > 0) {
					CountDownTimer timer = new CountDownTimer(timeDiffer, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// formatDuration returns three parts, which are joined as a:b:c and
							// put in place of "XXXX" in the status 1 or status 2 template.
							String[] t = StringUtils
									.formatDuration(millisUntilFinished);
							StringBuffer sb = new StringBuffer();
							sb.append(t[0]).append(":").append(t[1])
									.append(":").append(t[2]);
							String txt = null;
							if (time.getStatus() == 1) {
								txt = getString(R.string.today_buying_txt1)
										.replace("XXXX", sb);
							} else if (time.getStatus() == 2) {
								txt = getString(R.string.today_buying_txt2)
										.replace("XXXX", sb);
							}
							txtTime.setText(txt);
						}

						@Override
						public void onFinish() {
							// When a session's countdown ends, the whole list is fetched again so
							// the sessions' statuses can be refreshed.
							getProductsData();
						}
					};
					timer.start();
					// Stored on the page view so destroyItem and onDestroy can cancel it.
					view.setTag(timer);
				}
				break;
			}
			listView.addHeaderView(header);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 减去列表头占用的一项
					int index = position - 1;
					if (index >= 0 && index < products.size()) {
						int productId = products.get(index).getProductid();
						toGoodsDetail(productId);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = ((View) object);
			// Cancels the page's countdown before removal so a discarded page cannot trigger a
			// reload.
			if (view != null && view.getTag() != null
					&& view.getTag() instanceof CountDownTimer) {
				((CountDownTimer) view.getTag()).cancel();
			}
			container.removeView((View) object);
		}
	}

	/**
	 * Backs each page's ListView, one row per product. mTitleStatus, the session status, picks the
	 * row layout.
	 */
	private class GridViewAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<TodayBuyingBean.Product> mList;
		private int mTitleStatus;
		private long mRemainingTime;

		public GridViewAdapter(Context context,
				ArrayList<TodayBuyingBean.Product> list, int titleStatus,
				long remainingTime) {
			mContext = context;
			mList = list;
			mTitleStatus = titleStatus;
			mRemainingTime = remainingTime;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int index) {
			return mList.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled through the ViewHolder tag, so each branch below resets
			// visibility, texts and click listeners rather than relying on defaults.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				view = inflater.inflate(R.layout.today_buying_item, null);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.price = (TextView) view.findViewById(R.id.price);
				holder.originalPrice = (TextView) view
						.findViewById(R.id.origin_price);
				holder.button = (TextView) view.findViewById(R.id.btn);
				holder.percent = (TextView) view.findViewById(R.id.percent);
				holder.buyCount = (TextView) view.findViewById(R.id.buy_count);
				holder.awaitText = (TextView) view.findViewById(R.id.await);
				holder.image = (ImageView) view.findViewById(R.id.img);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.percent_progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final TodayBuyingBean.Product product = mList.get(index);
			holder.name.setText(product.getProductname());
			String percent = mContext
					.getString(R.string.today_buying_count).replace("XXXX",
							product.getSoldpercent() + "%");
			holder.percent.setText(percent);
			holder.progressBar.setProgress(product.getSoldpercent());
			String buycount = mContext.getString(R.string.today_buying_count)
					.replace("XXXX", product.getSoldcount());
			holder.buyCount.setText(buycount);
			StringBuffer price = new StringBuffer();
			price.append(mContext.getString(R.string.order_price_sign)).append(
					product.getSellingprice());
			StringBuffer originPrice = new StringBuffer();
			originPrice
					.append(mContext.getString(R.string.order_price_sign))
					.append(product.getOriginalprice());
			holder.price.setText(price);
			holder.originalPrice.setText(originPrice);
			// Session status 0 greys out progress and disables the button; 1 shows live progress
			// with a buy button keyed on the product status; 2 hides progress and shows the remind
			// toggle.
			switch (mTitleStatus) {
			case 0:
				holder.buyCount.setVisibility(View.VISIBLE);
				holder.percent.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.awaitText.setVisibility(View.GONE);
				holder.progressBar
						.setBackgroundResource(R.drawable.main_icon_progress_grey_pressed);
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progress_layer2));
				holder.button.setOnClickListener(null);
				holder.button.setText(R.string.today_buying_state3);
				holder.button.setTextColor(mContext.getResources().getColor(
						R.color.common_c8c8c8));
				holder.button
						.setBackgroundResource(R.drawable.general_line_round_grey);
				break;
			// 抢购中
			case 1:
				holder.buyCount.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.percent.setVisibility(View.VISIBLE);
				holder.awaitText.setVisibility(View.GONE);
				holder.progressBar
						.setBackgroundResource(R.drawable.general_arrow_speed_normal);
				holder.progressBar.setProgressDrawable(getResources()
						.getDrawable(R.drawable.progress_layer));
				// Product status 0 opens the detail screen; 1 shows a greyed button with no click
				// action.
				switch (product.getStatus()) {
				case 0:
					holder.button.setText(R.string.today_buying_state1);
					holder.button.setTextColor(mContext.getResources().getColor(
							R.color.white));
					holder.button
							.setBackgroundResource(R.drawable.comm_btn_nextfinish_normal);
					holder.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toGoodsDetail(product.getProductid());
						}
					});
					break;
				case 1:
					holder.button.setText(R.string.today_buying_state2);
					holder.button.setTextColor(mContext.getResources().getColor(
							R.color.common_c8c8c8));
					holder.button
							.setBackgroundResource(R.drawable.general_line_c8c8c8);
					holder.button.setOnClickListener(null);
					break;
				}
				break;
			// 未开始
			case 2:
				holder.buyCount.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
				holder.percent.setVisibility(View.GONE);
				holder.awaitText.setVisibility(View.VISIBLE);
				switch (product.getRemindstatus()) {
				// 提醒我
				case 0:
					holder.button.setText(R.string.today_buying_state4);
					holder.button.setTextColor(mContext.getResources().getColor(
							R.color.white));
					holder.button
							.setBackgroundResource(R.drawable.general_btn_3ac995);
					holder.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// 距开始不足两分钟时不再设置提醒
							if (mRemainingTime
									- mServerTime < 120000L) {
								showToast(R.string.tip_begin_soon);
							} else {
								// Saves a row keyed by product and session time, then sets an
								// alarm for that time with the current pager page.
								BuyingRemindDao.getInstance().insert(
										product.getProductid(), mRemainingTime);
								product.setRemindstatus(1);
								GridViewAdapter.this.notifyDataSetChanged();
								ReminderManager.getInstance().setAlarm(
										mRemainingTime,
										mViewPager.getCurrentItem());
								showToast(R.string.tip_remind);
							}
						}
					});
					break;
				// 取消提醒
				case 1:
					holder.button.setText(R.string.today_buying_state5);
					holder.button.setTextColor(mContext.getResources().getColor(
							R.color.common_3ac995));
					holder.button
							.setBackgroundResource(R.drawable.general_btn_3ac995_press);
					holder.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							product.setRemindstatus(0);
							GridViewAdapter.this.notifyDataSetChanged();
							// 该时间点只剩这一条提醒时才取消闹钟
							int count = BuyingRemindDao.getInstance()
									.countByRemindTime(mRemainingTime);
							if (count <= 1) {
								ReminderManager.getInstance().cancelAlarm(
										mRemainingTime);
							}
							BuyingRemindDao.getInstance()
									.deleteByProductAndTime(
											product.getProductid(),
											mRemainingTime);
							showToast(R.string.tip_remind_cancel);
						}
					});
					break;
				}
				break;
			}
			// Requests the "_250_250" variant of the image name, with a placeholder shown while it
			// loads.
			ImageLoaderUtils.displayImageCacheableWithPlaceholder(
					FileNameUtils.appendToFileName(product.getImage(),
							"_250_250"), holder.image,
					R.drawable.comme_picture_loading, true);
			return view;
		}

		private class ViewHolder {
			TextView name;
			TextView price;
			TextView originalPrice;
			TextView button;
			TextView percent;
			ProgressBar progressBar;
			TextView buyCount;
			ImageView image;
			TextView awaitText;
		}
	}

	/**
	 * 带Looper的子线程，用于在后台读取提醒数据.
	 */
	private class LooperThread extends Thread {
		/**
		 * Assigned inside run() on the background thread and read from the main thread in
		 * onDestroy and refreshRemindStatus; both are null until run() reaches them.
		 */
		Looper looper;
		Handler handler;

		@Override
		public void run() {
			// 创建Looper
			Looper.prepare();
			looper = Looper.myLooper();
			// Drops saved reminders older than mServerTime. Each product's remind flag is then set
			// to 1 if any row matches its id and its session's remaintime, or 0 if none does. The
			// bean objects are changed in place on this thread before the same list goes to
			// mHandler.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case REFRESH_REMIND:
						// 清除本地过时的提醒数据
						BuyingRemindDao.getInstance().deleteBeforeTime(
								mServerTime);
						// 刷新当前的提醒状态
						@SuppressWarnings("unchecked")
						ArrayList<TodayBuyingBean.Time> timeList = (ArrayList<TodayBuyingBean.Time>) msg.obj;
						for (int i = 0; i < timeList.size(); i++) {
							TodayBuyingBean.Time time = timeList.get(i);
							ArrayList<TodayBuyingBean.Product> products = time
									.getProducts();
							for (int j = 0; j < products.size(); j++) {
								TodayBuyingBean.Product product = products
										.get(j);
								int count = BuyingRemindDao.getInstance()
										.countByProductAndTime(
												product.getProductid(),
												time.getRemaintime());
								if (count > 0) {
									product.setRemindstatus(1);
								} else {
									product.setRemindstatus(0);
								}
							}
						}
						// 交给主线程刷新界面
						mHandler.obtainMessage(REFRESH_REMIND, timeList)
								.sendToTarget();
						break;
					}
				}
			};
			// Blocks here, handling messages until onDestroy calls looper.quit().
			Looper.loop();
		}
	}
}
