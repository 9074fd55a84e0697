/*
 * A settings menu that routes each row to its screen or action. Most rows start another activity.
 * The guide row instead requests task 2140 and opens the returned URL in HtmlActivity. Clearing
 * the image cache and logging out each go through a confirmation dialog kept in mDialog, whose
 * confirm handler performs the action and then dismisses it.
 */
package com.solverex.activity.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.activity.login.LoginActivity;
import com.solverex.activity.login.ModifyPwdActivity;
import com.solverex.activity.login.SecurityCheckActivity;
import com.solverex.activity.market.HtmlActivity;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.task.bean.BaseBean;
import com.solverex.task.bean.GuideBean;
import com.solverex.util.DeviceUtils2;
import com.solverex.util.ImageLoaderUtils;
import com.solverex.util.StringUtils;
import com.solverex.util.ToastUtils;
import com.solverex.util.UmengUtils;
import com.solverex.widget.ListItemLinearlayout;
import com.solverex.widget.dialog.CommonDialogUtils;
import com.solverex.widget.dialog.CommonTextDialog;

import java.io.File;

public class SettingActivity extends BaseTaskActivity implements View.OnClickListener
{
    private ListItemLinearlayout mAboutAngItem;
    private ListItemLinearlayout mPasswordManageItem;
    private ListItemLinearlayout mChangeMobileItem;
    private ListItemLinearlayout mExceptionAlertItem;
    private ListItemLinearlayout mOperationInstructionItem;
    private ListItemLinearlayout mClearCacheItem;
    private TextView mExitBtn;
    /**
     * Holds whichever confirmation dialog was shown last; both confirm handlers dismiss through
     * this field.
     */
    private CommonTextDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_fragment_layout);
        initView();
    }

    private void initView()
    {
        setCommonTitleText(R.string.setting);
        mPasswordManageItem = (ListItemLinearlayout) findViewById(R.id.item_password_manage);
        mChangeMobileItem = (ListItemLinearlayout) findViewById(R.id.item_change_mobile);

        mAboutAngItem = (ListItemLinearlayout) findViewById(R.id.item_about_ang);
        mExceptionAlertItem = (ListItemLinearlayout) findViewById(R.id.item_exception_alert);
        mOperationInstructionItem = (ListItemLinearlayout) findViewById(R.id.item_operation_instruction);
        mClearCacheItem = (ListItemLinearlayout) findViewById(R.id.item_clean_cache);
        mExitBtn = (TextView) findViewById(R.id.tv_exit);

        mPasswordManageItem.setOnClickListener(this);
        mChangeMobileItem.setOnClickListener(this);
        mAboutAngItem.setOnClickListener(this);
        mExceptionAlertItem.setOnClickListener(this);
        mOperationInstructionItem.setOnClickListener(this);
        mClearCacheItem.setOnClickListener(this);
        mExitBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.item_password_manage:
            // Event ids are fixed strings passed to UmengUtils.onEvent before the row's action.
            UmengUtils.onEvent("my_009_click");
            Intent intent1 = new Intent(this, ModifyPwdActivity.class);
            startActivity(intent1);

            break;

        case R.id.item_change_mobile:
            // Unlike the other rows, no analytics event is logged before starting.
            Intent intent0 = new Intent(mContext, SecurityCheckActivity.class);

            startActivity(intent0);

            break;

        case R.id.item_exception_alert:
            UmengUtils.onEvent("my_010_click");
            Intent intent2 = new Intent(mContext, ExceptionAlertActivity.class);
            startActivity(intent2);

            break;
        case R.id.item_operation_instruction:
            UmengUtils.onEvent("my_011_click");
            showProgressDialog();
            // GET request; the progress dialog is dismissed when task 2140 returns, and a page
            // only opens when the URL is non-blank.
            requestAsync(2140, "Account/Guide",
                    "GET", GuideBean.class);

            break;
        case R.id.item_clean_cache:
            UmengUtils.onEvent("my_012_click");
            mDialog = CommonDialogUtils.showCommonDialogText(this, "",
                    getString(R.string.is_clean_image_cache),
                    new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Two caches are cleared: the image loader's disc cache, then every
                            // file under the folder from DeviceUtils2.getImageFolder(), which is
                            // deleted as well.
                            ImageLoaderUtils.imageLoader.clearDiscCache();
                            showProgressDialog();
                            // Deletion runs synchronously here, so the progress dialog is
                            // dismissed right after it on the next line.
                            clearImageCache(DeviceUtils2.getImageFolder());
                            dismissProgressDialog();
                            ToastUtils.showMessage(mContext, "缓存已清空");
                            mDialog.dismiss();
                        }
                    });

            break;
        case R.id.item_about_ang:
            UmengUtils.onEvent("my_013_click");
            Intent intent3 = new Intent(mContext, AboutActivity.class);
            startActivity(intent3);

            break;
        case R.id.tv_exit:
            UmengUtils.onEvent("my_014_click");
            mDialog = CommonDialogUtils.showCommonDialogText(this, "",
                    getString(R.string.is_exit_current_account),
                    new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // The session is cleared before the login screen starts, so the new
                            // screen sees a logged-out state.
                            AccountSession.getInstance().logout();
                            mDialog.dismiss();
                            Intent intent = new Intent(mContext,
                                    LoginActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes every existing activity
                            // from the task, so back from login cannot return to settings or other
                            // signed-in screens.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    });

            break;
        default:
            break;
        }

    }

    /**
     * Deletes a file or a directory tree depth first: children are removed before their directory,
     * since a directory delete fails while it still has entries. A missing path does nothing.
     */
    private void clearImageCache(File file)
    {
        if (file.exists())
        {
            if (file.isFile())
            {
                file.delete();
            }
            else if (file.isDirectory())
            {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    this.clearImageCache(files[i]);
                }
            }
            // Also runs for files, which the earlier delete already removed; for directories this
            // removes the now-empty folder itself.
            file.delete();
        }
    }

    @Override
    public void onTaskResult(int taskId, Object extData, BaseBean baseBean)
    {
        super.onTaskResult(taskId, extData, baseBean);
        switch (taskId)
        {
        case 2140:
            dismissProgressDialog();
            if (baseBean.isStatusSuccess())
            {
                // The cast relies on task 2140 having been requested with GuideBean as its result
                // class.
                GuideBean bean = (GuideBean) baseBean;

                // A blank URL opens nothing and shows no message.
                if (!StringUtils.isBlank(bean.getData().getUrl()))
                {
                    Intent intent = new Intent(mContext, HtmlActivity.class);
                    intent.putExtra("WEBVIEW_URL", bean.getData()
                            .getUrl());
                    startActivity(intent);
                }
            }

            break;

        default:
            break;
        }
    }
}
