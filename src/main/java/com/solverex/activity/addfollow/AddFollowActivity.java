/*
 * Collects a care's nickname, gender, birth year, height, weight, care type and, for the high
 * blood sugar type, its diabetes type, then checks that each required value is set. Four wheel
 * dialogs are built on the first tap and reused; they write the chosen values into their text
 * views, and complete() reads the form back from those views. With a session the care is sent as
 * task 1003, and a success there chains task 2001 for the care list. onCareAdded runs only after
 * 2001 answers, so the progress dialog stays up across both requests. Without a session the form
 * is stored and the register screen opens, while this screen stays open below it.
 */
package com.solverex.activity.addfollow;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.RegisterActivity;
import com.solverex.cache.FollowCache;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.framework.UiLogicActivity;
import com.solverex.local.AddCareParams;
import com.solverex.task.bean.AddCareBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.FollowPeopleBean;
import com.solverex.util.ToastUtils;
import com.solverex.widget.dialog.SingleSelectWheelDialog;

import org.simple.eventbus.EventBus;

/**
 * 添加关注人. Logged out, the form is kept as AddCareParams and the register screen opens, which
 * sends it with the registration. Logged in, the care is added (task 1003), the care list is
 * reloaded into FollowCache, and the screens showing cares are told by the broadcast
 * ACTION_ADD_FOLLOW_PEOPLE and the event ACTION_FOLLOW_ADD_DELETE_SUCCESS.
 * Extras: "isFirst" (from the guide: go on to the main frame when done) and "FROM_FOLLOW_MANAGE"
 * (the user has cares already: the default flag can be chosen; otherwise the new care is the
 * default one).
 */
public class AddFollowActivity extends BaseTaskActivity implements View.OnClickListener {

    /**
     * Values sent as "gender". complete() sends the female code only when rb_female is checked and
     * the male code in every other case, including when nothing is chosen.
     */
    private static final String GENDER_MALE = "1";
    private static final String GENDER_FEMALE = "2";

    /**
     * The form's text views double as its state: complete() reads the chosen values back from
     * them, so the text written by the wheel callbacks is what gets sent.
     */
    private EditText mNicknameEt;
    private RadioGroup mGenderRg;
    private RadioGroup mCareTypeRg;
    private TextView mBirthdayTv, mHeightTv, mWeightTv, mBgstageTv;
    private View mBgstageRl, mBgstageLine;
    private CheckBox mDefaultCb;

    /**
     * Each dialog is built on the first tap on its row and kept for later taps; onDestroy closes
     * any that is still showing.
     */
    private Dialog mYearDialog, mHeightDialog, mWeightDialog, mBgstageDialog;
    /**
     * Wheel entries from resources, loaded once in onCreate; the index a wheel reports indexes
     * straight into the matching array.
     */
    private String[] mYearArray, mHeightArray, mWeightArray, mBgstageArray;

