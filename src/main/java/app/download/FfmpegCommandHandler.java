/*
 * Handles callbacks from an ffmpeg run for one download and finishes or aborts that download when
 * the run ends. onFailure only records the message, and onFinish then decides what to do. With a
 * recorded error, it deletes any output at filePath and aborts with that error. Otherwise it
 * deletes the main and "extra" part files, sets stage to "extra_exit" and finishes with filePath.
 */
package app.download;

import ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;

public final class FfmpegCommandHandler extends ExecuteBinaryResponseHandler {

    public final String filePath;
    public final DownloadTask downloader;
    public String errorMessage = null;

    public FfmpegCommandHandler(String filePath, DownloadTask downloader) {
        this.filePath = filePath;
        this.downloader = downloader;
    }

    @Override
    public void onSuccess(String message) {
    }

    @Override
    public void onFinish() {
        if(errorMessage != null){
            File ffmpegFile = new File(filePath);
            if(ffmpegFile.exists())
                ffmpegFile.delete();
            downloader.setError(errorMessage);
            downloader.abort();
        } else {
            // merge succeeded: drop the separate parts
            DownloadInfo info = downloader.state;
            File sourceFile = new File(DownloadTask.getPartPath(info.downloadId, null));
            File extraFile = new File(DownloadTask.getPartPath(info.downloadId, "extra"));
            if(sourceFile.exists()) sourceFile.delete();
            if(extraFile.exists()) extraFile.delete();
            downloader.stage = "extra_exit";
            downloader.finishDownload(filePath);
        }
    }

    @Override
    public void onFailure(String message) {
        // The message is stored rather than acted on here; onFinish reads it to choose the abort
        // path.
        errorMessage = "FFMpeg Error - " + message;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(String message) {
    }
}
