package com.solverex;

import com.solverex.account.TaskRequestManager;
import com.solverex.standin.StandInServer;
import com.solverex.task.BaseTask;
import com.solverex.task.TaskExecuteListener;
import com.solverex.task.bean.BaseBean;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Test helper: the backend stand-in on this machine (the port of R.string.server_address_formal),
 * started once, and a listener that collects what TaskRequestManager delivers.
 */
public class Backend {
	private static StandInServer server;

	public static synchronized StandInServer start() throws Exception {
		if (server == null) {
			server = new StandInServer();
			try {
				server.start(StandInServer.DEFAULT_PORT);
			} catch (BindException e) {
				// already started by another test sandbox of this run
			}
		}
		return server;
	}

	/** Collects the results delivered to it. */
	public static class Results implements TaskExecuteListener {
		public final List<BaseBean> beans = new ArrayList<BaseBean>();

		@Override
		public void onTaskResult(int taskKey, Object key, BaseBean response) {
			beans.add(response);
		}

		@Override
		public boolean onTaskIsCreateable(int key, Object extraInfo, BaseTask baseTask) {
			return true;
		}

		/** Idles the main looper until n results have arrived (10 s at most). */
		public Results await(int n) throws InterruptedException {
			long end = System.currentTimeMillis() + 10000;
			while (beans.size() < n && System.currentTimeMillis() < end) {
				shadowOf(getMainLooper()).idle();
				Thread.sleep(10);
			}
			return this;
		}
	}

	public static Results request(String url, Class<? extends BaseBean> bean, boolean readCache, String... params)
			throws InterruptedException {
		Results results = new Results();
		TaskRequestManager.getInstance().requestAsync(1, url, null, "POST", results, bean, readCache, params);
		return results;
	}
}
