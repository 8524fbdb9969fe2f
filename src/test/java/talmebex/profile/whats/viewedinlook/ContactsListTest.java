/*
 * Robolectric tests of the two contacts-list screens, MainActivity and MainActivityDuplicate, run
 * against a contacts provider that each test fills row by row through phone(). They cover the
 * READ_CONTACTS request with code 2 and its rationale toast, loads that finish after the screen is
 * left, the row filter, numbering and cap, the sort order kept in "change_aythu", the "locked"
 * rate-to-unlock flow and the empty-list toast. rows() waits for the progress bar to hide before
 * reading the adapter, so each check sees the finished list.
 */
package talmebex.profile.whats.viewedinlook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;


import com.android.providers.contacts.PhoneContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ContactItem;

@RunWith(RobolectricTestRunner.class)
public class ContactsListTest {

    private Application app;
    private PhoneContactsStandIn phones;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the provider under ContactsContract.AUTHORITY, so the activities' queries see
        // exactly the rows phone() inserts.
        phones = Robolectric.setupContentProvider(PhoneContactsStandIn.class, ContactsContract.AUTHORITY);
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Gives the activities a reference time in the default preferences: the 12-hour clock
        // hour, and the minute pushed 60 ahead without wrapping, so at 3:45 pm "hour" is 3 and
        // "minute" 105; the sort test later shifts "hour" to make "change_aythu" rotate.
        Calendar now = Calendar.getInstance();
        prefs.edit().putInt("hour", now.get(Calendar.HOUR)).putInt("minute", now.get(Calendar.MINUTE) + 60).commit();
    }

    /**
     * The normalized number is picked per test to set the sort order, and timesContacted feeds
     * MainActivity's frequency filter.
     */
    private void phone(String name, String number, String normalized, int timesContacted) {
        ContentValues row = new ContentValues();
        row.put(Phone.DISPLAY_NAME, name);
        row.put(Phone.NUMBER, number);
        row.put(Phone.NORMALIZED_NUMBER, normalized);
        row.put(Phone.TIMES_CONTACTED, timesContacted);
        phones.insert(Phone.CONTENT_URI, row);
    }

    private <T extends Activity> T start(Class<T> activityClass, boolean granted) {
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        }
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /** The rows once the background load has ended. */
    private ArrayList<ContactItem> rows(Activity activity) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and idling the main looper each time, until pbar
        // is GONE, about 5 s at most; if it never hides, the adapter is read as it stands.
        for (int i = 0; i < 500 && activity.findViewById(R.id.pbar).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        ListView list = activity.findViewById(R.id.contacts_list);
        ArrayList<ContactItem> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add((ContactItem) list.getAdapter().getItem(i));
        }
        return rows;
    }

    /** The placeholder picture that the list shows in a row. */
    private static int photo(Activity activity, int position) {
        ListView list = activity.findViewById(R.id.contacts_list);
        // Binds a fresh row with no recycled view and returns the resource id its drawable was
        // created from, which identifies the placeholders set by setImageResource.
        ImageView photo = list.getAdapter().getView(position, null, list).findViewById(R.id.photo);
        return shadowOf(photo.getDrawable()).getCreatedFromResId();
    }

    /**
     * Each name is followed by a comma, so one row gives "Ann," and none gives an empty string.
     */
    private static String names(ArrayList<ContactItem> rows) {
        StringBuilder names = new StringBuilder();
        for (ContactItem row : rows) {
            names.append(row.getName()).append(',');
        }
        return names.toString();
    }

    @Test
    public void asksForContactsWhenMissingAndLoadsOnceGranted() throws Exception {
        phone("Ann", "9876543210", "a", 11);
        MainActivity activity = start(MainActivity.class, false);
        // Without the permission the activity requests it at creation, asking for READ_CONTACTS
        // alone with code 2, the values later fed back to onRequestPermissionsResult.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);

        // The grant is applied first and the result then delivered by hand, as the system would
        // after the user accepts; only then does the list load.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Ann,", names(rows(activity)));
    }

    @Test
    public void asksAgainWithAReasonAfterADenial() {
        // A due rationale stands for an earlier denial: each activity still requests with code 2
        // and shows exactly one toast, counted afresh after ShadowToast.reset().
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        for (Class<? extends Activity> activityClass : new Class[]{MainActivity.class, MainActivityDuplicate.class}) {
            ShadowToast.reset();
            Activity activity = start(activityClass, false);
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void leavingWhileTheListLoadsLetsTheLoadEndThenClosesTheCursor() throws Exception {
        // "locked" true is the state after the rate dialog's OK, so MainActivity lists plain
        // contact rows here.
        prefs.edit().putBoolean("locked", true).commit();
        phone("Ann", "9876543210", "a", 20);
        ArrayList<Runnable> loads = new ArrayList<>();
        // Background tasks are collected instead of run, so both loads are still pending after the
        // activities are paused and stopped.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
        ActivityController<MainActivityDuplicate> duplicate =
                Robolectric.buildActivity(MainActivityDuplicate.class).setup().pause().stop();
        // Running the loads only after stop shows that each still fills its list and closes its
        // cursor, kept in cursor and contactsCursor respectively.
        for (Runnable load : loads) {
            load.run();
        }
        assertEquals("Ann,", names(rows(main.get())));
        assertEquals("Ann,", names(rows(duplicate.get())));
        assertTrue(main.get().cursor.isClosed());
        assertTrue(duplicate.get().contactsCursor.isClosed());
    }

    @Test
    public void listKeepsFrequentValidNumbersNumberedUpToFiftyThenAnEmptyRow() throws Exception {
        // Ann's separators are stripped to "9876543210"; the second Ann, Short, Long, Star and
        // Seldom rows are left out, since C1 follows Ann directly.
        phone("Ann", "98-76.54:32,10", "a00", 11);
        phone("Ann", "9876543211", "a01", 30);
        phone("Short", "12345678", "a02", 30);
        phone("Long", "123456789012345", "a03", 30);
        phone("Star", "12345*6789", "a04", 30);
        phone("Seldom", "123456789", "a05", 10);
        // C1 to C51 have ten-digit numbers "1234567811" to "1234567861", times contacted 12 to 62
        // and normalized keys "b01" to "b51", which sort after "a00".
        for (int i = 1; i <= 51; i++) {
            phone("C" + i, "12345678" + (10 + i), String.format("b%02d", i), 11 + i);
        }
        MainActivity activity = start(MainActivity.class, true);
        ArrayList<ContactItem> rows = rows(activity);

        // 52 kept contacts are cut to 50 numbered rows, Ann then C1 to C49, plus one blank row
        // with the "Empty" photo: 51 in all.
        assertEquals(51, rows.size());
        assertEquals("Ann", rows.get(0).getName());
        assertEquals("9876543210", rows.get(0).getNumber());
        assertEquals("1", rows.get(0).getSerialNumber());
        assertEquals("C1", rows.get(1).getName());
        assertEquals("2", rows.get(1).getSerialNumber());
        assertEquals("50", rows.get(49).getSerialNumber());
        assertEquals("", rows.get(50).getName());
        assertEquals("Empty", rows.get(50).getPhotoUri());
        assertEquals(R.drawable.contact_photo, photo(activity, 0));
        assertEquals(R.drawable.contact_empty, photo(activity, 50));
    }

    @Test
    public void sortOrderFollowsAndRotatesWithChangeAythu() throws Exception {
        // Equal counts, with normalized order ("1" before "2") opposite to number order
        // ("1111111111" before "3333333333"), so each sort key puts a different name first.
        phone("ByNormalized", "3333333333", "1", 20);
        phone("ByNumber", "1111111111", "2", 20);
        assertEquals("ByNormalized,ByNumber,", names(rows(start(MainActivity.class, true))));

        prefs.edit().putInt("change_aythu", 1).commit();
        assertEquals("ByNumber,ByNormalized,", names(rows(start(MainActivity.class, true))));

        // Shifts the stored hour 6 ahead on the 12-hour clock with "change_aythu" back at 0: at
        // HOUR 8 the stored hour is 2 and the value becomes 1, at HOUR 3 it is 9 and the value
        // becomes 2.
        int hour = Calendar.getInstance().get(Calendar.HOUR);
        prefs.edit().putInt("change_aythu", 0).putInt("hour", (hour + 6) % 12).commit();
        start(MainActivity.class, true);
        assertEquals(hour >= 6 ? 1 : 2, prefs.getInt("change_aythu", 0));
    }

    @Test
    public void noContactsShowsToast() throws Exception {
        assertTrue(rows(start(MainActivity.class, true)).isEmpty());
        assertEquals("No contacts in your contact list.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateRowOpensDialogWhoseOkUnlocksAndWhoseCancelCloses() throws Exception {
        // With "locked" false the first row is the "Rate and unlock!" entry with the blurred
        // picture.
        prefs.edit().putBoolean("locked", false).commit();
        phone("Ann", "9876543210", "a", 20);
        MainActivity activity = start(MainActivity.class, true);
        ArrayList<ContactItem> rows = rows(activity);
        assertEquals("Rate and unlock!", rows.get(0).getName());
        assertEquals(R.drawable.contact_blurred, photo(activity, 0));

        ListView list = activity.findViewById(R.id.contacts_list);
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves "locked" false.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.getBoolean("locked", false));

        // A second tap shows the same dialog object again, so the activity keeps one dialog.
        list.performItemClick(null, 0, 0);
        assertTrue(dialog.isShowing());
        // OK sets "locked" true, starts MainActivityDuplicate and then the app's own store page in
        // that order, and finishes MainActivity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(prefs.getBoolean("locked", false));
        ShadowActivity shadow = shadowOf(activity);
        Intent unlocked = shadow.getNextStartedActivity();
        assertEquals(MainActivityDuplicate.class.getName(), unlocked.getComponent().getClassName());
        assertEquals("market://details?id=talmebex.profile.whats.viewedinlook", shadow.getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unlockedListSortsByNormalizedNumberWithoutTimesContactedFilter() throws Exception {
        prefs.edit().putBoolean("locked", true).commit();
        // "Second" has never been contacted yet still appears, so MainActivityDuplicate applies no
        // times-contacted filter; "+1" sorts before "+2".
        phone("Second", "2222222222", "+2", 0);
        phone("First", "3333333333", "+1", 50);
        ArrayList<ContactItem> rows = rows(start(MainActivityDuplicate.class, true));
        assertEquals("First,Second,", names(rows));
        assertEquals("2", rows.get(1).getSerialNumber());
    }
}
