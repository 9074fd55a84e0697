/*
 * Shows newly published products, fetched by one asynchronous GET request, as a single list split
 * by section time headers. onCreate builds the views and then sends the request. onTaskResult
 * flattens each non-empty section into mList, the same list DataAdapter reads, and marks the first
 * product of each section so the adapter draws its header. A failed response swaps the list for a
 * load-failed view, whose refresh button restores the list and requests again. Tapping a row opens
 * the product detail screen with that product's id.
 */
package com.solverex.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.goodsDetail.GoodsDetailActivity;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.NewPublishGoodsBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class NewPublishGoodsActivity extends BaseTaskActivity implements OnClickListener {

	private ListView mListView;
	/**
	 * DataAdapter is given this same list object, so onTaskResult refills it in place and calls
	 * notifyDataSetChanged instead of creating a new adapter.
	 */
	private ArrayList<NewPublishGoodsBean.Product> mList = new ArrayList<NewPublishGoodsBean.Product>();
	private NewPublishGoodsActivity.DataAdapter mAdapter;
	private View mLoadFailedView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		getProductsData();
	}

	private void initView() {
		setContentView(R.layout.activity_new_publish_goods);

		String title = getIntent().getStringExtra("title");
		setCommonTitleText(title);
		setBackImageView(this);

		mLoadFailedView = findViewById(R.id.load_failed);
		findViewById(R.id.click_refresh).setOnClickListener(this);

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new NewPublishGoodsActivity.DataAdapter(NewPublishGoodsActivity.this, mList);
		mListView.setAdapter(mAdapter);
	}

	private void getProductsData() {
		showProgressDialog();
		// Task id 1065 must match the case in onTaskResult. The response is parsed into
		// NewPublishGoodsBean, and the progress dialog stays up until that case dismisses it.
		requestAsync(1065, "ShopV2/NewPublish", "GET", NewPublishGoodsBean.class);
	}

	@Override
	public void onTaskResult(int taskId, Object result, BaseBean baseBean) {
		super.onTaskResult(taskId, result, baseBean);
		switch (taskId) {
		case 1065:
			dismissProgressDialog();

			if (baseBean.isStatusSuccess()) {
				NewPublishGoodsBean data = ((NewPublishGoodsBean) baseBean);
				ArrayList<NewPublishGoodsBean.Section> sections = data.getData().getSections();
				// A successful response with null or empty sections leaves the previous rows on
				// screen, and the failed view is not shown.
				if (sections != null && sections.size() > 0) {
					mList.clear();
					// the first product of each section carries the section's time header
					for (int i = 0; i < sections.size(); i++) {
						NewPublishGoodsBean.Section section = sections.get(i);
						ArrayList<NewPublishGoodsBean.Product> products = section.getProducts();
						if (products != null && products.size() > 0) {
							// The flags are set on the product objects before they are copied into
							// mList. For example, sections of 3 and 2 products give 5 rows with
							// headers at positions 0 and 3.
							products.get(0).setTime(section.getTime());
							products.get(0).setIsFirstRow(true);
							mList.addAll(products);
						}
					}
					mAdapter.notifyDataSetChanged();
				}

			} else {
				// The list is hidden only on an unsuccessful status. The refresh button in onClick
				// reverses both visibility changes.
				mLoadFailedView.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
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
			// The list is made visible before the new request, so a retry that fails again is
			// hidden once more by onTaskResult.
			mLoadFailedView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			getProductsData();
			break;
		}
	}

	private class DataAdapter extends BaseAdapter {

		private ArrayList<NewPublishGoodsBean.Product> mList;
		private Context mContext;

		public DataAdapter(Context context, ArrayList<NewPublishGoodsBean.Product> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.new_publish_goods_item, null);

				holder = new ItemHolder();
				holder.contentParent = convertView.findViewById(R.id.content_parent);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.timeParent = convertView.findViewById(R.id.time_parent);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.lastItemBottom = convertView.findViewById(R.id.last_item_bottom);
				holder.priceText = (TextView) convertView.findViewById(R.id.price);
				holder.image = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}

			NewPublishGoodsBean.Product product = mList.get(position);

			// Recycled row views keep their old visibility, so both branches must set the header
			// state explicitly.
			if (product.isFirstRow()) {
				holder.timeParent.setVisibility(View.VISIBLE);
				holder.timeText.setText(product.getTime());
			} else {
				holder.timeParent.setVisibility(View.GONE);
			}
			
			// Only the final row shows the bottom spacer, for the same recycling reason.
			if (position == mList.size() -1) {
				holder.lastItemBottom.setVisibility(View.VISIBLE);
			} else {
				holder.lastItemBottom.setVisibility(View.GONE);
			}

			// The listener is replaced on every bind and reads mList at click time, so it opens
			// the product now at this position.
			holder.contentParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int productId = mList.get(position).getProductid();
					Intent intent = new Intent(mContext, GoodsDetailActivity.class);
					intent.putExtra("PRODUCT_ID", productId);
					startActivity(intent);
				}
			});
			holder.nameText.setText(product.getProductname());

			StringBuffer sb1 = new StringBuffer();
			// The pattern "#0.00" always gives at least one integer digit and exactly two
			// decimals, so 5 shows as "5.00" and 1234.5 as "1234.50", after the currency sign.
			sb1.append(AngApplication.getContext().getString(R.string.order_price_sign)).append(new DecimalFormat("#0.00").format(product.getPrice()));
			holder.priceText.setText(sb1);

			// Requests the image variant whose file name has "_250_250" appended, and shows the
			// loading drawable until it arrives.
			ImageLoaderUtils.displayImageCacheableWithPlaceholder(FileNameUtils.appendToFileName(product.getImage(), "_250_250"), holder.image, R.drawable.comme_picture_loading, true);

			return convertView;
		}

		private class ItemHolder {
			View contentParent;
			TextView nameText;
			View timeParent;
			TextView timeText;
			View lastItemBottom;
			TextView priceText;
			ImageView image;
		}
	}

}
