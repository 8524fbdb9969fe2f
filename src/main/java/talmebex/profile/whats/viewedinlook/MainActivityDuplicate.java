/*
 * Shows the phone's contacts in a list that sits behind a one-time unlock step, with banner and
 * interstitial ads around it. onCreate, or onRequestPermissionsResult after the READ_CONTACTS
 * prompt, opens a cursor over phone rows and starts ContactLoadTask. That task fills contactItems
 * off the main thread, and its onPostExecute binds them to the ListView. While the "locked"
 * preference is false, the first row is a placeholder whose click opens dialog 2. The dialog's Ok
 * button stores locked=true, opens the store page and restarts the activity. The resumed flag,
 * kept by onResume and onPause, gates every interstitial show and the cursor close after loading.
 */
package talmebex.profile.whats.viewedinlook;

import android.Manifest;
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

import unnamed.ContactItem;
import unnamed.ContactsAdapter;

public class MainActivityDuplicate extends Activity {

    ContactsAdapter contactsAdapter;
    /**
     * Name of the last contact actually added. A row whose name equals it is skipped, so only
     * back-to-back repeats in cursor order are caught.
     */
    String previousName="";
    String currentName="";
    ArrayList<ContactItem> contactItems;
    /**
     * locked starts as the stored preference, and the load task sets it true after row 0, so every
     * later row takes the real-contact branch. resumed is true only between onResume and onPause.
     */
    boolean locked,resumed;
    ListView contactsList;
    Cursor contactsCursor;
    ContentResolver contentResolver;
    SharedPreferences preferences;
    ProgressBar progressBar;
    AdRequest adRequest,adRequestBanner;
    AdView bannerAd;
    InterstitialAd interstitialAd;
    /**
     * Counts every cursor row read, including skipped ones. Only row 0 can become the placeholder.
     */
    int contactIndex=0;
    /**
     * shownCount is the serial of the last row added and caps the list. permissionState is the
     * READ_CONTACTS result checked once at creation.
     */
    int shownCount=0,permissionState;



