/*
 * Shows a full-screen popup for choosing a product SKU and a quantity. The constructor copies the
 * SKU list, price, image and rx flag from the bean, wires the views through initViews, shows price
 * and stock for the starting selection, adds one radio button per SKU, and then shows the window
 * at the top of the anchor view. The chosen SKU and count live in selectedPosition and goodsCount;
 * both the radio listener and onClick update them and report each change through
 * OnParamsSelectedListener. A selection of -1 means no SKU is chosen; the plus button and every
 * action button refuse to act until one is picked.
 */
package com.solverex.activity.market.goodsDetail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.task.bean.ProductDetailBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.FlowRadioGroup;

import java.util.ArrayList;

/**
 * 商品详情-参数设置
 */
public class GoodsDetailParamsPopupWindow implements View.OnClickListener {


	private Context context;
	private ImageView goodsPhoto;
	private TextView priceText;
	private TextView stockText;
	private ImageView plusButton;
	private ImageView minusButton;
	private TextView countText;
	private FlowRadioGroup paramsGroup;
	private LinearLayout rootLayout;
	private LinearLayout operateLayout;
	private ArrayList<ProductDetailBean.Sku> skus = new ArrayList<ProductDetailBean.Sku>();
	private String sellingPrice;
	private String skuImage;
	/**
	 * -1 means no SKU is chosen; any other value is an index into skus.
	 */
	private int selectedPosition;
	private int goodsCount = 1;
	private OnParamsSelectedListener listener;
	private View anchorView;
	private PopupWindow popupWindow;
	private TextView addCartText;
	private TextView buyNowText;
	/**
	 * A mode of 1 shows the operate bar and hides the confirm button; any other value does the
	 * reverse. In onClick, modes 2 and 3 choose which confirm callback fires.
	 */
	private int mode;
	private TextView sureText;
	private TextView attendText;
	/**
	 * When set, shows the store-activity text and the attend button, and hides buy-now, the SKU
	 * text and add-to-cart.
	 */
	private boolean isRx;
	private TextView storeActivityText;
	private TextView skuText;

