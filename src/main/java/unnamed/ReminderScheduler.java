/*
 * Saves the next reminder time in the promo preferences and arms an RTC wakeup alarm that
 * broadcasts to ReminderReceiver; a saved time takes effect only when startReminder next reads it.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import talmebex.profile.whats.viewedinlook.ReminderReceiver;

/**
 * Keeps the next promo reminder's time and arms the alarm that brings it to ReminderReceiver.
 */
public class ReminderScheduler {

    /**
     * One fixed request code makes every call build the same PendingIntent, so the new alarm
     * replaces the earlier one instead of adding a second.
     */
    public static final int REQUEST_CODE = 7001;
    private static final String NEXT_TIME = "nextReminderTime";

    public static void scheduleReminder(Context context, long time) {
        preferences(context).edit().putLong(NEXT_TIME, time).apply();
    }

    /**
     * Arms the alarm at the kept time (now, when none is kept yet), replacing the one before.
     */
    public static void startReminder(Context context) {
        // With no saved time the alarm is set for now and fires at once, as does a saved time
        // already past.
        long time = preferences(context).getLong(NEXT_TIME, System.currentTimeMillis());
        PendingIntent operation = PendingIntent.getBroadcast(context, REQUEST_CODE,
                new Intent(context, ReminderReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, operation);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }
}
