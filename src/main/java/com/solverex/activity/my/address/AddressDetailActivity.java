/*
 * Loads one saved address into an edit form and submits the changes. onCreate reads the id from
 * the intent extra "addressid" (-1 if absent) and sends request 2006. That request's result fills
 * the fields, the area text and the dialog indexes from the stored province, city and district
 * codes. The save button validates the form and sends request 2005 with the id and the area
 * strings; success sets result code 4 and finishes. The area values come from the server response
 * until a pick in the dialog overwrites them.
 */
package com.solverex.activity.my.address;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AreaLookup;
import com.solverex.app.AngApplication;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddressAddBean;
import com.solverex.task.bean.AddressDetailBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ThreeSelectDialogHelper;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.DialogTools_Expand;

import java.util.ArrayList;

public class AddressDetailActivity extends BaseTaskActivity implements OnClickListener {

	private EditText mNicknameEt;
	private EditText mPhoneEt;
	private EditText mZipCodeEt;
	private TextView mAreaTv;
	private EditText mDetailAddEt;
	private CheckBox mIsDefaultCb;
	private RelativeLayout mDefaultRl;
	private View mDefaultLine;

	/**
	 * Numeric area codes of the loaded address, used to look up names and dialog indexes and
	 * copied into the string fields sent on save.
	 */
	private int mAddressId;
	private int mProvinceId;
	private int mCityId;
	private int mDistrictId;

	/**
	 * Area ids sent on save, set from the loaded codes on 2006 and replaced by dialog picks.
	 */
	private String mProvStr;
	private String mCityStr;

	private String mDistStr;
	/**
	 * Dialog column positions, so the area dialog opens on the stored address; they stay 0 until
	 * 2006 returns.
	 */
	private int mProvinceIndex;

	private int mCityIndex;

