/*
 * Immutable record of one promo app: name, icon and banner URLs, the package name used for its
 * store page, and a description. Only the first five constructor arguments are kept; the four
 * extra ones are accepted and dropped, so no getter returns them.
 */
package unnamed;

/**
 * One app of the promo app list.
 */
public class PromoApp {

    private final String appName;
    private final String iconUrl;
    private final String bannerUrl;
    private final String packageName;
    private final String description;

    /**
     * The last four are fields that the shipped list does not carry; its reader passes them empty.
     */
    public PromoApp(String appName, String iconUrl, String bannerUrl, String packageName, String description,
                    String extra1, String extra2, String extra3, String extra4) {
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.bannerUrl = bannerUrl;
        this.packageName = packageName;
        this.description = description;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDescription() {
        return description;
    }
}