	public GoodsDetailParamsPopupWindow(final Context context, View view, ProductDetailBean productDetailBean, int selectedPosition,
			int goodsCount, int mode,OnParamsSelectedListener listener) {

		this.context = context;
		this.anchorView = view;
		this.skus = productDetailBean.getData().getSkus();
		this.sellingPrice = productDetailBean.getData().getSellingprice();
		this.skuImage = productDetailBean.getData().getSkuimage();
		this.selectedPosition = selectedPosition;
		this.goodsCount = goodsCount;
		this.mode = mode;
		this.isRx = productDetailBean.getData().isrx();
		this.listener = listener;
		

		View popupView = LayoutInflater.from(AngApplication.getContext())
				.inflate(R.layout.goods_detail_params_popup_window_layout,
						null);
		
		// initViews must run before updatePrice, because updatePrice writes into priceText,
		// stockText and goodsPhoto, which initViews looks up.
		initViews(popupView);
		updatePrice(selectedPosition);

		for (int i = 0; i < skus.size(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(
					this.context).inflate(
					R.layout.goods_detail_params_radio_button_layout, null);
			radioButton.setText(skus.get(i).getSkutitle());
			// The offset lets the checked-change listener map an ID back to an index. For example,
			// the third SKU gets 1000012, which maps back to i = 2.
			radioButton.setId(1000010 + i);

			if (i == this.selectedPosition) {
				radioButton.setChecked(true);
			}
			
			// Only a stock of exactly 0 disables a button, so that SKU cannot be picked.
			radioButton.setEnabled(skus.get(i).getStock() == 0 ? false : true);

			paramsGroup.addView(radioButton);
		}

		// The window fills the screen, so a tap outside the panel lands on ll_root, which onClick
		// answers by dismissing.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(this.anchorView, Gravity.TOP, 0, 0); // 设置layout在PopupWindow中显示的位置
	}


	private void initViews(View view){
		
		rootLayout = (LinearLayout) view.findViewById(R.id.ll_root);
		operateLayout = (LinearLayout) view.findViewById(R.id.ll_operate);
		goodsPhoto = (ImageView) view.findViewById(R.id.iv_goods_photo);
		minusButton = (ImageView) view.findViewById(R.id.tv_minus);
		plusButton = (ImageView) view.findViewById(R.id.tv_plus);
		countText = (TextView) view.findViewById(R.id.tv_goods_count);
		addCartText = (TextView) view.findViewById(R.id.tv_add_shopping_cart);
		attendText = (TextView) view.findViewById(R.id.tv_attend_immediately);
		buyNowText = (TextView) view.findViewById(R.id.tv_buy_immediately);
		priceText = (TextView) view.findViewById(R.id.tv_price);
		stockText = (TextView) view.findViewById(R.id.tv_stock);
		sureText = (TextView) view.findViewById(R.id.tv_sure);
		storeActivityText = (TextView) view.findViewById(R.id.tv_store_activity);
		skuText = (TextView) view.findViewById(R.id.tv_sku);
		paramsGroup = (FlowRadioGroup) view.findViewById(R.id.frg_params);
		
		countText.setText("" + goodsCount);
		sureText.setVisibility(mode == 1 ? View.GONE : View.VISIBLE);
		operateLayout.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		storeActivityText.setVisibility(isRx ? View.VISIBLE : View.GONE);
		buyNowText.setVisibility(isRx ? View.GONE : View.VISIBLE);
		skuText.setVisibility(isRx ? View.GONE : View.VISIBLE);
		attendText.setVisibility(isRx ? View.VISIBLE : View.GONE);
		addCartText.setVisibility(isRx ? View.GONE : View.VISIBLE);

		rootLayout.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		plusButton.setOnClickListener(this);
		addCartText.setOnClickListener(this);
		attendText.setOnClickListener(this);
		buyNowText.setOnClickListener(this);
		sureText.setOnClickListener(this);

		paramsGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup arg0, int checkedId) {
						// Scans for the index whose ID matches. An ID outside the range, such as
						// -1 when the check is cleared, matches nothing and changes nothing.
						for (int i = 0; i < skus.size(); i++) {
							if (checkedId == i + 1000010) {
								selectedPosition = i;
								updatePrice(i);
								// Clamps the count to the new SKU's stock. For example, with a
								// count of 5 and a switch to a SKU with stock 3, the count becomes
								// 3 and onCountChange(3) fires before onParamsChange.
								if (goodsCount > skus.get(i).getStock()) {
									goodsCount = skus.get(i).getStock();
									countText.setText("" + goodsCount);
									listener.onCountChange(goodsCount);
								}
								listener.onParamsChange(i);
							}
						}

					}
				});
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_minus:
			// The count never drops below 1; pressing minus at 1 does nothing and sends no
			// callback.
			if (goodsCount > 1) {
				goodsCount--;
				countText.setText("" + goodsCount);
				listener.onCountChange(goodsCount);
			}
			break;
		case R.id.tv_plus:
			// Stock is tracked per SKU, so the count cannot be raised until a SKU is chosen.
			if (selectedPosition == -1) {
				ToastUtils.showMessage(context,"请先选择规格");
			} else {
				// The count is capped at the SKU's stock. For example, with stock 3 and a count of
				// 3, plus shows a toast instead of raising the count.
				if (goodsCount < skus.get(selectedPosition).getStock()) {
					goodsCount++;
					countText.setText("" + goodsCount);
					listener.onCountChange(goodsCount);
				} else {
					ToastUtils.showMessage(context, R.string.can_not_more);
				}
			}
			break;
		case R.id.tv_add_shopping_cart:
			if(selectedPosition != -1){
				listener.onAddShippingCart();
				popupWindow.dismiss();
			}else {
				ToastUtils.showMessage(context, R.string.please_select_spec);
			}
			
			break;
		case R.id.tv_buy_immediately:
			if(selectedPosition != -1){
				listener.onBuyImmediately();
				popupWindow.dismiss();
			}else {
				ToastUtils.showMessage(context, R.string.please_select_spec);
			}
			break;
			
		// Joining the activity reports through onAddShippingCart, the same callback as
		// add-to-cart.
		case R.id.tv_attend_immediately: //参与活动
			if(selectedPosition != -1){
				listener.onAddShippingCart();
				popupWindow.dismiss();
			}else {
				ToastUtils.showMessage(context, R.string.please_select_spec);
			}
			
			break;
			
		case R.id.ll_root:
			popupWindow.dismiss();
			break;
			
		case R.id.tv_sure:
			if(selectedPosition != -1){
				// For any mode other than 2 or 3, the confirm button just dismisses the popup
				// without a callback.
				if(mode == 2){
					listener.onSure();
				}
				
				if(mode == 3){
					listener.onBuyNowSure();
				}
				
				popupWindow.dismiss();
			}else {
				ToastUtils.showMessage(context, R.string.please_select_spec);
			}
			break;
		}

	}

	/**
	 * With no SKU chosen, shows the product-level image and price and the sum of all SKU stocks.
	 * For example, stocks of 4, 0 and 9 show 13. Otherwise it shows the chosen SKU's own price,
	 * stock and image. Both paths request the image with the "_200_200" suffix.
	 */
	private void updatePrice(int position) {
		
		if(position == -1){
			ImageLoaderUtils.displayImage(
					FileNameUtils.appendToFileName(skuImage, "_200_200"), goodsPhoto);
			priceText.setText(context.getResources().getString(R.string.market_price, sellingPrice));
			
			int stock = 0;
			for(int i=0;i<skus.size();i++){
				stock += skus.get(i).getStock();
			}
			
			updateStock(stock);
		}else {
			priceText.setText(context.getResources().getString(R.string.market_price, skus.get(position).getSellingprice()));
			updateStock(skus.get(position).getStock());
			ImageLoaderUtils.displayImage(
					FileNameUtils.appendToFileName(skus.get(position).getImage(), "_200_200"), goodsPhoto);
		}
	}
	

	/**
	 * A stock above 15 shows fixed in-stock text; 15 or less shows the number through
	 * market_stock. For example, 16 shows the fixed text and 15 shows the number.
	 */
	private void updateStock(int stock){
		if(stock > 15){
			stockText.setText("现在有货");
		}else {
			stockText.setText(context.getResources().getString(R.string.market_stock, stock+""));
		}
	}
	
	/**
	 * Receives every selection, count and action event from the popup. The action callbacks fire
	 * just before the popup dismisses itself.
	 */
	public interface OnParamsSelectedListener {
		public void onParamsChange(int position);

		public void onCountChange(int count);

		public void onAddShippingCart();

		public void onBuyImmediately();

		public void onSure();

		public void onBuyNowSure();
	}
}
