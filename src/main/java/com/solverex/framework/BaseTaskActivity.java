/*
 * Activity base that runs network requests through TaskRequestManager. It tracks one task per
 * integer key in taskQueue and serves as the request callback. onTaskIsCreateable decides whether
 * a new task may start and registers it with the app-wide task observer. onTaskResult removes the
 * key and acts on negative status codes. onDestroy notifies the observer for every key still
 * pending.
 */
package com.solverex.framework;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.solverex.R;
import com.solverex.account.AccountSession;
import com.solverex.account.TaskRequestManager;
import com.solverex.activity.login.LoginActivity;
import com.solverex.app.AngApplication;
import com.solverex.task.BaseTask;
import com.solverex.task.TaskExecuteListener;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.LogUtils;

public abstract class BaseTaskActivity extends BaseCommonTitleActivity implements
        TaskExecuteListener {
    private static final String TAG = "BaseTaskActivity";
    /**
     * Maps each taskKey to its latest task. An entry leaves when its result arrives or when the
     * activity is destroyed.
     */
    protected SparseArray<BaseTask> taskQueue = new SparseArray<BaseTask>();

    @Override
    public boolean onTaskIsCreateable(int taskKey, Object params, BaseTask task) {
        boolean isCreateable = false;
        BaseTask lastTasktemp = taskQueue.get(taskKey);
        // A task counts as a duplicate only when params is null and an unfinished task with the
        // same key exists. With non-null params, a new task always replaces the entry. For
        // example, two requestAsync(5, url, Bean.class) calls close together: the second is
        // refused while the first is RUNNING.
        if (params == null && lastTasktemp != null && lastTasktemp.getStatus() != AsyncTask.Status.FINISHED) {
            // 重复的Task
            LogUtils.logDebug(TAG, "Repeat the task presented in this activity taskKey=" + taskKey);
            isCreateable = false;
        } else { // 不重复的就创建
            // Registering with the shared observer lets onDestroy reach this task through
            // notifyTaskKey.
            AngApplication.taskObserver.addObserver(task);
            taskQueue.put(taskKey, task);
            isCreateable = true;
        }
        return isCreateable;
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        // The key is removed first, so a later request with the same key is not refused as a
        // repeat.
        taskQueue.remove(taskKey);
        switch (result.getStatus()) {
            // Status -4 shows a toast, opens LoginActivity with CLEAR_TOP, finishes this screen
            // and logs the session out.
            case -4: // Session过期，重新登录
                showToast(R.string.login_info_invalid);
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                // 重新登陆
                AccountSession.getInstance().logout();
                break;
            // Statuses -3, -1 and -2 show the server's message. Any other status gets no handling
            // here.
            case -3:
            case -1:
                showToast(result.getMsg());
                break;
            case -2:
                showToast(result.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Exceptions are swallowed here so that super.onDestroy always runs.
        try {
            if (taskQueue != null && taskQueue.size() > 0) {
                for (int i = 0, size = taskQueue.size(); i < size; i++) {
                    // keyAt walks every key still tracked, which covers each request that has not
                    // reported a result.
                    AngApplication.taskObserver.notifyTaskKey(taskQueue.keyAt(i));
                }
                taskQueue.clear();
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void requestAsync(int taskKey, String requestURL, String method,
                             Class<? extends BaseBean> responseClass, String... args) {
        // Params are null, so the duplicate check applies, and no loading indicator is shown.
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, null, method, this, responseClass, false, args);
    }

    public void requestAsync(int taskKey, String requestURL, String method, Object params,
                             Class<? extends BaseBean> responseClass, boolean isShowLoading, String... args) {
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, params, method, this, responseClass, isShowLoading, args);
    }

    public void requestAsync(int taskKey, String requestURL,
                             Class<? extends BaseBean> responseClass, String... args) {
        requestAsync(taskKey, requestURL, "POST", responseClass, args);
    }

    public void requestAsync(int taskKey, String requestURL, Class<? extends BaseBean> responseClass) {
        // Passes an empty argument array and uses POST by default.
        requestAsync(taskKey, requestURL, "POST", responseClass, new String[0]);
    }

    public void requestAsync(int taskKey, String requestURL, Object params,
                             Class<? extends BaseBean> responseClass, String... args) {
        // Passing params skips the duplicate check, because onTaskIsCreateable only refuses when
        // params is null.
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, params, "POST", this, responseClass, false, args);
    }

    public void requestAsync(int taskKey, String requestURL, Object params, String method,
                             Class<? extends BaseBean> responseClass, String... args) {
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, params, method, this, responseClass, false, args);
    }

}