    @Override
    protected void onCreate(Bundle savedInstanceState) {



        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        preferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Only UnlockClickListener writes true here, so false means the placeholder row will be
        // built.
        locked=preferences.getBoolean("locked",false);


        bannerAd = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        adRequestBanner = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequestBanner);
        permissionState= checkSelfPermission(Manifest.permission.READ_CONTACTS);




interstitialAd = new InterstitialAd(MainActivityDuplicate.this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");



// Loading starts whatever the permission state. The listener attached when the load completes
// decides whether the ad is shown.
interstitialAd.loadAd(adRequest);


        if (permissionState== PackageManager.PERMISSION_GRANTED) {

interstitialAd.setAdListener(new AdShowListener());





            progressBar=findViewById(R.id.pbar);

            contactItems=new ArrayList<ContactItem>();
            contentResolver=getContentResolver();
            contactsList=findViewById(R.id.contacts_list);
            if(locked == false)
            {
                // Serial 1 goes to the placeholder, so the first real contact gets serial 2. When
                // already unlocked, shownCount stays 0 and real contacts start at 1.
                shownCount=1;
            }



            // Selection and projection are null, so every phone row of every contact comes back,
            // one per number; a contact with two numbers gives two rows.
            contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                    ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

            ContactLoadTask loader= new ContactLoadTask();
            loader.execute();

        }else
        {

            // Both branches send the same request with code 2. The else branch only adds a toast
            // first, for the case where the system asks for a rationale.
            if (checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {

                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                           2);

                } else {
                Toast.makeText(MainActivityDuplicate.this, "Allow contacts to see the ones you contact most.", Toast.LENGTH_LONG).show();
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS},
                           2);
                }

        }


    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
            {

// Swapped in whatever the user answered, so an ad loading after this point still shows if the
// activity is resumed.
interstitialAd.setAdListener(new PermissionAdListener());

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {


                    // Repeats the setup from onCreate's granted branch, because on the denied path
                    // none of these fields were assigned.
                    preferences =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    progressBar=findViewById(R.id.pbar);
                    contactItems=new ArrayList<ContactItem>();
                    contentResolver=getContentResolver();
                    contactsList=findViewById(R.id.contacts_list);

                    locked=preferences.getBoolean("locked",false);

                    if(locked == false)
                    {
                        shownCount=1;
                    }

                    contactsCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);

                    ContactLoadTask loader= new ContactLoadTask();
                    loader.execute();


                }



                return;
            }

        }
    }



    /**
     * Shares locked, shownCount, contactIndex and the name fields with the activity rather than
     * keeping its own copies, so a second run on the same activity would continue from the
     * counters the first one left.
     */
    class ContactLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            if (contactsCursor != null) {
                if (contactsCursor.getCount() == 0) {

                    // Toasts have to be shown from the UI thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivityDuplicate.this,"No contacts in your contact list.", Toast.LENGTH_LONG).show();
                        }
                    });
                }

                while (contactsCursor.moveToNext()) {

                    contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));


                    String name = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String phoneNumber = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    // Removes only '-', '.', '^', ':' and ','. Spaces, parentheses and '+' stay
                    // and count toward the length check below; "555-123-4567" becomes
                    // "5551234567", 10 characters.
                    phoneNumber=phoneNumber.replaceAll("[-.^:,]","");

                    String thumb = contactsCursor.getString(contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

                    if (thumb != null) {

                        try {
                            MediaStore.Images.Media.getBitmap(contentResolver, Uri.parse(thumb));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } else {

                        Log.e("No Image Thumb", "--------------");

                    }


                    ContactItem contact=new ContactItem();
                    // In unlocked mode row 0 becomes the placeholder and the contact read from
                    // that row is dropped. Setting locked true sends every later row to the else
                    // branch.
                    if(contactIndex == 0 && locked == false )
                    {
                        contact.setPhotoUri("Blurred");
                        contact.setName("Rate and unlock!");
                        contact.setNumber("Nothing");
                        contact.setSelected(false);
                        contact.setSerialNumber("1");
                        contact.setType(0);
                        contactItems.add(contact);
                        locked = true;


                    }else{
                        contact.setType(1);
                        contact.setPhotoUri(thumb);
                        contact.setName(name);
                        contact.setNumber(phoneNumber);
                        contact.setSelected(false);


                        currentName=name;

                        Log.e("Hosadu ",currentName+" "+phoneNumber.length());
                        // Keeps numbers without '*' that are 9 to 14 characters after stripping.
                        // "+91 98765 43210" is 15 characters and is skipped, while "9876543210"
                        // passes.
                        if(!contact.getNumber().contains("*") && phoneNumber.length() >= 9 && phoneNumber.length() <= 14)
                        {

                            if(locked == true)
                            {

                                // Only the previously added name is compared, so the same name
                                // appearing again further down still gets its own row.
                                if(currentName.equals(previousName)){
                                    Log.e("Duplicate ",currentName);

                                }else{




                                    // Each added row increments shownCount and takes it as its
                                    // serial. Starting from 0 the contacts get 1 to 50, and after
                                    // the placeholder they get 2 to 50.
                                    if(shownCount < 50) {
                                        Log.e("Not Duplciate ",currentName);
                                        contactItems.add(contact);
                                        shownCount++;
                                        contact.setSerialNumber(Integer.toString(shownCount));


                                    previousName=currentName;
                                        Log.e("Haledu ",previousName);


                                }
                                    else if(shownCount == 50){

                                        // Runs once, when the cap is reached, appending a blank
                                        // row with photo "Empty". shownCount becomes 51, so
                                        // neither branch adds anything after that.
                                        shownCount++;
                                        contact.setSerialNumber("");
                                        contact.setName("");
                                        contact.setPhotoUri("Empty");
                                        contactItems.add(contact);

                                    }

                                }

                            }


                            locked =true;


                        }

                    }



                    contactIndex++;


                }
            } else {
                Log.e("Cursor close 1", "----------------");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Runs on the UI thread after the background loop has finished, so the adapter
            // receives the complete list.
            contactsAdapter=new ContactsAdapter(contactItems,MainActivityDuplicate.this);
            contactsList.setAdapter(contactsAdapter);
            // From here on, a newly loaded interstitial is shown by ResultAdListener, still only
            // while resumed.
            interstitialAd.setAdListener(new ResultAdListener());
           contactsList.setOnItemClickListener(new ItemClickListener() );
            contactsList.setFastScrollEnabled(true);
            progressBar.setVisibility(View.GONE);
            if (!isActivityResumed()) {
                // left while loading: onStop kept the cursor for this task
                contactsCursor.close();
            }

        }


        /**
         * Re-reads the preference on every click, overwriting the shared locked field. Only
         * position 0, and only while the stored flag is false, opens the unlock dialog; other rows
         * do nothing.
         */
        class ItemClickListener implements AdapterView.OnItemClickListener {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                Log.e("search","here---------------- listener");

                locked=preferences.getBoolean("locked",false);


                if(locked == false && position == 0 )
                {

                    // Leads to onCreateDialog with id 2, and the activity reuses that dialog on
                    // later calls.
                    showDialog(2);

                }

            }

        }



    }

    @Override
    @SuppressWarnings("deprecation")
    protected final Dialog onCreateDialog(final int id) {
        AlertDialog dialog = null;
        switch (id) {

            case 2:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

                // set dialog message
                alertDialogBuilder
                        .setMessage("Make a positive comment and unlock this!")
                        .setCancelable(false)
                        .setPositiveButton("Ok", new UnlockClickListener())
                        .setNegativeButton("cancel", new CancelClickListener());
                // create alert dialog
                dialog = alertDialogBuilder.create();

                break;
            default:
                dialog = null;
        }
        return dialog;
    }



    class UnlockClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // commit writes synchronously, so the activity restarted below already reads
            // locked=true in onCreate and skips the placeholder.
            preferences.edit().putBoolean("locked",true).commit();
            // Tries the market: scheme first. If no app handles it, ActivityNotFoundException
            // switches to the web store address for the same package.
            Uri uri=Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent i1= new Intent(Intent.ACTION_VIEW,uri);
            i1.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY| Intent.FLAG_ACTIVITY_MULTIPLE_TASK| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try
            {
                startActivity(i1);
            }catch(ActivityNotFoundException e){
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
            }

            // Relaunching the activity and finishing this one reloads the list from scratch with
            // the new flag.
            startActivity(new Intent(MainActivityDuplicate.this,MainActivityDuplicate.class));
            finish();
        }
    }


    class CancelClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    }

    /**
     * AdShowListener, PermissionAdListener and ResultAdListener share one body: a loaded ad is
     * shown only while the activity is resumed, otherwise the show is skipped.
     */
    class AdShowListener extends AdListener{
        @Override
        public void onAdLoaded() {
            if(isActivityResumed())
            interstitialAd.show();
        }
    }


/**
 * Attached by onRequestPermissionsResult.
 */
class PermissionAdListener extends AdListener{
    @Override
    public void onAdLoaded() {
        if(isActivityResumed())
        interstitialAd.show();
    }
}

/**
 * Attached once the contact list is bound.
 */
class ResultAdListener extends AdListener{
    @Override
    public void onAdLoaded() {
        if(isActivityResumed())
        interstitialAd.show();
    }
}



    @Override
    protected void onStop() {
        super.onStop();
        // A non-null adapter means onPostExecute has run, so the cursor is closed here only after
        // loading. If the task is still running, the cursor stays open and onPostExecute closes
        // it.
        if (contactsCursor != null && contactsAdapter != null) {
            contactsCursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed=false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed=true;
    }

    /**
     * Read from ad callbacks and onPostExecute to avoid showing or closing things while the
     * activity is not in the foreground.
     */
    public boolean isActivityResumed(){
        return resumed;
    }
}
