/*
 * Order-confirmation screen: it reads a cart preview and cart ids from the intent, then fills a
 * ListView whose header shows the delivery address and whose footer holds the shipping, payment,
 * coupon, invoice and remark controls plus the totals. Shipping, payment and coupon choices are
 * kept as parallel label and id arrays with selected-index fields, shared by the wheel dialogs,
 * the price reload and the submit. Each pick, and each address change that is not a deletion of
 * all addresses, calls Trade/ReloadPreTradeV2, whose result rebuilds the shipping and payment
 * lists and the trade total. Submitting posts Trade/Commit, and the payment id then decides which
 * screen opens next.
 */
package com.solverex.activity.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.shopcart.SureOrderAdapter;
import com.solverex.activity.my.address.AddressAddActivity;
import com.solverex.activity.pay.PaySucceedActivity;
import com.solverex.activity.pay.PaymentActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddressBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ReloadPreTradeBean;
import com.solverex.task.bean.SCPreViewBean;
import com.solverex.task.bean.ShopCartBean;
import com.solverex.task.bean.SubmitTradeBean;
import com.solverex.util.ToastUtils;
import com.solverex.util.UmengUtils;
import com.solverex.util.StringUtils;
import com.solverex.widget.dialog.SingleSelectWheelDialog;

import java.util.ArrayList;

/**
 * Both network calls go through requestAsync, and their results arrive in onTaskResult keyed by
 * SUBMIT_TRADE or GET_TRADE_TOTAL.
 */
public class SureOrderActivity extends BaseTaskActivity implements View.OnClickListener {
	private TextView mAddTv;
	private TextView mNameTv;
	private TextView mMobileTv;
	private TextView mAddressTv;
	private LinearLayout mAddressLl;
	private TextView mTradePriceTv;
	private TextView mSureTv;
	private ListView mSureOrderLv;
	private SureOrderAdapter mSureOrderAdapter;
	private RelativeLayout mExpressRl;
	private RelativeLayout mPayRl;
	private RelativeLayout mCouponRl;
	private TextView mExpressTv;
	private TextView mPayTv;
	private TextView mCouponTv;
	private CheckBox mInvoiceCb;
	private EditText mRemarkEt;

	/**
	 * Each label array pairs with the id array below it at the same index; both stay null until a
	 * non-empty list arrives.
	 */
	private String[] mExpress = null ;
	private int[] mExpressId = null;
	private String[] mCoupons = null ;
	private String[] mCouponsId = null ;
	private String[] mPays = null;
	private int[] mPaysId = null;
	/**
	 * Indexes into the shipping and payment arrays; the default 0 selects the first entry.
	 */
	private int mExpressIndex;
	private int mPayIndex;
	/**
	 * A value of -1 means no coupon has been picked, so both requests send an empty coupon id.
	 */
	private int mCouponIndex = -1;
	private Dialog mExpressDialog;
	private Dialog mPayDialog;
	private Dialog mCouponDialog;

	private View mHeaderView;
	private View mFooterView;

	private EditText mInvoiceEt;
	private LinearLayout mInvoiceLl;
	private ArrayList<ShopCartBean.Branch> mBranches = new ArrayList<ShopCartBean.Branch>();

	/**
	 * Cart ids from the intent, passed unchanged to both the reload and the commit request.
	 */
	private String mScIds = "";
	/**
	 * A value of 0 means no address is set; the shipping, payment and coupon rows and the submit
	 * button all refuse to act while it is 0.
	 */
	private int mAddressId;

