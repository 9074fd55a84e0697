/*
 * Lets the user enter monitoring readings through wheel pickers and sends them to
 * "HomePage/AddMonitoringData". Each picker dialog is built on first tap and reused. A valid pick
 * is stored in an int field and shown as text, and non-empty text is what later marks a value as
 * entered. On submit, onClick checks that either the three-value group with the first time, or the
 * glu value with the second time, or both, are complete. It then builds dash-joined strings and
 * sends them with flag 1011. onTaskResult broadcasts a refresh carrying the picked date and closes
 * the screen on success.
 */
package com.solverex.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.LogUtils;
import com.solverex.widget.dialog.DateTimeSelectWheelDialog;
import com.solverex.widget.dialog.ThreeWheelDialog;

import java.util.Calendar;

/**
 * 手动输入数据
 */
public class ManualInputActivity extends BaseTaskActivity implements View.OnClickListener {
    /**
     * Clickable rows that open pickers; the matching TextViews below show the picked values and
     * start out empty.
     */
    View mItemTime, mItemTime2, mItemPresure1, mItemPresure2, mItemPresure3, mItemBlood1, mItemHeartRate1;
    CheckBox mItemBlood2CheckBox;
    TextView mItemTimeText, mItemTimeText2, mItemPresure1Text, mItemPresure2Text, mItemPresure3Text, mItemBlood1Text, mItemHeartRateText1;

    /**
     * Built lazily in onClick: 1 and 6 are the two date-time pickers, 2 to 4 the three-value
     * group, and 5 the glu value.
     */
    private Dialog mDialog1, mDialog2, mDialog3, mDialog4, mDialog5, mDialog6;

    /**
     * Initial wheel positions, split into decimal digits (120 becomes wheels 1, 2, 0).
     * mBloodValue1 holds tenths, so 70 means 7.0.
     */
    private int mPresureValue1 = 120, mPresureValue2 = 80, mPresureValue3 = 72, mBloodValue1 = 70;

