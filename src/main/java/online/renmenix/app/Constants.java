/*
 * Fixed values read by the activity: the site address and its two accepted host names, the
 * download suffix that marks app packages, two timing values, and URL prefixes and host names
 * meant for outside apps.
 */
package online.renmenix.app;

public final class Constants {

    private Constants() {}

    public static final String SITE_URL = "https://site.example";

    /**
     * Compared against host names already lowered to lower case, so both values must stay lower
     * case to match.
     */
    public static final String SITE_HOST = "site.example";
    public static final String SITE_HOST_WWW = "www.site.example";

    public static final String APK_DOWNLOAD_URL_SUFFIX = ".apk";

    public static final int SPLASH_MIN_MS = 1800;

    public static final int NET_CHECK_INTERVAL_MS = 3000;

    /**
     * Matched with startsWith against the whole URL, so each entry keeps its colon, and case must
     * match exactly.
     */
    public static final String[] EXTERNAL_SCHEMES = {
            "tel:",
            "mailto:",
            "whatsapp:",
            "tg:",
            "intent:",
            "geo:",
            "maps:"
    };

    public static final String[] EXTERNAL_DOMAINS = {
            "accounts.google.com",
            "oauth2.googleapis.com",
            "play.google.com",
            "wa.me",
            "t.me"
    };
}
