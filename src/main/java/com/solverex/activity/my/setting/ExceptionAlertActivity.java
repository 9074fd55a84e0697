/*
 * Lets the user toggle two notification settings kept on the server. Task 2090 loads the current
 * values into both check boxes and remembers them. Leaving through the title back button sends
 * task 2091 only if either box differs from what was loaded, then finishes.
 */
package com.solverex.activity.my.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.solverex.R;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AbnormalTipsBean;
import com.solverex.task.bean.BaseBean;

public class ExceptionAlertActivity extends BaseTaskActivity
{

    private CheckBox mForgetCb;
    private CheckBox mExceptionCb;
    /**
     * Last values loaded from the server; they stay false if task 2090 fails, so the back button
     * then compares against false.
     */
    private boolean mForget = false;
    private boolean mException = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exception_alert_fragment_layout);
        initView();

        requestAsync(2090,
                "Account/AbnormalTips", AbnormalTipsBean.class);

    }

    private void initView()
    {
        setCommonTitleText(R.string.alert_type);

        setBackImageView(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Example: loaded meter true and abnormal false; unticking the first box makes the
                // first comparison true, so both current states are sent.
                if (mForgetCb.isChecked() != mForget
                        || mExceptionCb.isChecked() != mException)
                {
                    // Both values are always sent together, each turned into the text true or
                    // false by concatenation with an empty string.
                    requestAsync(
                            2091,
                            "Account/ModifyAbnormalTips",
                            BaseBean.class,
                            "meter",
                            mForgetCb.isChecked()
                                    + "",
                            "abnormal",
                            mExceptionCb.isChecked()
                                    + "");
                }
                // The activity closes right after queuing the request, without waiting for the
                // result of task 2091.
                finish();

            }
        });

        // The boxes are looked up after the back listener is set, which works because the listener
        // only reads them when clicked.
        mForgetCb = (CheckBox) findViewById(R.id.cb_forget_measure_notice);
        mExceptionCb = (CheckBox) findViewById(R.id.cb_exception_value_notification);
    }

    @Override
    public void onTaskResult(int taskId, Object extData, BaseBean baseBean)
    {
        super.onTaskResult(taskId, extData, baseBean);
        switch (taskId)
        {
        case 2090:
            dismissProgressDialog();
            if (baseBean.isStatusSuccess())
            {

                AbnormalTipsBean bean = (AbnormalTipsBean) baseBean;
                mForget = bean.getData().isMeter();
                mException = bean.getData().isAbnormal();

                mForgetCb.setChecked(mForget);
                mExceptionCb.setChecked(mException);
            }
            break;
        default:
            break;
        }
    }

}
