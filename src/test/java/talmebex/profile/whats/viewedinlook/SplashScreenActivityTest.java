/*
 * Sets up the splash screen under Robolectric and checks, in order, that it shows a DotsAnimation,
 * arms an alarm aimed at ReminderReceiver, starts Home and finishes once SPLASH_DELAY passes, and
 * leaves no task queued on the main looper after it is destroyed.
 */
package talmebex.profile.whats.viewedinlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void showsDotsArmsReminderThenOpensHome() {
        // Read before setup so the alarm's trigger time can be bounded from both sides.
        long before = System.currentTimeMillis();
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        SplashScreenActivity splash = controller.get();

        assertTrue(splash.findViewById(R.id.dots) instanceof DotsAnimation);
        AlarmManager alarmManager = (AlarmManager) splash.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
        assertNotNull(alarm);
        // The trigger time must fall inside the setup window itself, so the reminder is armed for
        // the moment of launch, not for a later time.
        assertTrue(alarm.triggerAtTime >= before && alarm.triggerAtTime <= System.currentTimeMillis());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(ReminderReceiver.class.getName(), broadcast.getComponent().getClassName());

        // Robolectric's main looper is paused, so the delayed start of Home runs only once its
        // clock is advanced by exactly SPLASH_DELAY.
        ShadowLooper.idleMainLooper(SplashScreenActivity.SPLASH_DELAY, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // Duration.ZERO means no task is left pending, so any callback still posted after destroy
        // would fail this check.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
