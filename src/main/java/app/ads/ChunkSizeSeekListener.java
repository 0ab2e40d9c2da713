/*
 * Updates a label with the chunk size as its seek bar moves; no value is saved here.
 */
package app.ads;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ChunkSizeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final int minChunkSize;
    public final TextView chunkLabel;

    public ChunkSizeSeekListener(int minChunkSize, TextView chunkLabel) {
        this.minChunkSize = minChunkSize;
        this.chunkLabel = chunkLabel;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String chunkStr;
        // Below minChunkSize the label shows a symbol instead of a size. For example, with a
        // minimum of 100, progress 50 shows the symbol and progress 512 shows "512 KB".
        if (progress < minChunkSize) {
            chunkStr = "\u221e";
        } else {
            chunkStr = progress + " KB";
        }

        chunkLabel.setText("Download chunks size: " + chunkStr);
    }

    @Override
    public void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
