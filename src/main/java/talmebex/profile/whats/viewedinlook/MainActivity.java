/*
 * Lists phone contacts read from the contacts provider, with banner and interstitial ads.
 * onCreate, or onRequestPermissionsResult once READ_CONTACTS is granted, opens a cursor over phone
 * rows; onCreate picks its sort column from a stored mode that changes when the 12-hour clock has
 * moved more than an hour since a stored time. ContactsLoadTask walks that shared cursor in the
 * background, filters rows into ContactItem objects, then binds them to the ListView in
 * onPostExecute. The stored "locked" preference decides whether row 0 is a placeholder whose tap
 * opens a dialog that sets the preference, opens the store and starts MainActivityDuplicate. Each
 * stage installs its own interstitial listener, and all of them show the ad once it loads.
 */
package talmebex.profile.whats.viewedinlook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.ContactItem;
import unnamed.ContactsAdapter;

public class MainActivity extends Activity {

    /**
     * Read from the "locked" preference, default true; when false the task puts a placeholder in
     * row 0, and it is set back to true during the walk.
     */
    boolean locked;
    /**
     * if activity is running then its true, false otherwise.
     */
    boolean visible = false;
    SharedPreferences prefs;
    ProgressBar progressBar;
    Cursor cursor;
    boolean firstRun = true;
    ArrayList<ContactItem> contacts;
    ContactsAdapter adapter;
    int permissionStatus;
    ListView contactsList;

    ContentResolver resolver;

    /**
     * Name of the last contact added; compared with each new row so that repeated names next to
     * each other in sort order are added once.
     */
    String lastName = "";
    String currentName = "";
    /**
     * Count of cursor rows walked; only the value 0 is tested, to place the placeholder.
     */
    int index = 0;
    StringBuffer buffer = new StringBuffer();

    /**
     * currentHour minus savedHour, both from the 12-hour Calendar.HOUR field (0 to 11).
     */
    int hourDiff;
    int savedHour;
    int changeMode;
    /**
     * Number of list rows added; starts at 1 when the placeholder takes serial "1", so real rows
     * then get serials 2 to 50 instead of 1 to 50.
     */
    int addedCount = 0;
    int savedMinute;
    int currentHour;
    int currentMinute;

    AdView adView;
    AdRequest bannerRequest, interstitialRequest;
    InterstitialAd interstitialAd;


    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        locked = prefs.getBoolean("locked", true);

        // A stored 0:00 reads the same as no stored value, and both are replaced by the current
        // time below.
        savedHour = prefs.getInt("hour", 0);
        changeMode = prefs.getInt("change_aythu", 0);
        savedMinute = prefs.getInt("minute", 0);

        adView = findViewById(R.id.adView);
        interstitialRequest = new AdRequest.Builder()
                .build();

        bannerRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(bannerRequest);

