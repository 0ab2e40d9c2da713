package app.download;

import android.text.Spanned;

import com.elbedex.facebook.R;

/**
 * Display fields of one download; -1 marks id, progress and status as unset.
 */
public class DownloadState {
    public boolean isSelected;
    public boolean canResume;
    public String speedLabel;
    public String timeLeftText;
    public String speedText;
    public Spanned htmlDescription;
    public String fileName;
    public boolean inProgress;
    public boolean isHighlighted;
    public long id = -1;
    public int progress = -1;
    public int status = -1;
    public int icon = R.drawable.fxdl_ic_file_d;
}
