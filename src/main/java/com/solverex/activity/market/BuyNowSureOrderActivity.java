/*
 * Shows a buy-now order confirmation screen for one product and turns it into a submitted trade.
 * onCreate reads a preview (address, carts, shipping, coupons, payment methods, totals) from the
 * launching intent and fills a list whose header holds the address and whose footer holds the
 * order options. Each change of address, quantity, shipping, coupon or payment method calls
 * reloadPreTrade, and onTaskResult request 1098 redraws the screen from the returned preview. The
 * confirm button sends request 1105 using the index fields that the pickers and reloads keep. The
 * 1105 reply opens either the online payment screen or the payment-succeeded screen.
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
import android.widget.ImageView;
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
import com.solverex.task.bean.SCPreViewBean;
import com.solverex.task.bean.ShopCartBean;
import com.solverex.task.bean.SubmitTradeBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.util.UmengUtils;
import com.solverex.widget.dialog.ProductCountDialog;
import com.solverex.widget.dialog.SingleSelectWheelDialog;

import java.util.ArrayList;

/**
 * 立即购买确认订单页面
 *
 */
public class BuyNowSureOrderActivity extends BaseTaskActivity implements View.OnClickListener {
	/**
	 * Extras key under which the launcher passes the SCPreViewBean.Data preview that onCreate
	 * reads.
	 */
	public static String ORDER_BUNDLE = "ORDER_BUNDLE";
	private SureOrderAdapter mSureOrderAdapter;
	private View mHeaderView;
	private View mFooterView;
	private TextView mAddressTv;
	private LinearLayout mAddressLl;
	private TextView mNameTv;
	private TextView mMobileTv;
	private TextView mAddTv;
	private ListView mSureOrderLv;

	private ImageView mMinusIv;
	private RelativeLayout mExpressRl;
	private RelativeLayout mPayRl;
	private RelativeLayout mCouponRl;
	private RelativeLayout mBuyCountRl;