        permissionStatus = checkSelfPermission(android.Manifest.permission.READ_CONTACTS);


        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));
        interstitialAd.loadAd(interstitialRequest);
        // The interstitial is requested in both branches; in this branch its listener is set here,
        // otherwise onRequestPermissionsResult sets one.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {

            interstitialAd.setAdListener(new AdShowListener());
            progressBar = findViewById(R.id.pbar);
            contacts = new ArrayList<>();
            resolver = getContentResolver();
            contactsList = findViewById(R.id.contacts_list);

            if (locked == false) {
                addedCount = 1;
            }
            Calendar c = Calendar.getInstance();
            currentHour = c.get(Calendar.HOUR);
            currentMinute = c.get(Calendar.MINUTE);

            // First run, or nothing stored yet: save the current time, so the difference below is
            // 0 and the mode stays as it is.
            if (savedHour == 0 && savedMinute == 0) {
                savedHour = c.get(Calendar.HOUR);
                savedMinute = c.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", savedHour).commit();
                prefs.edit().putInt("minute", savedMinute).commit();
            }


            // Example: saved 3, now 5 gives 2, which moves the mode to 1 (or from 1 to 3); saved
            // 10, now 1 gives -9, which moves it to 2 (or from 2 to 4); a difference of -1, 0 or 1
            // changes nothing.
            hourDiff = currentHour - savedHour;

            if (hourDiff > 1) {

                savedHour = c.get(Calendar.HOUR);
                savedMinute = c.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", savedHour).commit();
                prefs.edit().putInt("minute", savedMinute).commit();
                changeMode = prefs.getInt("change_aythu", 0);
                if (changeMode == 1) {
                    prefs.edit().putInt("change_aythu", 3).commit();
                } else {
                    prefs.edit().putInt("change_aythu", 1).commit();
                }


            } else if (hourDiff < -1) {

                savedHour = c.get(Calendar.HOUR);
                savedMinute = c.get(Calendar.MINUTE);
                prefs.edit().putInt("hour", savedHour).commit();
                prefs.edit().putInt("minute", savedMinute).commit();
                changeMode = prefs.getInt("change_aythu", 0);
                if (changeMode == 2) {

                    prefs.edit().putInt("change_aythu", 4).commit();
                } else {
                    prefs.edit().putInt("change_aythu", 2).commit();
                }

            }


            // Read again because the branches above may have written a new value. Mode 1 sorts by
            // DATA1, the column Phone.NUMBER maps to; mode 2 sorts by _ID; modes 0, 3 and 4 sort
            // by DATA4, the column Phone.NORMALIZED_NUMBER maps to. Any other value leaves cursor
            // null.
            changeMode = prefs.getInt("change_aythu", 0);

            if (changeMode == 0) {
                // A null projection returns every column, which the task needs for its several
                // getColumnIndex lookups.
                cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                null,
                                null,
                                ContactsContract.CommonDataKinds.Phone.DATA4);
            } else if (changeMode == 1) {
                cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                null,
                                null,
                                ContactsContract.CommonDataKinds.Phone.DATA1);

            } else if (changeMode == 2) {
                cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                null,
                                null,
                                ContactsContract.CommonDataKinds.Phone._ID);

            } else if (changeMode == 3) {
                cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                null,
                                null,
                                ContactsContract.CommonDataKinds.Phone.DATA4);

            } else if (changeMode == 4) {
                cursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                null,
                                null,
                                ContactsContract.CommonDataKinds.Phone.DATA4);

            }
            // The task reads the cursor field as it is when the task runs, so the field must be
            // set before this line.
            new ContactsLoadTask().execute();
        } else if (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 is what onRequestPermissionsResult matches.
            if (!shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)) {
                // No explanation needed, we can request the permission.

                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        2);


            } else {
                // Taken when the user has already declined once: a toast explains the request
                // before asking again.
                Toast.makeText(this, "Allow contacts to see the ones you contact most.", Toast.LENGTH_LONG).show();
                requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS},
                        2);
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {

            case 2:


                // Set whatever the grant result is, so a loaded ad is shown even when permission
                // is refused.
                interstitialAd.setAdListener(new PermissionAdListener());

                // An empty result array comes back when the request was cancelled, so it is
                // treated as a refusal.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    progressBar = findViewById(R.id.pbar);
                    contacts = new ArrayList<>();
                    resolver = getContentResolver();
                    contactsList = findViewById(R.id.contacts_list);

                    locked = prefs.getBoolean("locked", true);
                    if (locked == false) {
                        addedCount = 1;
                    }
                    // This path always sorts by DATA4 and skips the clock and mode logic that
                    // onCreate runs.
                    cursor = getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    null,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.DATA4);
                    new ContactsLoadTask().execute();
                }
                // Other request codes fall out of the switch with no action.
                return;
        }
    }

    /**
     * Async task for loading contacts in the background. Lock mechanism is also done here.
     *
     */
    class ContactsLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {

            // A null cursor, from a failed query or an unknown mode, leaves the list empty and
            // only logs.
            if (cursor != null) {

                if (cursor.getCount() == 0) {

                    // A Toast has to be shown from the main thread, so it is posted there from
                    // this background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, "No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
                // Starting from before the first row, moveToNext visits every row once in the
                // query's sort order.
                while (cursor.moveToNext()) {

                    String id = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    String name = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Removes the characters in the class: hyphen, dot, caret, colon and comma.
                    // Spaces, brackets and plus signs stay and count toward the length check; for
                    // example "555-123-4567" becomes "5551234567", length 10, which passes.
                    phoneNumber = phoneNumber.replaceAll("[-.^:,]", "");
                    // Read as a string and turned into a number with Integer.parseInt further
                    // down.
                    String timesContacted = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TIMES_CONTACTED));

                    String photoUri = cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    if (photoUri != null) {
                        try {
                            MediaStore.Images.Media
                                    .getBitmap(
                                            resolver,
                                            Uri.parse(photoUri));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("No Image Thumb", "--------------");
                    }

                    ContactItem contact = new ContactItem();

                    // The placeholder uses up the cursor's first row; type 0 marks it, and real
                    // rows get type 1.
                    if (index == 0 && locked == false) {

                        contact.setPhotoUri("Blurred");
                        contact.setName("Rate and unlock!");
                        contact.setNumber("Nothing");
                        contact.setSelected(false);
                        contact.setSerialNumber("1");
                        contact.setType(0);
                        contacts.add(contact);

                    } else {
                        contact.setType(1);
                        contact.setPhotoUri(photoUri);
                        contact.setName(name);
                        contact.setNumber(phoneNumber);

                        contact.setSelected(false);
                        currentName = name;
                        Log.e("Hosadu " , currentName + " " + phoneNumber.length() + " Times "  + timesContacted);
                        // Numbers containing "*" are never added.
                        if (!contact.getNumber().contains("*")) {
                            // The 9 to 14 character range applies to the number after stripping.
                            if ((phoneNumber.length() >= 9) && (phoneNumber.length() <= 14)) {

                                if (locked == true) {


                                    // Only the last added name is compared, so a name is skipped
                                    // only when it directly follows itself in sort order.
                                    if (currentName.equals(lastName)) {
                                        Log.e("Duplicate " , currentName);

                                    } else {
                                        if (addedCount < 50) {
                                            // Rows contacted 10 times or fewer are not added and
                                            // do not update lastName.
                                            if (Integer.parseInt(timesContacted) > 10) {

                                            Log.e("Not Duplciate " , currentName);
                                                contacts.add(contact);
                                            addedCount++;
                                            contact.setSerialNumber(Integer.toString(addedCount));
                                               lastName = currentName;
                                               Log.e("Haledu " , lastName);
                                            }

                                        } else if (addedCount == 50) {


                                            // Once 50 rows are counted, one more blank row with
                                            // photo "Empty" is added without the contact-count
                                            // test; addedCount then reaches 51, and neither branch
                                            // adds anything after that.
                                            addedCount++;
                                            contact.setSerialNumber("");
                                            contact.setName("");
                                            contact.setPhotoUri("Empty");
                                            contacts.add(contact);

                                        }
                                    }


                                }

                                // Runs for every row that passes the number checks. When locked
                                // started false, the first such row after the placeholder is not
                                // added; it only switches locked to true for the rest of the walk.
                                locked = true;
                            }
                        }
                    }
                    // Counts every row, including those skipped.
                    index++;
                }
            } else {
                Log.e("Cursor close 1", "----------------");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);
            // onPostExecute runs on the main thread, which is where the adapter and views have to
            // be set.
            adapter = new ContactsAdapter(contacts, MainActivity.this);

            contactsList.setAdapter(adapter);
            // Replaces the listener set in onCreate or onRequestPermissionsResult.
            interstitialAd.setAdListener(new ContactsAdListener());
            contactsList.setOnItemClickListener(new ItemClickListener());
            contactsList.setFastScrollEnabled(true);
            progressBar.setVisibility(View.GONE);
            if (!visible) {
                // left while loading: onStop kept the cursor for this task
                cursor.close();
            }

        }

        /**
         * Itemlick listeners helps to show dialog.
         */
        class ItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("search", "here---------------- listener");
                // Read again from preferences, because the task has changed the field during its
                // walk.
                locked = prefs.getBoolean("locked", true);

                if (locked == false) {
                    if (position == 0) {
                        // Only a tap on row 0, while the preference is false, opens dialog 2; all
                        // other taps do nothing.
                        showDialog(2);
                    }
                }
            }
        }

        /**
         * Shows the interstitial as soon as it is loaded.
         */
        class ContactsAdListener extends AdListener {

            @Override
            public void onAdLoaded() {

                // Shows the ad at once when the load finishes.
                interstitialAd.show();
            }
        }

    }

    /**
     * Set when the permission result arrives; like the other listeners, it shows the ad once it
     * loads.
     */
    class PermissionAdListener extends AdListener {

        @Override
        public void onAdLoaded() {

            interstitialAd.show();
        }
    }

    /**
     * Set in onCreate when permission was already granted.
     */
    class AdShowListener extends AdListener {

        @Override
        public void onAdLoaded() {

            interstitialAd.show();
        }
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        // Any id other than 2 returns null.
        AlertDialog dialog = null;
        switch (id) {

            case 2:


                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog only closes through one of its two buttons.
                alertDialogBuilder.setMessage("Make a positive comment and unlock this!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new UnlockClickListener())
                        .setNegativeButton("cancel", new CancelClickListener());
                dialog = alertDialogBuilder.create();
                break;
        }

        return dialog;
    }

    class UnlockClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Sets the preference to true, so the next list load has no placeholder row.
            prefs.edit().putBoolean("locked", true).commit();

            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + getApplicationContext().getPackageName()));
            // The store page opens in a separate task and is not kept in history.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

            try {
                startActivity(intent);

            } catch (ActivityNotFoundException anf) {

                // The http fallback is used only when no app handles the market: scheme.
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" +
                                getApplicationContext().getPackageName())));

            }
            // Runs after either branch, so this screen is always replaced by
            // MainActivityDuplicate.
            startActivity(new Intent(MainActivity.this, MainActivityDuplicate.class));
            finish();

        }

    }

    class CancelClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling leaves the preference as it was, so the placeholder stays.
            dialog.cancel();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // adapter is non-null only after onPostExecute, so a stop during loading leaves the cursor
        // open for the task, which closes it itself when the activity is not visible.
        if (cursor != null && adapter != null) {
            cursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared on pause and set on resume, so onPostExecute sees whether the activity is in the
        // foreground.
        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        visible = true;
    }

}
