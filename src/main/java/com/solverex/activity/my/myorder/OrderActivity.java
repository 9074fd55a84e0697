/*
 * Shows the user's orders in six tabs, each with its own pull-to-refresh list, adapter, trade
 * list, next-page counter and load state. Checking a tab's radio button shows that tab's container
 * and calls getTrades, which sends an async request whose request id comes back as the taskId in
 * onTaskResult. There the returned page is added to the tab's list and the list's paging mode is
 * set from the page size. Taps on buttons inside a row arrive as EventBus Trades events, which
 * open other screens or send action requests; when an action succeeds, the currently checked tab
 * reloads. The activity registers with EventBus in onCreate and unregisters in onDestroy.
 */
package com.solverex.activity.my.myorder;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.solverex.R;
import com.solverex.activity.market.shopcart.ShopCartActivity;
import com.solverex.activity.pay.PaymentActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.MyOrderBean;
import com.solverex.util.LogUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;
import com.solverex.widget.dialog.SingleSelectWheelDialog;
import com.solverex.widget.pulltorefresh.PullToRefreshBase;
import com.solverex.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderActivity extends BaseTaskActivity implements View.OnClickListener {

	private String tag = OrderActivity.class.getName();
	/** 取消订单 */
	public static final int ORDER_SELECT_BUTTON_CANCEL = 6;
	/** 立即支付 */
	public static final int ORDER_SELECT_BUTTON_PAY = 1;
	/** 提醒发货 */
	public static final int ORDER_SELECT_BUTTON_REMIND = 2;
	/** 确认收货 */
	public static final int ORDER_SELECT_BUTTON_SURE = 3;
	/** 评价 */
	public static final int ORDER_SELECT_BUTTON_EV = 4;
	/** 删除订单 */
	public static final int ORDER_SELECT_BUTTON_DE = 5;
	/** 快递信息 */
	public static final int ORDER_SELECT_BUTTON_INFO = 7;
	/** 订单详情 */
	public static final int ORDER_SELECT_BUTTON_DETAILS = 8;
	/** 再次购买 */
	public static final int ORDER_SELECT_BUTTON_BUY_AGAIN = 9;
	/** 我的订单item参数传递 */
	public static String index = "index";
	/**
	 * Chosen tab, numbered 1 to 6, read from the launching intent. It is static, so it is shared
	 * by every instance, and a launch with no extras keeps the value from an earlier launch. The
	 * value 6 also hides the radio group in setView.
	 */
	public static int indexItem = 1;

	/**
	 * Zero-based tab indices used by showComments. setCheck uses 1 to 6 instead. The status sent
	 * to the server for each tab has the same values, 0 to 5.
	 */
	private static final int MY_ORDER_1 = 0;
	private static final int MY_ORDER_2 = 1;
	private static final int MY_ORDER_3 = 2;
	private static final int MY_ORDER_4 = 3;
	private static final int MY_ORDER_5 = 4;
	private static final int MY_ORDER_6 = 5;
	/**
	 * Per-tab request cycle. A state becomes STATE_LOADING after a request is sent. onTaskResult
	 * sets STATE_LOAD_COMPLETED whether or not the request succeeded.
	 */
	private static final int STATE_UNLOAD = 0;// 数据状态
	private static final int STATE_LOADING = 1;// 数据状态
	private static final int STATE_LOAD_COMPLETED = 2;// 数据状态

	private RadioGroup mOrderRg;
	private RadioButton mRb1;
	private RadioButton mRb2;
	private RadioButton mRb3;
	private RadioButton mRb4;
	private RadioButton mRb5;
	private RadioButton mRb6;
	private PullToRefreshListView mlv1;
	private PullToRefreshListView mlv2;
	private PullToRefreshListView mlv3;
	private PullToRefreshListView mlv4;
	private PullToRefreshListView mlv5;
	private PullToRefreshListView mlv6;
	private RelativeLayout mrl1;
	private RelativeLayout mrl2;
	private RelativeLayout mrl3;
	private RelativeLayout mrl4;
	private RelativeLayout mrl5;
	private RelativeLayout mrl6;
	private OrderAdapter mAdapter1;
	private OrderAdapter mAdapter2;
	private OrderAdapter mAdapter3;
	private OrderAdapter mAdapter4;
	private OrderAdapter mAdapter5;
	private OrderAdapter mAdapter6;

	/**
	 * Trades for each tab, passed to the matching adapter through setData. A page-1 result
	 * replaces the contents; later pages are appended.
	 */
	private ArrayList<MyOrderBean.Trades> mOrder1 = new ArrayList<MyOrderBean.Trades>();
	private ArrayList<MyOrderBean.Trades> mOrder2 = new ArrayList<MyOrderBean.Trades>();
	private ArrayList<MyOrderBean.Trades> mOrder3 = new ArrayList<MyOrderBean.Trades>();
	private ArrayList<MyOrderBean.Trades> mOrder4 = new ArrayList<MyOrderBean.Trades>();
	private ArrayList<MyOrderBean.Trades> mOrder5 = new ArrayList<MyOrderBean.Trades>();
	private ArrayList<MyOrderBean.Trades> mOrder6 = new ArrayList<MyOrderBean.Trades>();
	private ArrayList<MyOrderBean.Trades> mtemp = new ArrayList<MyOrderBean.Trades>();

	/**
	 * Number of trades asked for per page. A result of exactly this size means more may follow, so
	 * pulling up stays enabled. A shorter result ends paging.
	 */
	private int mPageSize = 20;
	/**
	 * Next page to request for each tab. Starts at 1 and goes up by one after each successful
	 * result. For example, after a first page of 20 trades, mIndex1 is 2, so pull-up asks for page
	 * 2.
	 */
	private int mIndex1 = 1;
	private int mIndex2 = 1;
	private int mIndex3 = 1;
	private int mIndex4 = 1;
	private int mIndex5 = 1;
	private int mIndex6 = 1;

	private int mLoadState1 = STATE_UNLOAD;
	private int mLoadState2 = STATE_UNLOAD;
	private int mLoadState3 = STATE_UNLOAD;
	private int mLoadState4 = STATE_UNLOAD;
	private int mLoadState5 = STATE_UNLOAD;
	private int mLoadState6 = STATE_UNLOAD;

	/**
	 * Radio button id last reported by the group listener. Action results use it to decide which
	 * tab to reload.
	 */
	private int mcheckedId;

	private RelativeLayout mNodata;// 无数据

	private Button bt_empty;

	private CommonTextDialog dialog;

	/**
	 * Stops a second details screen from opening when details events arrive quickly; onResume sets
	 * it back to false.
	 */
	private boolean isOpen;
	
	private Dialog mCancelReasonDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_fragment_layout);
		
		// When the key is missing, the default of 1 selects the first tab.
		if (getIntent().getExtras() != null) {
			indexItem = getIntent().getExtras().getInt(OrderActivity.index, 1);
		}
		// initView must run first, because setView, setListener and setCheck all use the views it
		// looks up. setCheck runs after setListener so that checking a button goes through the
		// listener, which shows the tab and sends its first fetch.
		initView();
		setView();
		EventBus.getDefault().register(this);
		setListener();
		setCheck(indexItem);
		setRefresh();
	}

	/**
	 * 获取订单数据(第一页显示loading)
	 * 
	 * @param requestId
	 * @param status
	 * @param page
	 */
	private void getTrades(int requestId, int status, int page) {
		// Same as the four-argument form, with the progress dialog enabled for page 1.
		getTrades(requestId, status, page, true);
	}

	/**
	 * 获取订单数据
	 * 
	 * @param requestId
	 * @param status
	 * @param page
	 */
	private void getTrades(int requestId, int status, int page,
			boolean isShowLoading) {
		LogUtils.logVerbose("getTrades", "getTrades" + page);
		// Hides the empty view before each request. onTaskResult shows it again only when a first
		// page comes back empty.
		mNodata.setVisibility(View.GONE);
		// Parameters are sent as alternating key and value strings. requestId comes back as taskId
		// in onTaskResult, which is how the result is routed to a tab.
		requestAsync(requestId, "Trade/TradesV2", MyOrderBean.class, "status",
				"" + status, "pageindex", "" + page, "pagesize", ""
						+ mPageSize);
		// Only a first page shows the progress dialog. Pull gestures pass false, leaving the
		// list's own pull indicator in place of the dialog.
		if (page == 1 && isShowLoading) {
			showProgressDialog();
		}
	}

	/**
	 * Values 1 to 6 check mRb1 to mRb6. Any other value checks nothing, so no tab is shown or
	 * fetched.
	 */
	private void setCheck(int index) {
		switch (index) {
		case 1:
			mRb1.setChecked(true);
			break;
		case 2:
			mRb2.setChecked(true);
			break;
		case 3:
			mRb3.setChecked(true);
			break;
		case 4:
			mRb4.setChecked(true);
			break;
		case 5:
			mRb5.setChecked(true);
			break;
		case 6:
			mRb6.setChecked(true);
			break;
		}
	}

	/**
	 * For every list, pull-down resets the page to 1 and marks the tab as loading. Pull-up asks
	 * for mIndexN, which already points past the last page loaded, and leaves the load state as it
	 * is.
	 */
	private void setRefresh() {
		mlv1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIndex1 = 1;
				// Each tab pairs a request id with a status: 1014/0, 1015/1, 1016/2, 1017/3,
				// 1018/4, 1090/5.
				getTrades(1014, 0, mIndex1,false);
				mLoadState1 = STATE_LOADING;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getTrades(1014, 0, mIndex1,false);
			}
		});
		mlv2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIndex2 = 1;
				getTrades(1015, 1, mIndex2,false);
				mLoadState2 = STATE_LOADING;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getTrades(1015, 1, mIndex2,false);
			}
		});
		mlv3.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIndex3 = 1;
				getTrades(1016, 2, mIndex3,false);
				mLoadState3 = STATE_LOADING;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getTrades(1016, 2, mIndex3,false);
			}
		});
		mlv4.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIndex4 = 1;
				getTrades(1017, 3, mIndex4,false);
				mLoadState4 = STATE_LOADING;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getTrades(1017, 3, mIndex4,false);
			}
		});
		mlv5.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIndex5 = 1;
				getTrades(1018, 4, mIndex5,false);
				mLoadState5 = STATE_LOADING;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getTrades(1018, 4, mIndex5,false);
			}
		});
		mlv6.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mIndex6 = 1;
				getTrades(1090, 5, mIndex6,false);
				mLoadState6 = STATE_LOADING;
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getTrades(1090, 5, mIndex6,false);
			}
		});
	}

	@Override
	public void onTaskResult(int taskId, Object taskObj, BaseBean model) {
		super.onTaskResult(taskId, taskObj, model);
		MyOrderBean mMyOrderBean = null;
		// Closes the progress dialog for every result, including action results that show no
		// dialog.
		dismissProgressDialog();
		switch (taskId) {
		case 1014:
			// Marked completed even on failure, so the next time this tab is selected it reloads
			// from page 1.
			mLoadState1 = STATE_LOAD_COMPLETED;
			if (model.isStatusSuccess()) {
				mMyOrderBean = (MyOrderBean) model;
				// An empty page turns off both pull directions. The empty view appears only if
				// this was page 1, because mIndex1 has not been increased yet at this point.
				if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == 0) {
					mlv1.setMode(PullToRefreshBase.Mode.DISABLED);
					mlv1.hideFooterLayout();
					if (mIndex1 == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					mNodata.setVisibility(View.GONE);
					// With mPageSize 20, a page of 20 trades keeps Mode.BOTH. A page of 7 allows
					// only pull-down and hides the footer.
					if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == mPageSize) {
						mlv1.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mlv1.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mlv1.hideFooterLayout();
					}
				}
				// Page 1 replaces the list, so a pull-down or tab revisit does not duplicate
				// trades.
				if (mIndex1 == 1) {
					mOrder1.clear();
				}
				mOrder1.addAll(mMyOrderBean.getData().getTrades());
				// Increased even after an empty page, but paging is disabled by then, so that page
				// number is not requested by a pull-up.
				mIndex1++;
				mAdapter1.setData(mOrder1);
				mlv1.onRefreshComplete();
			}
			break;
		// Same handling as 1014, applied to the second tab's list, page counter and state.
		case 1015:
			mLoadState2 = STATE_LOAD_COMPLETED;
			if (model.isStatusSuccess()) {
				mMyOrderBean = (MyOrderBean) model;
				if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == 0) {
					mlv2.setMode(PullToRefreshBase.Mode.DISABLED);
					mlv2.hideFooterLayout();
					if (mIndex2 == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					mNodata.setVisibility(View.GONE);
					if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == mPageSize) {
						mlv2.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mlv2.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mlv2.hideFooterLayout();
					}
				}
				if (mIndex2 == 1) {
					mOrder2.clear();
				}
				mOrder2.addAll(mMyOrderBean.getData().getTrades());
				mIndex2++;
				mAdapter2.setData(mOrder2);
				mlv2.onRefreshComplete();
			}
			break;
		// Same handling as 1014, applied to the third tab.
		case 1016:
			mLoadState3 = STATE_LOAD_COMPLETED;
			if (model.isStatusSuccess()) {
				mMyOrderBean = (MyOrderBean) model;
				if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == 0) {
					mlv3.setMode(PullToRefreshBase.Mode.DISABLED);
					mlv3.hideFooterLayout();
					if (mIndex3 == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					mNodata.setVisibility(View.GONE);
					if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == mPageSize) {
						mlv3.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mlv3.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mlv3.hideFooterLayout();
					}
				}
				if (mIndex3 == 1) {
					mOrder3.clear();
				}
				mOrder3.addAll(mMyOrderBean.getData().getTrades());
				mIndex3++;
				mAdapter3.setData(mOrder3);
				mlv3.onRefreshComplete();
			}
			break;
		// Same handling as 1014, applied to the fourth tab.
		case 1017:
			mLoadState4 = STATE_LOAD_COMPLETED;
			if (model.isStatusSuccess()) {
				mMyOrderBean = (MyOrderBean) model;
				if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == 0) {
					mlv4.setMode(PullToRefreshBase.Mode.DISABLED);
					mlv4.hideFooterLayout();
					if (mIndex4 == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					mNodata.setVisibility(View.GONE);
					if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == mPageSize) {
						mlv4.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mlv4.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mlv4.hideFooterLayout();
					}
				}
				if (mIndex4 == 1) {
					mOrder4.clear();
				}
				mOrder4.addAll(mMyOrderBean.getData().getTrades());
				mIndex4++;
				mAdapter4.setData(mOrder4);
				mlv4.onRefreshComplete();
			}
			break;
		// Same handling as 1014, applied to the fifth tab.
		case 1018:
			mLoadState5 = STATE_LOAD_COMPLETED;
			if (model.isStatusSuccess()) {
				mMyOrderBean = (MyOrderBean) model;
				if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == 0) {
					mlv5.setMode(PullToRefreshBase.Mode.DISABLED);
					mlv5.hideFooterLayout();
					if (mIndex5 == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					mNodata.setVisibility(View.GONE);
					if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == mPageSize) {
						mlv5.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mlv5.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mlv5.hideFooterLayout();
					}
				}
				if (mIndex5 == 1) {
					mOrder5.clear();
				}
				mOrder5.addAll(mMyOrderBean.getData().getTrades());
				mIndex5++;
				mAdapter5.setData(mOrder5);
				mlv5.onRefreshComplete();
			}
			break;
		// Same handling as 1014, applied to the sixth tab, whose request id is 1090.
		case 1090:
			mLoadState6 = STATE_LOAD_COMPLETED;
			if (model.isStatusSuccess()) {
				mMyOrderBean = (MyOrderBean) model;
				if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == 0) {
					mlv6.setMode(PullToRefreshBase.Mode.DISABLED);
					mlv6.hideFooterLayout();
					if (mIndex6 == 1) {
						mNodata.setVisibility(View.VISIBLE);
					}
				} else {
					mNodata.setVisibility(View.GONE);
					if (mMyOrderBean.getData().getTrades() != null && mMyOrderBean.getData().getTrades().size() == mPageSize) {
						mlv6.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mlv6.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mlv6.hideFooterLayout();
					}
				}
				if (mIndex6 == 1) {
					mOrder6.clear();
				}
				mOrder6.addAll(mMyOrderBean.getData().getTrades());
				mIndex6++;
				mAdapter6.setData(mOrder6);
				mlv6.onRefreshComplete();
			}
			break;
		// Result of a cancel request. On success, only the first or second tab is reloaded from
		// page 1, whichever was last checked. The server message is then shown as a toast.
		case 1021:
			if (model.isStatusSuccess()) {
				switch (mcheckedId) {
				case R.id.rb_order_1:
					showComments(MY_ORDER_1);
					mIndex1 = 1;
					getTrades(1014, 0,
							mIndex1);
					mLoadState1 = STATE_LOADING;
					break;
				case R.id.rb_order_2:
					showComments(MY_ORDER_2);
					mIndex2 = 1;
					getTrades(1015, 1,
							mIndex2);
					mLoadState2 = STATE_LOADING;
					break;
				}
				showToast(model.getMsg());
			}
			break;
		// Result of a delete request. On success, the first, second or fifth tab is reloaded if it
		// is the one last checked.
		case 1041:
			if (model.isStatusSuccess()) {
				switch (mcheckedId) {
				case R.id.rb_order_1:
					showComments(MY_ORDER_1);
					mIndex1 = 1;
					getTrades(1014, 0,
							mIndex1);
					mLoadState1 = STATE_LOADING;
					break;
				case R.id.rb_order_2:
					showComments(MY_ORDER_2);
					mIndex2 = 1;
					getTrades(1015, 1,
							mIndex2);
					mLoadState2 = STATE_LOADING;
					break;
				case R.id.rb_order_5:
					mIndex5 = 1;
					showComments(MY_ORDER_5);
					getTrades(1018, 4,
							mIndex5);
					mLoadState5 = STATE_LOADING;
					break;
				}
			}
			break;
		// Result of confirming receipt. On success, the first or fourth tab is reloaded if it is
		// the one last checked.
		case 1042:
			if (model.isStatusSuccess()) {
				switch (mcheckedId) {
				case R.id.rb_order_1:
					showComments(MY_ORDER_1);
					mIndex1 = 1;
					getTrades(1014, 0,
							mIndex1);
					mLoadState1 = STATE_LOADING;
					break;
				case R.id.rb_order_4:
					mIndex4 = 1;
					showComments(MY_ORDER_4);
					getTrades(1017, 3,
							mIndex4);
					mLoadState4 = STATE_LOADING;
					break;
				}
			}
			break;
		// Result of a delivery reminder. Success shows a fixed string resource; failure shows the
		// server's message.
		case 1044:
			if (model.isStatusSuccess()) {
				showToast(getString(R.string.my_order_remind_shipments_content));
			} else {
				showToast(model.getMsg());
			}
			break;
		// On success, a buy-again request opens the shopping cart.
		case 1091:
			if (model.isStatusSuccess()) {
				showToast("加入购物车成功");
				Intent intent = new Intent(mContext, ShopCartActivity.class);
				mContext.startActivity(intent);
			}
			break;
		}
	}

	private void setView() {
		setCommonTitleText(R.string.my_order);
		// Hiding the radio group leaves only the tab chosen by setCheck reachable.
		if (indexItem == 6) {
			mOrderRg.setVisibility(View.GONE);
		} else {
			mOrderRg.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		mOrderRg = (RadioGroup) findViewById(R.id.rg_order);
		mRb1 = (RadioButton) findViewById(R.id.rb_order_1);
		mRb2 = (RadioButton) findViewById(R.id.rb_order_2);
		mRb3 = (RadioButton) findViewById(R.id.rb_order_3);
		mRb4 = (RadioButton) findViewById(R.id.rb_order_4);
		mRb5 = (RadioButton) findViewById(R.id.rb_order_5);
		mRb6 = (RadioButton) findViewById(R.id.rb_order_6);

		mlv1 = (PullToRefreshListView) findViewById(R.id.lv_order_1);
		mlv2 = (PullToRefreshListView) findViewById(R.id.lv_order_2);
		mlv3 = (PullToRefreshListView) findViewById(R.id.lv_order_3);
		mlv4 = (PullToRefreshListView) findViewById(R.id.lv_order_4);
		mlv5 = (PullToRefreshListView) findViewById(R.id.lv_order_5);
		mlv6 = (PullToRefreshListView) findViewById(R.id.lv_order_6);
		// Every list starts with both pull directions enabled. onTaskResult narrows this once a
		// page arrives.
		mlv1.setMode(PullToRefreshBase.Mode.BOTH);
		mlv2.setMode(PullToRefreshBase.Mode.BOTH);
		mlv3.setMode(PullToRefreshBase.Mode.BOTH);
		mlv4.setMode(PullToRefreshBase.Mode.BOTH);
		mlv5.setMode(PullToRefreshBase.Mode.BOTH);
		mlv6.setMode(PullToRefreshBase.Mode.BOTH);
		mrl1 = (RelativeLayout) findViewById(R.id.rl_order_1);
		mrl2 = (RelativeLayout) findViewById(R.id.rl_order_2);
		mrl3 = (RelativeLayout) findViewById(R.id.rl_order_3);
		mrl4 = (RelativeLayout) findViewById(R.id.rl_order_4);
		mrl5 = (RelativeLayout) findViewById(R.id.rl_order_5);
		mrl6 = (RelativeLayout) findViewById(R.id.rl_order_6);

		mNodata = (RelativeLayout) findViewById(R.id.rl_order_empty);
		bt_empty = (Button) findViewById(R.id.bt_empty);

		// The button on the empty view leads to the market tab (see onClick).
		bt_empty.setOnClickListener(this);

		mAdapter1 = new OrderAdapter(mContext);
		mAdapter2 = new OrderAdapter(mContext);
		mAdapter3 = new OrderAdapter(mContext);
		mAdapter4 = new OrderAdapter(mContext);
		mAdapter5 = new OrderAdapter(mContext);
		mAdapter6 = new OrderAdapter(mContext);
		mAdapter1.setData(mOrder1);
		mAdapter2.setData(mOrder2);
		mAdapter3.setData(mOrder3);
		mAdapter4.setData(mOrder4);
		mAdapter5.setData(mOrder5);
		mlv1.setAdapter(mAdapter1);
		mlv2.setAdapter(mAdapter2);
		mlv3.setAdapter(mAdapter3);
		mlv4.setAdapter(mAdapter4);
		mlv5.setAdapter(mAdapter5);
		mlv6.setAdapter(mAdapter6);
	}

	private void setListener() {
		mOrderRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mcheckedId = checkedId;
				switch (checkedId) {
				case R.id.rb_order_1:
					showComments(MY_ORDER_1);
					// A first visit fetches mIndex1, which is still 1. While a request is pending,
					// the dialog is shown again only if that request is for page 1. After a
					// completed load, the tab restarts from page 1, so returning to a tab always
					// reloads it.
					switch (mLoadState1) {
					case STATE_UNLOAD:
						getTrades(1014, 0,
								mIndex1);
						mLoadState1 = STATE_LOADING;
						break;
					case STATE_LOADING:
						if (mIndex1 == 1)
							showProgressDialog();
						break;
					case STATE_LOAD_COMPLETED:
						mIndex1 = 1;
						getTrades(1014, 0,
								mIndex1);
						mLoadState1 = STATE_LOADING;
						break;
					}
					break;
				case R.id.rb_order_2:
					showComments(MY_ORDER_2);
					switch (mLoadState2) {
					case STATE_UNLOAD:
						getTrades(1015, 1,
								mIndex2);
						mLoadState2 = STATE_LOADING;
						break;
					case STATE_LOADING:
						if (mIndex2 == 1)
							showProgressDialog();
						break;
					case STATE_LOAD_COMPLETED:
						mIndex2 = 1;
						getTrades(1015, 1,
								mIndex2);
						mLoadState2 = STATE_LOADING;
						break;
					}
					break;
				case R.id.rb_order_3:
					showComments(MY_ORDER_3);
					switch (mLoadState3) {
					case STATE_UNLOAD:
						getTrades(1016, 2,
								mIndex3);
						mLoadState3 = STATE_LOADING;
						break;
					case STATE_LOADING:
						if (mIndex3 == 1)
							showProgressDialog();
						break;
					case STATE_LOAD_COMPLETED:
						mIndex3 = 1;
						getTrades(1016, 2,
								mIndex3);
						mLoadState3 = STATE_LOADING;
						break;
					}
					break;
				case R.id.rb_order_4:
					showComments(MY_ORDER_4);
					switch (mLoadState4) {
					case STATE_UNLOAD:
						getTrades(1017, 3,
								mIndex4);
						mLoadState4 = STATE_LOADING;
						break;
					case STATE_LOADING:
						if (mIndex4 == 1)
							showProgressDialog();
						break;
					case STATE_LOAD_COMPLETED:
						mIndex4 = 1;
						getTrades(1017, 3,
								mIndex4);
						mLoadState4 = STATE_LOADING;
						break;
					}
					break;
				case R.id.rb_order_5:
					showComments(MY_ORDER_5);
					switch (mLoadState5) {
					case STATE_UNLOAD:
						getTrades(1018, 4,
								mIndex5);
						mLoadState5 = STATE_LOADING;
						break;
					case STATE_LOADING:
						if (mIndex5 == 1)
							showProgressDialog();
						break;
					case STATE_LOAD_COMPLETED:
						mIndex5 = 1;
						getTrades(1018, 4,
								mIndex5);
						mLoadState5 = STATE_LOADING;
						break;
					}
					break;
				case R.id.rb_order_6:
					showComments(MY_ORDER_6);
					switch (mLoadState6) {
					case STATE_UNLOAD:
						getTrades(1090, 5,
								mIndex6);
						mLoadState6 = STATE_LOADING;
						break;
					case STATE_LOADING:
						if (mIndex6 == 1)
							showProgressDialog();
						break;
					case STATE_LOAD_COMPLETED:
						mIndex6 = 1;
						getTrades(1090, 5,
								mIndex6);
						mLoadState6 = STATE_LOADING;
						break;
					}
					break;
				}
			}
		});
	}

	/**
	 * Shows only the container whose index matches and hides the other five, so exactly one list
	 * is visible.
	 */
	private void showComments(int index) {
		mrl1.setVisibility(index == MY_ORDER_1 ? View.VISIBLE : View.GONE);
		mrl2.setVisibility(index == MY_ORDER_2 ? View.VISIBLE : View.GONE);
		mrl3.setVisibility(index == MY_ORDER_3 ? View.VISIBLE : View.GONE);
		mrl4.setVisibility(index == MY_ORDER_4 ? View.VISIBLE : View.GONE);
		mrl5.setVisibility(index == MY_ORDER_5 ? View.VISIBLE : View.GONE);
		mrl6.setVisibility(index == MY_ORDER_6 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 12 is used for every screen launched from an order row. A result code of 13
		// from any of them reloads the checked tab.
		if (requestCode == 12
				&& resultCode == 13) {
			refresh();
		}
	}

	/**
	 * Reloads page 1 of whichever radio button is checked, showing the progress dialog. It leaves
	 * mLoadStateN unchanged.
	 */
	private void refresh() {
		if (mRb1.isChecked()) {
			mIndex1 = 1;
			getTrades(1014, 0, mIndex1);
		} else if (mRb2.isChecked()) {
			mIndex2 = 1;
			getTrades(1015, 1, mIndex2);
		} else if (mRb3.isChecked()) {
			mIndex3 = 1;
			getTrades(1016, 2, mIndex3);
		} else if (mRb4.isChecked()) {
			mIndex4 = 1;
			getTrades(1017, 3, mIndex4);
		} else if (mRb5.isChecked()) {
			mIndex5 = 1;
			getTrades(1018, 4, mIndex5);
		} else if (mRb6.isChecked()) {
			mIndex6 = 1;
			getTrades(1090, 5, mIndex6);
		}
	}

	@Override
	public void onResume() {
		// Allows the details screen to be opened again after returning to this screen.
		isOpen = false;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_empty:
			// Opens the main activity with the market tab selected, then closes the order list.
			Intent intent = new Intent(mContext, UiLogicActivity.class);
			intent.putExtra("select_main_tab",
					R.id.tab_market);
			startActivity(intent);
			finish();
			break;
		}
	}

	@Subscriber
	public void onEventReceive(String msg) {
		// After a payment succeeds or a refresh is requested, the checked tab reloads. The
		// evaluation string checks the first tab instead; the group listener then shows that tab
		// and fetches it.
		if ("ACTION_PAY_RESULT_SUCCEED".equals(msg)
				|| "ACTION_ORDER_NEED_REFRESH".equals(msg)) {
			refresh();
		} else if ("ACTION_THANKEVLUATE_CHECK".equals(msg)) {
			mRb1.setChecked(true);
		}
	}

	/**
	 * 我的订单，按钮点击
	 * 
	 * @param trade
	 */
	@Subscriber
	public void onEventReceive(final MyOrderBean.Trades trade) {
		// Runs one action, chosen by comparing trade.getType() with the ORDER_SELECT_BUTTON
		// constants; other types do nothing. Screens are opened with request code 12, so they can
		// trigger a refresh through onActivityResult.
		Bundle bundle = new Bundle();
		switch (trade.getType()) {
		case ORDER_SELECT_BUTTON_PAY:
			Intent intent = new Intent(mContext, PaymentActivity.class);
			bundle.putString(PaymentActivity.tid, trade.getTradeid());
			// The total price is sent as text built from its string form.
			bundle.putString(PaymentActivity.total, trade.getTotalprice() + "");
			intent.putExtras(bundle);
			startActivityForResult(intent, 12);
			break;

		case ORDER_SELECT_BUTTON_REMIND:
			// Sent without confirmation; the result is shown as a toast under task 1044.
			requestAsync(1044,
					"Trade/NotifyDeliver", BaseBean.class, "tradeId", "" + trade.getTradeid());
			break;

		case ORDER_SELECT_BUTTON_SURE:
			// The dialog is kept in a field so the confirm handler can dismiss it before sending
			// request 1042.
			dialog = CommonDialogUtils.showCommonDialogText(OrderActivity.this, "", "确认已收到商品?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					requestAsync(1042, "Trade/Waitbuyrrconfitmgood", BaseBean.class, "tradeId", "" + trade.getTradeid());
				}
			});
			break;

		case ORDER_SELECT_BUTTON_EV:
			intent = new Intent(mContext, OrderEvaluateActivity.class);
			bundle.putString(OrderEvaluateActivity.tradeid, trade.getTradeid());
			intent.putExtras(bundle);
			startActivityForResult(intent, 12);
			break;

		case ORDER_SELECT_BUTTON_DE:
            // Deletion asks for confirmation first. The confirm handler dismisses the shared
            // dialog field and sends request 1041.
            dialog = CommonDialogUtils.showCommonDialogText(OrderActivity.this, "", "删除后订单无法恢复", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
					requestAsync(1041, "Trade/DeleteOrders", BaseBean.class, "tradeId", "" + trade.getTradeid());
				}
			});
			break;

		case ORDER_SELECT_BUTTON_CANCEL:
			// The wheel starts at reason 0. The selected index picks the reason text that is sent
			// with request 1021, so the array's order decides which text is sent.
			final String[] cancelReasons = getResources().getStringArray(R.array.my_order_cancle);
			mCancelReasonDialog = new SingleSelectWheelDialog(mContext).setData(cancelReasons, 0, new SingleSelectWheelDialog.OnWheelSelectListener() {
				@Override
				public void onSelect(int column, int index) {
					requestAsync(1021, "Trade/Cancel", BaseBean.class, "TradeId", "" + trade.getTradeid(), "Reason", cancelReasons[index]);
				}
			}).setTitle(getString(R.string.pay_my_order_cancel));
			// A new wheel dialog is built on every event, so this check applies only to that new
			// instance.
			if(!mCancelReasonDialog.isShowing()) {
				mCancelReasonDialog.show();
			}
			break;

		case ORDER_SELECT_BUTTON_INFO:
			intent = new Intent(mContext, OrderLogisticsInfoActivity.class);
			bundle.putString(OrderLogisticsInfoActivity.tradeid, trade.getTradeid());
			// Passes the trade's product list to the logistics screen as a Serializable extra.
			bundle.putSerializable(OrderLogisticsInfoActivity.productList, trade.getOrders());
			intent.putExtras(bundle);
			startActivityForResult(intent, 12);
			break;

		case ORDER_SELECT_BUTTON_DETAILS:
			// isOpen stays true until onResume, so repeated details events before the new screen
			// takes over open only one details screen.
			if (!isOpen) {
				isOpen = true;
				intent = new Intent(mContext, OrderDetailsActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString(OrderDetailsActivity.tid, trade.getTradeid());
				intent.putExtras(bundle1);
				startActivityForResult(intent, 12);
			}
			break;
		case ORDER_SELECT_BUTTON_BUY_AGAIN:
			// Uses the same trade id key as the other action requests; the result is handled under
			// task 1091.
			requestAsync(1091, "ShoppingCart/BuyAgain",
					BaseBean.class, "tradeId", "" + trade.getTradeid());
			break;
		}
	}
}
