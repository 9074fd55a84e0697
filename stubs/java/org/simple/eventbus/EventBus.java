/*
 * Stand-in for the AndroidEventBus library (org.simple.eventbus), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package org.simple.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A small working event bus. register scans an object for methods annotated {@link Subscriber}
 * that take one parameter; post hands the event to every registered method whose tag equals the
 * posted tag and whose parameter type accepts the event. Delivery happens on the posting thread.
 */
public class EventBus {

	/** The tag of events posted without one, and of subscribers declared without one. */
	static final String DEFAULT_TAG = "default_tag";

	private static final EventBus DEFAULT = new EventBus();

	/** Primitive parameter types mapped to the boxed types that events arrive as. */
	private static final Map<Class<?>, Class<?>> BOXED = new HashMap<Class<?>, Class<?>>();

	static {
		BOXED.put(boolean.class, Boolean.class);
		BOXED.put(byte.class, Byte.class);
		BOXED.put(char.class, Character.class);
		BOXED.put(short.class, Short.class);
		BOXED.put(int.class, Integer.class);
		BOXED.put(long.class, Long.class);
		BOXED.put(float.class, Float.class);
		BOXED.put(double.class, Double.class);
	}

	/** Subscriber methods by registered object, in registration order. */
	private final Map<Object, List<Subscription>> mSubscriptions = new LinkedHashMap<Object, List<Subscription>>();

	public static EventBus getDefault() {
		return DEFAULT;
	}

	/**
	 * Registers every {@link Subscriber} method of the object, including those it inherits. An
	 * object that is already registered stays registered once.
	 */
	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (mSubscriptions) {
			if (mSubscriptions.containsKey(subscriber)) {
				return;
			}
		}
		List<Subscription> found = new ArrayList<Subscription>();
		List<String> seen = new ArrayList<String>();
		for (Class<?> type = subscriber.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				Subscriber annotation = method.getAnnotation(Subscriber.class);
				if (annotation == null || method.getParameterTypes().length != 1) {
					continue;
				}
				Class<?> parameter = method.getParameterTypes()[0];
				// A method overridden lower in the hierarchy was already taken from the subclass.
				String signature = method.getName() + "(" + parameter.getName() + ")";
				if (seen.contains(signature)) {
					continue;
				}
				seen.add(signature);
				method.setAccessible(true);
				Class<?> accepted = parameter.isPrimitive() ? BOXED.get(parameter) : parameter;
				found.add(new Subscription(subscriber, method, accepted, annotation.tag()));
			}
		}
		synchronized (mSubscriptions) {
			mSubscriptions.put(subscriber, found);
		}
	}

	public void unregister(Object subscriber) {
		synchronized (mSubscriptions) {
			mSubscriptions.remove(subscriber);
		}
	}

	/** Posts the event to the subscribers declared without a tag. */
	public void post(Object event) {
		post(event, DEFAULT_TAG);
	}

	/** Posts the event to the subscribers declared with this tag. */
	public void post(Object event, String tag) {
		if (event == null) {
			return;
		}
		List<Subscription> targets = new ArrayList<Subscription>();
		synchronized (mSubscriptions) {
			for (List<Subscription> list : mSubscriptions.values()) {
				targets.addAll(list);
			}
		}
		for (Subscription subscription : targets) {
			if (!subscription.tag.equals(tag) || !subscription.accepted.isInstance(event)) {
				continue;
			}
			// A receiver that an earlier one unregistered during this post gets nothing.
			synchronized (mSubscriptions) {
				if (!mSubscriptions.containsKey(subscription.target)) {
					continue;
				}
			}
			subscription.deliver(event);
		}
	}

	/** One subscriber method of one registered object. */
	private static class Subscription {

		final Object target;
		final Method method;
		final Class<?> accepted;
		final String tag;

		Subscription(Object target, Method method, Class<?> accepted, String tag) {
			this.target = target;
			this.method = method;
			this.accepted = accepted;
			this.tag = tag;
		}

		void deliver(Object event) {
			try {
				method.invoke(target, event);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
