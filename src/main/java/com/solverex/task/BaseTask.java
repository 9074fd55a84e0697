/*
 * Base for AsyncTasks that hand a BaseBean to a TaskPostListener and can be cancelled by key.
 * deliverResult stamps the result with taskKey, leaves AngApplication.taskObserver, then calls the
 * listener, which must be non-null.
 */
package com.solverex.task;

import android.os.AsyncTask;

import com.solverex.app.AngApplication;
import com.solverex.task.bean.BaseBean;

import java.util.Observable;
import java.util.Observer;

public abstract class BaseTask extends AsyncTask implements Observer {

	protected Integer taskKey = -1;

	protected TaskPostListener resultListener = null;

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((BaseBean) result);
	}

	public BaseTask(int key, TaskPostListener listener) {
		resultListener = listener;
		taskKey = key;
	}

	@SuppressWarnings("unchecked")
	protected void deliverResult(BaseBean result) {
		super.onPostExecute(result);
		if (result != null) {
			result.setTaskKey(taskKey);
		}
		AngApplication.taskObserver.deleteObserver(this);

		resultListener.onResult(result);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Integer.equals compares values, so a notified key equal to taskKey cancels the task; a
		// cancelled AsyncTask skips onPostExecute, so the listener is never called.
		if (taskKey.equals(data) && getStatus() == AsyncTask.Status.RUNNING) {
			cancel(true);
			AngApplication.taskObserver.deleteObserver(this);
		}
	}

}
