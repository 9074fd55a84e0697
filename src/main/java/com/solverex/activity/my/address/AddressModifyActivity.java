/*
 * Edits the shipping address passed in the intent under "address", or adds a new one when that
 * extra is absent. For an existing address, onCreate turns its province, city and district ids
 * into picker indices and string ids, and initViews fills the form, with the area label built from
 * looked-up names. The area picker replaces the string ids, and these are what the save request
 * sends. The complete button runs validateInput and then sends request 2005. Only a successful
 * save sets resultChanged, and from then on the back button or back key reports result code 6 to
 * the caller.
 */
package com.solverex.activity.my.address;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.app.AngApplication;
import com.solverex.account.AreaLookup;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AddressDetailBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ModifyAddressBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ThreeSelectDialogHelper;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.DialogTools_Expand;

import java.util.ArrayList;

/**
 * 收货地址修改/添加
 */
public class AddressModifyActivity extends BaseTaskActivity implements View.OnClickListener {

	EditText detailAddressEdit;
	TextView areaText;
	EditText consigneeNameEdit;
	EditText cellNumberEdit;
	EditText zipCodeEdit;

	//地址及省、市、区的ID
	int addressId;
	/**
	 * These ids come from the address being edited and stay 0 when adding a new one.
	 */
	private int provinceId;
	private int cityId;
	private int districtId;
	
    // 选中的下标
    int provinceIndex;
    int cityIndex;
    int districtIndex;
    //所选的省、市、区id
    String provinceIdText;
    /**
     * The save request sends these strings, not the int ids. They stay null for a new address
     * until the picker returns.
     */
    String cityIdText;
    String districtIdText;

    
    //添加、编辑标志位  ,address不为空为编辑
    private AddressDetailBean.Address address;
    //区域
    private ArrayList<String> areaNames = null;
    /**
     * Province names and codes, handed to the area picker as its first level.
     */
    private ArrayList<Integer> areaCodes = null;
    
