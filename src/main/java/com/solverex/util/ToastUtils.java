/*
 * Shows short messages in a custom layout through one shared Toast object. The first call creates
 * that Toast from the application context. Every call then inflates a new toast_info view with the
 * caller's context, puts the text into its message TextView, sets position and duration, swaps the
 * view onto the shared Toast and shows it. Because one Toast is reused, each message replaces the
 * view and settings of the previous one.
 */
package com.solverex.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solverex.R;
import com.solverex.app.AngApplication;

public class ToastUtils extends Toast {

	public ToastUtils(Context context) {
		super(context);
	}

	/**
	 * Created lazily on first use and then kept in this static field; the empty text and short
	 * duration given to makeText are overwritten before each show.
	 */
	private static Toast toast = null;

	public static void showMessage(Context context, String message) {
		// The two-argument overloads use LENGTH_SHORT, and these and the three-argument ones
		// center the toast with no offset.
		showMessage(context, message, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, resId, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, CharSequence cs) {
		showMessage(context, cs, Toast.LENGTH_SHORT);
	}

	public static void showMessage(Context context, String message,
			int durationl) {
		if(toast == null){
			toast = Toast.makeText(AngApplication.getContext(), "", Toast.LENGTH_SHORT);
		}
		// Inflation uses the caller's context, while the Toast itself uses the application
		// context.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_info, null);
		TextView txt = (TextView) v.findViewById(R.id.message);
		txt.setText(message);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(durationl);
		toast.setView(v);
		toast.show();
	}

	public static void showMessage(Context context, int resId, int duration) {
		if(toast == null){
			toast = Toast.makeText(AngApplication.getContext(), "", Toast.LENGTH_SHORT);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_info, null);
		TextView txt = (TextView) v.findViewById(R.id.message);
		txt.setText(resId);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();
	}

	public static void showMessage(Context context, CharSequence cs,
			int duration) {
		if(toast == null){
			toast = Toast.makeText(AngApplication.getContext(), "", Toast.LENGTH_SHORT);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_info, null);
		TextView txt = (TextView) v.findViewById(R.id.message);
		txt.setText(cs);

		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();
	}

	/**
	 * The six-argument overloads pass gravity and both offsets through instead of centering.
	 */
	public static void showMessage(Context context, int resId, int gravity,
			int xOffset, int yOffset, int duration) {
		if(toast == null){
			toast = Toast.makeText(AngApplication.getContext(), "", Toast.LENGTH_SHORT);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_info, null);
		TextView txt = (TextView) v.findViewById(R.id.message);
		txt.setText(resId);

		toast.setGravity(gravity, xOffset, yOffset);
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();
	}

	public static void showMessage(Context context, CharSequence cs,
			int gravity, int xOffset, int yOffset, int duration) {
		if(toast == null){
			toast = Toast.makeText(AngApplication.getContext(), "", Toast.LENGTH_SHORT);
		}
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.toast_info, null);
		TextView txt = (TextView) v.findViewById(R.id.message);
		txt.setText(cs);

		toast.setGravity(gravity, xOffset, yOffset);
		toast.setDuration(duration);
		toast.setView(v);
		toast.show();
	}
}
