/*
 * One download choice parsed from JSON by QualityAdapter.
 */
package app.ads;

public class VideoOption {
    public String name;
    public String quality;
    public String url;
    public String urlExtra;
    public boolean isSimpleHd;
}
