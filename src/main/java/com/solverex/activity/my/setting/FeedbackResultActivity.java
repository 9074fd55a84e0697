/*
 * Shows a static thanks screen, opened after a successful feedback submit, titled with
 * thanks_feedback.
 */
package com.solverex.activity.my.setting;

import android.os.Bundle;

import com.solverex.R;
import com.solverex.framework.BaseCommonTitleActivity;

public class FeedbackResultActivity extends BaseCommonTitleActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_result_activity_layout);
        setCommonTitleText(R.string.thanks_feedback);
    }

}
