/*
 * Lists the branches of an order being confirmed, each row showing the branch title over a nested
 * list of its products. The constructor copies the given branches into its own list, and each bind
 * builds a new nested adapter for that row's products.
 */
package com.solverex.activity.market.shopcart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ShopCartBean;
import com.solverex.widget.NestedListView;

import java.util.ArrayList;

public class SureOrderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ShopCartBean.Branch> mBranches = new ArrayList<ShopCartBean.Branch>();

	public SureOrderAdapter(Context context, ArrayList<ShopCartBean.Branch> data) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Null or empty data leaves the adapter with zero rows.
		if (data != null && data.size() > 0) {
			mBranches.clear();
			mBranches.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return mBranches.size();
	}

	@Override
	public Object getItem(int position) {
		return mBranches.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row and reused through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sure_order_adapter_layout, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			holder.productList = (NestedListView) convertView.findViewById(R.id.nlv_product);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ShopCartBean.Branch branch = mBranches.get(position);
		// A branch without products shows an empty title and no nested list.
		if (branch == null || branch.getProducts() == null || branch.getProducts().size() <= 0) {
			holder.titleTv.setText("");
			holder.productList.setAdapter(null);
			return convertView;
		}
		holder.titleTv.setText(branch.getTitle());
		// A new nested adapter per bind stops a recycled row from keeping another branch's
		// products.
		SureOrderNestedAdapter adapter = new SureOrderNestedAdapter(mContext, branch.getProducts());
		holder.productList.setAdapter(adapter);
		return convertView;
	}


	/**
	 * Holds the row's views so reused rows skip findViewById.
	 */
	public final class ViewHolder {
		public TextView titleTv;
		public NestedListView productList;
	}
}