	private SCPreViewBean.Data data;
	private TextView mProductCountTv;
	private TextView mProductPriceTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sure_order_activity_layout);
        initView();

        // Without extras the list stays empty; with extras, ORDER_BUNDLE must hold the preview
        // data, because its cart list is read straight away.
        if (getIntent().getExtras() != null) {
            data = (SCPreViewBean.Data) getIntent().getExtras().getSerializable(ORDER_BUNDLE);
            mScIds = getIntent().getExtras().getString(ORDER_SCIDS);
            initProducts(data.getShoppingcarts());
            initTop(data.getAddress());
            initBottom(data);
        }
    }

    private void initView() {
		setCommonTitleText(R.string.sure_order);
		// Inflated with no parent because initProducts attaches them to the ListView as its header
		// and footer.
		mHeaderView = getLayoutInflater().inflate(R.layout.sure_order_header_layout, null);
		mFooterView = getLayoutInflater().inflate(R.layout.sure_order_bottom_layout, null);

		mAddTv = (TextView) mHeaderView.findViewById(R.id.tv_add_address);
		mNameTv = (TextView) mHeaderView.findViewById(R.id.tv_name);
		mMobileTv = (TextView) mHeaderView.findViewById(R.id.tv_mobile);
		mAddressTv = (TextView) mHeaderView.findViewById(R.id.tv_address);
		mAddressLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_address);

		// These three views come from the activity layout itself, not from the header or footer.
		mTradePriceTv = (TextView) findViewById(R.id.tv_trade_price);
		mSureTv = (TextView) findViewById(R.id.tv_sure);

		mSureOrderLv = (ListView) findViewById(R.id.lv_order);
		mExpressRl = (RelativeLayout) mFooterView.findViewById(R.id.rl_express);
		mPayRl = (RelativeLayout) mFooterView.findViewById(R.id.rl_pay);
		mCouponRl = (RelativeLayout) mFooterView.findViewById(R.id.rl_coupon);

		mExpressTv = (TextView) mFooterView.findViewById(R.id.tv_express);
		mPayTv = (TextView) mFooterView.findViewById(R.id.tv_pay);
		mCouponTv = (TextView) mFooterView.findViewById(R.id.tv_coupon);
		
		mInvoiceCb = (CheckBox) mFooterView.findViewById(R.id.cb_invoice);
		mRemarkEt = (EditText) mFooterView.findViewById(R.id.et_remark);
		mProductCountTv = (TextView) mFooterView.findViewById(R.id.tv_product_count);
		mProductPriceTv = (TextView) mFooterView.findViewById(R.id.tv_product_price);
		mInvoiceEt = (EditText) mFooterView.findViewById(R.id.et_invoice);
		mInvoiceLl = (LinearLayout) mFooterView.findViewById(R.id.ll_invoice);

		mAddTv.setOnClickListener(this);
		mAddressLl.setOnClickListener(this);
		mSureTv.setOnClickListener(this);
		mExpressRl.setOnClickListener(this);
		mPayRl.setOnClickListener(this);
		mCouponRl.setOnClickListener(this);

		mRemarkEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// A remark over 50 characters is cut to its first 49, e.g. 51 typed characters
				// become 49; the setText call fires this watcher again, but at 49 characters it
				// passes without another cut.
				int length = editable.toString().length();
				if (length > 50){
					ToastUtils.showMessage(mContext,"亲,字数超标了哦");
					mRemarkEt.setText(editable.toString().substring(0,49));
				}
			}
		});

		mInvoiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The title field is only hidden when unchecked; submit still sends whatever text
				// it holds.
				mInvoiceLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
	}


    /**
     * A null address only swaps the visible views and leaves mAddressId untouched, so callers that
     * clear the address reset the id themselves.
     */
    private void initTop(AddressBean.Address address) {
        if (address == null) {
            mAddTv.setVisibility(View.VISIBLE);
            mAddressLl.setVisibility(View.GONE);
        } else {
            mAddressId = address.getId();
            mAddTv.setVisibility(View.GONE);
            mAddressLl.setVisibility(View.VISIBLE);
            mNameTv.setText(address.getName());
            mMobileTv.setText(address.getMobile());
            mAddressTv.setText(address.getAddress());
        }
    }

    private void initBottom(SCPreViewBean.Data data) {
        mProductCountTv.setText(getString(R.string.product_count, "" + data.getProductcount()));
        // The trade total uses the same span call as the reload result, so both paths format the
        // price the same way.
        mTradePriceTv.setText(StringUtils.buildDecimalSizeSpan(data.getTradetotal(), 17, 14));
        mProductPriceTv.setText(StringUtils.buildDecimalSizeSpan(data.getProducttotal(), 17, 14));

        initExpress(data.getShippings());

        initCoupons(data.getCoupons());

        initPay(data.getPaymthods());
    }

    /**
     * The footer is removed before it is added so it is not attached twice. Header and footer are
     * added before setAdapter, which older ListView versions require.
     */
    private void initProducts(ArrayList<ShopCartBean.Branch> branches) {
        mBranches.clear();
        mBranches.addAll(branches);
        mSureOrderAdapter = new SureOrderAdapter(mContext, mBranches);
        mSureOrderLv.removeFooterView(mFooterView);
        mSureOrderLv.addFooterView(mFooterView);
        mSureOrderLv.addHeaderView(mHeaderView);
        mSureOrderLv.setAdapter(mSureOrderAdapter);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add_address:
				// Request code 22 pairs with result code 23 in onActivityResult.
				startActivityForResult(new Intent(this, AddressAddActivity.class), 22);
				break;
			case R.id.ll_address:
				// Request code 8 pairs with result code 8 in onActivityResult.
				startActivityForResult(new Intent(mContext, SelectAddressActivity.class), 8);
				break;
			case R.id.rl_express:
				UmengUtils.onEvent("sureOrder_001_click");
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				if (mExpress != null && mExpress.length>0){
					// The wheel always opens at position 0, not at the current mExpressIndex. A
					// pick updates the label and index and then asks the server to recompute the
					// price.
					mExpressDialog = new SingleSelectWheelDialog(mContext).
							setData(mExpress, 0, new SingleSelectWheelDialog.OnWheelSelectListener() {
								@Override
								public void onSelect(int wheelId, int wheelIndex) {
									mExpressTv.setText(mExpress[wheelIndex]);
									mExpressIndex = wheelIndex;
									reloadPreTrade();
								}
							}).setTitle(getString(R.string.express_type));
					if (!mExpressDialog.isShowing()){
						mExpressDialog.show();
					}
				}
				break;
			case R.id.rl_pay:
				UmengUtils.onEvent("sureOrder_002_click");
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				if (mPays != null && mPays.length>0){
					mPayDialog = new SingleSelectWheelDialog(mContext).
							setData(mPays, 0, new SingleSelectWheelDialog.OnWheelSelectListener() {
								@Override
								public void onSelect(int wheelId, int wheelIndex) {
									mPayTv.setText(mPays[wheelIndex]);
									mPayIndex = wheelIndex;
									reloadPreTrade();
								}
							}).setTitle(getString(R.string.payment_type));
					if (!mPayDialog.isShowing()){
						mPayDialog.show();
					}
				}
				break;
			case R.id.rl_coupon:
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				if (mCoupons != null && mCoupons.length>0){
					mCouponDialog = new SingleSelectWheelDialog(mContext).
							setData(mCoupons, 0, new SingleSelectWheelDialog.OnWheelSelectListener() {
								@Override
								public void onSelect(int wheelId, int wheelIndex) {
									mCouponTv.setText(mCoupons[wheelIndex]);
									mCouponIndex = wheelIndex;
									reloadPreTrade();
								}
							}).setTitle(getString(R.string.txt_please_select));
					if (!mCouponDialog.isShowing()){
						mCouponDialog.show();
					}
				}
				break;
			case R.id.tv_sure:
				if (mAddressId == 0) {
					showToast(R.string.sure_order_address_add2);
					return;
				}
				// The coupon id stays empty unless coupon ids exist and one has been picked.
				String couponId = "";
				if (mCouponsId != null && mCouponsId.length != 0 && mCouponIndex != -1)
					couponId = mCouponsId[mCouponIndex];
				// Without a shipping list a tip toast is shown; with shipping but no payment list,
				// the click sends nothing.
				if (mExpressId != null && mExpressId.length != 0) {
					if (mPaysId != null && mPaysId.length != 0) {
						// All values go as strings, e.g. the invoice flag becomes "true" or
						// "false", and the ids are looked up through the current selection
						// indexes.
						requestAsync(SUBMIT_TRADE, "Trade/Commit", SubmitTradeBean.class,
														"IsAnonymos", "true",
														"Invoice", "" + mInvoiceCb.isChecked(),
														"InvoideTitle", mInvoiceEt.getText().toString(),
														"CouponId", "" + couponId,
														"PayMethod", "" + mPaysId[mPayIndex],
														"Remark", mRemarkEt.getText().toString(),
														"ShippingId", "" + mExpressId[mExpressIndex],
														"ScIds", mScIds,
														"AddressId", "" + mAddressId);
					}
				} else {
					showToast(R.string.sure_order_tips);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 8 from the address picker either reports that every address was deleted or
		// carries the chosen address.
		if (requestCode == 8 && resultCode == 8) {
			if (data != null) {
				boolean addressEmpty = data.getExtras().getBoolean("addressEmpty", false);
				// Shipping and payment data are dropped and the address id is zeroed, which blocks
				// the dialogs and submit until a new address arrives; the coupon arrays are kept.
				if (addressEmpty) {//删除了所有地址
					initTop(null);
					mExpress = null;
					mExpressId = null;
					mPays = null;
					mPaysId = null;
					mAddressId = 0;
					mExpressTv.setText("");
					mPayTv.setText("");
				} else {
					initTop((AddressBean.Address) data.getExtras().getSerializable("selectAddress"));
					reloadPreTrade();
				}
			}
		} else {
			// Only this branch passes the result on to the superclass.
			if (requestCode == 22 && resultCode == 23 && data != null) {//添加地址
				initTop((AddressBean.Address) data.getExtras().getSerializable("selectAddress"));
				reloadPreTrade();
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * A null or empty list leaves the previous arrays and label in place. The label reads the
	 * entry at mExpressIndex, so the index must fit the new list; the reload path sets it to 0
	 * first.
	 */
	private void initExpress(ArrayList<SCPreViewBean.Shipping> shippings) {
		if (shippings != null && shippings.size() != 0) {
			if (mExpress != null) {
				mExpress = null;
			}
			if (mExpressId != null){
				mExpressId = null;
			}
			mExpress = new String[shippings.size()];
			mExpressId = new int[shippings.size()];

			for (int i = 0; i < shippings.size(); i++) {
				// The label joins name, "¥" and price, e.g. name "Standard" with price 10 gives
				// "Standard¥10".
				mExpress[i] = shippings.get(i).getName() + "¥" + shippings.get(i).getPrice();
				mExpressId[i] = shippings.get(i).getId();
			}
			if (mExpress.length > 0)
				mExpressTv.setText(mExpress[mExpressIndex]);
		}
	}

	/**
	 * With no coupons the arrays keep their prior value, which is null on the first call, so the
	 * coupon row opens no dialog. A non-empty list does not set the coupon label.
	 */
	private void initCoupons(ArrayList<SCPreViewBean.Coupon> coupons) {
		if (coupons != null && coupons.size() != 0) {
			if (mCoupons != null){
				mCoupons = null;
			}
			if (mCouponsId != null){
				mCouponsId = null;
			}
			mCouponTv.setClickable(true);
			mCoupons = new String[coupons.size()];
			mCouponsId = new String[coupons.size()];
			for (int i = 0 ; i<coupons.size() ; i++){
				mCoupons[i] = coupons.get(i).getName();
				mCouponsId[i] = coupons.get(i).getId();
			}
		} else {
			mCouponTv.setText("暂无优惠券");
			mCouponTv.setClickable(false);

		}
	}

	/**
	 * Like initExpress, an empty list keeps the old data, and the label reads the entry at
	 * mPayIndex.
	 */
	private void initPay(ArrayList<SCPreViewBean.PayMthod> paymthods) {
		if (paymthods != null && paymthods.size() != 0) {
			if (mPays != null){
				mPays = null;
			}
			if (mPaysId != null){
				mPaysId = null;
			}
			mPays = new String[paymthods.size()];
			mPaysId = new int[paymthods.size()];
			for (int i = 0 ; i<paymthods.size() ; i++){
				mPays[i] = paymthods.get(i).getName();
				mPaysId[i] = paymthods.get(i).getId();
			}
			if (paymthods.size() > 0)
				mPayTv.setText(mPays[mPayIndex]);
			else
				mPayTv.setText("");
		}
	}

	public static String ORDER_BUNDLE = "ORDER_BUNDLE";
	public static String ORDER_SCIDS = "ORDER_SCIDS";

	/**
	 * Request codes that route results in onTaskResult.
	 */
	private final static int SUBMIT_TRADE = 1039;
	private final static int GET_TRADE_TOTAL = 1051;

	/**
	 * Missing lists fall back to ids of 0 for shipping and payment and an empty coupon id; the
	 * current address id is always sent.
	 */
	private void reloadPreTrade() {
		String couponId = "";
		if (mCouponsId != null && mCouponsId.length != 0 && mCouponIndex != -1)
			couponId = mCouponsId[mCouponIndex];
		int shipId = 0;
		if (mExpressId != null && mExpressId.length != 0)
			shipId = mExpressId[mExpressIndex];
		int payId = 0;
		if (mPaysId != null && mPaysId.length != 0) {
			payId = mPaysId[mPayIndex];
		}

		requestAsync(GET_TRADE_TOTAL, "Trade/ReloadPreTradeV2", ReloadPreTradeBean.class,
                        "AddressId", ""+mAddressId,
                        "ScIds", mScIds,
						"ShipId", ""+shipId,
						"PayType", ""+payId,
						"Coupon", couponId);
	}

	@Override
    public void onTaskResult(int requestCode, Object param, BaseBean result) {
        super.onTaskResult(requestCode, param, result);
		// The progress dialog is dismissed for every result, whether it succeeded or failed.
		dismissProgressDialog();

		switch (requestCode) {
			case SUBMIT_TRADE:
				if (result.isStatusSuccess()) {
					final SubmitTradeBean bean = (SubmitTradeBean) result;
					// Payment id 0 opens PaymentActivity with frompaytype 0, and id 1 opens
					// PaySucceedActivity with frompaytype 1; both close this screen. Any other id
					// stays on this screen.
					if (mPaysId.length>0 && mPaysId[mPayIndex] == 0) {
						Intent intent = new Intent(mContext, PaymentActivity.class);
						intent.putExtra(PaymentActivity.tid, bean.getData().getTradeid());
						intent.putExtra(PaymentActivity.total, bean.getData().getTotal());
						intent.putExtra(PaymentActivity.frompaytype, 0);
						startActivity(intent);
						finish();
					}

					if (mPaysId.length>0 && mPaysId[mPayIndex] == 1) {
						Intent intent = new Intent(mContext, PaySucceedActivity.class);
						intent.putExtra(PaySucceedActivity.orderid,bean.getData().getTradeid());
						intent.putExtra(PaySucceedActivity.total,bean.getData().getTotal());

						intent.putExtra(PaySucceedActivity.frompaytype,1);
						startActivity(intent);
						finish();
					}

				}
				break;

			case GET_TRADE_TOTAL:
				if (result.isStatusSuccess()) {
					// Both indexes are set to 0 before the lists are rebuilt, so the labels show
					// the first entries and the indexes fit the new arrays. Coupons are not
					// rebuilt, and mCouponIndex keeps its value.
					mExpressIndex = 0;
					mPayIndex = 0;
					final ReloadPreTradeBean bean = (ReloadPreTradeBean) result;
					initExpress(bean.getData().getShippings());
					initPay(bean.getData().getPaymthods());
					mTradePriceTv.setText(StringUtils.buildDecimalSizeSpan(bean.getData().getTradetotal(), 17, 14));
				}
				break;
		}
    }
}