	private int mDistrictIndex;
	private boolean mChange = false;
	private ArrayList<String> provinceNameArray = null;
	private ArrayList<Integer> provinceCodeArray = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_detail_fragment_layout);
		mAddressId = getIntent().getIntExtra("addressid", -1);
		provinceNameArray = AreaLookup.getProvinceNames();
		provinceCodeArray = AreaLookup.getProvinceCodes();
		initView();

		showProgressDialog();
		// The id is sent as text; with no extra it is "-1".
		requestAsync(2006, "Address/AddressDetail", AddressDetailBean.class, "addressid", mAddressId + "");

	}

	private void initView() {
		setCommonTitleText(R.string.address);
		setOperationTextView(getString(R.string.save), 0, new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isDataComplete()) {
					showProgressDialog();
					// Sends the same fields as adding plus AddressId, using the string area ids so
					// a loaded area and a newly picked one are sent the same way.
					requestAsync(2005, "Address/UpdateAddress", AddressAddBean.class, "AddressId", mAddressId + "", "ShippingName", mNicknameEt.getText().toString().trim(), "ProvinceId", mProvStr, "CityId", mCityStr, "DistrictId", mDistStr, "DetailAddress", mDetailAddEt.getText().toString(), "ZipCode", mZipCodeEt.getText().toString(), "ShippingMobile", mPhoneEt.getText().toString(), "IsDefault", mIsDefaultCb.isChecked() + "");
				}
			}
		}, 0);

		mNicknameEt = findViewById(R.id.et_consignee_name);
		mPhoneEt = findViewById(R.id.et_cell_number);
		mZipCodeEt = findViewById(R.id.et_zip_code);
		mAreaTv = findViewById(R.id.tv_area);
		mDetailAddEt = findViewById(R.id.et_address_detailed);
		mIsDefaultCb = findViewById(R.id.cb_isdefault);
		mDefaultRl = findViewById(R.id.rl_default);
		mDefaultLine = findViewById(R.id.default_line);
		mAreaTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_area://选择省市区弹框
				ThreeSelectDialogHelper.showDialog(this, R.string.area, mProvinceIndex, mCityIndex, mDistrictIndex, provinceNameArray, provinceCodeArray, new DialogTools_Expand<String>() {

					@Override
					public void result(String[] entity) {
						setSelectedAreaDetail(entity);
					}

					// Same array layout as adding: name, id and column index per level at offsets
					// 0-2, 3-5 and 6-8.
					public void setSelectedAreaDetail(String[] data) {
						mProvStr = data[1];
						mCityStr = data[4];
						mDistStr = data[7];

						mProvinceIndex = Integer.parseInt(data[2]);
						mCityIndex = Integer.parseInt(data[5]);
						mDistrictIndex = Integer.parseInt(data[8]);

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
			case 2005:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					mChange = true;
					back(mChange);
					finish();
				}
				break;
			case 2006:
				dismissProgressDialog();
				if (response.isStatusSuccess()) {
					final AddressDetailBean addressDetailBean = (AddressDetailBean) response;
					//获取内容，并默认赋值进入页面
					mProvinceId = addressDetailBean.getData().getProvinceid();
					mCityId = addressDetailBean.getData().getCityid();
					mDistrictId = addressDetailBean.getData().getDistrictid();
					// Lookups go level by level: the province code selects the city list and the
					// city code selects the district list, so each index depends on the code above
					// it.
					mProvinceIndex = AngApplication.getProvinces().getIndexByCode(mProvinceId);
					mCityIndex = AreaLookup.getCityByCode(mProvinceId).getIndexByCode(mCityId);
					mDistrictIndex = AreaLookup.getRegionByCode(mCityId).getIndexByCode(mDistrictId);

					// Codes become strings here so a save without reopening the dialog still sends
					// the stored area.
					mProvStr = mProvinceId + "";
					mCityStr = mCityId + "";
					mDistStr = mDistrictId + "";

					mNicknameEt.setText(addressDetailBean.getData().getName());
					// A 12-character name puts the cursor at 12, and a 25-character name puts it
					// at 20.
					if (!StringUtils.isBlank(addressDetailBean.getData().getName())) {
						//光标位置最多到第20个字符
						mNicknameEt.setSelection(addressDetailBean.getData().getName().length() <= 20 ? addressDetailBean.getData().getName().length() : 20);
					}
					mPhoneEt.setText(addressDetailBean.getData().getMobile());
					mZipCodeEt.setText(addressDetailBean.getData().getZipcode());

					// Names start empty and are looked up in order inside the try block, so if one
					// lookup throws, the names found before it still show and the rest stay blank.
					String prov = "";
					String city = "";
					String dist = "";
					try {
						prov = AngApplication.getProvinces().getNameByCode(mProvinceId);
						city = AreaLookup.getCityByCode(mProvinceId).getNameByCode(mCityId);
						dist = AreaLookup.getRegionByCode(mCityId).getNameByCode(mDistrictId);
					} catch (Exception e) {
					}
					mAreaTv.setText(prov + city + dist);

					mDetailAddEt.setText(addressDetailBean.getData().getDetailaddress());
					mIsDefaultCb.setChecked(addressDetailBean.getData().isdefault());

					// The row and its divider are hidden when this address is already the default,
					// so the checkbox stays checked and IsDefault is sent as true.
					mDefaultRl.setVisibility(addressDetailBean.getData().isdefault() ? View.GONE : View.VISIBLE);
					mDefaultLine.setVisibility(addressDetailBean.getData().isdefault() ? View.GONE : View.VISIBLE);
				}
				break;
		}
	}

	private void back(boolean change) {
		if (change) {
			// Result code 4 carries no data; the list screen reloads when it sees this code for
			// its request 3.
			setResult(4, null);
		}
	}

	/**
	 * Same checks and order as the add screen: the first failure shows its toast and returns
	 * false, and the area check fails only when all three strings are blank.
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
							if (StringUtils.isBlank(mProvStr) && StringUtils.isBlank(mCityStr) && StringUtils.isBlank(mDistStr)) {
								ToastUtils.showMessage(mContext, R.string.address_area_empty);
								return false;
							} else
								if (StringUtils.isBlank(mDetailAddEt.getText().toString())) {
									ToastUtils.showMessage(mContext, R.string.address_detail_empty);
									return false;
								}
		return true;
	}
}
