package com.solverex;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solverex.account.AccountSession;
import com.solverex.account.TaskRequestManager;
import com.solverex.framework.BaseTaskActivity;
import com.solverex.standin.StandInServer;
import com.solverex.task.BaseTask;
import com.solverex.task.TaskExecuteListener;
import com.solverex.task.bean.AccountLoginBean;
import com.solverex.task.bean.BaseBean;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend stand-in, started once on the port of R.string.server_address_formal
 * (the setting that points the app at this machine), and a listener that collects what
 * TaskRequestManager delivers.
 */
public class Backend {
	private static StandInServer server;

	/** The stand-in that serves the app's address. */
	public static synchronized StandInServer start() throws Exception {
		if (server == null) {
			int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.server_address_formal)).getPort();
			server = new StandInServer().start(port);
		}
		return server;
	}

	/** A raw request to the stand-in, as the app would send it; answers the whole envelope. */
	public static JsonObject call(String path, String... params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < params.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(URLEncoder.encode(params[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(start().url(path)).openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(form.toString().getBytes("UTF-8"));
		os.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return JsonParser.parseString(bo.toString("UTF-8")).getAsJsonObject();
	}

	/** A request with the user's token. */
	public static JsonObject callAs(String token, String path, String... params) throws Exception {
		String[] all = java.util.Arrays.copyOf(params, params.length + 2);
		all[params.length] = "token";
		all[params.length + 1] = token;
		return call(path, all);
	}

	/** Logs the user in through the app's own request and session (as LoginActivity does). */
	public static AccountLoginBean login(String mobile, String password) throws Exception {
		start();
		AccountLoginBean bean = (AccountLoginBean) request("Account/Denglu", AccountLoginBean.class, false,
				"mobile", mobile, "password", password).await(1).beans.get(0);
		bean.getData().setUserId(mobile);
		AccountSession.getInstance().saveLoginAccount(bean);
		idle();
		return bean;
	}

	/** A new user on the stand-in, logged in. */
	public static AccountLoginBean loginNewUser(String mobile) throws Exception {
		start().store.addUser(mobile, "123456", "用户" + mobile.substring(mobile.length() - 4));
		return login(mobile, "123456");
	}

	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (10 s at most), letting requests finish. */
	public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		idle();
	}

	/** Whether a user sees the view (a list: its first row): on the screen, not squeezed out under the title bar. */
	public static boolean onScreen(android.view.View view) {
		shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		if (view instanceof android.widget.AdapterView) {
			view = ((android.widget.AdapterView<?>) view).getChildAt(0);
		}
		return view != null && view.isShown() && view.getGlobalVisibleRect(new android.graphics.Rect());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The text of the latest toast (ToastUtils shows it in a view of its own). */
	static String toast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : text(t.getView(), R.id.message);
	}

	/** The shown view (of a window, dialog or popup) whose text is the given one, or null. */
	static View withText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static View withText(Activity a, String text) {
		return withText(a.getWindow().getDecorView(), text);
	}

	static View withText(Dialog d, String text) {
		return withText(d.getWindow().getDecorView(), text);
	}

	/** Clicks 确定 of the latest dialog. */
	static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		withText(d, d.getContext().getString(R.string.ok)).performClick();
		idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A list's own adapter, under the one that adds its header or footer. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** Waits until the screen's requests have all answered. */
	static void settle(Activity a) throws Exception {
		java.lang.reflect.Field f = BaseTaskActivity.class.getDeclaredField("taskQueue");
		f.setAccessible(true);
		android.util.SparseArray<?> running = (android.util.SparseArray<?>) f.get(a);
		waitFor(() -> running.size() == 0);
	}

	/** A phone store that the app only queries (contacts, pictures): the rest does nothing. */
	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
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
		public Results await(final int n) throws Exception {
			waitFor(() -> beans.size() >= n);
			return this;
		}
	}

	public static Results request(String url, Class<? extends BaseBean> bean, boolean readCache, String... params) {
		Results results = new Results();
		TaskRequestManager.getInstance().requestAsync(1, url, null, "POST", results, bean, readCache, params);
		return results;
	}
}
