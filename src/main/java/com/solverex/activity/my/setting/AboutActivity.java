/*
 * Shows the app's about page: the installed version label, three entries that open web pages in
 * HtmlActivity, and an update check. On creation it runs a silent update check and requests task
 * 2110. A successful result of that task fills the three page URLs that later clicks pass to
 * HtmlActivity. The update check reports through the update agent's static listener, which either
 * marks a new version quietly or, when the user asked, shows a dialog or toast; onDestroy clears
 * that listener.
 */
package com.solverex.activity.my.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.AboutBean;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.ToastUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseTaskActivity implements View.OnClickListener
{
    private TextView mCompanyProfileTv;
    private TextView mVersionIntroductionTv;
    private TextView mDetectionUpdateTv;
    private TextView mHelpFeelbackTv;

    private TextView mVersionTv;
    private TextView mNewTv;

    private PackageManager mPm;
    private PackageInfo mInfo;
    private String mVersion;

    /**
     * Page URLs filled only by a successful task 2110 result; until then they are null and a click
     * passes null as the WEBVIEW_URL extra.
     */
    private String mCompanyUrl;
    private String mVersionUrl;
    private String mHelpFeedbackUrl;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_fragment_layout);

        initView();
        // Silent check first: with fromUser false, an available update only reveals mNewTv and
        // every other outcome shows nothing.
        checkUpdate(false);

        // The progress dialog stays up until task 2110 returns in onTaskResult.
        showProgressDialog();
        requestAsync(2110, "Account/AboutSolverex",
                AboutBean.class);

    }

    private void initView()
    {
        setCommonTitleText(R.string.about_aniug);

        mCompanyProfileTv = (TextView) findViewById(R.id.tv_company_profile);
        mVersionIntroductionTv = (TextView) findViewById(R.id.tv_version_introduction);
        mDetectionUpdateTv = (TextView) findViewById(R.id.tv_detection_update);
        mHelpFeelbackTv = (TextView) findViewById(R.id.tv_help_feelback);
        mNewTv = (TextView) findViewById(R.id.tv_new_version);

        mCompanyProfileTv.setOnClickListener(this);
        mVersionIntroductionTv.setOnClickListener(this);
        mDetectionUpdateTv.setOnClickListener(this);
        mHelpFeelbackTv.setOnClickListener(this);

        mPm = getPackageManager();// 获取包管理器
        mVersion = getResources().getString(R.string.version);

        mVersionTv = (TextView) findViewById(R.id.tv_version_code);
        try
        {
            mInfo = mPm.getPackageInfo(getPackageName(), 0);
            mVersionTv.setText(String.format(mVersion, mInfo.versionName));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // If the app's own package cannot be found, the label falls back to the fixed text
            // 2.0.0 instead of staying empty.
            mVersionTv.setText(String.format(mVersion, "2.0.0"));
        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        // The listener set in checkUpdate is held by the static update agent and touches mNewTv
        // and mContext, so it is cleared before the activity goes away.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // The three web entries share one pattern: open HtmlActivity with the URL stored from task
        // 2110 under the WEBVIEW_URL key.
        case R.id.tv_company_profile:
            Intent intent1 = new Intent(mContext, HtmlActivity.class);
            intent1.putExtra("WEBVIEW_URL", mCompanyUrl);
            startActivity(intent1);

            break;
        case R.id.tv_version_introduction:
            Intent intent2 = new Intent(mContext, HtmlActivity.class);
            intent2.putExtra("WEBVIEW_URL", mVersionUrl);
            startActivity(intent2);

            break;
        case R.id.tv_detection_update:
            // A user-started check reports each handled status to the user, unlike the silent one
            // from onCreate.
            checkUpdate(true);
            break;
        case R.id.tv_help_feelback:
            Intent intent3 = new Intent(mContext, HtmlActivity.class);
            intent3.putExtra("WEBVIEW_URL", mHelpFeedbackUrl);
            startActivity(intent3);
            break;

        default:
            break;
        }

    }

    @Override
    public void onTaskResult(int taskId, Object extData, BaseBean baseBean)
    {
        super.onTaskResult(taskId, extData, baseBean);
        switch (taskId)
        {

        case 2110:
            // Dismissed whether or not the request succeeded; the URLs are only updated on
            // success, so a failure leaves them null.
            dismissProgressDialog();
            if (baseBean.isStatusSuccess())
            {
                AboutBean bean = (AboutBean) baseBean;
                mCompanyUrl = bean.getData().getAboutus().getCompanyprofile();
                mVersionUrl = bean.getData().getAboutus()
                        .getVersioninteroduction();
                mHelpFeedbackUrl = bean.getData().getAboutus()
                        .getHelpandfeedback();
            }

            break;

        default:
            break;
        }
    }

    /**
     * Starts an update check and registers how its result is handled; fromUser decides whether
     * results appear as dialog and toasts (true) or only as the new-version marker (false).
     */
    private void checkUpdate(final boolean fromUser)
    {
        UmengUpdateAgent.setChannel(DeviceUtils2.getChannelName());
        // Auto popup is off so the listener below alone decides whether the update dialog appears.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.update(mContext);

        // Registered through a static setter of the agent, so each call to checkUpdate registers a
        // new listener carrying its own fromUser value.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
        {

            @Override
            public void onUpdateReturned(int updateStatus,
                    UpdateResponse updateInfo)
            {
                switch (updateStatus)
                {
                case 0:
                    // has update
                    if (fromUser)
                    {
                        // User-started: hands updateInfo to the agent's own dialog; silent: only
                        // makes the new-version marker visible.
                        UmengUpdateAgent.showUpdateDialog(mContext,
                                updateInfo);
                    }
                    else
                    {
                        mNewTv.setVisibility(View.VISIBLE);
                    }

                    break;
                // Status 1 shows the no_version_new message and status 3 a fixed toast text, both
                // only for user-started checks; any other status is ignored.
                case 1:
                    if (fromUser)
                    {
                        ToastUtils.showMessage(mContext,
                                R.string.no_version_new);
                    }

                    break;
                case 3:
                    if (fromUser)
                    {
                        ToastUtils.showMessage(mContext, "超时");
                    }

                    break;
                default:
                    break;
                }
            }
        });
    }

}
