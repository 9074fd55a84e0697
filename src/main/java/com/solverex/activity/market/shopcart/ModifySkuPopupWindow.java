/*
 * Shows a full-screen popup for choosing a different SKU of a shopping-cart product. The
 * constructor finds the product's current SKU in the list, fills the photo, price and stock views,
 * and adds one radio button per SKU to a flow radio group. Checking a button updates the shared
 * selectedIndex and redraws the details. Confirming calls OnSkuChangeListener only when the chosen
 * SKU differs from the product's original one.
 */
package com.solverex.activity.market.shopcart;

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
import com.solverex.task.bean.ShopCartBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.widget.FlowRadioGroup;

import java.util.ArrayList;

public class ModifySkuPopupWindow implements View.OnClickListener{
	private LinearLayout rootLayout;
	private Context context;
	private PopupWindow popupWindow;
	private View anchorView;
	private ImageView goodsPhoto;
	private TextView priceView;
	private TextView storeActivityView;
	private TextView skuView;
	private TextView stockView;
	private TextView sureView;
	private FlowRadioGroup paramsGroup;
	/**
	 * The constructor replaces this with its argument, so list positions match the radio button
	 * ids built from them.
	 */
	private ArrayList<ProductDetailBean.Sku> skus = new ArrayList<ProductDetailBean.Sku>();
	private int skuId; // 当前显示的skuId
	/**
	 * Holds -1 when the product's SKU is not in the list, and stays -1 until the user checks a
	 * button.
	 */
	private int selectedIndex;
	private boolean isRx; // 标识是否是处方药
	private OnSkuChangeListener listener;
	
	/**
	 * isRx must be assigned before initViews, which reads it to pick which views are visible. The
	 * popup is shown as soon as construction ends.
	 */
	public ModifySkuPopupWindow(Context context, final View anchorView,
								ArrayList<ProductDetailBean.Sku> skus, ShopCartBean.Product product, OnSkuChangeListener listener){
		this.context = context;
		this.anchorView = anchorView;
		this.skus = skus;
		this.skuId = product.getSkuid();
		this.selectedIndex = indexOfSku(this.skus, skuId);
		this.isRx = product.isrx();
		this.listener = listener;
		View contentView = LayoutInflater.from(AngApplication.getContext()).inflate(
															R.layout.modify_sku_popup_window_layout, null);
		initViews(contentView);
		updateSku(selectedIndex);
		for(int i = 0; i < this.skus.size(); ++i){
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this.context)
								.inflate(R.layout.goods_detail_params_radio_button_layout, null);
			radioButton.setText(this.skus.get(i).getSkutitle());
			// Each id is the index plus a fixed offset, and the checked-change listener subtracts
			// nothing but matches the same offset to recover the index.
			radioButton.setId(1000010 + i);
			if(i == selectedIndex){
				radioButton.setChecked(true);
			}
			// SKUs with zero stock get disabled buttons, so they cannot be selected.
			if(this.skus.get(i).getStock() == 0){
				radioButton.setEnabled(false);
			}else{
				radioButton.setEnabled(true);
			}
			paramsGroup.addView(radioButton);
		}
		
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The content fills the screen, so taps outside the panel land on rootLayout, whose click
		// handler dismisses the popup.
		popupWindow.showAtLocation(this.anchorView, Gravity.TOP, 0, 0);
	}
	
	private void initViews(View contentView){
		rootLayout = (LinearLayout)contentView.findViewById(R.id.ll_root);
		goodsPhoto = (ImageView)contentView.findViewById(R.id.iv_goods_photo);
		priceView = (TextView)contentView.findViewById(R.id.tv_price);
		storeActivityView = (TextView)contentView.findViewById(R.id.tv_store_activity);
		skuView = (TextView)contentView.findViewById(R.id.tv_sku);
		stockView = (TextView)contentView.findViewById(R.id.tv_stock);
		sureView = (TextView)contentView.findViewById(R.id.tv_sure);
		paramsGroup = (FlowRadioGroup)contentView.findViewById(R.id.frg_params);
		
		storeActivityView.setVisibility(isRx ? View.VISIBLE : View.GONE);
		skuView.setVisibility(isRx ? View.GONE : View.VISIBLE);
		
		rootLayout.setOnClickListener(this);
		sureView.setOnClickListener(this);
		paramsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id outside the offset range matches no index and leaves selectedIndex
				// unchanged.
				for(int i = 0; i < skus.size(); ++i){
					if(checkedId == 1000010 + i){
						selectedIndex = i;
						updateSku(i);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_root:
			popupWindow.dismiss();
			break;
		case R.id.tv_sure:
			popupWindow.dismiss();
			// With an original skuId of 7, choosing the SKU with id 9 calls onSure(9), while
			// re-choosing 7 or never selecting only dismisses.
			if(selectedIndex != -1 && skuId != skus.get(selectedIndex).getSkuid()){
				listener.onSure(skus.get(selectedIndex).getSkuid());
			}
			break;
		default:
			break;
		}
	}
	
	private void updateSku(int selectedIndex){
		// For stocks 5, 0 and 12 the total is 17, which updateStock shows as the in-stock text.
		// This branch leaves the price text unset.
		if(selectedIndex == -1){ // 未找到当前SKU时，显示第0项的图片和总库存
			ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(skus.get(0).getImage(), "_200_200"), goodsPhoto);
			int stock = 0;
			for(int i = 0; i < skus.size(); ++i){
				stock += skus.get(i).getStock();
			}
			updateStock(stock);
		}else{
			priceView.setText(context.getResources().getString(R.string.market_price,
					skus.get(selectedIndex).getSellingprice()));
			updateStock(skus.get(selectedIndex).getStock());
			ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(skus.get(selectedIndex).getImage(), "_200_200"), goodsPhoto);
		}
	}
	
	/*
	 * 返回当前SKU的索引
	 */
	private int indexOfSku(ArrayList<ProductDetailBean.Sku> skusList, int skuId){
		// Returns the first index whose SKU id matches, or -1 for a null, empty or non-matching
		// list.
		if(skusList == null || skusList.size() == 0)
			return -1;
		
		for(int i = 0; i < skusList.size(); ++i){
			if(skusList.get(i).getSkuid() == skuId){
				return i;
			}
		}
		return -1;
	}
	
	private void updateStock(int stock){
	   // A stock of 16 shows the fixed text, while 15 or less fills the market_stock string with
	   // the exact count.
	   if (stock > 15){
    	    stockView.setText("现在有货"); 
    	}
        else
        {
        	stockView.setText(context.getResources().getString(R.string.market_stock, "" + stock));
        }
	}
	
	/**
	 * Receives only the new SKU id, once per confirmed change.
	 */
	public interface OnSkuChangeListener{
		public void onSure(int newSkuId);
	}
}
