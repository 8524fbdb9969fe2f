/*
 * Launch screen: shows the splash layout, arms the promo reminder at once, then after SPLASH_DELAY
 * starts Home and finishes itself, so Back from Home leaves the app instead of coming back here.
 */
package talmebex.profile.whats.viewedinlook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import unnamed.ReminderScheduler;

/**
 * The launcher: shows the loading dots, sets the promo reminders going, then opens Home.
 */
public class SplashScreenActivity extends Activity {

    static final long SPLASH_DELAY = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs on every launch; startReminder rearms the same alarm rather than adding a second
        // one.
        ReminderScheduler.startReminder(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, Home.class));
                finish();
            }
        }, SPLASH_DELAY);
    }
}
