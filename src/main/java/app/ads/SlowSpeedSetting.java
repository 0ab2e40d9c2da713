/*
 * Holds one speed option (a thread count, a chunk size in bytes and a selected flag), and its
 * static getters read those fields from a given instance.
 */
package app.ads;

// simple POJO
public class SlowSpeedSetting {

    public int threads;
    public int chunkBytes;
    public boolean selected;

    public SlowSpeedSetting(int threads, int chunkBytes, boolean selected) {
        this.threads = threads;
        this.chunkBytes = chunkBytes;
        this.selected = selected;
    }

    public static int getThreads(SlowSpeedSetting setting) {
        return setting.threads;
    }

    public static int getChunkBytes(SlowSpeedSetting setting) {
        return setting.chunkBytes;
    }
}