    private int mHeartRateValue1;
    /**
     * Filled by setFormatTime: the plain set for the first time pick, the set ending in 2 for the
     * second. They feed the broadcast in onTaskResult.
     */
    private int mSelYear, mSelMonth, mSelDay, mSelYear2, mSelMonth2, mSelDay2;
    /**
     * Null until the matching time is picked; submit validation relies on that emptiness.
     */
    private String mInputTime, mInputTime2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_input);
        setCommonTitleText(R.string.manual_input);
        setBackImageView(this);
        // The title bar's operation text takes this activity as its listener, so its click reaches
        // onClick as the submit case.
        setOperationTextView(getString(R.string.complete), 0, this, 0);

        mItemTime = findViewById(R.id.item_time);
        mItemTime.setOnClickListener(this);
        mItemTime2 = findViewById(R.id.item_time2);
        mItemTime2.setOnClickListener(this);
        mItemTimeText = (TextView) findViewById(R.id.item_time_text);
        mItemTimeText2 = (TextView) findViewById(R.id.item_time_text2);
        mItemPresure1 = findViewById(R.id.item_presure1);
        mItemPresure1.setOnClickListener(this);
        mItemPresure1Text = (TextView) findViewById(R.id.item_presure1_text);
        mItemPresure2 = findViewById(R.id.item_presure2);
        mItemPresure2.setOnClickListener(this);
        mItemPresure2Text = (TextView) findViewById(R.id.item_presure2_text);
        mItemPresure3 = findViewById(R.id.item_presure3);
        mItemPresure3.setOnClickListener(this);
        mItemPresure3Text = (TextView) findViewById(R.id.item_presure3_text);
        mItemBlood1 = findViewById(R.id.item_blood1);
        mItemBlood1.setOnClickListener(this);
        mItemBlood1Text = (TextView) findViewById(R.id.item_blood1_text);
        mItemBlood2CheckBox = (CheckBox) findViewById(R.id.item_blood2_checkbox);
        mItemHeartRate1 = findViewById(R.id.item_heart_rate1);
        mItemHeartRate1.setOnClickListener(this);
        mItemHeartRateText1 = (TextView) findViewById(R.id.item_heart_rate1_text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any picker still on screen so no dialog window outlives the activity.
        dismissAllWheelDialog();
    }

    /**
     * Checks each dialog separately and swallows each dismiss exception, so one failure does not
     * keep the later dialogs open.
     */
    private void dismissAllWheelDialog() {
        if (null != mDialog1 && mDialog1.isShowing()) {
            try {
                mDialog1.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mDialog2 && mDialog2.isShowing()) {
            try {
                mDialog2.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mDialog3 && mDialog3.isShowing()) {
            try {
                mDialog3.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mDialog4 && mDialog4.isShowing()) {
            try {
                mDialog4.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mDialog5 && mDialog5.isShowing()) {
            try {
                mDialog5.dismiss();
            } catch (Exception e) {
            }
        }
        if (null != mDialog6 && mDialog6.isShowing()) {
            try {
                mDialog6.dismiss();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each picker case builds its dialog only once. The wheels are seeded from the field
        // values at that moment, and a reopened dialog keeps its own wheel state.
        switch (v.getId()) {
            case R.id.item_time:
                if (mDialog1 == null) {
                    mDialog1 = new DateTimeSelectWheelDialog(ManualInputActivity.this).setData(new DateTimeSelectWheelDialog.OnWheelSelectListener() {
                        @Override
                        public void onSelect(int month, int day, int hour, int minute, String dateTimeStr) {
                            LogUtils.logInfo("onSelect " + month + "-" + day + "-" + hour + "-" + minute);
                            // The picked month, day, hour and minute in the current year are
                            // compared with the current time.
                            if (isAfterNow(month, day, hour, minute)) {
                                showToast(R.string.input_time_invalid);
                                return;
                            }
                            // Flag 0 writes the first time set (mInputTime, mSelYear and the
                            // rest).
                            setFormatTime(month, day, hour, minute, 0);
                            mItemTimeText.setText(dateTimeStr);
                            // The dialog closes only after a valid pick. A rejected pick leaves it
                            // open for another try.
                            mDialog1.dismiss();
                        }
                    });
                }
                if (!mDialog1.isShowing()) {
                    mDialog1.show();
                }
                break;
            case R.id.item_blood1:
                if (mDialog5 == null) {
                    // The wheels start at the stored tenths value: 70 gives 70/100=0, 70%100/10=7,
                    // 70%10=0.
                    mDialog5 = new ThreeWheelDialog(ManualInputActivity.this).setData(getResources()
                            .getStringArray(R.array.num), getResources().getStringArray(R.array.num),
                            getResources().getStringArray(R.array.num_dot), mBloodValue1 / 100, mBloodValue1 % 100 / 10,
                            mBloodValue1 % 10, new ThreeWheelDialog.OnWheelSelectListener() {
                        @Override
                        public void onSelect(int wheel1Pos, int wheel2Pos, int wheel3Pos) {
                            // Wheel positions are read as digits: 0, 7, 5 gives code 75, which is
                            // 7.5.
                            int code = wheel1Pos * 100 + wheel2Pos * 10 + wheel3Pos;
                            float bloodValue = code / 10f;
                            // Accepts only 2.1 to 33.2 (2.0 and 33.3 themselves are rejected). An
                            // invalid pick shows a toast and keeps the old value.
                            if (bloodValue <= 2 || bloodValue >= 33.3f) {
                                showToast(R.string.input_data_invalid);
                                return;
                            }
                            // Stores tenths, not the float, so the digits can seed the wheels and
                            // the submit step can divide by 10 again.
                            mBloodValue1 = code;
                            // The unit string carries an "XXXX" placeholder that is replaced by
                            // the decimal value, for example "7.5".
                            String value = getString(R.string.unit3).replace("XXXX", String.valueOf(bloodValue));
                            mItemBlood1Text.setText(value);
                            mDialog5.dismiss();
                        }
                    }).setTitle(getString(R.string.blood_sugar_value));
                }
                if (!mDialog5.isShowing()) {
                    mDialog5.show();
                }
                break;
            case R.id.item_time2:
                if (mDialog6 == null) {
                    mDialog6 = new DateTimeSelectWheelDialog(ManualInputActivity.this).setData(new DateTimeSelectWheelDialog.OnWheelSelectListener() {
                        @Override
                        public void onSelect(int month, int day, int hour, int minute, String dateTimeStr) {
                            LogUtils.logInfo("onSelect item_time2 " + month + "-" + day + "-" + hour + "-" + minute);
                            if (isAfterNow(month, day, hour, minute)) {
                                showToast(R.string.input_time_invalid);
                                return;
                            }
                            setFormatTime(month, day, hour, minute, 1);
                            mItemTimeText2.setText(dateTimeStr);
                            mDialog6.dismiss();
                        }
                    });
                }
                if (!mDialog6.isShowing()) {
                    mDialog6.show();
                }
                break;
            case R.id.item_presure1:
                if (mDialog2 == null) {
                    // The first wheel uses the shorter num_short array for the hundreds digit. The
                    // other two wheels are tens and units.
                    mDialog2 = new ThreeWheelDialog(ManualInputActivity.this).setData(getResources()
                            .getStringArray(R.array.num_short), getResources().getStringArray(R.array.num),
                            getResources().getStringArray(R.array.num), mPresureValue1 / 100, mPresureValue1 % 100 / 10,
                            mPresureValue1 % 10, new ThreeWheelDialog.OnWheelSelectListener() {
                        @Override
                        public void onSelect(int wheel1Pos, int wheel2Pos, int wheel3Pos) {
                            // For example, wheels 1, 3, 5 give 135.
                            int code = wheel1Pos * 100 + wheel2Pos * 10 + wheel3Pos;
                            // Accepts 51 to 298. Values of 50 or less, or 299 or more, are
                            // rejected and the dialog stays open.
                            if (code <= 50 || code >= 299) {
                                showToast(R.string.input_data_invalid);
                                return;
                            }
                            mPresureValue1 = code;
                            String value = getString(R.string.unit1).replace("XXXX", String.valueOf(code));
                            mItemPresure1Text.setText(value);
                            mDialog2.dismiss();
                        }
                    }).setTitle(getString(R.string.blood_presure_type1));
                }
                if (!mDialog2.isShowing()) {
                    mDialog2.show();
                }
                break;
            case R.id.item_presure2:
                if (mDialog3 == null) {
                    mDialog3 = new ThreeWheelDialog(ManualInputActivity.this).setData(getResources()
                            .getStringArray(R.array.num_short), getResources().getStringArray(R.array.num),
                            getResources().getStringArray(R.array.num), mPresureValue2 / 100, mPresureValue2 % 100 / 10,
                            mPresureValue2 % 10, new ThreeWheelDialog.OnWheelSelectListener() {
                        @Override
                        public void onSelect(int wheel1Pos, int wheel2Pos, int wheel3Pos) {
                            int code = wheel1Pos * 100 + wheel2Pos * 10 + wheel3Pos;
                            // Accepts 31 to 298.
                            if (code <= 30 || code >= 299) {
                                showToast(R.string.input_data_invalid);
                                return;
                            }
                            mPresureValue2 = code;
                            String value = getString(R.string.unit1).replace("XXXX", String.valueOf(code));
                            mItemPresure2Text.setText(value);
                            mDialog3.dismiss();
                        }
                    }).setTitle(getString(R.string.blood_presure_type2));
                }
                if (!mDialog3.isShowing()) {
                    mDialog3.show();
                }
                break;
            case R.id.item_presure3:
                if (mDialog4 == null) {
                    mDialog4 = new ThreeWheelDialog(ManualInputActivity.this).setData(getResources()
                            .getStringArray(R.array.num_short), getResources().getStringArray(R.array.num),
                            getResources().getStringArray(R.array.num), mPresureValue3 / 100, mPresureValue3 % 100 / 10,
                            mPresureValue3 % 10, new ThreeWheelDialog.OnWheelSelectListener() {
                        @Override
                        public void onSelect(int wheel1Pos, int wheel2Pos, int wheel3Pos) {
                            int code = wheel1Pos * 100 + wheel2Pos * 10 + wheel3Pos;
                            // Accepts 31 to 249, and the value is shown with unit2 rather than
                            // unit1.
                            if (code <= 30 || code >= 250) {
                                showToast(R.string.input_data_invalid);
                                return;
                            }
                            mPresureValue3 = code;
                            String value = getString(R.string.unit2).replace("XXXX", String.valueOf(code));
                            mItemPresure3Text.setText(value);
                            mDialog4.dismiss();
                        }
                    }).setTitle(getString(R.string.heart_rate));
                }
                if (!mDialog4.isShowing()) {
                    mDialog4.show();
                }
                break;
            case R.id.titlebar_left_button:
                onBack();
                break;
            case R.id.common_title_operat_text:
                // Submitting needs a selected care id from the session. Without one, nothing is
                // sent.
                String careId = AccountSession.getInstance().getCareId();
                if (TextUtils.isEmpty(careId)) {
                    showToast(R.string.please_select_care);
                    return;
                }
                String bpStr = null, gluStr = null, hrStr = null;
                boolean hasBloodPresureInput = false;
                String presureValue1 = mItemPresure1Text.getText().toString();
                String presureValue2 = mItemPresure2Text.getText().toString();
                String presureValue3 = mItemPresure3Text.getText().toString();
                String bloodValue1 = mItemBlood1Text.getText().toString();

                // The three values are all-or-none. Entering any of them requires the other two,
                // checked by whether their TextViews still show empty text.
                if (!TextUtils.isEmpty(presureValue1) || !TextUtils.isEmpty(presureValue2)
                        || !TextUtils.isEmpty(presureValue3)) {
                    if (TextUtils.isEmpty(presureValue1) || TextUtils.isEmpty(presureValue2)
                            || TextUtils.isEmpty(presureValue3)) {
                        showToast(R.string.kj_create_account_tip);
                        return;
                    }
                    // The first value may not be below the second: 80 and 120 is rejected, while
                    // 120 and 80 passes.
                    if (mPresureValue1 < mPresureValue2) {
                        showToast(R.string.presure_value_exception);
                        return;
                    }
                    //bp-收缩压(High压)—舒张压(Low压)-心率
                    StringBuffer buffer = new StringBuffer();
                    // Builds, for example, "120-80-72". The time is prefixed further below.
                    buffer.append(mPresureValue1).append("-").append(mPresureValue2).append("-").append(mPresureValue3);
                    bpStr = buffer.toString();
                    hasBloodPresureInput = true;
                }

                // A checked box sends type 2, otherwise type 1.
                int bloodType = mItemBlood2CheckBox.isChecked() ? 2 : 1;
                float bloodValue = mBloodValue1 / 10f;
                // With the group entered, the first time is required. The glu value and the second
                // time must then both be set or both be empty.
                if (hasBloodPresureInput) {
                    if (TextUtils.isEmpty(mInputTime)) {
                        showToast(R.string.please_input_time);
                        return;
                    }
                    if (!TextUtils.isEmpty(bloodValue1) && TextUtils.isEmpty(mInputTime2)) {
                        showToast(R.string.please_input_time);
                        return;
                    }
                    if (!TextUtils.isEmpty(mInputTime2) && TextUtils.isEmpty(bloodValue1)) {
                        showToast(R.string.kj_create_account_tip);
                        return;
                    }
                } else {
                    if (!TextUtils.isEmpty(mInputTime)) {
                        showToast(R.string.kj_create_account_tip);
                        return;
                    }
                    if (TextUtils.isEmpty(mInputTime2)) {
                        showToast(R.string.please_input_time);
                        return;
                    }
                    if (TextUtils.isEmpty(bloodValue1)) {
                        showToast(R.string.kj_create_account_tip);
                        return;
                    }
                }
                if (!TextUtils.isEmpty(bloodValue1)) {
                    //glu-数值-类型
                    StringBuffer buffer = new StringBuffer();
                    // A float append gives, for example, "7.0-1" for tenths 70 with the box
                    // unchecked.
                    buffer.append(bloodValue).append("-").append(bloodType);
                    gluStr = buffer.toString();
                }
                if (!TextUtils.isEmpty(bpStr)) {
                    // The result is "yyyy/MM/dd HH:mm:00-120-80-72". The glu string gets the
                    // second time in the same way below.
                    StringBuffer buffer = new StringBuffer(mInputTime);
                    buffer.append("-").append(bpStr);
                    bpStr = buffer.toString();
                }
                if (!TextUtils.isEmpty(gluStr)) {
                    StringBuffer buffer = new StringBuffer(mInputTime2);
                    buffer.append("-").append(gluStr);
                    gluStr = buffer.toString();
                }
                if (!TextUtils.isEmpty(hrStr)) {
                    StringBuffer buffer = new StringBuffer(mInputTime);
                    buffer.append("-").append(hrStr);
                    hrStr = buffer.toString();
                }
                LogUtils.logInfo("bpStr = " + bpStr + " gluStr = " + gluStr + " hrStr = " + hrStr);
                showProgressDialog();
                // A group that was not entered is sent as null. The response arrives in
                // onTaskResult under flag 1011, where the progress dialog is closed.
                requestAsync(1011, "HomePage/AddMonitoringData", BaseBean.class,
                        "careid", careId, "bp", bpStr, "glu", gluStr, "hr", hrStr);
                break;
            default:
                break;
        }
    }

    /** Whether the picked month, day, hour and minute of the current year lie after now. */
    private boolean isAfterNow(int month, int day, int hour, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar picked = Calendar.getInstance();
        // Calendar months are zero-based, hence month - 1. The year is always the current one.
        picked.set(now.get(Calendar.YEAR), month - 1, day, hour, minute, 0);
        // Zeroing seconds and milliseconds means a pick of the current minute counts as not after
        // now, so it is accepted.
        picked.set(Calendar.MILLISECOND, 0);
        return picked.after(now);
    }

    /**
     * Zero-pads each part and stores "yyyy/MM/dd HH:mm:00" using the current year. For example,
     * month 3, day 5, 9:07 gives ".../03/05 09:07:00". Flag 0 writes the first set of fields and
     * any other flag the second.
     */
    private void setFormatTime(int month, int day, int hour, int minute, int flag) {
        StringBuffer buffer;
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String yearStr = String.valueOf(year);
        String monthStr, dayStr, hourStr, minuteStr;
        if (flag == 0) {
            mSelYear = year;
            mSelMonth = month;
            mSelDay = day;
        } else {
            mSelYear2 = year;
            mSelMonth2 = month;
            mSelDay2 = day;
        }

        if (month < 10) {
            monthStr = "0" + month;
        } else {
            monthStr = String.valueOf(month);
        }
        if (day < 10) {
            dayStr = "0" + day;
        } else {
            dayStr = String.valueOf(day);
        }
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }
        if (minute < 10) {
            minuteStr = "0" + minute;
        } else {
            minuteStr = String.valueOf(minute);
        }
        if (flag == 0) {
            buffer = new StringBuffer();
            buffer.append(yearStr).append("/").append(monthStr).append("/").append(dayStr).append(" ").append(hourStr)
                    .append(":").append(minuteStr).append(":").append("00");
            mInputTime = buffer.toString();
        } else {
            buffer = new StringBuffer();
            buffer.append(yearStr).append("/").append(monthStr).append("/").append(dayStr).append(" ").append(hourStr)
                    .append(":").append(minuteStr).append(":").append("00");
            mInputTime2 = buffer.toString();
        }

        LogUtils.logInfo("mInputTime " + mInputTime + "  mInputTime2 " + mInputTime2);
    }

    @Override
    public void onTaskResult(int flag, Object param, BaseBean result) {
        super.onTaskResult(flag, param, result);
        switch (flag) {
            case 1011:
                dismissProgressDialog();
                // The server message is shown on both success and failure. On failure the screen
                // stays open with its inputs, so the user can resubmit.
                showToast(result.getMsg());
                if (result.isStatusSuccess()) {
                    // 发广播刷新数据
                    Intent broadIntent = new Intent("ACTION_REFRESH_MONITOR_INDAY");
                    // The date sent is that of the first time pick, or of the second time pick
                    // when no first time was given.
                    boolean useFirst = !TextUtils.isEmpty(mInputTime);
                    // These extras tell the receiver which day to refresh.
                    broadIntent.putExtra("year", useFirst ? mSelYear : mSelYear2);
                    broadIntent.putExtra("month", useFirst ? mSelMonth : mSelMonth2);
                    broadIntent.putExtra("date", useFirst ? mSelDay : mSelDay2);
                    sendBroadcast(broadIntent);
                    // A second broadcast asks for the home data to be refreshed, and then the
                    // screen closes.
                    sendBroadcast(new Intent("ACTION_REFRESH_HOME_DATA"));
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handles the title bar's back button through onClick.
     */
    private void onBack() {
        finish();
    }
}
