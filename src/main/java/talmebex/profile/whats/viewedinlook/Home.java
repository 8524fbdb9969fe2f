/*
 * Runs the home screen: a banner ad, a grid filled by HomeGridAdapter, and three buttons, with the
 * back key routed through ExitActivity. The frame and creation buttons show the interstitial first
 * when one is loaded and only act once it closes; otherwise they act at once. Each close calls
 * loadInterstitial, which replaces the interstitialAd field with a fresh object, so every click
 * reads whichever ad is current. openStorePage is shared by the exit result, the creation button
 * and the rate menu item. The settings button opens a popup menu whose rate, share and more items
 * each do nothing when NetworkUtils reports no connection.
 */
package talmebex.profile.whats.viewedinlook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.android.support.exitpage.ExitActivity;
import com.android.support.exitpage.activity.WallpaperListActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.HomeGridAdapter;
import unnamed.NetworkUtils;

public class Home extends Activity {

    ImageView settingButton;
    ImageView selectFrameButton;
    ImageView myCreationButton;
    InterstitialAd interstitialAd;

    @Override
    public void onBackPressed() {
        Intent exitActivityIntent = new Intent(this, ExitActivity.class);
        // super is not called, so this activity stays open until ExitActivity returns; request
        // code 19999 is matched in onActivityResult.
        startActivityForResult(exitActivityIntent, 19999);
    }

    /**
     * The public method with a single View parameter has the form an android:onClick attribute in
     * a layout needs.
     */
    public void OpenWallpaperList(View view) {
        startActivity(new Intent(Home.this, WallpaperListActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 19999 is handled: result 29999 closes this screen, 39999 opens the store
        // page, and any other result does nothing.
        if (requestCode == 19999) {
            if (resultCode == 29999) {
                finish();
            } else if (resultCode == 39999) {
                openStorePage();
            }
        }
    }

    /**
     * Opens this app's page in the store app, or on the web when no store app is there.
     */
    private void openStorePage() {
        try {
            // The market: scheme is handled by a store app; when none is installed, startActivity
            // throws ActivityNotFoundException and the same page opens over https instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + getPackageName())));
        }
    }


    private GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        AdView adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // Must run before any button click, since the click listeners dereference interstitialAd
        // without a null check.
        loadInterstitial();


        gridView = findViewById(R.id.gv);
        gridView.setAdapter(new HomeGridAdapter(Home.this));
        settingButton = findViewById(R.id.setting);
        selectFrameButton = findViewById(R.id.select_frame);
        myCreationButton = findViewById(R.id.my_creation);


        selectFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (interstitialAd.isLoaded()) {
                    // The listener is set on each click and replaces any earlier one, so closing
                    // the ad continues to MainActivity; the reload gives the next click a fresh
                    // ad, because a shown interstitial is not shown again.
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitial();
                            // Navigation waits for the ad to close, so MainActivity does not open
                            // underneath a visible ad.
                            Intent intent = new Intent(Home.this, MainActivity.class);
                            startActivity(intent);

                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(Home.this, MainActivity.class);
                    startActivity(intent);

                }
            }
        });

        myCreationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same ad-first pattern as the frame button, but it ends at the store page.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitial();
                            openStorePage();

                        }
                    });
                    interstitialAd.show();
                } else {
                    openStorePage();

                }
            }
        });

        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(Home.this, settingButton);
                popup.getMenuInflater().inflate(R.menu.main_main, popup.getMenu());

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.action_rateus) {
                            // When offline, the tap is dropped with no message.
                            if (NetworkUtils.isConnected(Home.this)) {
                                openStorePage();
                            }

                        } else if (itemId == R.id.action_tellus) {


                            if (NetworkUtils.isConnected(Home.this)) {
                                try {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, Home.this.getResources().getString(R.string.app_name));
                                    String shareText = " Download App from https://play.google.com/store/apps/details?id=" + Home.this.getPackageName();
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                                    // Any exception from building or starting the share chooser is
                                    // swallowed, so a failure leaves the user on this screen
                                    // silently.
                                    startActivity(Intent.createChooser(shareIntent, "Share Application"));
                                } catch (Exception e) {
                                }
                            }

                        } else if (itemId == R.id.action_more) {
                            if (NetworkUtils.isConnected(Home.this)) {
                                // The target URL comes from the moreurl string resource.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(Home.this.getResources().getString(R.string.moreurl))));
                            }
                        }
                        // Returning true marks every item as handled, including ids that match
                        // none of the branches.
                        return true;
                    }
                });

                popup.show();

            }
        });


    }

    public void loadInterstitial() {

        // A new object is made on each call; the listener set on the previous object does not
        // carry over, so callers set it again before show.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interestial));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


}
