/*
 * Result of a URL probe: error, resolved source URL, title, readiness.
 */
package app.download;

public class ProbeResult {
    public String error;
    public String sourceUrl;
    public String title;
    public boolean ready;

    public ProbeResult(String str) {
        this.sourceUrl = str;
    }
}
