/*
 * Collects a new shipping address from a form and submits it, returning the created address to the
 * caller. The title-bar save button runs isDataComplete and, if every check passes, sends request
 * 2003 with the form fields and the area ids picked in the three-level area dialog. onTaskResult
 * handles 2003; on success it puts the returned address into mIntent, sets result code 23 and
 * finishes. The area ids are filled only by the dialog callback, so the user must pick an area
 * before the save can pass the area check.
 */
package com.solverex.activity.my.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AreaLookup;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddressAddBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ThreeSelectDialogHelper;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.DialogTools_Expand;

import java.util.ArrayList;

public class AddressAddActivity extends BaseTaskActivity implements OnClickListener {

	private EditText mNicknameEt;
	private EditText mPhoneEt;
	private EditText mZipCodeEt;
	private EditText mDetailEt;
	private TextView mAreaTv;
	private CheckBox mIsDefaultCb;

	/**
	 * Area ids from the dialog result, sent unchanged as ProvinceId, CityId and DistrictId; null
	 * until an area is picked.
	 */
	private String mProvinceid;
	private String mCityid;
	private String mDistrictid;

	/**
	 * Column positions last picked in the dialog, passed back in so it reopens on the previous
	 * choice; all start at 0.
	 */
	private int mProvinceIndex;
	private int mCityIndex;
	private int mDistrictIndex;

	/**
	 * Loaded once in onCreate; the area tap does nothing if either list is null or empty.
	 */
	private ArrayList<String> provinceNameArray = null;
	private ArrayList<Integer> provinceCodeArray = null;
	private boolean mChange = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_add_fragment_layout);
		provinceNameArray = AreaLookup.getProvinceNames();
		provinceCodeArray = AreaLookup.getProvinceCodes();
		initView();
	}

	private void initView() {
		setCommonTitleText(R.string.add_address);
		setOperationTextView(getString(R.string.save), 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDataComplete()) {
					if (mIsDefaultCb != null) {
						showProgressDialog();
						// Only the name is trimmed; detail, zip and phone go as typed, and
						// IsDefault becomes the text "true" or "false".
						requestAsync(2003, "Address/AddAddress", AddressAddBean.class, "ShippingName", mNicknameEt.getText().toString().trim(), "ProvinceId", mProvinceid, "CityId", mCityid, "DistrictId", mDistrictid, "DetailAddress", mDetailEt.getText().toString(), "ZipCode", mZipCodeEt.getText().toString(), "ShippingMobile", mPhoneEt.getText().toString(), "IsDefault", mIsDefaultCb.isChecked() + "");
					}
				}
			}
		}, 0);
		mNicknameEt = findViewById(R.id.et_consignee_name);
		mPhoneEt = findViewById(R.id.et_cell_number);
		mZipCodeEt = findViewById(R.id.et_zip_code);
		mDetailEt = findViewById(R.id.et_address_detailed);
		mAreaTv = findViewById(R.id.tv_area);
		mIsDefaultCb = findViewById(R.id.cb_isdefault);

		mAreaTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_area:
				if (provinceNameArray == null || provinceNameArray.size() == 0 || provinceCodeArray == null || provinceCodeArray.size() == 0) {
					return;
				}
				ThreeSelectDialogHelper.showDialog(this, R.string.area, mProvinceIndex, mCityIndex, mDistrictIndex, provinceNameArray, provinceCodeArray, new DialogTools_Expand<String>() {

					@Override
					public void result(String[] entity) {
						setSelectedArea(entity);
					}

					// The result array holds three entries per level: names at 0, 3 and 6, ids at
					// 1, 4 and 7, and column indexes at 2, 5 and 8; a non-numeric index makes
					// parseInt throw.
					public void setSelectedArea(String[] data) {
						mProvinceid = data[1];
						mCityid = data[4];
						mDistrictid = data[7];

						mProvinceIndex = Integer.parseInt(data[2]);
						mCityIndex = Integer.parseInt(data[5]);
						mDistrictIndex = Integer.parseInt(data[8]);

						// The three names are joined with no separator.
						mAreaTv.setText(data[0] + data[3] + data[6]);
					}
				}, false, true);
				break;
		}
	}

	@Override
	public void onTaskResult(int id, Object params, final BaseBean response) {
		super.onTaskResult(id, params, response);
		switch (id) {
			case 2003:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					final AddressAddBean addBean = (AddressAddBean) response;
					// mIntent is created with the activity, so this extra is already on it when
					// back hands it to setResult.
					mIntent.putExtra("selectAddress", addBean.getData().getAddress());
					mChange = true;
					// The result is set before finish so code 23 and the address reach the caller
					// when this screen closes.
					back(mChange);
					finish();
				}
				break;
		}
	}

	Intent mIntent = new Intent();

	/**
	 * Checks run in a fixed order and stop at the first failure, with one toast for it. Phone
	 * needs at least 11 characters and zip at least 6; for example, a 10-digit phone fails the
	 * length check, and longer values pass. The area check fails only when all three ids are
	 * blank.
	 */
	private boolean isDataComplete() {
		if (StringUtils.isBlank(mNicknameEt.getText().toString())) {
			ToastUtils.showMessage(mContext, R.string.address_name_empty);
			return false;
		} else
			if (StringUtils.isBlank(mPhoneEt.getText().toString())) {
				ToastUtils.showMessage(mContext, R.string.address_phone_empty);
				return false;
			} else
				if (mPhoneEt.getText().toString().length() < 11) {
					ToastUtils.showMessage(mContext, R.string.address_phone_length);
					return false;
				} else
					if (StringUtils.isBlank(mZipCodeEt.getText().toString())) {
						ToastUtils.showMessage(mContext, R.string.address_zip_empty);
						return false;
					} else
						if (mZipCodeEt.getText().toString().length() < 6) {
							ToastUtils.showMessage(mContext, R.string.address_zip_length);
							return false;
						} else
							if (StringUtils.isBlank(mProvinceid) && StringUtils.isBlank(mCityid) && StringUtils.isBlank(mDistrictid)) {
								ToastUtils.showMessage(mContext, R.string.address_area_empty);
								return false;
							} else
								if (StringUtils.isBlank(mDetailEt.getText().toString())) {
									ToastUtils.showMessage(mContext, R.string.address_detail_empty);
									return false;
								}
		return true;
	}

	private void back(boolean change) {
		if (change) {
			setResult(23, mIntent);
		}
	}
}
