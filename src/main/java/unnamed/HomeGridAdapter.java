/*
 * Fills Home's grid with promo apps read once, in the constructor: the bundled list is parsed and
 * deduplicated through ReminderReceiver's helpers. Each cell shows the app name and an icon loaded
 * by Picasso, and a tap opens that app's store page by package name; HomeTest expects three apps
 * from the bundled list.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import talmebex.profile.whats.viewedinlook.R;
import talmebex.profile.whats.viewedinlook.ReminderReceiver;

/**
 * Home's grid: the apps of the stored promo app list, each its icon and name; a tap opens its store page.
 */
public class HomeGridAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<PromoApp> apps;

    public HomeGridAdapter(Context context) {
        this.context = context;
        ReminderReceiver appList = new ReminderReceiver();
        // readAll returns an empty list when the raw file cannot be read, and get(0) then throws,
        // so the grid cannot be built without that record.
        this.apps = appList.removeDuplicateApps(appList.parseApps(new AppListStorage(context).readAll().get(0)));
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public PromoApp getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.home_grid_item, parent, false);
        final PromoApp app = apps.get(position);
        ((TextView) cell.findViewById(R.id.grid_name)).setText(app.getAppName());
        // gift_1 shows while the icon loads and stays if the load fails.
        Picasso.with(context).load(app.getIconUrl()).placeholder(R.drawable.gift_1).error(R.drawable.gift_1)
                .into((ImageView) cell.findViewById(R.id.grid_icon));
        // Set on every bind, so a recycled cell opens the app now at its position rather than the
        // one it showed before.
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + app.getPackageName())));
            }
        });
        return cell;
    }
}
