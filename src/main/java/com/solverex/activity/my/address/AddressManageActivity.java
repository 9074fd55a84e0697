/*
 * Lists the user's shipping addresses and routes to the add and edit screens, reloading after any
 * change. Request 2002 loads the list into mAddress, which the adapter shares by reference, so
 * click positions index the list being shown. Tapping a row opens the detail screen with request
 * code 3, the title button opens the add screen with 22, and a confirmed long press sends delete
 * request 2004. A successful delete, or a matching result from either child screen, reloads the
 * list and sets mChange. mChange makes leaving by the title button or back key return result code
 * 25.
 */
package com.solverex.activity.my.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddressBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.DeleteAddressBean;
import com.solverex.util.LogUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.util.ArrayList;

/**
 * 收货地址
 */
public class AddressManageActivity extends BaseTaskActivity implements OnClickListener {

	private ListView mAddressList;
	/**
	 * Set to this in onCreate before initView, and used by the adapter, the intents and the
	 * toasts.
	 */
	private Context mContext;
	private AddressListAdapter mAddressAdapter;
	private ArrayList<AddressBean.Address> mAddress = new ArrayList<AddressBean.Address>();

	private LinearLayout mEmptyLl;
	private boolean mChange = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manage_fragment_layout);
		mContext = this;
		initView();
		getAddressList();
	}

	private void initView() {
		setCommonTitleText(R.string.address_manage);
		setOperationTextView(getString(R.string.add), 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddressManageActivity.this, AddressAddActivity.class), 22);
			}
		}, 0);

		mEmptyLl = (LinearLayout) findViewById(R.id.ll_empty);
		mAddressList = (ListView) findViewById(R.id.list_address);
		setBackImageViewListener(this);
		mAddressAdapter = new AddressListAdapter(mContext);
		mAddressAdapter.setData(mAddress);
		mAddressList.setAdapter(mAddressAdapter);
		mAddressList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, AddressDetailActivity.class);
				intent.putExtra("addressid", mAddress.get(position).getId());
				startActivityForResult(intent, 3);
			}
		});

		mAddressList.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read and captured now, so the confirm button deletes this address
				// even if the list reloads before it is tapped.
				final AddressBean.Address address = (AddressBean.Address) mAddressAdapter.getItem(position);
				// The returned dialog is stored before the confirm can be tapped, so the listener
				// can dismiss it through this field.
				dialog = CommonDialogUtils.showCommonDialogText(AddressManageActivity.this, "", getString(R.string.sure_address_delete), new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null) {
							dialog.dismiss();
						}
						LogUtils.logInfo("AddressDeleteID:  " + address.getId());
						showProgressDialog();
						requestAsync(2004, "Address/DeleteAddress", DeleteAddressBean.class, "AddressId", address.getId() + "");
					}
				});
				// Returning true consumes the long press, so the item click does not also open the
				// detail screen.
				return true;
			}
		});

	}

	private CommonTextDialog dialog;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_button:
				back(mChange);
				finish();
				break;
		}
	}

	@Override
	public void onTaskResult(int id, Object params, final BaseBean response) {
		super.onTaskResult(id, params, response);
		switch (id) {
			case 2002:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					final AddressBean bean = (AddressBean) response;
					if (bean.getData().getList() != null) {
						// The activity and the adapter now hold the same new list, so click
						// positions keep matching rows.
						mAddress = bean.getData().getList();
						mAddressAdapter.setData(mAddress);
						mAddressAdapter.notifyDataSetChanged();

						// The empty view shows when the list is empty or missing.
						if (bean.getData().getList().size() > 0) {
							mEmptyLl.setVisibility(View.GONE);
						} else {
							mEmptyLl.setVisibility(View.VISIBLE);
						}
					} else {
						mEmptyLl.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 2004:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					ToastUtils.showMessage(mContext, R.string.alert_delete_success);
					// After a delete the list is reloaded from the server, not trimmed locally.
					getAddressList();
					mChange = true;
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the codes each child sets on success trigger a reload: 4 from the detail screen and
		// 23 from the add screen; any other result goes to the base class.
		if (requestCode == 3 && resultCode == 4) {
			getAddressList();
			mChange = true;
		} else
			if (requestCode == 22 && resultCode == 23) {// add
				getAddressList();
				mChange = true;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
	}

	private void getAddressList() {
		showProgressDialog();
		requestAsync(2002, "Address/UserShoppingAddress", AddressBean.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The result is set before the default back handling finishes the activity, so it reaches
		// the caller.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(mChange);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(boolean change) {
		if (change) {
			// Code 25 carries no data, and nothing is set when nothing changed.
			setResult(25, null);
		}
	}
}
