/*
 * Serves cached results and starts HTTP requests on the shared AsyncTask thread pool, behind one
 * lazily created instance. For a request, requestAsync may first read JSON stored by JsonDataDao
 * under the URL and the comma-joined params, parse it with Gson and pass it to the listener at
 * once. It then builds an HttpTask whose result reaches the same listener through a
 * TaskPostListener. The listener's onTaskIsCreateable decides whether that task runs.
 */
package com.solverex.account;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.solverex.db.dao.JsonDataDao;
import com.solverex.http.HTTPConstant;
import com.solverex.task.HttpTask;
import com.solverex.task.TaskExecuteListener;
import com.solverex.task.TaskPostListener;
import com.solverex.task.bean.BaseBean;
import com.solverex.util.LogUtils;
import com.google.gson.Gson;

import java.util.Arrays;

public class TaskRequestManager implements HTTPConstant {
    private static TaskRequestManager taskRequestManager;

    private TaskRequestManager() {
    }

    public static final synchronized TaskRequestManager getInstance() {
        if (taskRequestManager == null) {
            taskRequestManager = new TaskRequestManager();
        }
        return taskRequestManager;
    }

    public void requestAsync(final int taskKey, final String url, final Object param, String getOrPost, final TaskExecuteListener listener, final Class<? extends BaseBean> beanClass, boolean readCache,
            final String... params) {
        // Without a listener there is nowhere to deliver results, so no cache read and no request
        // happen.
        if (listener == null)
            return;

        if (readCache) {
            // The cache key joins params with commas, e.g. {"a","b"} gives "a,b". Null or empty
            // params give "", which JsonDataDao matches only against rows with null or empty
            // PARAMS.
            StringBuilder sBuilder = new StringBuilder();
            if (params != null) {
                int length = params.length;
                for (int i = 0; i < length; i++) {
                    sBuilder.append(params[i]);
                    if (i != length - 1) {
                        sBuilder.append(",");
                    }
                }
            }

            String json = JsonDataDao.getInstance().getJson(url, sBuilder.toString());
            if (!TextUtils.isEmpty(json)) {
                try {
                    // The cached bean is delivered on the caller's thread before the network task
                    // is even built. A parse failure is printed and skipped, and the request still
                    // goes ahead.
                    BaseBean bean = new Gson().fromJson(json, beanClass);
                    bean.setStatus(1);
                    listener.onTaskResult(taskKey, param, bean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        final TaskPostListener postListener = new TaskPostListener() {
            @Override
            public void onResult(BaseBean result) {
                try {
                    // The task key comes from the result bean rather than from taskKey, while
                    // param is the one captured from this call.
                    listener.onTaskResult(result.getTaskKey(), param, result);
                } catch (Exception e) {
                    LogUtils.logException("TaskRequestManager", e);
                }
            }
        };
        HttpTask task = new HttpTask(taskKey, url, getOrPost, postListener, beanClass, readCache);
        boolean isCreateable = listener.onTaskIsCreateable(taskKey, param, task);
        // Verbose logging happens only when debug tracing is on and the task is allowed to run.
        if (LogUtils.debugTraceEnabled && isCreateable) {
            LogUtils.logVerbose("TaskRequestManager", "requestAsync:{&url=" + url + "&isCreateable=" + isCreateable + "&getOrPost=" + getOrPost + "&beanClass=" + beanClass.getSimpleName() + "&params="
                    + Arrays.toString(params) + "}");
        }
        if (isCreateable) {
            // The params varargs become the task's execute arguments.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    /**
     * Runs a blocking job, such as an upload from UploadUtils.createUploadTask, on the same shared
     * thread pool, off the UI thread.
     */
    public void addTask(Runnable task) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

}
