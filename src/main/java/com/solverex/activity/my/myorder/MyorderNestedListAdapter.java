/*
 * Lists the product lines of one order, one row per MyOrderBean.Orders, with a thumbnail, name,
 * SKU title, price and quantity. The list comes in through the constructor or setData, both of
 * which keep the caller's list by reference and notify observers. getView then fills rows from
 * that list, recycling inflated rows through a holder kept in the view tag.
 */
package com.solverex.activity.my.myorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.MyOrderBean;
import com.solverex.util.FileNameUtils;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MyorderNestedListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Starts empty, so a null list in the constructor leaves getCount at 0.
	 */
	private ArrayList<MyOrderBean.Orders> mOrderItem = new ArrayList<MyOrderBean.Orders>();
	private Context mContext;
	
	public MyorderNestedListAdapter(Context context, ArrayList<MyOrderBean.Orders> itemlist) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A null list is ignored, keeping the current empty contents.
		if(itemlist != null){
			mOrderItem = null;
			mOrderItem = itemlist;
			notifyDataSetChanged();
		}
	}

	/**
	 * Same rule as the constructor: null leaves the previous list in place, while anything else,
	 * even an empty list, replaces it and refreshes the view.
	 */
	public void setData(ArrayList<MyOrderBean.Orders>itemlist){
		
		if(itemlist != null){
			mOrderItem = null;
			mOrderItem = itemlist;
			notifyDataSetChanged();
		}		
	}
	

	@Override
	public int getCount() {
		return mOrderItem.size();
	}
	
	@Override
	public Object getItem(int position) {
		return mOrderItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		NestedOrderItemHolder viewHolder;
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// holder back through getTag.
		if(convertView == null){
			viewHolder = new NestedOrderItemHolder();
			view = mInflater.inflate(R.layout.my_order_layout_nested_item, null);
			viewHolder.icon                 = (ImageView) view.findViewById(R.id.iv_my_order_item_icon);
			viewHolder.nameText             = (TextView) view.findViewById(R.id.tv_my_order_item_name);
			viewHolder.subtitleText         = (TextView) view.findViewById(R.id.tv_my_order_item_stitle);
			viewHolder.priceText            = (TextView) view.findViewById(R.id.tv_my_order_item_price);
			viewHolder.countText            = (TextView) view.findViewById(R.id.tv_my_order_item_num);
			viewHolder.topLayout            = (RelativeLayout) view.findViewById(R.id.rl_top);
			viewHolder.dividerLine          = view.findViewById(R.id.viewLine);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (NestedOrderItemHolder) view.getTag();
		}
		
		final MyOrderBean.Orders orders = mOrderItem.get(position);
		// The image address is built from the order image by appending "_150_150" through
		// FileNameUtils.appendToFileName before it is handed to ImageLoaderUtils with
		// IN_SAMPLE_INT scaling.
		ImageLoaderUtils.displayImageScaled(FileNameUtils.appendToFileName(mOrderItem.get(position).getImage(),"_150_150"), viewHolder.icon, R.drawable.comme_picture_loading, true, ImageScaleType.IN_SAMPLE_INT);
		viewHolder.nameText.setText(orders.getProductname());
		// Each value is joined with an empty string so it becomes text for the format resource; a
		// null field therefore appears as the word null.
		viewHolder.subtitleText.setText(StringUtils.getFormattedString(R.string.order_evaluate_item_text2, orders.getSkutitle()+""));
		viewHolder.priceText.setText(StringUtils.getFormattedString(R.string.order_price3, orders.getPrice()+""));
		viewHolder.countText.setText(StringUtils.getFormattedString(R.string.sure_order_count, orders.getCount()+""));

        // no divider under the last item
        if(mOrderItem.size()-1 == position){
            viewHolder.dividerLine.setVisibility(View.GONE);
        }else{
            // This branch matters for recycled rows: a row that was last before must show its
            // divider again. With 3 items, only position 2 hides it.
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
        }
		return view;
	}

      /**
       * Holds one row's child views so getView binds without repeated findViewById calls.
       */
      public final class NestedOrderItemHolder{
    	  private ImageView icon;
    	  private TextView nameText;
    	  private TextView subtitleText;
    	  private TextView priceText;
    	  private TextView countText;
    	  private RelativeLayout topLayout;
          private View dividerLine;
    }
	
	
}
