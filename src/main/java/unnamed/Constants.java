/*
 * Shared constants: the reminder's preference file name and fixed display strings for promo apps;
 * a posted notification's rating is one of APP_RATINGS.
 */
package unnamed;

public class Constants {

    /** The preferences that the promo reminder keeps its counts and next time in. */
    public static final String PREFS_NAME = "promo_reminder";

    public static final String[] APP_RATINGS = {"4.1", "4.3", "4.5", "4.6", "4.8"};

    public static final String[] APP_SIZES = {"3.2 MB", "5.8 MB", "8 MB", "12 MB", "16 MB"};

    public static final String[] APP_DOWNLOADS = {"10,000+", "50,000+", "100,000+", "500,000+", "1,000,000+"};
}
