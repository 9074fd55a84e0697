/*
 * Binds a list of addresses to list rows, showing name, mobile, full address and a default marker
 * in each row. setData takes the list reference its owner holds, and getView reuses recycled rows
 * through a ViewHolder kept as the view tag.
 */
package com.solverex.activity.my.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.task.bean.AddressBean;

import java.util.ArrayList;

public class AddressListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	private ArrayList<AddressBean.Address> mAddress = new ArrayList<AddressBean.Address>();

	public AddressListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * A null list is ignored and the old one kept. The list is stored by reference, and callers
	 * must call notifyDataSetChanged themselves.
	 */
	public void setData(ArrayList<AddressBean.Address> address) {
		if (address != null) {
			mAddress = null;
			mAddress = address;

		}
	}

	@Override
	public int getCount() {
		return mAddress.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddress.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.address_list_adapter_layout, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mobileView = (TextView) convertView.findViewById(R.id.tv_mobile);
			holder.defaultView = (TextView) convertView.findViewById(R.id.tv_is_default);
			holder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry skips binding, so the row keeps the text of the item it showed last.
		if (mAddress.get(position) != null) {
			// INVISIBLE keeps the marker's space in the row layout whether or not it shows.
			holder.defaultView.setVisibility(mAddress.get(position).getIsdefault() ? View.VISIBLE : View.INVISIBLE);
			holder.nameView.setText(mAddress.get(position).getName());
			holder.mobileView.setText(mAddress.get(position).getMobile());
			holder.addressView.setText(mAddress.get(position).getAddress());
		}

		return convertView;
	}

	public final class ViewHolder {
		public TextView nameView;
		public TextView mobileView;
		public TextView defaultView;
		public TextView addressView;
	}
}
