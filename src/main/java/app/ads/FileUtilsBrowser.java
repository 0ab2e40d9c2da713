package app.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.elbedex.facebook.R;
import com.elbedex.facebook.rokhwv.WvrokhActivityS;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Part of FileUtils while the areas are written apart; merged into FileUtils afterwards. */
public class FileUtilsBrowser extends FileUtilsDownload {

    /**
     * A custom HTTP request asked for by the page's script: cookie is sent as the Cookie header,
     * method defaults to GET, data is sent as the body, and id is handed back with the answer.
     */
    public static class RequestData {
        public String cookie;
        public HashMap<String, String> headers;
        public String method;
        public String data;
        public String id;
    }

    public static boolean startsWith(String str, String prefix, boolean ignoreCase) {
        if (!ignoreCase)
            return str.startsWith(prefix);
        return str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Requests url off the UI thread, then hands the answer to the page's script by calling the
     * function named callbackId with one object: {id, status, data, error}. status is the HTTP
     * code, or -1 when no answer came (error then holds the reason). resultCallback gets what the
     * call returns and may be null.
     */
    public static AsyncTask requestUrl(final WvrokhActivityS activity, final String url, final String callbackId,
                                       final RequestData request, final ValueCallback<String> resultCallback) {
        AsyncTask<Void, Void, JSONObject> task = new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                JSONObject answer = new JSONObject();
                HttpURLConnection connection = null;
                try {
                    if (request != null) answer.put("id", request.id);
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    if (request != null) {
                        if (request.method != null) connection.setRequestMethod(request.method);
                        if (request.cookie != null) connection.setRequestProperty("Cookie", request.cookie);
                        if (request.headers != null) {
                            for (Map.Entry<String, String> header : request.headers.entrySet())
                                connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                        if (request.data != null) {
                            connection.setDoOutput(true);
                            OutputStream out = connection.getOutputStream();
                            out.write(request.data.getBytes("UTF-8"));
                            out.close();
                        }
                    }
                    int status = connection.getResponseCode();
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1)
                            body.write(buffer, 0, read);
                        in.close();
                    }
                    answer.put("status", status);
                    answer.put("data", body.toString("UTF-8"));
                } catch (Exception e) {
                    try {
                        answer.put("status", -1);
                        answer.put("error", String.valueOf(e.getMessage()));
                    } catch (JSONException ignored) {
                    }
                } finally {
                    if (connection != null) connection.disconnect();
                }
                return answer;
            }

            @Override
            protected void onPostExecute(JSONObject answer) {
                if (activity.isFinishing() || activity.webView == null) return;
                activity.webView.evaluateJavascript(callbackId + "(" + answer.toString() + ");", resultCallback);
            }
        };
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The quality chooser: one radio row for each entry of formats; Download needs a choice and
     * then opens the download dialog for it (DialogShowListener).
     */
    public static void onDownloadOptions(Context context, String from, JSONArray formats) {
        View layout = LayoutInflater.from(context).inflate(R.layout.approkh_dl_options_dia_s, null);
        RecyclerView recyclerView = layout.findViewById(R.id.dl_options_rv);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select a quality");
        builder.setView(layout);
        builder.setPositiveButton("Download", null);
        builder.setNegativeButton("Cancel", new DismissListener());
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogShowListener(context, recyclerView, formats, dialog, from));
        dialog.show();
    }
}
