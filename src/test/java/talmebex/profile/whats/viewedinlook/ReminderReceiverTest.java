/*
 * Robolectric tests of the promo reminder cycle: ReminderScheduler arms the alarm, firing it runs
 * ReminderReceiver, which picks a promo app not installed on the phone, posts a notification for
 * it, counts today's sends in the promo preferences and arms the next alarm at a rollout hour.
 * Picture downloads run in the background, and the notification waits for them. Other tests call
 * the receiver's helpers directly for the rotating time index and the config fallbacks.
 */
package talmebex.profile.whats.viewedinlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.Constants;
import unnamed.ReminderConfig;
import unnamed.ReminderScheduler;

@RunWith(RobolectricTestRunner.class)
public class ReminderReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Registers a package with the shadow package manager so the receiver treats that promo app as
     * installed and skips it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Fires the armed alarm as the phone would, and returns the alarm armed after it. */
    private Calendar fireAlarm() throws Exception {
        // getNextScheduledAlarm removes the armed alarm, so the later peek sees only the one the
        // receiver arms; send() broadcasts to ReminderReceiver and idling the looper runs
        // onReceive.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // The next alarm is armed after background work, so this polls up to 1000 times 10 ms; if
        // none appears, the peek below is null and the test fails with a NullPointerException.
        for (int i = 0; i < 1000 && shadowOf(alarms).peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
        }
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);
        return next;
    }

    private static String text(RemoteViews views, int id) {
        // RemoteViews hold no view of their own, so they are inflated before their text can be
        // read.
        View view = views.apply(RuntimeEnvironment.getApplication(), null);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmPostsNotificationForTheUninstalledAppCountsItAndArmsTheNext() throws Exception {
        // With two of the three promo packages installed, Status Saver is the only candidate.
        install("talmebex.photo.frames");
        install("talmebex.call.recorder");
        // No saved time yet, so the first alarm is set for now.
        ReminderScheduler.startReminder(app);

        Calendar next = fireAlarm();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Status Saver", text(notification.contentView, R.id.app_name));
        assertEquals("Save the statuses of your friends.", text(notification.bigContentView, R.id.app_desc_text));
        assertTrue(Arrays.asList(Constants.APP_RATINGS).contains(text(notification.contentView, R.id.app_rating)));
        assertEquals("market://details?id=talmebex.status.saver",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // The daily count lives under "totalSentToday" plus the date as dd-MM-yyyy, so each day
        // starts a fresh count.
        String today = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        assertEquals(1, app.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt("totalSentToday" + today, 0));
        Calendar now = Calendar.getInstance();
        // The next reminder is 10:00 today when now is before 10, else 10:00 tomorrow.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) < 10 ? now.get(Calendar.DAY_OF_YEAR) : tomorrow(),
                next.get(Calendar.DAY_OF_YEAR));
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));

        // The second firing takes the pending 10:00 alarm and arms 18:00 tomorrow.
        next = fireAlarm();
        assertEquals(tomorrow(), next.get(Calendar.DAY_OF_YEAR));
        assertEquals(18, next.get(Calendar.HOUR_OF_DAY));
    }

    private static int tomorrow() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        return tomorrow.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void promoPicturesAreAwaitedOffTheMainThread() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // Each background task runs on its own thread that first waits for the latch, at most 5 s,
        // holding the picture downloads back.
        ShadowPausedAsyncTask.overrideExecutor(download -> new Thread(() -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
            download.run();
        }).start());
        ReminderScheduler.startReminder(app);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        ShadowLooper.idleMainLooper();
        // After onReceive and an idle main looper nothing is posted while downloads are held, so
        // posting waits for them off the main thread.
        assertEquals(0, notifications.size());
        release.countDown();
        // Released downloads let the notification appear; this polls up to 10 s for it.
        for (int i = 0; i < 1000 && notifications.size() == 0; i++) {
            Thread.sleep(10);
        }
        assertEquals(1, notifications.size());
    }

    @Test
    public void withEveryPromoAppInstalledNothingIsPostedAndTheNextIsArmed() throws Exception {
        install("talmebex.photo.frames");
        install("talmebex.status.saver");
        install("talmebex.call.recorder");
        ReminderScheduler.startReminder(app);

        // With nothing left to promote no notification is posted, yet the next alarm is still
        // armed at 10.
        assertEquals(10, fireAlarm().get(Calendar.HOUR_OF_DAY));
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void storedTimeIndexPastTheListStartsOverAndAnEmptyListUsesTheDefaultHours() {
        ReminderReceiver receiver = new ReminderReceiver();
        // Stored index 2 is past the end of a two-hour list, so picking starts over at "9" and
        // then advances to "21"; an empty list falls back to the default hours, whose first is 9.
        receiver.putIntPref(app, "nextNTime", 2);
        assertEquals(9, receiver.pickNextTime(app, new ReminderConfig(true, 1, new ArrayList<>(Arrays.asList("9", "21")))));
        assertEquals(21, receiver.pickNextTime(app, new ReminderConfig(true, 1, new ArrayList<>(Arrays.asList("9", "21")))));
        assertEquals(9, receiver.pickNextTime(app, new ReminderConfig(true, 1, new ArrayList<String>())));
    }

    @Test
    public void badConfigFallsBackToDefaults() {
        ReminderReceiver receiver = new ReminderReceiver();
        // Malformed JSON, JSON lacking the count and hours, and an empty string all give enabled,
        // 1 a day, hours "9", "13", "20"; the ArrayList equals Arrays.asList element by element.
        for (String bad : new String[]{"{not json", "{\"is_service_enabled\":true}", ""}) {
            ReminderConfig config = receiver.parseConfig(bad);
            assertTrue(config.isServiceEnabled());
            assertEquals(1, config.getTotalInDay());
            assertEquals(Arrays.asList("9", "13", "20"), config.getTimeRollout());
        }
    }
}
