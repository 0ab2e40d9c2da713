/*
 * Holds process-wide static state for the ad and download screens: the two ad managers, an
 * optional extra button, a remote message, and cached list, script, refresh and dialog values.
 * Object fields start null, and the index and refresh time start at -1, so readers must check them
 * before use.
 */
package app.ads;

import java.util.ArrayList;

public class AppState {

    public static AdManager adMobManager;
    public static ApAdManager apAdManager;

    public static StringPair extraButton;
    public static String remoteMessage;

    public static ArrayList<String> cachedList;
    public static int cachedIndex = -1;
    public static String pageLoadScript;
    public static String downloadButtonScript;

    public static long lastRefreshTime = -1;
    public static DialogData cachedDialogData;

    public static class DialogData {
        public int purpose;
        public String title;
        public String message;
        public String url;
        public String okLabel;
        public String cancelLabel;
        /**
         * The cancel label comes before the ok label in the arguments, which is the reverse of the
         * field order.
         */
        public DialogData(int purpose, String title, String message, String url, String cancelLabel, String okLabel) {
            this.purpose = purpose;
            this.title = title;
            this.message = message;
            this.url = url;
            this.okLabel = okLabel;
            this.cancelLabel = cancelLabel;
        }
    }
}
