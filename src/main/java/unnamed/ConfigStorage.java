/*
 * Gives the bundled reminder config file, unparsed, as record 0 of RawRecordStorage.readAll.
 */
package unnamed;

import android.content.Context;

import talmebex.profile.whats.viewedinlook.R;

/**
 * The promo reminder's config (res/raw/reminder_config.json).
 */
public class ConfigStorage extends RawRecordStorage {

    public ConfigStorage(Context context) {
        super(context, R.raw.reminder_config);
    }
}
