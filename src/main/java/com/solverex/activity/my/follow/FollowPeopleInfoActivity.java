/*
 * Shows the profile of one followed person, loaded with request 2011 using the careid passed in
 * the intent; the load is skipped when the id is -1. A successful load fills the views and caches
 * the raw values, and the edit button forwards those values to FollowInfoModifyActivity. When the
 * edit screen returns result 19, the detail is fetched again and resultChanged is set. "Set as
 * default" sends request 2012, and on success stores the care id in the session, reports result 21
 * and closes.
 */
package com.solverex.activity.my.follow;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChangeCareBean;
import com.solverex.task.bean.FollowDetailBean;
import com.solverex.util.StringUtils;

/**
 *  我关注的人-个人信息
 */

public class FollowPeopleInfoActivity extends BaseTaskActivity implements View.OnClickListener{

    private TextView setCareText;
    private TextView nameText;
    private TextView sexText;
    private TextView ageText;
    private TextView heightText;
    private TextView weightText;
    private LinearLayout typeLayout;
    private TextView mainTypeText;
    private TextView childTypeText;
    
    /**
     * -1 means no id was passed, and no detail request is made.
     */
    int careId = -1;
    boolean isDefault = false;
    
    /**
     * These stay null until request 2011 succeeds, so pressing edit before then forwards nulls.
     */
    String nickName;
    String careType;
    String bloodGluStage;//血糖分期
    String gender;//性别
    String birthYear;
    String height;
    String weight;

    
    private boolean resultChanged = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_people_info_fragment_layout);
        careId = getIntent().getIntExtra("careid", -1);
        isDefault = getIntent().getBooleanExtra("isDefault", false);
        initViews();
        if (careId != -1) {
        	showProgressDialog();
		    requestAsync(2011, "Account/SearchCareDetail", FollowDetailBean.class,"careid",""+careId);
		}
    }

    private void initViews() {
        setCommonTitleText(R.string.follow_people_info);
        setBackImageViewListener(this);
        setOperationTextView(getString(R.string.edit), 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Note that gender travels under the extra key "sex".
				Intent intent = new Intent(mContext, FollowInfoModifyActivity.class);
                intent.putExtra("nickName", nickName);
                intent.putExtra("careType", careType);
                intent.putExtra("bloodGluStage", bloodGluStage);
                intent.putExtra("sex", gender);
                intent.putExtra("birthYear", birthYear);
                intent.putExtra("height", height);
                intent.putExtra("weight", weight);
                intent.putExtra("careId", careId);
                intent.putExtra("isDefault", isDefault);
                // Request code 18 is matched in onActivityResult together with result code 19 from
                // the edit screen.
                startActivityForResult(intent, 18);
			}
		}, 0);

        setCareText = (TextView) findViewById(R.id.tv_set_care);
        nameText = (TextView) findViewById(R.id.tv_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        ageText = (TextView) findViewById(R.id.tv_age);
        heightText = (TextView) findViewById(R.id.tv_height);
        weightText = (TextView) findViewById(R.id.tv_weight);
        typeLayout = (LinearLayout) findViewById(R.id.ll_type);
        mainTypeText = (TextView) findViewById(R.id.tv_type_main);
        childTypeText = (TextView) findViewById(R.id.tv_type_child);
        setCareText.setOnClickListener(this);
        
        // The starting visibility comes from the intent, and the server's isDefault overwrites it
        // after the load.
        setCareText.setVisibility(isDefault?View.GONE:View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
            	setResultOk(resultChanged);
                finish();
                break;

            // Sent with no progress dialog, and the careid goes out as "-1" when none was passed.
            case R.id.tv_set_care:
            	//设为默认
        		requestAsync(2012, "Account/ChangeBestCare", ChangeCareBean.class,"careid",""+careId);
                break;
        }
    }
    
    /**
     *  处理返回按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	setResultOk(resultChanged);
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==18&&resultCode==19) {
		    // The refetch shows no progress dialog; the 2011 handler dismisses one anyway.
		    requestAsync(2011, "Account/SearchCareDetail", FollowDetailBean.class,"careid",""+careId);
		    resultChanged = true;
		} else {
			super.onActivityResult(requestCode, resultCode, data);			
		}
		
	}
	
	@Override
	public void onTaskResult(int taskCode, Object task, BaseBean baseBean) {
		super.onTaskResult(taskCode, task, baseBean);
        switch (taskCode) {
        case 2011:
        	dismissProgressDialog();
        	if (baseBean.isStatusSuccess()) {
			    FollowDetailBean bean = (FollowDetailBean)baseBean;
			    
			    // When cares is null, no field or view is updated.
			    if (bean.getData().getCares()!=null) {	
	                //昵称
	                nickName = bean.getData().getCares().getNickName();
	                //身份
	                careType = bean.getData().getCares().getCareType();
	                //血糖分期
	                bloodGluStage = bean.getData().getCares().getBloodGluStage();
	                gender = bean.getData().getCares().getGender();
	                birthYear = bean.getData().getCares().getBirthYear();
	                height = bean.getData().getCares().getHeight();
	                weight = bean.getData().getCares().getWeight();
	                isDefault = bean.getData().getCares().isDefault();
	                
	            	nameText.setText(nickName);
	            	// Only "1" is shown as male; any other value, null included, is shown as
	            	// female.
	            	sexText.setText("1".equals(gender)?"男":"女");
	                ageText.setText(bean.getData().getCares().getAge());
	                heightText.setText(height+"cm");
	                weightText.setText(weight+"kg");

	                // The type row appears only when the blood glucose stage is non-blank.
	                if (!StringUtils.isBlank(bean.getData().getCares().getBloodGluStage())) {
		                mainTypeText.setText(R.string.high_blood_sugar_type);
		                childTypeText.setText(bloodGluStage);
		                typeLayout.setVisibility(View.VISIBLE);
					} else {
						typeLayout.setVisibility(View.GONE);
					}	       
	                // Hides the set-default button once this person is the default.
	                setCareText.setVisibility(bean.getData().getCares().isDefault()?View.GONE:View.VISIBLE);
	            }
			}
			break;
        case 2012:
		    if (baseBean.isStatusSuccess()) {
		    	ChangeCareBean changeCareBean = (ChangeCareBean)baseBean;				
			    // The session stores the care id from the response as a string.
			    AccountSession.getInstance().saveMostCareId(String.valueOf(changeCareBean.getData().getCareid()));
			    resultChanged = true;
			    setResultOk(resultChanged);
        	    finish();
		    } 
		    break;
        }
        
	}
	
    private void setResultOk(boolean isChanged) {
    	if (isChanged) {
    		// Result code 21 with no data is what the caller looks for; when nothing changed, no
    		// result is set.
    		setResult(21, null);
		}
    }
}
