/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), which can't be had here: the release this app
 * calls is not served by the registries reachable here (Maven Central has only a much later line,
 * io.github.jpush:jiguang-sdk), and its push service needs JPush's servers. Written from the
 * app's callers only.
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Push client without a push service: no broadcast is ever sent, and the calls change nothing but
 * the alias, which is kept in {@link #alias}.
 * The action and extra names are the ones a push broadcast carries, for the app's receiver and
 * its manifest entry.
 */
public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void resumePush(Context context) {
	}

	/** The alias last set. */
	public static String alias;

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		JPushInterface.alias = alias;
	}

	public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
	}
}
