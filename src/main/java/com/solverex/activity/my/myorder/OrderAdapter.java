/*
 * Shows a list of trades, one MyOrderBean.Trades per row, each rendered by an OrderView that
 * receives the whole trade through its setData. The adapter's setData swaps in the caller's list
 * and refreshes the view, ignoring null. getView reuses rows through a holder kept in the view
 * tag.
 */
package com.solverex.activity.my.myorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solverex.R;
import com.solverex.task.bean.MyOrderBean;

import java.util.ArrayList;

public class OrderAdapter extends BaseAdapter {
	
	
	private LayoutInflater mInflater;
	private ArrayList<MyOrderBean.Trades> mOrder = new ArrayList<MyOrderBean.Trades>();
	
	public OrderAdapter(Context context) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setData(ArrayList<MyOrderBean.Trades>items){
		
		// A null list leaves the current one unchanged; an empty list is accepted and shows no
		// rows.
		if(items != null){
			mOrder = null;
			mOrder = items;
			notifyDataSetChanged();
		}		
	}
	

	@Override
	public int getCount() {
		return mOrder.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mOrder.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		OrderItemHolder viewHolder;
		if(convertView == null){
			viewHolder = new OrderItemHolder();
			view = mInflater.inflate(R.layout.my_order_item_layout, null);
			viewHolder.orderView 			= (OrderView) view.findViewById(R.id.myOrderView);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (OrderItemHolder) view.getTag();
		}
		// Null entries may appear in the list and are hidden instead of passed to OrderView.
		if(mOrder.get(position) != null){
			viewHolder.orderView.setVisibility(View.VISIBLE);
			viewHolder.orderView.setData(mOrder.get(position));
		}else{
			// INVISIBLE rather than GONE keeps the row's space, and because the same row view may
			// later show a real trade, the other branch sets it visible again.
			viewHolder.orderView.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}

    public final class OrderItemHolder{
        public OrderView orderView;
    }

	
	
}
