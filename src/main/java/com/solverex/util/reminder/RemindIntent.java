/*
 * An Intent whose filterEquals also requires both intents to carry the same EXTRA_REMIND_TIME
 * value, with a missing value counting as 0.
 */
package com.solverex.util.reminder;

import android.content.Intent;

public class RemindIntent extends Intent {

	public RemindIntent(String action) {
		super(action);
	}

	@Override
	public boolean filterEquals(Intent intent) {
		boolean superEquals = super.filterEquals(intent);
		long id1 = intent.getLongExtra(ReminderManager.EXTRA_REMIND_TIME, 0);
		long id2 = this.getLongExtra(ReminderManager.EXTRA_REMIND_TIME, 0);
		return superEquals && (id1 == id2);
	}
}
