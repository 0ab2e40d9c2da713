package app.download;

import android.text.Spanned;

import com.elbedex.facebook.R;

/**
 * Display fields of one download; -1 marks id, threadCount and percent as unset.
 */
public class DownloadState {
    public boolean resumable;
    public boolean paused;
    public String filePath;
    public String fileName;
    public String speedText;
    public Spanned error;
    public String statusText;
    public boolean finished;
    public boolean sortTime;
    public long id = -1;
    public int threadCount = -1;
    public int percent = -1;
    public int icon = R.drawable.fxdl_ic_file_d;
}