    /**
     * Set only after a successful save; it decides whether setResultOk reports anything.
     */
    private boolean resultChanged = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_modify_fragment_layout);
		areaNames = AreaLookup.getProvinceNames();
		areaCodes = AreaLookup.getProvinceCodes();
		address = (AddressDetailBean.Address)getIntent().getSerializableExtra("address");
		//编辑显示收货地址
		if (address != null) {
			addressId = address.getAddressid();
			provinceId = address.getProvinceid();
			cityId = address.getCityid();
			districtId = address.getDistrictid();
			// A failed lookup is swallowed. Indices assigned before the throw keep their values
			// and the rest stay 0, so the picker opens at those positions.
			try {
				provinceIndex = AngApplication.getProvinces().getIndexByCode(provinceId);
		    	cityIndex = AreaLookup.getCityByCode(provinceId).getIndexByCode(cityId);
		    	districtIndex = AreaLookup.getRegionByCode(cityId).getIndexByCode(districtId);
			} catch (Exception e) {
			}
			
			// For a new address these are never set here, and validateInput blocks the save until
			// the picker fills them.
			provinceIdText = "" + provinceId;
			cityIdText = "" + cityId;
			districtIdText = "" + districtId;
		}
		
        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initViews();
	}

	
	private void initViews() {
		setCommonTitleText(R.string.address_modify);
		setBackImageViewListener(this);
		setOperationTextView(getString(R.string.complete), 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// validateInput shows a toast for the first failing check only and returns false.
				if (validateInput()) {
					showProgressDialog();
					// addressid is "0" for a new address because addressId is never assigned.
					// isdefault is always "1", and maila, tel and markcode are always sent empty.
					requestAsync(2005, "address", ModifyAddressBean.class,
							"addressid", "" + addressId,
							"province", provinceIdText,
							"city", cityIdText,
							"country", districtIdText,
							"detailaddress", detailAddressEdit.getText().toString(),
							"shippingname", consigneeNameEdit.getText().toString(),
							"maila", "",
							"shippingmobile", cellNumberEdit.getText().toString(),//联系电话
							"tel", "",
							"zipcode", zipCodeEdit.getText().toString(),
							"markcode", "",
							"isdefault", "1"
							);
				}

			}
		}, 0);

		consigneeNameEdit = (EditText)findViewById(R.id.et_consignee_name);
		cellNumberEdit = (EditText)findViewById(R.id.et_cell_number);
		zipCodeEdit = (EditText)findViewById(R.id.et_zip_code);
		areaText = (TextView)findViewById(R.id.tv_area);
		detailAddressEdit = (EditText)findViewById(R.id.et_address_detailed);
		areaText.setOnClickListener(this);
		
		if (address != null) {
			consigneeNameEdit.setText(address.getShippingname());
			cellNumberEdit.setText(address.getShippingmobile());
			zipCodeEdit.setText(address.getZipcode());
			String area1 = "";
			String area2 = "";
			String area3 = "";
			// If a lookup throws, that part and every later part stay empty, and the names are
			// joined without a separator.
			try {
				area1 = AngApplication.getProvinces().getNameByCode(provinceId);
		    	area2 = AreaLookup.getCityByCode(provinceId).getNameByCode(cityId);
		    	area3 = AreaLookup.getRegionByCode(cityId).getNameByCode(districtId);
			} catch (Exception e) {
			}
	    	
			areaText.setText(area1+area2+area3);
			detailAddressEdit.setText(address.getDetailaddress());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_area:
			// The picker opens at the stored indices and returns its choice through result().
			ThreeSelectDialogHelper.showDialog(this, R.string.area, provinceIndex, cityIndex, districtIndex,  areaNames,areaCodes, new DialogTools_Expand<String>() {
				
				@Override
				public void result(String[] d) {
					// d holds name, code and index for province (0-2), city (3-5) and district (6-8).
					String area1 = d[0], area2 = d[3], area3 = d[6];
					String provinceCode = d[1], cityCode = d[4], regionCode = d[7];
					StringBuilder sb = new StringBuilder();
			        sb.append(area1);
			        sb.append(area2);
			        sb.append(area3);
			        
			        provinceIdText = provinceCode + "";
			        cityIdText = cityCode + "";
			        districtIdText = regionCode + "";
			        
			        String text =  sb.toString();
			        // The string ids are always replaced, but the label changes only when the
			        // joined names are not blank.
			        if (!StringUtils.isBlank(text)) {
			        	areaText.setText(text);
						
					}
				}
			}, false, true);
			break;
		case R.id.titlebar_left_button:
			// The result is set before finish so the caller receives it.
			setResultOk(resultChanged);
			finish();
			break;

		default:
			break;
		}
	}

    /**
     *  处理返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the result, then lets the default handling go on so the back key still closes
        // the screen.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	setResultOk(resultChanged);
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onTaskResult(int taskCode, Object task, BaseBean baseBean) {
		super.onTaskResult(taskCode, task, baseBean);
		switch (taskCode) {
		case 2005:
            // The progress dialog is dismissed on any outcome; a failed save leaves the user on
            // the form with nothing else shown.
            dismissProgressDialog();
            if(baseBean.isStatusSuccess()) {
            	resultChanged = true;
            	setResultOk(resultChanged);
				finish();
            } 
			break;

		default:
			break;
		}
	}
	
	
    private void setResultOk(boolean isChanged) {
    	if (isChanged) {
    		// Code 6 carries no data, and when nothing changed no result is set at all.
    		setResult(6, null);
		}
    }

	final boolean validateInput() {
		boolean valid = false;
		if (StringUtils.isBlank(consigneeNameEdit.getText().toString())) {
			ToastUtils.showMessage(mContext, R.string.address_name_empty);
		} else if (StringUtils.isBlank(cellNumberEdit.getText().toString())) {
			ToastUtils.showMessage(mContext, R.string.address_phone_empty);
		} else if (cellNumberEdit.getText().toString().length()<11) {
			ToastUtils.showMessage(mContext, R.string.address_phone_length);
		} else if (StringUtils.isBlank(zipCodeEdit.getText().toString())) {
			ToastUtils.showMessage(mContext, R.string.address_zip_empty);
		} else if (zipCodeEdit.getText().toString().length()<6) {
			ToastUtils.showMessage(mContext, R.string.address_zip_length);
		}else if (StringUtils.isBlank(provinceIdText)&&StringUtils.isBlank(cityIdText)&&StringUtils.isBlank(districtIdText)) {
			ToastUtils.showMessage(mContext, R.string.address_area_empty);
		}else if (StringUtils.isBlank(detailAddressEdit.getText().toString())) {
			ToastUtils.showMessage(mContext, R.string.address_detail_empty);
		}else {
			valid = true;
		}
		return valid;
	}
}
