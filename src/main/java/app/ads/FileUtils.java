package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's static helpers: preferences, dialogs, formatting, files and downloads.
 */
public class FileUtils {

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("fxdl_sp", Context.MODE_PRIVATE);
    }

    /** Reads the value when value is null, removes it when value is "[fxdl_sp_remove]", else writes it. */
    public static String stringPref(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (value == null)
            return sp.getString(key, null);
        if (value.equals("[fxdl_sp_remove]"))
            sp.edit().remove(key).apply();
        else
            sp.edit().putString(key, value).apply();
        return value;
    }
}
