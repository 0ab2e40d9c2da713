/*
 * Plain data holder pairing raw JSON with a title and url.
 */
package app.ads;

import org.json.JSONObject;

public class MediaInfo {
    public JSONObject json;
    public String title, url;
}
