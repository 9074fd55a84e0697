/*
 * Reacts only to the today-buying reminder action. When AngApplication does not report the app as
 * in the background, it opens BuyAlertDialogActivity with the pageindex extra. Otherwise
 * ReminderManager shows a notification with the same value.
 */
package com.solverex.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solverex.activity.main.BuyAlertDialogActivity;
import com.solverex.app.AngApplication;
import com.solverex.db.dao.BuyingRemindDao;
import com.solverex.util.LogUtils;
import com.solverex.util.reminder.ReminderManager;

/**
 * 提醒广播接收器
 */
public class RemindBroadcast extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("COM_SOLVEREX_ACTION_REMIND_TODAY_BUYING".equals(action)) {
			// Both extras default to 0 when absent; the remind time feeds only the log line, which
			// queries BuyingRemindDao for a count.
			long timeInMills = intent.getLongExtra("EXTRA_REMIND_TIME", 0);
			int count = intent.getIntExtra("pageindex", 0);
			LogUtils.logInfo("--dddfff RemindBroadcast onReceive count = " + BuyingRemindDao.getInstance().countByRemindTime(timeInMills) + " timeInMills = " + timeInMills);
			if (!AngApplication.isApplicationBackground()) {
				Intent myIntent = new Intent(context, BuyAlertDialogActivity.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myIntent.putExtra("pageindex", count);
				context.startActivity(myIntent);
			} else {
				ReminderManager.getInstance().showNotification(context, count);
			}
		}
	}

}
