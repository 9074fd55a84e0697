/*
 * Stand-in for the AndroidEventBus library (org.simple.eventbus), which can't be had here: no Maven
 * registry serves it. Written from the app's callers only.
 */
package org.simple.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method as a receiver of events posted on {@link EventBus}. A method
 * without a tag receives the events posted without one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscriber {

	String tag() default EventBus.DEFAULT_TAG;
}
