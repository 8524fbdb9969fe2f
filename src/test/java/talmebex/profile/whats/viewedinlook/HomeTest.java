/*
 * Robolectric tests of Home's buttons, settings popup, back handling and promo grid, each on a
 * freshly set-up Home whose launches are read back from its shadow. Store-page links point at the
 * app's own package unless a grid app is tapped.
 */
package talmebex.profile.whats.viewedinlook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.support.exitpage.ExitActivity;
import com.android.support.exitpage.activity.WallpaperListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static final String STORE_PAGE = "market://details?id=talmebex.profile.whats.viewedinlook";

    private Home home;
    private ShadowActivity shadow;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        shadow = shadowOf(home);
    }

    /**
     * Turns the next started intent into its class name when explicit, "action data" when
     * implicit, or null when none; each call consumes one intent, so calls must follow launch
     * order.
     */
    private String nextStarted() {
        Intent intent = shadow.getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null
                ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void selectFrameOpensContactsList() {
        home.findViewById(R.id.select_frame).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void myCreationOpensStorePage() {
        home.findViewById(R.id.my_creation).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + STORE_PAGE, nextStarted());
    }

    @Test
    public void settingsMenuActsOnlyWhenOnline() {
        // The setting button shows a PopupMenu; the test calls its item listener directly rather
        // than tapping items.
        home.findViewById(R.id.setting).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();

        listener.onMenuItemClick(popup.getMenu().findItem(R.id.action_rateus));
        assertEquals(Intent.ACTION_VIEW + " " + STORE_PAGE, nextStarted());
        // Tell us starts a chooser wrapping a share intent whose text ends with the app's store
        // path.
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.action_tellus));
        Intent chooser = shadow.getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=talmebex.profile.whats.viewedinlook"));
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.action_more));
        assertEquals(Intent.ACTION_VIEW + " " + home.getString(R.string.moreurl), nextStarted());

        // With no active network none of the three items starts anything, matching
        // NetworkUtils.isConnected returning false.
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int id : new int[]{R.id.action_rateus, R.id.action_tellus, R.id.action_more}) {
            listener.onMenuItemClick(popup.getMenu().findItem(id));
        }
        assertNull(nextStarted());
    }

    @Test
    public void backOpensExitPageWhoseResultsCloseHomeOrOpenStorePage() {
        // Back does not finish Home; it starts ExitActivity for a result.
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadow.getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());

        // Result code 39999 opens the store page and keeps Home open, while 29999 finishes Home;
        // both are delivered against the same exit intent.
        shadow.receiveResult(exit.intent, 39999, null);
        assertEquals(Intent.ACTION_VIEW + " " + STORE_PAGE, nextStarted());
        assertFalse(home.isFinishing());
        shadow.receiveResult(exit.intent, 29999, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void wallpapersButtonOpensWallpaperList() {
        home.findViewById(R.id.wallpapers).performClick();
        assertEquals(WallpaperListActivity.class.getName(), nextStarted());
    }

    @Test
    public void gridShowsStoredAppsOnceEachAndOpensTheirStorePages() {
        GridView grid = home.findViewById(R.id.gv);
        // The bundled list yields three apps after deduplication; position 1 is Status Saver, and
        // a cell built with no recycled view handles its own click.
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("Status Saver", ((TextView) cell.findViewById(R.id.grid_name)).getText().toString());
        cell.performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=talmebex.status.saver", nextStarted());
    }
}
