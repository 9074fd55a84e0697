/*
 * Backs a list view of a product's gifts: setData swaps in the list to show and notifies the view,
 * and getView binds each gift's title and count into a recycled row whose two text views are
 * cached in a holder kept on the row's tag.
 */
package com.solverex.activity.market.goodsDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.ProductDetailBean;

import java.util.ArrayList;

public class GoodsDetailGiftAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ProductDetailBean.Gift> mGifts = new ArrayList<ProductDetailBean.Gift>();

	public GoodsDetailGiftAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * A non-null list is adopted by reference, not copied, so later edits by the caller show after
	 * the next notify. Null instead clears the list held now, which may be a list a caller passed
	 * in earlier.
	 */
	public void setData(ArrayList<ProductDetailBean.Gift> gifts){
		if(gifts != null){
			mGifts = null;
			mGifts = gifts;
			notifyDataSetChanged();
		}else {
			mGifts.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return mGifts.size();
	}

	@Override
	public Object getItem(int position) {
		return mGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	class GiftViewHolder {
		public TextView giftName;
		public TextView giftCount;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		GiftViewHolder holder = null;
		// Rows are inflated and their views looked up only when no recycled view is offered; a
		// recycled view carries its holder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.goods_detail_gift_adapter_layout, null);
			holder = new GiftViewHolder();
			holder.giftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
			holder.giftCount = (TextView) convertView.findViewById(R.id.tv_gift_count);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}

		holder.giftName.setText(mGifts.get(position).getGifttitle());
		// Concatenating with "" turns the count into text, so a numeric setText overload does not
		// read it as a resource ID.
		holder.giftCount.setText(""+mGifts.get(position).getCount());

		return convertView;
	}

}
