/*
 * Gives the bundled promo app list as record 0 of readAll, which HomeGridAdapter parses into
 * PromoApp entries.
 */
package unnamed;

import android.content.Context;

import talmebex.profile.whats.viewedinlook.R;

/**
 * The promo app list (res/raw/app_list.json).
 */
public class AppListStorage extends RawRecordStorage {

    public AppListStorage(Context context) {
        super(context, R.raw.app_list);
    }
}
