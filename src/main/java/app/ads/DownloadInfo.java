/*
 * Plain data holder pairing raw JSON with title, quality, url and video fields.
 */
package app.ads;

import org.json.JSONObject;

public class DownloadInfo {
    public JSONObject json;
    public String title, quality, url;
    public String thumbnail;
    public String duration;
    public String videoId;
}
