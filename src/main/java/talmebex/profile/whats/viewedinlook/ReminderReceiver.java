/*
 * Handles a scheduled reminder broadcast by posting a notification that promotes one app from a
 * stored JSON list, then scheduling the next broadcast. onReceive hands everything to
 * ReminderRunnable on a new thread. That thread picks a random, de-duplicated app that is not
 * installed, fetches its icon and banner with Picasso, and posts a custom RemoteViews
 * notification. It then parses the stored config JSON, bumps a per-day send counter, and passes
 * ReminderScheduler the next time taken from a rotating hour list. Between broadcasts, state lives
 * only in SharedPreferences: the counter under a date-stamped key and the "nextNTime" index into
 * the hour list.
 */
package talmebex.profile.whats.viewedinlook;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.squareup.picasso.Picasso;

import unnamed.AppListStorage;
import unnamed.ConfigStorage;
import unnamed.Constants;
import unnamed.PromoApp;
import unnamed.ReminderConfig;
import unnamed.ReminderScheduler;

public class ReminderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("msg","ReminderReceiver onReceive");

        // The worker thread keeps running after onReceive returns, so it is given the application
        // context rather than the one passed in.
        Context ctx = context.getApplicationContext();
        ReminderRunnable myRunnable = new ReminderRunnable(ctx);
        // off the main thread: the notification waits for its pictures to download
        new Thread(myRunnable).start();

    }

    public int getIntPref(Context ctx,String key,int defaultVal)
    {

        SharedPreferences preferences = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return  preferences.getInt(key, defaultVal);
    }
    /**
     * Both helpers use the Constants.PREFS_NAME file. apply() updates the in-memory map at once,
     * so a getIntPref right after sees the new value even before the disk write.
     */
    public void putIntPref(Context ctx,String key,int val)
    {

        SharedPreferences preferences = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, val);
        editor.apply();

    }

    /**
     * Returns the hour at the stored index and advances the index cyclically. With the default
     * list 9, 13, 20 and stored index 2, it returns 20 and stores 0. An empty list falls back to
     * the default hours, and each entry must be an integer string or parseInt throws.
     */
    public int pickNextTime(Context ctx,ReminderConfig config)
    {

        ArrayList<String> times = config.getTimeRollout();
        if (times.isEmpty()) {
            times = defaultConfig().getTimeRollout();
        }
        int pickTimeIndex=getIntPref(ctx,"nextNTime",0);
        if (pickTimeIndex >= times.size()) {
            // the list is shorter than when the index was stored
            pickTimeIndex = 0;
        }

        if((pickTimeIndex+1)<times.size()) {
            putIntPref(ctx,"nextNTime",pickTimeIndex+1);
        }
        else {
            putIntPref(ctx,"nextNTime",0);
        }

        return Integer.parseInt(times.get(pickTimeIndex));

    }


    /**
     * Expects is_service_enabled, total_in_day and time_rollout. Any missing key or bad value
     * returns the whole default config, not a partial one.
     * {"is_service_enabled":"true","total_in_day":2,"time_rollout":[8,18]} gives enabled, 2 and
     * ["8","18"].
     */
    public ReminderConfig parseConfig(String jsonString)
    {

        ReminderConfig retValu;

        boolean isServiceEnabled;
        int totalInday;
        ArrayList<String> timeRolloutList = new ArrayList<String>();

        try {
            JSONObject json = new JSONObject(jsonString);
            // Only the exact text "true", from a JSON boolean or string, enables the service.
            // "True" or 1 count as disabled.
            isServiceEnabled =String.valueOf( json.get("is_service_enabled").toString()).matches("true");
            totalInday= Integer.parseInt(json.get("total_in_day").toString());
            JSONArray timeRolloutArray = new JSONArray(json.get("time_rollout").toString());
            for(int h=0;h<timeRolloutArray.length();h++) {
                timeRolloutList.add(""+timeRolloutArray.get(h).toString());

            }

            retValu = new ReminderConfig(isServiceEnabled,totalInday,timeRolloutList);

        } catch (JSONException e) {
            retValu = defaultConfig();
        }
        catch (Exception e)
        {
            retValu = defaultConfig();
        }

        return retValu;



    }

    /**
     * Enabled, one reminder a day, rotating through 9, 13 and 20 o'clock.
     */
    public ReminderConfig defaultConfig()
    {
        ArrayList<String> timeRolloutList = new ArrayList<String>();
        timeRolloutList.add("9");
        timeRolloutList.add("13");
        timeRolloutList.add("20");
        return new ReminderConfig(true,1,timeRolloutList);
    }

    /**
     * Local time at hrOfTheDay:00 on today plus days. Seconds and milliseconds keep their current
     * values, so the result can fall up to a minute after the hour.
     */
    public long timeOnDay(int days,int hrOfTheDay)
    {
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        c.add(Calendar.DATE, days); // Adding days
        c.set(Calendar.HOUR_OF_DAY, hrOfTheDay);
        c.set(Calendar.MINUTE, 0);

        return c.getTimeInMillis();
    }



    /**
     * Returns null for an empty string, when parsing yields no apps, or when every listed app is
     * installed. Otherwise it removes duplicate names and returns one random uninstalled app.
     */
    public PromoApp pickRandomApp(Context context,String jsonString) {

        if(jsonString.length() == 0){
            return null;
        }



        PromoApp retValue=null;

        ArrayList<PromoApp> dataModels = parseApps(jsonString);

        if(dataModels.size() > 0) {
            dataModels = removeDuplicateApps(dataModels);
            int index = pickRandomUninstalledIndex(context,dataModels);
            if (index >= 0) {
                retValue = dataModels.get(index);
            }
        }



        return retValue;
    }

    /**
     * Walks three levels: each value of the top object is an object, and each of its values is an
     * array of app objects. Each app needs app_name, icon_url, banner_url, pkg_name and app_desc,
     * and the other four constructor fields are empty strings. An error stops the walk and returns
     * the apps collected so far.
     */
    public ArrayList<PromoApp> parseApps(String jsonString) {

        ArrayList<PromoApp> dataModels = new ArrayList<PromoApp>();

        try {
            JSONObject json = new JSONObject(jsonString);
            for(int h =0;h<json.length();h++)
            {
                JSONObject sub_json = new JSONObject(json.get(json.names().getString(h)).toString());
                for(int h2=0;h2<sub_json.length();h2++)
                {
                    JSONArray sub_json_array= sub_json.getJSONArray(sub_json.names().getString(h2));
                    for(int h3=0;h3<sub_json_array.length();h3++)
                    {
                        JSONObject app= new JSONObject(sub_json_array.get(h3).toString());
                        dataModels.add(new PromoApp(app.getString("app_name"),app.getString("icon_url"),app.getString("banner_url"),app
                                .getString("pkg_name"),app.getString("app_desc"),"","","",""));
                    }
                }



            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return dataModels;
    }

    /**
     * Keeps the first app for each name in original order. Two entries with different packages but
     * the same name collapse into one.
     */
    public ArrayList<PromoApp> removeDuplicateApps(ArrayList<PromoApp> dataModels)
    {

        ArrayList<PromoApp> retValu = new ArrayList<PromoApp>();

        ArrayList<String> appList = new ArrayList<String>();
        for(int h=0;h<dataModels.size();h++) {
            if (!appList.contains(dataModels.get(h).getAppName())) {
                appList.add("" + dataModels.get(h).getAppName());
                retValu.add(dataModels.get(h));
            }

        }

        return retValu;
    }

    /**
     * Uses only the first stored record. A null record becomes the text "null" through
     * concatenation, which fails JSON parsing, so no notification is shown.
     */
    public void showNotificationFromStorage(Context context,PendingIntent pIntent)
    {
        AppListStorage dataStorage = new AppListStorage(context);

        Log.w("msg","data from storage -"+dataStorage.readAll().get(0));

        PromoApp appToShow = pickRandomApp(context,""+dataStorage.readAll().get(0));
        if (appToShow != null) {
            showNotification(appToShow.getAppName(), appToShow.getDescription(), appToShow.getBannerUrl(), appToShow.getIconUrl(),
                    appToShow.getPackageName(), context);
        }



    }

    /**
     * randVal + 1 equals the array length, so nextInt can return any index from 0 to 5 with equal
     * chance.
     */
    public int randomSmallGiftIcon()
    {
        int[] giftImgs = {R.drawable.gift_small_1,R.drawable.gift_small_2,R.drawable.gift_small_3,R.drawable.gift_small_4,
                R.drawable.gift_small_5,R.drawable.gift_small_6
        };
        int randVal=giftImgs.length-1;
        Random r = new Random();
        int retval = r.nextInt(randVal + 1);
        return giftImgs[retval];
    }

    public int randomGiftIcon()
    {
        int[] giftImgs = {R.drawable.gift_1,R.drawable.gift_2,R.drawable.gift_3,R.drawable.gift_4,R.drawable.gift_5,R.drawable.gift_6
        };
        int randVal=giftImgs.length-1;
        Random r = new Random();
        int retval = r.nextInt(randVal + 1);
        return giftImgs[retval];
    }



    /**
     * Builds a notification whose tap opens the store page for packageName. build() runs before
     * the views are set, so the custom layouts replace the builder's default ones. The collapsed
     * view uses bind_small_layout and, where supported, the expanded view uses bind_large_layout.
     * Both get the same text, images and one set of randomly drawn rating, size and download
     * strings.
     */
    public void showNotification(final String appName,final String des,final String bannerImg,final String iconImage,
                                 final String packageName,final Context context)
    {
        // Drawn once, so the placeholder, error image and null-bitmap fallback all show the same
        // gift.
        int giftIconDefault = randomGiftIcon();


        // prepare intent which is triggered if the
        // notification is selected

        Notification.Builder notification = new Notification.Builder (context);
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound);


        Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

        storeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent storePendingIntent = PendingIntent.getActivity(context, 0, storeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);



        notification.setContentIntent(storePendingIntent);
        notification.setSmallIcon(randomSmallGiftIcon());
        notification.setOnlyAlertOnce(true);
        notification.setAutoCancel(true);
        notification.setSound(soundUri);
        notification.setPriority(Notification.PRIORITY_MAX);
        Notification notificationBuild = notification.build();
        notificationBuild.contentView = new RemoteViews(context.getPackageName(), R.layout.bind_small_layout);
        notificationBuild.contentView.setTextViewText(R.id.app_name, appName);
        notificationBuild.contentView.setTextViewText(R.id.app_desc_text, des);
        String ratingStr = randomRating();
        String sizeStr = randomSize();
        String downloadsStr = randomDownloads();

        notificationBuild.contentView.setTextViewText(R.id.app_rating, ratingStr);
        notificationBuild.contentView.setTextViewText(R.id.app_size, sizeStr);
        notificationBuild.contentView.setTextViewText(R.id.app_total_download, downloadsStr);


        Bitmap iconBitmap= null;
        try {
            // execute().get() blocks this thread until the download ends, which is why onReceive
            // runs all of this on a worker thread. An IOException leaves the result null.
            iconBitmap = new AsyncTask<Void, Void, Bitmap>() {
                int giftIcon = giftIconDefault;

                protected Bitmap doInBackground(Void... params) {
                    Bitmap retValue = null;


                    try {
                        retValue = Picasso.with(context).load(iconImage)
                                .resize(200, 200).placeholder(giftIcon).error(giftIcon).get();

                    } catch (IOException e) {
                    }


                    return retValue;
                }

            }.execute().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }

        // On a failed icon download, the gift drawable chosen above is decoded and used instead.
        if(iconBitmap!=null) {
            notificationBuild.contentView.setImageViewBitmap(R.id.app_icon, iconBitmap);
        }else{
            notificationBuild.contentView.setImageViewBitmap(R.id.app_icon,
                    BitmapFactory.decodeResource(context.getResources(),
                            giftIconDefault) );
        }



        Bitmap bannerBitmap= null;
        try {
            bannerBitmap = new AsyncTask<Void, Void, Bitmap>() {
                int giftIcon1 = giftIconDefault;


                protected Bitmap doInBackground(Void... params){
                    Bitmap retValue=null;



                    try {
                        retValue = Picasso.with(context).load(bannerImg)
                                .resize(720, 500).centerCrop().placeholder(giftIcon1).error(giftIcon1).get();

                    } catch (IOException e) {
                    }


                    return retValue;
                }



            }.execute().get();
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
        }

        // The banner has no fallback: if the download fails, card_image keeps whatever the layout
        // defines.
        if(bannerBitmap!=null) {
            notificationBuild.contentView.setImageViewBitmap(R.id.card_image, bannerBitmap);
        }

        // bigContentView, the expanded layout, is only set on Jelly Bean or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RemoteViews custom=new RemoteViews(context.getPackageName(), R.layout.bind_large_layout);

            custom.setTextViewText(R.id.app_name, appName);

            if(iconBitmap!=null) {
                custom.setImageViewBitmap(R.id.app_icon, iconBitmap);
            }else{
                custom.setImageViewBitmap(R.id.app_icon,
                        BitmapFactory.decodeResource(context.getResources(),
                                giftIconDefault) );
            }

            if(bannerBitmap!=null) {
                custom.setImageViewBitmap(R.id.card_image, bannerBitmap);
            }

            custom.setTextViewText(R.id.app_desc_text, des);

            custom.setTextViewText(R.id.app_rating, ratingStr);
            custom.setTextViewText(R.id.app_size, sizeStr);
            custom.setTextViewText(R.id.app_total_download, downloadsStr);


            notificationBuild.bigContentView = custom;



        }

        Log.w("msg", "NotificationManager notify");
        // The id is always 0, so each new reminder replaces the previous one instead of stacking.
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
// If you want to cancel the notification: NotificationManager.cancel()
        mNotificationManager.notify(0, notificationBuild);






    }


    /**
     * Scans first and returns -1 if every package is installed, and an empty list returns -1 there
     * before nextInt(0) could throw. Only then does it draw random indexes until one is
     * uninstalled, so the loop is sure to end.
     */
    public int pickRandomUninstalledIndex(Context context,ArrayList<PromoApp> dataModels)
    {

        Log.w("msg", "getting random app");
        Random r = new Random();
        int randVal=dataModels.size()-1;
        int retval=-1;
        boolean anyUninstalled = false;
        for (PromoApp app : dataModels) {
            anyUninstalled = anyUninstalled || !isAppInstalled(context, app.getPackageName());
        }
        if (!anyUninstalled) {
            return retval;
        }
        retval = r.nextInt(randVal + 1);
        Log.w("msg", "random no is " + retval + dataModels.get(retval).getAppName());
        while(isAppInstalled(context,dataModels.get(retval).getPackageName()))
        {
            Log.w("msg", "random no is " + retval + dataModels.get(retval).getAppName()+"  installed try next");
            retval = r.nextInt(randVal + 1);
            Log.w("msg", "random no is " + retval + dataModels.get(retval).getAppName());
        }
        Log.w("msg", "random no is " + retval + dataModels.get(retval).getAppName()+" not installed");


        return retval;

    }

    /**
     * Each random* helper returns a uniform pick from its Constants array. An empty array would
     * make nextInt(0) throw IllegalArgumentException.
     */
    public String randomRating()
    {
        Random r = new Random();
        String[] ratings=Constants.APP_RATINGS;

        int maxval=ratings.length;
        int retval=-1;
        retval = r.nextInt(maxval);

        return ratings[retval];
    }

    public String randomSize()
    {
        Random r = new Random();
        String[] sizes=Constants.APP_SIZES;

        int maxval=sizes.length;
        int retval=-1;
        retval = r.nextInt(maxval);

        return sizes[retval];
    }

    public String randomDownloads()
    {
        Random r = new Random();
        String[] downloads=Constants.APP_DOWNLOADS;

        int maxval=downloads.length;
        int retval=-1;
        retval = r.nextInt(maxval);

        return downloads[retval];
    }



    /**
     * getApplicationInfo throws NameNotFoundException when no such package is installed, and that
     * exception is the only way false is returned.
     */
    public boolean isAppInstalled(Context context, String packageName) {
        boolean installed = false;

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed =  true;
        } catch (PackageManager.NameNotFoundException e) {
            installed =  false;
        }

        return installed;
    }


    /**
     * One reminder cycle, run on the thread started by onReceive.
     */
    public class ReminderRunnable implements Runnable {
        Context context;
        NotificationManager notificationManager;

        public ReminderRunnable(final Context ctx) {
            this.context = ctx;
            this.notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        }

        @Override
        public void run() {

            showReminder(context);
        }

        /**
         * The notification is posted before the config is read, so even a disabled or broken
         * config still shows this reminder.
         */
        private void showReminder(Context context) {


            Intent notificationIntent = new Intent(context, SplashScreenActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, ReminderScheduler.REQUEST_CODE,
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            showNotificationFromStorage(context, pendingIntent);


            ConfigStorage dataConfig = new ConfigStorage(context);


            Log.w("msg","data config -"+dataConfig.readAll().get(0));

            // A null record becomes "null", which parseConfig rejects, so the default config
            // applies.
            String configStr = ""+dataConfig.readAll().get(0);

            ReminderConfig reminderConfig = parseConfig(configStr);




            final Calendar c = Calendar.getInstance();

            SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy");

            String datStr= sdf.format(c.getTime());

            // The key contains today's dd-MM-yyyy date, so each calendar day starts counting from
            // 0 under a new key.
            int alreadySent=getIntPref(context, "totalSentToday"+datStr,0);

            // Incremented before the comparison, so alreadySent includes this notification. With
            // total_in_day 1, the first send makes it 1, which is not below 1, so the next
            // reminder goes to tomorrow.
            putIntPref(context, "totalSentToday"+datStr,alreadySent+1);

            alreadySent=getIntPref(context, "totalSentToday"+datStr,0);




            // When disabled, nothing is scheduled here, and the chain of reminders ends with this
            // one.
            if(reminderConfig.isServiceEnabled() == true) {
                long nxtTime;
                if (alreadySent < reminderConfig.getTotalInDay()) {
                    // the next reminder will come on the same day, or the next one if that hour has passed
                    int hour = pickNextTime(context, reminderConfig);
                    // At 14:30, a picked hour of 13 is already past today, so the reminder moves
                    // to 13:00 tomorrow, while a picked 20 stays at 20:00 today. The comparison
                    // uses c, captured before the counter update.
                    nxtTime = timeOnDay(timeOnDay(0, hour) > c.getTimeInMillis() ? 0 : 1, hour);

                } else {
                    // the next reminder will come on next day
                    nxtTime = timeOnDay(1, pickNextTime(context, reminderConfig));

                }


                // nxtTime is an absolute epoch-millisecond value produced by timeOnDay.
                ReminderScheduler.scheduleReminder(context, nxtTime);

                ReminderScheduler.startReminder(context);


            }

        }
    }


}