    /**
     * Both flags come from the launching intent and are false when the extra is absent.
     */
    private boolean mIsFirst;
    private boolean mFromFollowManage;
    /** Id of the care just added; set when task 1003 succeeds. */
    private int mNewCareId;
    /** The new care became the current care of the session. */
    private boolean mCurrentCareChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_follow);
        mIsFirst = getIntent().getBooleanExtra("isFirst", false);
        mFromFollowManage = getIntent().getBooleanExtra("FROM_FOLLOW_MANAGE", false);

        mYearArray = getResources().getStringArray(R.array.array_birth_year);
        mHeightArray = getResources().getStringArray(R.array.height);
        mWeightArray = getResources().getStringArray(R.array.weight);
        mBgstageArray = getResources().getStringArray(R.array.array_height_sugar_type);
        initView();
    }

    private void initView() {
        setCommonTitleText(R.string.add_follow_title);
        mNicknameEt = (EditText) findViewById(R.id.et_nickname);
        mGenderRg = (RadioGroup) findViewById(R.id.rg_gender);
        mCareTypeRg = (RadioGroup) findViewById(R.id.rg_care_type);
        mBirthdayTv = (TextView) findViewById(R.id.tv_birthday);
        mHeightTv = (TextView) findViewById(R.id.tv_height);
        mWeightTv = (TextView) findViewById(R.id.tv_weight);
        mBgstageTv = (TextView) findViewById(R.id.tv_bgstage);
        mBgstageRl = findViewById(R.id.rl_bgstage);
        mBgstageLine = findViewById(R.id.line_bgstage);
        mDefaultCb = (CheckBox) findViewById(R.id.cb_isdefault);

        findViewById(R.id.rl_birthday).setOnClickListener(this);
        findViewById(R.id.rl_height).setOnClickListener(this);
        findViewById(R.id.rl_weight).setOnClickListener(this);
        mBgstageRl.setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);

        // The diabetes type belongs to the high blood sugar care only.
        mCareTypeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Other care types hide the row, and complete() then sends an empty diabetes type
                // whatever was picked before.
                int visibility = checkedId == R.id.rb_high_blood_sugar ? View.VISIBLE : View.GONE;
                mBgstageRl.setVisibility(visibility);
                mBgstageLine.setVisibility(visibility);
            }
        });

        // A first care is always the default one, so the flag is offered only from the manage
        // screen.
        if (!mFromFollowManage) {
            // With the row hidden the checkbox is never read: complete() and onTaskResult both
            // treat the care as default when mFromFollowManage is false.
            findViewById(R.id.rl_default).setVisibility(View.GONE);
            findViewById(R.id.line_default).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each dialog may still be null if its row was never tapped; dismissDialog checks for
        // that.
        dismissDialog(mYearDialog);
        dismissDialog(mHeightDialog);
        dismissDialog(mWeightDialog);
        dismissDialog(mBgstageDialog);
    }

    private void dismissDialog(Dialog dialog) {
        // Only a dialog that exists and is showing is dismissed; an exception from dismiss is
        // ignored, so teardown goes on to the remaining dialogs.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_birthday:
                // The wheel starts at the middle entry, length / 2; an array of 81 entries opens
                // at index 40. Only the first creation sets it.
                if (mYearDialog == null)
                    mYearDialog = new SingleSelectWheelDialog(mContext).setData(mYearArray, mYearArray.length / 2,
                            new SingleSelectWheelDialog.OnWheelSelectListener() {

                                @Override
                                public void onSelect(int column, int index) {
                                    mBirthdayTv.setText(mYearArray[index]);
                                }
                            }).setTitle(getString(R.string.born_year));
                // The isShowing check keeps a second tap from showing the same dialog twice.
                if (!mYearDialog.isShowing())
                    mYearDialog.show();
                break;
            case R.id.rl_height:
                // Same middle-entry start as the year wheel; the shown text gets the unit suffix,
                // which complete() strips again.
                if (mHeightDialog == null)
                    mHeightDialog = new SingleSelectWheelDialog(mContext).setData(mHeightArray, mHeightArray.length / 2,
                            new SingleSelectWheelDialog.OnWheelSelectListener() {

                                @Override
                                public void onSelect(int column, int index) {
                                    mHeightTv.setText(mHeightArray[index] + "cm");
                                }
                            }).setTitle(getString(R.string.height));
                if (!mHeightDialog.isShowing())
                    mHeightDialog.show();
                break;
            case R.id.rl_weight:
                if (mWeightDialog == null)
                    mWeightDialog = new SingleSelectWheelDialog(mContext).setData(mWeightArray, mWeightArray.length / 2,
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
                // Unlike the other wheels, this one starts at the first entry.
                if (mBgstageDialog == null)
                    mBgstageDialog = new SingleSelectWheelDialog(mContext).setData(mBgstageArray, 0,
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
                complete();
                break;
            default:
                break;
        }
    }

    private void complete() {
        // Only the nickname is trimmed, so a name of spaces only counts as empty.
        String nickname = mNicknameEt.getText().toString().trim();
        String birthYear = mBirthdayTv.getText().toString();
        // Height and weight are sent as bare numbers, e.g. "170cm" becomes "170".
        String height = mHeightTv.getText().toString().replace("cm", "");
        String weight = mWeightTv.getText().toString().replace("kg", "");
        // The checks below run in order (nickname, year, height, weight, then the diabetes type),
        // and only the first missing value is reported.
        boolean highBloodSugar = mCareTypeRg.getCheckedRadioButtonId() == R.id.rb_high_blood_sugar;
        String bgstage = highBloodSugar ? mBgstageTv.getText().toString() : "";

        if (TextUtils.isEmpty(nickname)) {
            ToastUtils.showMessage(mContext, R.string.add_follow_nickname_empty);
            return;
        }
        if (TextUtils.isEmpty(birthYear)) {
            ToastUtils.showMessage(mContext, getString(R.string.txt_please_select) + getString(R.string.born_year));
            return;
        }
        if (TextUtils.isEmpty(height)) {
            ToastUtils.showMessage(mContext, getString(R.string.txt_please_select) + getString(R.string.height));
            return;
        }
        if (TextUtils.isEmpty(weight)) {
            ToastUtils.showMessage(mContext, getString(R.string.txt_please_select) + getString(R.string.body_weight2));
            return;
        }
        if (highBloodSugar && TextUtils.isEmpty(bgstage)) {
            ToastUtils.showMessage(mContext, getString(R.string.txt_please_select) + getString(R.string.high_blood_sugar_type));
            return;
        }

        String gender = mGenderRg.getCheckedRadioButtonId() == R.id.rb_female ? GENDER_FEMALE : GENDER_MALE;
        // The care type sent is the label text of the checked radio button in mCareTypeRg, not its
        // id.
        String careType = ((RadioButton) findViewById(mCareTypeRg.getCheckedRadioButtonId())).getText().toString();
        // Outside the manage screen this is always true; from the manage screen it follows the
        // checkbox, so an unchecked box gives false.
        boolean isDefault = !mFromFollowManage || mDefaultCb.isChecked();

        if (AccountSession.getInstance().isLoggedIn()) {
            showProgressDialog();
            // Every parameter goes as a string: isDefault becomes "true" or "false", and
            // bloodglustage is the empty string for care types other than high blood sugar.
            requestAsync(1003, "Account/AddCare", AddCareBean.class,
                    "nickname", nickname, "gender", gender, "birthyear", birthYear, "height", height,
                    "weight", weight, "isdefault", String.valueOf(isDefault), "bloodglustage", bgstage,
                    "caretype", careType);
        } else {
            // RegisterActivity reads these back and sends them with the registration.
            AddCareParams params = new AddCareParams();
            params.setNickName(nickname);
            params.setGender(gender);
            params.setBirthYear(birthYear);
            params.setHeight(height);
            params.setWeight(weight);
            params.setBgstage(bgstage);
            params.setFollowType(careType);
            params.setIsdefault(isDefault);
            // The params are saved before the register screen starts, so they are in place when it
            // reads them.
            params.saveObject();

            Intent intent = new Intent(mContext, RegisterActivity.class);
            intent.putExtra("fromAddFollow", true);
            // This screen is not finished here, so backing out of registration returns to the
            // filled form.
            startActivity(intent);
        }
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        super.onTaskResult(taskKey, params, result);
        switch (taskKey) {
            case 1003:
                // On failure only the dialog is closed; the screen stays open for another try and
                // nothing in the session changes.
                if (result.isStatusSuccess()) {
                    mNewCareId = ((AddCareBean) result).getData().getCareid();
                    String careId = String.valueOf(mNewCareId);
                    // The first care becomes the current one; the default care is the most cared.
                    mCurrentCareChanged = TextUtils.isEmpty(AccountSession.getInstance().getCareId());
                    if (mCurrentCareChanged) {
                        AccountSession.getInstance().saveCareId(careId);
                    }
                    // This is the same rule as isDefault in complete(), read again at result time:
                    // a care sent as default also becomes the most cared one in the session.
                    if (!mFromFollowManage || mDefaultCb.isChecked()) {
                        AccountSession.getInstance().saveMostCareId(careId);
                    }
                    // The care list in FollowCache is read by the manage screen and the care switcher.
                    requestAsync(2001, "HomePage/Cares", FollowPeopleBean.class);
                } else {
                    dismissProgressDialog();
                }
                break;
            case 2001:
                // The list answer closes the dialog whatever its status; on a failure or an empty
                // body, FollowCache keeps its previous list.
                dismissProgressDialog();
                if (result.isStatusSuccess()) {
                    FollowPeopleBean peopleBean = (FollowPeopleBean) result;
                    if (peopleBean.getData() != null && peopleBean.getData().getList() != null) {
                        FollowCache.getInstance().setCares(peopleBean.getData().getList());
                    }
                }
                // The care was already added by 1003, so the receivers are told and the screen
                // closes even when reloading the list failed.
                onCareAdded();
                break;
            default:
                break;
        }
    }

    private void onCareAdded() {
        // mCurrentCareChanged and mNewCareId are set by the 1003 result, so this must run only
        // after it.
        Intent intent = new Intent("ACTION_ADD_FOLLOW_PEOPLE");
        // The care id goes along only when the current care changed, as FollowPeopleManageActivity
        // does; without it the receivers only refresh their care lists.
        if (mCurrentCareChanged) {
            intent.putExtra("EXTRA_CARE_ID", mNewCareId);
        }
        sendBroadcast(intent);
        // Posted as a plain string, so only subscribers that take a String event receive it.
        EventBus.getDefault().post("ACTION_FOLLOW_ADD_DELETE_SUCCESS");
        // From the guide, the main frame opens before this screen finishes; otherwise finishing
        // returns to the screen that opened this one.
        if (mIsFirst) {
            startActivity(new Intent(mContext, UiLogicActivity.class));
        }
        finish();
    }
}
