package com.solverex;

import android.os.AsyncTask;
import android.os.Looper;

import com.solverex.app.AngApplication;
import com.solverex.cache.FollowCache;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: on a device every start of the app is a new process, whose static state is
 * empty. Robolectric keeps one JVM for all tests, so this application forgets what an earlier test
 * left in the app's statics (the logged-in account and the singletons bound to the old
 * application's files, the screens still registered with the event bus) before the app's own
 * onCreate runs. Requests an earlier test left running end first, and their answers go to that
 * test's screens, so that none lands in this test (a -4 there would log this test's user out).
 */
public class FreshProcessApp extends AngApplication {

	@Override
	public void onCreate() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while (pool.getActiveCount() > 0 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		loginAccount = null;
		FollowCache.getInstance().reset();
		clear("com.solverex.db.AngDatabase", "instance");
		clear("com.solverex.db.dao.JsonDataDao", "instance");
		clear("com.solverex.db.dao.BuyingRemindDao", "instance");
		try {
			Field f = EventBus.class.getDeclaredField("mSubscriptions");
			f.setAccessible(true);
			((Map<?, ?>) f.get(EventBus.getDefault())).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}

	private static void clear(String className, String field) {
		try {
			Field f = Class.forName(className).getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
