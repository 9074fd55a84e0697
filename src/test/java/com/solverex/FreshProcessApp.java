package com.solverex;

import com.solverex.app.AngApplication;
import com.solverex.cache.FollowCache;

import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * The host's part: on a device every start of the app is a new process, whose static state is
 * empty. Robolectric keeps one JVM for all tests, so this application forgets what an earlier test
 * left in the app's statics (the logged-in account and the singletons bound to the old
 * application's files, the screens still registered with the event bus) before the app's own
 * onCreate runs.
 */
public class FreshProcessApp extends AngApplication {

	@Override
	public void onCreate() {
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
