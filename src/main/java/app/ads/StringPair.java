/*
 * Mutable pair of two strings named key and value, with no other behaviour.
 */
package app.ads;

public class StringPair {
    public String key, value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
