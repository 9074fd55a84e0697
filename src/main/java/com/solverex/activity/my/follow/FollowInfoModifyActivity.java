/*
 * Loads one followed person's details from the server, shows them in rows that can be edited, and
 * sends any edits back. onCreate reads the "careId" extra and requests the details under code
 * 2011. onTaskResult fills the loaded values, the picker arrays, the start indices and the views,
 * and only then attaches the click listeners, so no row or picker can be used before data arrives.
 * Each row lazily builds a wheel dialog whose choice is written into that row's text. The complete
 * button compares those texts with the loaded values and either sends an update (code 2013) or
 * just closes; a sent update makes back() set result 19 for the caller.
 */
package com.solverex.activity.my.follow;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.ChangeCareBean;
import com.solverex.task.bean.FollowDetailBean;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.SingleSelectWheelDialog;

/**
 * 关注人信息修改
 */
public class FollowInfoModifyActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Becomes true as soon as an update request is sent, before its reply; back() reads it to
     * decide whether to set result 19.
     */
    private boolean mHasChange = false;

    private TextView mNicknameTv, mGenderTv, mBirthdayTv, mHeightTv, mWeightTv, mBgstageTv, mCompleteTv;

    private RelativeLayout mBirthdayRl, mHeightRl, mWeightRl, mBgstageRl, mMostCareRl;

    /**
     * -1 when the intent has no "careId" extra; then no detail request is made, listeners are
     * never attached and the page stays inert apart from the back actions.
     */
    private int mCareId;

    /**
     * Values as loaded from the server, kept so isInfoChange can compare the shown texts against
     * them; nickname, gender and care type are only echoed back unchanged in the update request.
     */
    private String mNickName = "", mGender = "", mCareType = "", mBirthYear = "", mHeight = "", mWeight = "", mBgstage = "";

    private Dialog mYearDialog, mHeightDialog, mWeightDialog, mBgstageDialog;

    /**
     * Picker options from resource arrays, filled only after a successful load; each wheel
     * listener indexes into its array.
     */
    private String[] mYearArray, mHeightArray, mWeightArray, mBgstageArray;

    /**
     * Start position of each wheel, found by getArrayIndex from the loaded value, so 0 when that
     * value is not in the array.
     */
    private int mYearIndex, mHeightIndex, mWeightIndex, mBgstageIndex;

    private CheckBox mPage2MostCare;

    private View mBgstageLine, mBottomLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.follow_info_change_fragment_layout);
        mCareId = getIntent().getIntExtra("careId", -1);
        initView();
        if (mCareId != -1) {
            showProgressDialog();
            // The reply comes back through onTaskResult under the same code 2011.
            requestAsync(2011, "Account/SearchCareDetail",
                    FollowDetailBean.class, "careid", mCareId + "");
        }
    }

    /**
     * Only looks views up; the back button gets its listener here so it always works, while rows
     * and the complete button get theirs in onTaskResult once data is present.
     */
    private void initView() {
        setCommonTitleText(R.string.info_change);
        setBackImageViewListener(this);
        mNicknameTv = (TextView) findViewById(R.id.tv_nickname);
        mGenderTv = (TextView) findViewById(R.id.tv_gender);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mHeightTv = (TextView) findViewById(R.id.tv_height);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        mBgstageTv = (TextView) findViewById(R.id.tv_bgstage);
        mCompleteTv = (TextView) findViewById(R.id.tv_complete);
        mPage2MostCare = (CheckBox) findViewById(R.id.checkbox_most_care);

        mBirthdayRl = (RelativeLayout) findViewById(R.id.rl_birthday);
        mHeightRl = (RelativeLayout) findViewById(R.id.rl_height);
        mWeightRl = (RelativeLayout) findViewById(R.id.rl_weight);
        mBgstageRl = (RelativeLayout) findViewById(R.id.rl_bgstage);
        mBgstageLine = findViewById(R.id.line_bgstage);
        mBottomLine = findViewById(R.id.line_bottom);
        mMostCareRl = (RelativeLayout) findViewById(R.id.rl_most_care);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any picker still showing so none outlives the activity.
        dismissAllWheelDialog();
    }

    /**
     * Each dialog is checked and dismissed on its own, and exceptions from dismiss are swallowed
     * so one failure does not stop the rest from closing.
     */
    private void dismissAllWheelDialog() {
        if (mYearDialog != null && mYearDialog.isShowing()) {
            try {
                mYearDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mHeightDialog != null && mHeightDialog.isShowing()) {
            try {
                mHeightDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mWeightDialog != null && mWeightDialog.isShowing()) {
            try {
                mWeightDialog.dismiss();
            } catch (Exception e) {
            }
        }
        if (mBgstageDialog != null && mBgstageDialog.isShowing()) {
            try {
                mBgstageDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_button:
                // Sets result 19 first if an update was sent, then finishes.
                back(mHasChange);
                finish();
                break;
            case R.id.rl_birthday:
                // The dialog is built once, on the first tap, with the index found at load; later
                // taps reuse it, so its array and start position stay as first set. Picking only
                // changes the row text, and nothing is sent until complete is tapped.
                if (mYearDialog == null)
                    mYearDialog = new SingleSelectWheelDialog(mContext).setData(mYearArray, mYearIndex,
                            new SingleSelectWheelDialog.OnWheelSelectListener() {

                                @Override
                                public void onSelect(int column, int index) {
                                    mBirthdayTv.setText(mYearArray[index]);
                                }
                            }).setTitle(getString(R.string.born_year));
                if (!mYearDialog.isShowing())
                    mYearDialog.show();
                break;
            case R.id.rl_height:
                if (mHeightDialog == null)
                    mHeightDialog = new SingleSelectWheelDialog(mContext).setData(mHeightArray, mHeightIndex,
                            new SingleSelectWheelDialog.OnWheelSelectListener() {

                                @Override
                                public void onSelect(int column, int index) {
                                    // The "cm" suffix is for display only; isInfoChange compares
                                    // with the suffix and the complete branch strips it before
                                    // sending.
                                    mHeightTv.setText(mHeightArray[index] + "cm");
                                }
                            }).setTitle(getString(R.string.height));
                if (!mHeightDialog.isShowing())
                    mHeightDialog.show();
                break;
            case R.id.rl_weight:
                if (mWeightDialog == null)
                    mWeightDialog = new SingleSelectWheelDialog(mContext).setData(mWeightArray, mWeightIndex,
                            new SingleSelectWheelDialog.OnWheelSelectListener() {

                                @Override
                                public void onSelect(int column, int index) {
                                    mWeightTv.setText(mWeightArray[index] + "kg");
                                }
                            }).setTitle(getString(R.string.body_weight2));
                if (!mWeightDialog.isShowing())
                    mWeightDialog.show();
                break;
            case R.id.rl_bgstage:
                if (mBgstageDialog == null)
                    mBgstageDialog = new SingleSelectWheelDialog(mContext).setData(mBgstageArray, mBgstageIndex,
                            new SingleSelectWheelDialog.OnWheelSelectListener() {

                                @Override
                                public void onSelect(int column, int index) {
                                    mBgstageTv.setText(mBgstageArray[index]);
                                }
                            }).setTitle(getString(R.string.high_blood_sugar_type));
                if (!mBgstageDialog.isShowing())
                    mBgstageDialog.show();
                break;
            case R.id.tv_complete:
                // With nothing changed no request is sent and the screen simply closes.
                if (isInfoChange()) {
                    mHasChange = true;
                    String height = mHeightTv.getText().toString();
                    // replace removes every "cm", e.g. "170cm" becomes "170", matching the plain
                    // number loaded from the server.
                    if (height.contains("cm")) {
                        height = height.replace("cm", "");
                    }
                    String weight = mWeightTv.getText().toString();
                    if (weight.contains("kg")) {
                        weight = weight.replace("kg", "");
                    }
                    // Nickname, gender and care type are not editable here, so their loaded values
                    // are sent back unchanged.
                    requestAsync(2013, "Account/UpdateCareDetail",
                            ChangeCareBean.class, "careid", mCareId + "", "nickname", mNickName, "gender",
                            mGender, "birthyear", mBirthdayTv.getText().toString(), "height", height, "weight",
                            weight, "isdefault", mPage2MostCare.isChecked() + "", "bloodglustage",
                            mBgstageTv.getText().toString(), "caretype", mCareType);
                } else {
                    back(mHasChange);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Sets the result before super handles the key, because the default back handling
                // closes the activity and the result must already be in place.
                back(mHasChange);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * True when any shown value differs from the loaded one. Height and weight are compared with
     * their unit suffix, e.g. loaded "170" matches the text "170cm". The blood sugar stage is
     * compared only when a loaded value exists, and the checkbox against the loaded default flag.
     */
    private boolean isInfoChange() {
        return !mBirthYear.equals(mBirthdayTv.getText().toString())
                || !(mHeight + "cm").equals(mHeightTv.getText().toString())
                || !(mWeight + "kg").equals(mWeightTv.getText().toString())
                || (mBgstage != null && !mBgstage.equals(mBgstageTv.getText().toString()))
                || mIsdefault != mPage2MostCare.isChecked();
    }

    /**
     * Whether the person was the default ("most cared") one at load time.
     */
    private boolean mIsdefault;

    @Override
    public void onTaskResult(int requestCode, Object resultObj, BaseBean baseBean) {
        super.onTaskResult(requestCode, resultObj, baseBean);
        switch (requestCode) {
            case 2011:
                // Closed whatever the outcome, so a failed load does not leave the spinner up.
                dismissProgressDialog();
                if (baseBean.isStatusSuccess()) {
                    FollowDetailBean followDetailBean = (FollowDetailBean) baseBean;
                    // With no cares object nothing is filled and no listeners are attached, so the
                    // rows stay blank and cannot be tapped.
                    if (followDetailBean.getData().getCares() != null) {
                        mNickName = followDetailBean.getData().getCares().getNickName();
                        mGender = followDetailBean.getData().getCares().getGender();
                        mCareType = followDetailBean.getData().getCares().getCareType();
                        mBirthYear = followDetailBean.getData().getCares().getBirthYear();
                        mHeight = followDetailBean.getData().getCares().getHeight();
                        mWeight = followDetailBean.getData().getCares().getWeight();
                        mBgstage = followDetailBean.getData().getCares().getBloodGluStage();
                        mIsdefault = followDetailBean.getData().getCares().isDefault();

                        // The arrays are read here rather than in onCreate, so they exist exactly
                        // when the listeners that use them are attached.
                        mYearArray = getResources().getStringArray(R.array.array_birth_year);
                        mHeightArray = getResources().getStringArray(R.array.height);
                        mWeightArray = getResources().getStringArray(R.array.weight);
                        mBgstageArray = getResources().getStringArray(R.array.array_height_sugar_type);

                        mYearIndex = getArrayIndex(mYearArray, mBirthYear);
                        mHeightIndex = getArrayIndex(mHeightArray, mHeight);
                        mWeightIndex = getArrayIndex(mWeightArray, mWeight);
                        mBgstageIndex = getArrayIndex(mBgstageArray, mBgstage);

                        mNicknameTv.setText(mNickName);
                        // The first label is shown only when gender is "1"; any other value, null
                        // included, gets the second.
                        mGenderTv.setText("1".equals(mGender) ? "男" : "女");
                        mBirthdayTv.setText(mBirthYear);
                        mHeightTv.setText(mHeight + "cm");
                        mWeightTv.setText(mWeight + "kg");
                        mBgstageTv.setText(mBgstage);
                        mPage2MostCare.setChecked(mIsdefault);

                        // The stage row is hidden when there is no stage. The most-care row is
                        // hidden when the person is already the default, so here the flag can only
                        // be switched on, never off.
                        mBgstageRl.setVisibility(StringUtils.isBlank(mBgstage) ? View.GONE : View.VISIBLE);
                        mMostCareRl.setVisibility(mIsdefault ? View.GONE : View.VISIBLE);
                        // Divider lines follow the two rows: both hidden when both rows are
                        // hidden, both shown when both rows show, otherwise only the bottom line,
                        // e.g. blank stage and not default gives a hidden stage line and a visible
                        // bottom line.
                        if (StringUtils.isBlank(mBgstage) && mIsdefault) {
                            mBgstageLine.setVisibility(View.GONE);
                            mBottomLine.setVisibility(View.GONE);
                        } else if (!StringUtils.isBlank(mBgstage) && !mIsdefault) {
                            mBgstageLine.setVisibility(View.VISIBLE);
                            mBottomLine.setVisibility(View.VISIBLE);
                        } else {
                            mBgstageLine.setVisibility(View.GONE);
                            mBottomLine.setVisibility(View.VISIBLE);
                        }

                        // Attached only after the arrays and indices are set, so a tap can never
                        // open a picker built from null arrays.
                        mCompleteTv.setOnClickListener(this);
                        mBirthdayRl.setOnClickListener(this);
                        mHeightRl.setOnClickListener(this);
                        mWeightRl.setOnClickListener(this);
                        mBgstageRl.setOnClickListener(this);

                    }
                } else {
                    ToastUtils.showMessage(mContext, baseBean.getMsg());
                }
                break;
            case 2013:
                // On success the result (mHasChange is true by now) is set and the screen closes;
                // on failure nothing happens and the user stays here.
                if (baseBean.isStatusSuccess()) {
                    back(mHasChange);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sets result code 19 without data only when a change was sent; FollowPeopleManageActivity
     * reloads its list on request 18 with result 19.
     */
    private void back(boolean hasChange) {
        if (hasChange) {
            setResult(19, null);
        }
    }

    /**
     * Linear search with equals called on each element, so a null target simply matches nothing;
     * returns 0 when nothing matches, e.g. an unlisted birth year makes the wheel start at its
     * first entry.
     */
    private int getArrayIndex(String[] arr, String target) {
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(target)) {
                return i;
            }
        }
        return 0;
    }
}
