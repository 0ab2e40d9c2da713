package app.ads;

import java.util.ArrayList;

/**
 * Process-wide static state shared by the fragments. A null ad manager means that ad source is
 * skipped everywhere.
 */
public class AppState {

    public static AdManager cachedAdHelper;
    public static AdManager2 adManager;

    public static StringPair remoteConfig;
    public static String remoteMessage;

    public static ArrayList<String> cachedList;
    public static int cachedIndex = -1;
    public static String pageLoadScript;
    public static String downloadButtonScript;

    public static long lastRefreshTime = -1;
    public static MediaInfo cachedMediaInfo;

    public static class MediaInfo {
        public int id;
        public String title;
        public String path;
        public String quality;
        public String extra;
        public String from;
        public MediaInfo(int id, String title, String path, String quality, String from, String extra) {
            this.id = id;
            this.title = title;
            this.path = path;
            this.quality = quality;
            this.extra = extra;
            this.from = from;
        }
    }
}
