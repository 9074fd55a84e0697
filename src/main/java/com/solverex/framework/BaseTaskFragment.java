/*
 * Fragment version of the request base. It keeps one task per key, refuses repeats of unfinished
 * tasks that have null params, and registers each accepted task with the app-wide observer.
 * Results remove their key and go through the same status handling as the activity base. Pending
 * keys are sent to the observer in onDetach instead of onDestroy.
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

public abstract class BaseTaskFragment extends AngBaseFragment implements
        TaskExecuteListener {
    private static final String TAG = "BaseTaskFragment";
    /**
     * Private here, so subclasses can reach the map only through these callbacks.
     */
    private SparseArray<BaseTask> taskQueue = new SparseArray<BaseTask>();

    @Override
    public boolean onTaskIsCreateable(int taskKey, Object params, BaseTask task) {
        BaseTask lastTasktemp = taskQueue.get(taskKey);
        boolean isCreateable;
        // Same rule as the activity: only a null-params request whose key has an unfinished task
        // is refused.
        if (params == null && lastTasktemp != null
                && lastTasktemp.getStatus() != AsyncTask.Status.FINISHED) {
            // 重复的Task
            LogUtils.logDebug(TAG,
                    "Repeat the task presented in this fragment taskKey="
                            + taskKey);
            isCreateable = false;
        } else { // 不重复的就创建
            // Accepted tasks are registered with the shared observer so onDetach can notify them
            // later.
            AngApplication.taskObserver.addObserver(task);
            taskQueue.put(taskKey, task);
            isCreateable = true;
        }
        return isCreateable;
    }

    @Override
    public void onDetach() {
        // Cleanup runs before super.onDetach while the tasks are still tracked. Each pending key
        // is reported to the observer, then the map is emptied.
        if (taskQueue != null && taskQueue.size() > 0) {
            for (int i = 0, size = taskQueue.size(); i < size; i++) {
                AngApplication.taskObserver.notifyTaskKey(taskQueue.keyAt(i));
            }
            taskQueue.clear();
        }
        super.onDetach();
    }

    public void requestAsync(int taskKey, String requestURL, String method,
                             Class<? extends BaseBean> responseClass, String... args) {
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, null, method, this, responseClass, false, args);
    }

    public void requestAsync(int taskKey, String requestURL, String method,
                             Class<? extends BaseBean> responseClass) {
        // Calls the manager without any argument strings.
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, null, method, this, responseClass, false);
    }

    public void requestAsync(int taskKey, String requestURL, Object params, String method,
                             Class<? extends BaseBean> responseClass, boolean isShowLoading, String... args) {
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, params, method, this, responseClass, isShowLoading, args);
    }

    public void requestAsync(int taskKey, String requestURL,
                             Class<? extends BaseBean> responseClass, String... args) {
        // Resolves to the method-and-varargs overload, with POST.
        requestAsync(taskKey, requestURL, "POST", responseClass, args);
    }

    public void requestAsync(int taskKey, String requestURL, Class<? extends BaseBean> responseClass) {
        // Resolves to the non-varargs overload, so no argument strings are passed.
        requestAsync(taskKey, requestURL, "POST", responseClass);
    }

    public void requestAsync(int taskKey, String requestURL, Object params,
                             boolean isShowLoading, Class<? extends BaseBean> responseClass, String... args) {
        // Non-null params skip the duplicate check, and the caller picks whether loading is shown.
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, params, "POST", this, responseClass, isShowLoading, args);
    }

    public void requestAsync(int taskKey, String requestURL, String method, Class<? extends BaseBean> responseClass, boolean isShowLoading) {
        TaskRequestManager.getInstance().requestAsync(taskKey, requestURL, null, method, this, responseClass, isShowLoading);
    }

    @Override
    public void onTaskResult(int taskKey, Object params, BaseBean result) {
        // The key is removed before handling, so the same key can be requested again at once.
        taskQueue.remove(taskKey);
        switch (result.getStatus()) {
            case -4: // Session过期，重新登录
                // If the fragment is already detached, the whole session-expiry branch is skipped,
                // including logout.
                if (getActivity() != null) {

                    showToast(R.string.login_info_invalid);
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                    AccountSession.getInstance().logout();

                }
                break;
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
}
