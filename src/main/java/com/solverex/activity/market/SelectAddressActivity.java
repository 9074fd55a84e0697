/*
 * Lets the user pick a shipping address from a list loaded asynchronously from
 * "Address/UserShoppingAddress" under request code 2002. Tapping a row or its checkbox marks that
 * address, puts it in the result intent under "selectAddress", and finishes with result code 8.
 * The "manage" title button opens AddressManageActivity and reloads the list when that screen
 * returns 25. On back, a single address is selected automatically. With no addresses, back()
 * returns result 8 with "addressEmpty" only if mChange is set, and result 0 otherwise. The fields
 * mChange and mIntent are shared by onTaskResult, back() and checkItem().
 */
package com.solverex.activity.market;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.my.address.AddressManageActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddressBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.LogUtils;

import java.util.ArrayList;

public class SelectAddressActivity  extends BaseTaskActivity implements View.OnClickListener{
	private SelectAddressListAdapter mAddressAdapter;
	private ListView mAddressList;
	/**
	 * The adapter holds this same list through setData; a successful load replaces it as a whole.
	 */
	private ArrayList<AddressBean.Address> mAddress = new ArrayList<AddressBean.Address>();
	/**
	 * Set once a load returns an empty or missing list, or after a selection; decides whether
	 * back() reports result 8 with extras or result 0.
	 */
	private boolean mChange = false;
	/**
	 * Gathers extras from checkItem and back() before setResult is called.
	 */
	Intent mIntent = new Intent();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_select_fragment_layout);
		initView();
		getAddressList();
	}

	private void initView() {
		setCommonTitleText(R.string.select_address);
		setBackImageView(this);
		mAddressList = (ListView) findViewById(R.id.list_address);
		setOperatButton(R.string.manage, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						AddressManageActivity.class);
				// Request code 24 is matched with result code 25 in onActivityResult.
				startActivityForResult(intent, 24);

			}
		});
		mAddressAdapter = new SelectAddressListAdapter(mContext);
		mAddressAdapter.setData(mAddress);
		mAddressList.setAdapter(mAddressAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// One address: it is selected and the activity finishes. None: a result is set before
		// super handles the key. Two or more: no result is set here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mAddress != null && mAddress.size() == 1) {
				checkItem(0);
			}
			if (mAddress != null && mAddress.size() == 0) {
				back(mChange);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.titlebar_left_button:
				// Same rules as the back key, but with explicit finish calls; with two or more
				// addresses it finishes without setting a result.
				if (mAddress != null && mAddress.size() == 1) {
					checkItem(0);
				} else if (mAddress != null && mAddress.size() == 0) {
					back(mChange);
					finish();
				} else {
					finish();
				}
				break;
			default:
				break;
			}
	}

	@Override
	public void onTaskResult(int requestCode, Object target, BaseBean beanParams) {
		super.onTaskResult(requestCode, target, beanParams);
		switch (requestCode) {
			case 2002:{
				// Only successful responses change state; a failed load leaves the list and
				// mChange as they were.
				if (beanParams.isStatusSuccess()) {
					AddressBean addressB = (AddressBean) beanParams;
					if (addressB.getData().getList() != null) {
						// The field and the adapter now refer to the same new list.
						mAddress = addressB.getData().getList();
						mAddressAdapter.setData(mAddress);
						mAddressAdapter.notifyDataSetChanged();
						// An empty list sets mChange, so leaving reports addressEmpty=true with
						// result 8.
						if (mAddress.size() == 0) {
							mChange = true;
						}
					}else{
						mChange = true;
					}
				}
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list is reloaded only when the manage screen returns 25; every other result goes to
		// super.
		if (requestCode == 24 && resultCode == 25) {
			getAddressList();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 设置返回结果
	private void back(boolean change) {
		// Example: change true with an empty list gives result 8 and addressEmpty=true; change
		// true after a selection gives result 8, addressEmpty=false and selectAddress; change
		// false gives result 0 with no intent.
		if (change) {
			if (mAddress.size() == 0) {
				mIntent.putExtra("addressEmpty", true);
			} else {
				mIntent.putExtra("addressEmpty", false);
			}
			setResult(8, mIntent);
		} else {
			setResult(0, null);
		}
	}

	// 请求详细地址列表
	private void getAddressList() {
		requestAsync(2002, "Address/UserShoppingAddress", AddressBean.class);
	}

	private void checkItem(final int position) {
		// The flag on the bean makes getView show this row's box as checked on the next redraw.
		mAddress.get(position).setIsSelectItem(true);
		mAddressAdapter.notifyDataSetChanged();
		mChange = true;
		// 延迟200毫秒关闭页面
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The chosen address is sent back under "selectAddress", next to the addressEmpty=false
		// that back() adds.
		mIntent.putExtra("selectAddress", mAddress.get(position));
		back(mChange);
		finish();
	}


	/**
	 * An inner class, so its row handlers can call the activity's checkItem.
	 */
	public class SelectAddressListAdapter extends BaseAdapter {
		private ArrayList<AddressBean.Address> mAddress = new ArrayList<AddressBean.Address>();

		private LayoutInflater mInflater;
		private Context mContext;
		/**
		 * Working holder reused across getView calls; each row's own holder is kept in its view
		 * tag.
		 */
		SelectAddressListAdapter.ViewHolder holder = null;

		public SelectAddressListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setData(ArrayList<AddressBean.Address> address) {
			// A null list is ignored and the previous list is kept, so getCount never reads a null
			// list.
			if (address != null) {
				mAddress = null;
				this.mAddress = address;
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
			// The position is used as the id, so ids do not follow items across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Child views are looked up once per inflated row and taken from the tag when the row
			// view is recycled.
			if (convertView == null) {
				holder = new SelectAddressListAdapter.ViewHolder();
				convertView = mInflater.inflate(R.layout.select_address_list_adapter_layout, null);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.mobileView = (TextView) convertView
						.findViewById(R.id.tv_mobile);
				holder.addressView = (TextView) convertView
						.findViewById(R.id.tv_address);
				convertView.setTag(holder);
			} else {
				holder = (SelectAddressListAdapter.ViewHolder) convertView.getTag();
			}
			// Only non-null entries are bound; their listeners are set on every bind, so a
			// recycled row reports its current position.
			if (mAddress.get(position) != null) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.nameView.setText(mAddress.get(position).getName());
				holder.mobileView.setText(mAddress.get(position).getMobile());
				holder.addressView.setText(mAddress.get(position).getAddress());
				holder.checkBox.setChecked(mAddress.get(position).isSelectItem());
				LogUtils.logVerbose("selectIv",
						mAddress.get(position).isSelectItem() + "");
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						checkItem(position);
					}
				});
				// Tapping the row and toggling the box both select the same position.
				holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
						checkItem(position);
					}
				});
			}
			return convertView;
		}
		public final class ViewHolder {
			public CheckBox checkBox;
			public TextView nameView;
			public TextView mobileView;
			public TextView addressView;
		}
	}
}
