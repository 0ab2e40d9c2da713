// Stand-in for the ffmpeg wrapper's response handler (nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler,
// shrunk to e.a.a.c): the callbacks FfmpegExecutor.execute reports to, each empty by default.
package ffmpeg;

public class ExecuteBinaryResponseHandler {

    /** Called before the binary starts. */
    public void onStart() {
    }

    /** Called with each line the binary prints while it runs. */
    public void onProgress(String message) {
    }

    /** Called with the binary's whole output when it exits with status 0. */
    public void onSuccess(String message) {
    }

    /** Called with the binary's whole output (or the start error) when it fails. */
    public void onFailure(String message) {
    }

    /** Called last, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
