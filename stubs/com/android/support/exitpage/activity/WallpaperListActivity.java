/*
 * A plain stand-in for the exit page library's wallpaper list, whose wallpaper source can't be had here.
 */
package com.android.support.exitpage.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class WallpaperListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Wallpapers");
        TextView title = new TextView(this);
        title.setText("Wallpapers");
        setContentView(title);
    }
}
