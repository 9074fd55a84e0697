/*
 * Shows smart-device products as tabbed pages. One GET request returns categories, and each
 * category becomes a radio-button tab and a ViewPager page with a grid of its products. The radio
 * group and the pager follow each other through matching button ids and page indexes. mList is
 * shared with the pager adapter and refilled on each successful response. A failure hides the tabs
 * and pager behind a load-failed view, whose refresh button retries. Tapping a grid cell opens the
 * product detail screen with that product's id.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.SmartDeviceBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.util.ArrayList;

public class SmartDeviceActivity extends BaseTaskActivity implements OnClickListener {

	private RadioGroup mRadioGroup;
	private ViewPager mViewPager;
	/**
	 * SmartDevicePagerAdapter holds this same list object, so refilling it and notifying the
	 * adapter changes the page count without a new adapter.
	 */
	private ArrayList<SmartDeviceBean.Item> mList = new ArrayList<SmartDeviceBean.Item>();
	private SmartDevicePagerAdapter mPagerAdapter;
	private View mLoadFailedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getProductsData();
	}

	private void initView() {
		setContentView(R.layout.activity_smart_device);

		String title = getIntent().getStringExtra("title");
		setCommonTitleText(title);
		setBackImageView(this);

		mLoadFailedView = findViewById(R.id.load_failed);
		findViewById(R.id.click_refresh).setOnClickListener(this);

		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPagerAdapter = new SmartDeviceActivity.SmartDevicePagerAdapter(SmartDeviceActivity.this, mList);
		mViewPager.setAdapter(mPagerAdapter);

		// radio button ids equal their page index
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking a tab shows the page with the same index. onPageSelected below does the
				// reverse by checking the button whose id is the page index.
				mViewPager.setCurrentItem(checkedId);
			}
		});
		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int index) {
				mRadioGroup.check(index);
			}
			
		});
	}

	private void getProductsData() {
		showProgressDialog();
		// Task id 1084 must match the case in onTaskResult, which also dismisses the progress
		// dialog.
		requestAsync(1084, "ShopV2/SmartDevice", "GET",
				SmartDeviceBean.class);
	}

	@Override
	public void onTaskResult(int taskId, Object result, BaseBean baseBean) {
		super.onTaskResult(taskId, result, baseBean);
		switch (taskId) {
		case 1084:
			dismissProgressDialog();

			if (baseBean.isStatusSuccess()) {
				SmartDeviceBean data = ((SmartDeviceBean) baseBean);
				ArrayList<SmartDeviceBean.Item> list = data.getData().getItems();
				if (list != null && list.size() > 0) {
					mList.clear();
					mList.addAll(list);
					mPagerAdapter.notifyDataSetChanged();

					// Tabs are rebuilt on every successful load, so buttons from an earlier
					// response do not remain.
					mRadioGroup.removeAllViews();

					for (int i = 0; i < list.size(); i++) {
						// View.inflate with a root attaches the new button to the group, so it
						// becomes child i. setId(i) then makes its id equal to its page index.
						View.inflate(mContext, R.layout.score_exchange_tab_btn, mRadioGroup);
						RadioButton radioBtn = (RadioButton) mRadioGroup.getChildAt(i);
						radioBtn.setId(i);
						radioBtn.setText(list.get(i).getKeyword());
					}

					// Checking id 0 fires the change listener, which moves the pager to the first
					// page.
					mRadioGroup.check(0);
				}

			} else {
				// Only an unsuccessful status hides the tabs and pager. onClick's refresh case
				// shows them again before retrying.
				mLoadFailedView.setVisibility(View.VISIBLE);
				mViewPager.setVisibility(View.GONE);
				mRadioGroup.setVisibility(View.GONE);
			}
			break;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_button:
			finish();
			break;

		case R.id.click_refresh:
			mLoadFailedView.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
			mRadioGroup.setVisibility(View.VISIBLE);

			getProductsData();
			break;
		}
	}

	private class GridViewAdapter extends BaseAdapter {

		private ArrayList<SmartDeviceBean.Product> mList;
		private Context mContext;

		public GridViewAdapter(Context context, ArrayList<SmartDeviceBean.Product> list) {
			this.mContext = context;
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GridItemHolder holder;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.smart_device_item, null);

				holder = new GridItemHolder();
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.priceText = (TextView) convertView.findViewById(R.id.price);
				holder.saleCountText = (TextView) convertView.findViewById(R.id.sale_count);
				holder.image = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (GridItemHolder) convertView.getTag();
			}

			SmartDeviceBean.Product product = mList.get(position);

			holder.nameText.setText(product.getProductname());

			StringBuffer sb1 = new StringBuffer();
			// The price is appended as returned, after the currency sign, with no number
			// formatting.
			sb1.append(AngApplication.getContext().getString(R.string.order_price_sign)).append(product.getPrice());
			holder.priceText.setText(sb1);

			String str = AngApplication.getContext().getString(R.string.sale_count);
			// String.replace substitutes every "XXXX" in the resource text with the sale count.
			str = str.replace("XXXX", product.getSalecount());
			holder.saleCountText.setText(str);

			// Loads the image variant whose file name has "_400_400" appended.
			ImageLoaderUtils.displayImage(FileNameUtils.appendToFileName(product.getImage(), "_400_400"),
					holder.image);

			return convertView;
		}

		private class GridItemHolder {
			TextView nameText;
			TextView priceText;
			TextView saleCountText;
			ImageView image;
		}
	}

	private class SmartDevicePagerAdapter extends PagerAdapter {

		private ArrayList<SmartDeviceBean.Item> mList;
		private Context mContext;

		public SmartDevicePagerAdapter(Context context, ArrayList<SmartDeviceBean.Item> list) {
			this.mContext = context;
			this.mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		/**
		 * Each page's key object is its inflated root view, as returned by instantiateItem.
		 */
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is built fresh with its own GridViewAdapter over its category's product
			// list. getItemPosition is not overridden, so notifyDataSetChanged keeps pages that
			// already exist.
			View convertView = View.inflate(mContext, R.layout.score_exchange_page, null);

			GridView gridView = (GridView) convertView.findViewById(R.id.gridview);
			final ArrayList<SmartDeviceBean.Product> products = mList.get(position).getProducts();
			GridViewAdapter adapter = new GridViewAdapter(mContext, products);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The listener reads this page's captured product list, so the position refers
					// to the grid cell, not the page.
					int productId = products.get(position).getProductid();
					Intent intent = new Intent(mContext, GoodsDetailActivity.class);
					intent.putExtra("PRODUCT_ID", productId);
					startActivity(intent);
				}
			});

			// The view must be added to the container here and returned as the key, which
			// isViewFromObject compares against.
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}
	}

}
