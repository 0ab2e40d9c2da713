package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.browser.FocusOnDismissListener;

/**
 * The app's static helpers: preferences, dialogs, formatting, files and downloads.
 */
public class FileUtils extends FileUtilsAds {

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

    /** Reads the value (-1 when missing) when value is -1, else writes it. */
    public static int intPref(Context context, String key, int value) {
        SharedPreferences sp = prefs(context);
        if (value == -1)
            return sp.getInt(key, -1);
        sp.edit().putInt(key, value).apply();
        return value;
    }

    /** Reads the value (-1 when missing) when value is -1, removes it when value is -2930, else writes it. */
    public static long longPref(Context context, String key, long value) {
        SharedPreferences sp = prefs(context);
        if (value == -1L)
            return sp.getLong(key, -1L);
        if (value == -2930L)
            sp.edit().remove(key).apply();
        else
            sp.edit().putLong(key, value).apply();
        return value;
    }

    /** Reads the set when value is null, else writes it. */
    public static Set<String> stringSetPref(Context context, String key, HashSet<String> value) {
        SharedPreferences sp = prefs(context);
        if (value == null)
            return sp.getStringSet(key, null);
        sp.edit().putStringSet(key, value).apply();
        return value;
    }

    public static void showMessage(Context context, String title, String message) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new DismissListener()).show();
    }

    /** As showMessage; OK puts the focus back on focusAfter, when given. */
    public static void showMessage(Context context, String title, String message, EditText focusAfter) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("OK", new FocusOnDismissListener(focusAfter)).show();
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The MIME type of a file name or path by its extension, or null when it is unknown. */
    public static String getMimeType(String name) {
        int dot = name.lastIndexOf('.');
        if (dot < 0 || name.indexOf('/', dot) >= 0)
            return null;
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