	private TextView mSureTv;
	private TextView mExpressTv;
	private TextView mPayTv;
	private TextView mProductCountTv;
	private TextView mProductPriceTv;
	private TextView mTradePriceTv;
	private CheckBox mInvoiceCb;// 发票开关
	private EditText mRemarkEt;// 客户留言
	private EditText mInvoiceEt;// 发票抬头 
	private LinearLayout mInvoiceLl;// 发票抬头父布局
	private TextView mBuyCountTv;// 购买数量
	private ImageView mPlusIv;
	private TextView mCouponTv;
	private String[] mExpress = null;// 快递集合
	private int[] mExpressId = null;// 快递ID集合
	private String[] mCoupons = null;//优惠券集合
	private String[] mCouponsId = null;//优惠券ID集合
	private String[] mPays = null;// 支付方式集合
	private int[] mPaysId = null;// 支付方式ID
	/**
	 * Zero means no address is known; every option click and the confirm button check this first.
	 */
	private int mAddressId;
	/**
	 * Indexes into mExpressId and mPaysId. They are reset to 0 after each reload so they fit the
	 * newly built arrays.
	 */
	private int mExpressIndex;
	private int mPayIndex;
	/**
	 * -1 means no coupon is chosen, which sends an empty CouponId. It is not reset on reload.
	 */
	private int mCouponIndex = -1;
	private ArrayList<ShopCartBean.Branch> mBranches = new ArrayList<ShopCartBean.Branch>();
	private SCPreViewBean.Data mData;
	private int mEntrance;
	private ShopCartBean.Product mProduct;
	private ProductCountDialog mProductCountDialog;
	/**
	 * Quantity sent with every reload and with the commit. It starts from the first product's
	 * count and is overwritten by the count in each reload reply.
	 */
	private int mBuyCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sure_order_activity_layout);
		initView();
		if (getIntent().getExtras() != null) {
			// Only the first product of the first cart becomes mProduct. Buy-now orders are
			// treated as single-product, so its id, sku and stock drive every later request.
			mData = (SCPreViewBean.Data) getIntent().getExtras().getSerializable(ORDER_BUNDLE);
			mEntrance = getIntent().getExtras().getInt("ENTRANCE_TYPE");
			if (mData.getShoppingcarts() != null && mData.getShoppingcarts().size() > 0) {
				if (mData.getShoppingcarts().get(0).getProducts() != null
						&& mData.getShoppingcarts().get(0).getProducts().size() > 0) {
					mProduct = mData.getShoppingcarts().get(0).getProducts().get(0);
					mBuyCount = mProduct.getCount();
				}
			}
			// initProducts runs before initBottom, and initBottom reads mProduct.getCount(), so
			// the product must be resolved above first.
			initProducts(mData.getShoppingcarts());
			initTop(mData.getAddress());
			initBottom(mData);
		}
	}

	private void initView() {
		setCommonTitleText(R.string.sure_order);
		// Header and footer are inflated without a parent because ListView adds them as list rows
		// later in initProducts.
		mHeaderView = getLayoutInflater().inflate(R.layout.sure_order_header_layout, null);
		mFooterView = getLayoutInflater().inflate(R.layout.sure_order_bottom_layout, null);
		mAddTv = (TextView) mHeaderView.findViewById(R.id.tv_add_address);

		mNameTv = (TextView) mHeaderView.findViewById(R.id.tv_name);
		mMobileTv = (TextView) mHeaderView.findViewById(R.id.tv_mobile);
		mAddressTv = (TextView) mHeaderView.findViewById(R.id.tv_address);
		mAddressLl = (LinearLayout) mHeaderView.findViewById(R.id.ll_address);

		mTradePriceTv = (TextView) findViewById(R.id.tv_trade_price);
		mSureTv = (TextView) findViewById(R.id.tv_sure);
		mSureOrderLv = (ListView) findViewById(R.id.lv_order);

		mExpressRl = ((RelativeLayout) mFooterView.findViewById(R.id.rl_express));
		mPayRl = ((RelativeLayout) mFooterView.findViewById(R.id.rl_pay));
		mCouponRl = (RelativeLayout) mFooterView.findViewById(R.id.rl_coupon);
		mBuyCountRl = (RelativeLayout) mFooterView.findViewById(R.id.rl_buy_count);
		// The quantity row is shown only on this screen; the same footer layout keeps it hidden
		// otherwise.
		mBuyCountRl.setVisibility(View.VISIBLE);
		mExpressTv = ((TextView) mFooterView.findViewById(R.id.tv_express));
		mPayTv = ((TextView) mFooterView.findViewById(R.id.tv_pay));
		mCouponTv = ((TextView) mFooterView.findViewById(R.id.tv_coupon));
		mInvoiceCb = ((CheckBox) mFooterView.findViewById(R.id.cb_invoice));
		mRemarkEt = ((EditText) mFooterView.findViewById(R.id.et_remark));
		mProductCountTv = (TextView) mFooterView.findViewById(R.id.tv_product_count);
		mProductPriceTv = ((TextView) mFooterView.findViewById(R.id.tv_product_price));
		mInvoiceEt = ((EditText) mFooterView.findViewById(R.id.et_invoice));
		mInvoiceLl = ((LinearLayout) mFooterView.findViewById(R.id.ll_invoice));
		mBuyCountTv = ((TextView) mFooterView.findViewById(R.id.tv_goods_count));
		mMinusIv = ((ImageView) mFooterView.findViewById(R.id.iv_minus));
		mPlusIv = ((ImageView) mFooterView.findViewById(R.id.iv_plus));

		mBuyCountTv.setOnClickListener(this);
		mMinusIv.setOnClickListener(this);
		mPlusIv.setOnClickListener(this);

		mAddTv.setOnClickListener(this);
		mAddressLl.setOnClickListener(this);
		mSureTv.setOnClickListener(this);
		mExpressRl.setOnClickListener(this);
		mPayRl.setOnClickListener(this);
		mCouponRl.setOnClickListener(this);// 优惠卷
		

		mRemarkEt.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable editable) {
				// More than 50 characters cuts the text down to 49 (substring end is exclusive),
				// e.g. 51 typed characters leave 49. setText fires this watcher again, but 49
				// passes the check, so it does not loop.
				if (editable.toString().length() > 50) {
					ToastUtils.showMessage(mContext, "亲,字数超标了哦");
					mRemarkEt.setText(editable.toString().substring(0, 49));
				}
			}

			public void beforeTextChanged(CharSequence charSequence, int i, int j, int k) {
			}

			public void onTextChanged(CharSequence charSequence, int i, int j, int k) {
			}
		});
		mInvoiceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The invoice title field is shown only while the invoice box is checked. Its text
				// is still sent on commit either way.
				mInvoiceLl.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			}
		});
	}

	private void initTop(AddressBean.Address address) {
		// A null address only swaps which views are visible and leaves mAddressId unchanged, so
		// callers that mean "no address" also set mAddressId to 0 themselves.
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
		mProductCountTv.setText(getString(R.string.product_count, mData.getProductcount() + ""));
		mBuyCountTv.setText(mProduct.getCount() + "");
		// Both totals use the same span call as the 1098 reload path, so they look the same after
		// a refresh.
		mTradePriceTv.setText(StringUtils.buildDecimalSizeSpan(data.getTradetotal(), 17, 14));
		mProductPriceTv.setText(StringUtils.buildDecimalSizeSpan(data.getProducttotal(), 17, 14));

		// The order matters: shipping and payment labels are read at mExpressIndex and mPayIndex,
		// which are 0 on first display.
		initExpress(data.getShippings());
		initCoupons(data.getCoupons());
		initPay(data.getPaymthods());
	}

	/**
	 * 初始化商品
	 */
	private void initProducts(ArrayList<ShopCartBean.Branch> branches) {
		// The list is copied into the adapter's own backing list, so a later call replaces the
		// rows instead of holding the caller's list.
		mBranches.clear();
		mBranches.addAll(branches);
		mSureOrderAdapter = new SureOrderAdapter(mContext, mBranches);

		// Removing the footer first keeps a repeated call from adding a second copy. Header and
		// footer are added before setAdapter, which older ListView versions require.
		mSureOrderLv.removeFooterView(mFooterView);
		mSureOrderLv.addFooterView(mFooterView);
		mSureOrderLv.addHeaderView(mHeaderView);

		mSureOrderLv.setAdapter(mSureOrderAdapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add_address:
				// Request code 22 pairs with result code 23 in onActivityResult; 8 pairs with 8
				// for picking an existing address.
				startActivityForResult(new Intent(BuyNowSureOrderActivity.this, AddressAddActivity.class), 22);
				break;
			case R.id.ll_address:
				startActivityForResult(new Intent(mContext, SelectAddressActivity.class), 8);
				break;
			case R.id.tv_goods_count:
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				if (mProductCountDialog == null) {
					// The dialog is built lazily with the current count and stock as its limit.
					// Both buttons set it back to null, so the next tap builds it again with fresh
					// values.
					mProductCountDialog = new ProductCountDialog(mContext).setData("修改购买数量", mBuyCount,
							mProduct.getStock(), new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mProductCountDialog.hideInput();
							mProductCountDialog.dismiss();
							mProductCountDialog = null;
						}
					}, new ProductCountDialog.OnClickOkListener() {

						@Override
						public void onClick(int selectCount) {
							// Only a real change of quantity triggers a server reload.
							if (mBuyCount != selectCount) {
								mBuyCount = selectCount;
								mBuyCountTv.setText(mBuyCount + "");
								reloadPreTrade();
							}
							mProductCountDialog = null;
						}

					});
				}
				if (!mProductCountDialog.isShowing()) {
					mProductCountDialog.show();
					mProductCountDialog.showInput();
				}
				break;
			case R.id.iv_minus:
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				// A count of 1 never goes lower. If the count is above stock (for example count 5,
				// stock 3), the tap clamps it to 3 instead of decrementing.
				if (mBuyCount > 1) {
					if (mBuyCount > mProduct.getStock()) {
						mBuyCount = mProduct.getStock();
						mBuyCountTv.setText(mBuyCount + "");
						reloadPreTrade();
						return;
					}
					mBuyCount--;
					mBuyCountTv.setText(mBuyCount + "");
					reloadPreTrade();
				}
				break;
			case R.id.iv_plus:
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				// Stops at the product's stock, e.g. stock 3 allows 1→2→3 and then shows the
				// can-not-more toast.
				if (mBuyCount < mProduct.getStock()) {
					mBuyCount++;
					mBuyCountTv.setText(mBuyCount + "");
					reloadPreTrade();
				} else {
					ToastUtils.showMessage(mContext, R.string.can_not_more);
				}
				break;
			case R.id.tv_sure:
				if (mAddressId == 0) {
					showToast(R.string.sure_order_address_add2);
					return;
				}
				String couponId = "";
				// The coupon id is sent only after the user picked a coupon; otherwise it stays
				// empty.
				if (mCouponsId != null && mCouponsId.length != 0 && mCouponIndex != -1) {
					couponId = mCouponsId[mCouponIndex];
				}
				// The commit needs both a shipping list and a payment list. Without shipping it
				// shows a tip; without payment methods it does nothing.
				if (mExpressId != null && mExpressId.length != 0) {
					if (mPaysId != null && mPaysId.length != 0) {
						showProgressDialog();
						// The reply arrives in onTaskResult as request 1105. It uses whatever
						// indices the pickers or the last reload left.
						requestAsync(1105, "Trade/BuyNowCommit",
								SubmitTradeBean.class, "ProductId", mProduct.getProductid() + "", "SkuId",
								mProduct.getSkuid() + "", "Count", mBuyCount + "", "ShippingId",
								mExpressId[mExpressIndex] + "", "Remark", mRemarkEt.getText().toString(), "PayMethod",
								mPaysId[mPayIndex] + "",
								"CouponId", couponId + "",
								"Invoice", mInvoiceCb.isChecked() + "", "IsAnonymos", true + "",
								"InvoideTitle", mInvoiceEt.getText().toString(),
								"AddressId", mAddressId + "");
					}
				} else {
					showToast(R.string.sure_order_tips);
				}
				break;
			case R.id.rl_express:
				//友盟统计订单页面配送方式button点击次数
				UmengUtils.onEvent("sureOrder_001_click");
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				if (mExpress != null && mExpress.length > 0) {
					// A new wheel dialog is built on every tap, always starting at position 0
					// instead of the current selection.
					mExpressDialog = new SingleSelectWheelDialog(mContext).setData(mExpress, 0,
							new SingleSelectWheelDialog.OnWheelSelectListener() {
								public void onSelect(int wheelIndex, int selectIndex) {
									mExpressTv.setText(mExpress[selectIndex]);
									mExpressIndex = selectIndex;
									// Picking a shipping option reloads the preview, and that
									// reload resets both mExpressIndex and mPayIndex to 0 when the
									// reply arrives.
									reloadPreTrade();
								}

							}).setTitle(getString(R.string.express_type));
					if (!mExpressDialog.isShowing()) {
						mExpressDialog.show();
					}
				}

				break;
			case R.id.rl_coupon:
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				// When there are no coupons nothing opens; initCoupons has already set the "none"
				// label.
				if (mCoupons != null && mCoupons.length > 0) {
					mCouponDialog = new SingleSelectWheelDialog(mContext).setData(mCoupons, 0,
							new SingleSelectWheelDialog.OnWheelSelectListener() {
								public void onSelect(int wheelIndex, int selectIndex) {
									mCouponTv.setText(mCoupons[selectIndex]);
									mCouponIndex = selectIndex;
									reloadPreTrade();
								}
							}).setTitle(getString(R.string.txt_please_select));
					if (!mCouponDialog.isShowing()) {
						mCouponDialog.show();
					}
				}

				break;
			case R.id.rl_pay:
				//友盟统计订单页面支付方式button点击次数
				UmengUtils.onEvent("sureOrder_002_click");
				if (mAddressId == 0) {
					ToastUtils.showMessage(mContext, R.string.please_complete_address);
					return;
				}
				if (mPays != null && mPays.length > 0) {
					mPayDialog = new SingleSelectWheelDialog(mContext).setData(mPays, 0,
							new SingleSelectWheelDialog.OnWheelSelectListener() {
								public void onSelect(int wheelIndex, int selectIndex) {
									mPayTv.setText(mPays[selectIndex]);
									mPayIndex = selectIndex;
									reloadPreTrade();
								}
							}).setTitle(getString(R.string.payment_type));
					if (!mPayDialog.isShowing()) {
						mPayDialog.show();
					}
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The select-address screen answers with result code 8. The addressEmpty flag means the
		// user has no address left.
		if (requestCode == 8 && resultCode == 8) {
			if (data != null) {
				if (data.getExtras().getBoolean("addressEmpty", false)) {
					initTop(null);
					// The shipping and payment arrays are cleared so that the confirm button shows
					// the tip until a new address brings fresh options through a reload.
					mExpress = null;
					mExpressId = null;
					mPays = null;
					mPaysId = null;
					mAddressId = 0;
					mExpressTv.setText("");
					mPayTv.setText("");
				} else {
					AddressBean.Address address = (AddressBean.Address) data.getExtras().getSerializable("selectAddress");
					initTop(address);
					reloadPreTrade();
				}
			}
		} else {
			// super.onActivityResult is called only for results other than the select-address one.
			if (requestCode == 22 && resultCode == 23) {
				//点击添加地址按钮
				if (data != null) {
					AddressBean.Address address = (AddressBean.Address) data.getExtras()
							.getSerializable("selectAddress");
					initTop(address);
					reloadPreTrade();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 初始化快递
	 * 
	 * @param shippings
	 */
	private void initExpress(ArrayList<SCPreViewBean.Shipping> shippings) {
		// An empty or null list returns early and leaves the previous arrays and label as they
		// were.
		if (shippings == null || shippings.size() == 0) {
			return;
		}
		if (mExpress != null) {
			mExpress = null;
		}
		if (mExpressId != null) {
			mExpressId = null;
		}
		mExpress = new String[shippings.size()];
		mExpressId = new int[shippings.size()];
		for (int i = 0; i < shippings.size(); i++) {
			// The label joins name, a yuan sign and price, e.g. name "A" and price 10 give "A¥10".
			mExpress[i] = shippings.get(i).getName() + "¥" + shippings.get(i).getPrice();
			mExpressId[i] = shippings.get(i).getId();
		}
		if (mExpress.length > 0) {
			// Assumes mExpressIndex is within the new array; onCreate starts it at 0 and the
			// reload handler resets it to 0 before calling this.
			mExpressTv.setText(mExpress[mExpressIndex]);
		}
	}

	/**
	 * 初始化优惠卷
	 * 
	 * @param coupons
	 */
	private void initCoupons(ArrayList<SCPreViewBean.Coupon> coupons) {
		if (coupons == null || coupons.size() == 0) {
			// With no coupons the label shows a "none" text, and any earlier mCoupons/mCouponsId
			// arrays stay in place.
			mCouponTv.setText("暂无优惠券");
			mCouponTv.setClickable(false);
			return;
		}
		if (mCoupons != null) {
			mCoupons = null;
		}
		if (mCouponsId != null) {
			mCouponsId = null;
		}
		mCouponTv.setClickable(true);
		mCoupons = new String[coupons.size()];
		// Coupon ids are Strings, unlike the int ids for shipping and payment, and are sent
		// unchanged as CouponId.
		mCouponsId = new String[coupons.size()];
		for (int i = 0; i < coupons.size(); i++) {
			mCoupons[i] = coupons.get(i).getName();
			mCouponsId[i] = coupons.get(i).getId();
		}
	}

	/**
	 * 添加支付方式
	 *
	 * @param paymthods
	 */
	private void initPay(ArrayList<SCPreViewBean.PayMthod> paymthods) {
		if (paymthods == null || paymthods.size() == 0) {
			return;
		}
		if (mPays != null) {
			mPays = null;
		}
		if (mPaysId != null) {
			mPaysId = null;
		}
		mPays = new String[paymthods.size()];
		mPaysId = new int[paymthods.size()];
		for (int i = 0; i < paymthods.size(); i++) {
			mPays[i] = paymthods.get(i).getName();
			mPaysId[i] = paymthods.get(i).getId();
		}
		if (paymthods.size() > 0) {
			// Reads the label at mPayIndex, which, like the shipping index, is 0 whenever this
			// runs.
			mPayTv.setText(mPays[mPayIndex]);
		} else {
			mPayTv.setText("");
		}
	}

	/**
	 * These pickers are replaced on each tap; keeping them in fields only serves the isShowing
	 * check.
	 */
	private Dialog mExpressDialog;
	private Dialog mCouponDialog;
	private Dialog mPayDialog;

	private void reloadPreTrade() {
		String couponId = "";
		if (mCouponsId != null && mCouponsId.length != 0 && mCouponIndex != -1) {
			couponId = mCouponsId[mCouponIndex];
		}
		// When the options are missing, 0 is sent for shipping and payment, e.g. after the address
		// was cleared.
		int expressId = mExpressId == null || mExpressId.length == 0 ? 0 : mExpressId[mExpressIndex];
		int payId = mPaysId == null || mPaysId.length == 0 ? 0 : mPaysId[mPayIndex];

		showProgressDialog();
		// Sends the full current selection plus the entrance type from onCreate. The reply is
		// handled as request 1098.
		requestAsync(1098, "Trade/ReloadPreBuyNow", SCPreViewBean.class,
				"ProductId", mProduct.getProductid() + "",
				"SkuId", mProduct.getSkuid() + "",
				"Count", mBuyCount + "",
				"AddressId", mAddressId + "",
				"ShippingId", expressId + "",
				"PayMethod", payId + "",
				"CouponId", couponId,
				"Entrance", mEntrance + "");
	}

	@Override
	public void onTaskResult(int requestCode, Object result, BaseBean response) {
		super.onTaskResult(requestCode, result, response);
		// The progress dialog is dismissed for every request code, before the switch checks which
		// call returned.
		dismissProgressDialog();
		switch (requestCode) {
			case 1098:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					SCPreViewBean previewBean = (SCPreViewBean) response;
					if (previewBean.getData().getShoppingcarts() != null
							&& previewBean.getData().getShoppingcarts().size() > 0) {
						if (previewBean.getData().getShoppingcarts().get(0).getProducts() != null
								&& previewBean.getData().getShoppingcarts().get(0).getProducts().size() > 0) {
							// The product and count come back from the server, which may return a
							// different count than was sent, and that count then replaces
							// mBuyCount.
							mProduct = previewBean.getData().getShoppingcarts().get(0).getProducts().get(0);
							mBuyCount = mProduct.getCount();
						}
					}
					// Indices go back to 0 before initExpress and initPay read them, because the
					// new lists may be shorter than the old ones. The coupon list and mCouponIndex
					// are not refreshed here.
					mExpressIndex = 0;
					mPayIndex = 0;
					// A null address in the reply switches the header to the add-address link but
					// keeps mAddressId.
					initTop(previewBean.getData().getAddress());
					initExpress(previewBean.getData().getShippings());
					initPay(previewBean.getData().getPaymthods());
					mProductCountTv.setText(getString(R.string.product_count,
							previewBean.getData().getProductcount() + ""));
					mProductPriceTv.setText(StringUtils.buildDecimalSizeSpan(
							previewBean.getData().getProducttotal(), 17, 14));
					mTradePriceTv.setText(StringUtils.buildDecimalSizeSpan(
							previewBean.getData().getTradetotal(), 17, 14));
				}
				break;
			case 1105:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					//成功后获取订单id,实付款和支付方式
					final SubmitTradeBean submitBean = (SubmitTradeBean) response;
					// The payment id chosen at commit time decides the next screen: 0 opens online
					// payment, 1 opens the succeeded page. Any other id opens nothing and keeps
					// this screen.
					if (mPaysId.length > 0 && mPaysId[mPayIndex] == 0) {
						//跳转到在线支付页面
						Intent payIntent = new Intent(mContext, PaymentActivity.class);
						payIntent.putExtra(PaymentActivity.tid, submitBean.getData().getTradeid());
						payIntent.putExtra(PaymentActivity.total, submitBean.getData().getTotal());
						// frompaytype mirrors the payment id (0 here, 1 below) so the next screen
						// knows which path led there.
						payIntent.putExtra(PaymentActivity.frompaytype, 0);
						startActivity(payIntent);
						finish();
					}
					if (mPaysId.length > 0 && mPaysId[mPayIndex] == 1) {
						//跳转到支付成功页面
						Intent succeedIntent = new Intent(mContext, PaySucceedActivity.class);
						succeedIntent.putExtra(PaySucceedActivity.orderid, submitBean.getData().getTradeid());
						succeedIntent.putExtra(PaySucceedActivity.total, submitBean.getData().getTotal());
						succeedIntent.putExtra(PaySucceedActivity.frompaytype, 1);
						startActivity(succeedIntent);
						finish();
					}
				}
				break;
			default:
				break;
		}
	}

}
