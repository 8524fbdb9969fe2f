/*
 * Follows the phone's launch path: the launcher activity declared in the manifest is built, idled
 * and printed. The clock then moves past SPLASH_DELAY, and whatever activity the splash started is
 * built from its own intent and printed the same way. Each screen is walked as a view tree from
 * its decor view, so only visible, non-empty text shows.
 */
package talmebex.profile.whats.viewedinlook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The README's start: does the phone's part under Robolectric. It launches the launcher activity as the
 * phone would, lets the splash pass, and prints which screen shows and its visible texts.
 * Run on demand with the start profile (mvn -q -Pstart test); the normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Gives null if the manifest declares no launcher activity, and launch would then fail
        // when it reads the component.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launcher);
        print(splash);
        ShadowLooper.idleMainLooper(SplashScreenActivity.SPLASH_DELAY, TimeUnit.MILLISECONDS);
        // getNextStartedActivity gives null if the splash has started nothing, which would also
        // fail in launch.
        print(launch(shadowOf(splash).getNextStartedActivity()));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // asSubclass throws ClassCastException when the named class is not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void print(Activity activity) {
        // Runs posted work for 100 ms before texts are read. For the splash these 100 ms count
        // toward SPLASH_DELAY, so the idle that follows ends 100 ms past it.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A hidden or gone view drops its whole subtree, even children that are marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextView is checked first, so a Button prints its own label, and an empty TextView
        // prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
