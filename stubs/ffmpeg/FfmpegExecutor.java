// Stand-in for the ffmpeg wrapper (nl.bravobit.ffmpeg.FFmpeg, shrunk to e.a.a.h): execute hands its
// arguments to the host's ffmpeg binary (Debian's /usr/bin/ffmpeg) in a separate process and reports
// the outcome to the handler on the main thread, as the wrapper does.
package ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class FfmpegExecutor {

    private static FfmpegExecutor instance;

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The Context is ignored here, while the bravobit wrapper keeps it to find the ffmpeg binary
     * it ships in the app's files.
     */
    public static synchronized FfmpegExecutor getInstance(Context context) {
        if (instance == null) {
            instance = new FfmpegExecutor();
        }
        return instance;
    }

    /** The ffmpeg binary on the PATH, or /usr/bin/ffmpeg. */
    public static File findBinary() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File file = new File(dir, "ffmpeg");
                if (file.isFile() && file.canExecute()) {
                    return file;
                }
            }
        }
        return new File("/usr/bin/ffmpeg");
    }

    /** True when an executable ffmpeg binary is there. */
    public boolean isSupported() {
        // This only checks for a host binary, whereas the wrapper also checks the device's CPU
        // architecture.
        File binary = findBinary();
        return binary.isFile() && binary.canExecute();
    }

    /**
     * Runs ffmpeg with the arguments on a thread of its own. The handler hears onStart, onProgress
     * for each output line, onSuccess or onFailure with the whole output, then onFinish.
     */
    public void execute(final String[] cmd, final ExecuteBinaryResponseHandler handler) {
        // Nothing is returned here, while the wrapper's execute returns a task that can be polled
        // or killed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    ArrayList<String> command = new ArrayList<>();
                    command.add(findBinary().getAbsolutePath());
                    command.addAll(Arrays.asList(cmd));
                    ProcessBuilder builder = new ProcessBuilder(command);
                    builder.redirectErrorStream(true);
                    Process process = builder.start();
                    // Nothing is typed in: a prompt (e.g. overwrite?) reads end of input.
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append("\n");
                        final String progress = line;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    reader.close();
                    success = process.waitFor() == 0;
                } catch (IOException e) {
                    output.append(e.getMessage());
                    success = false;
                } catch (InterruptedException e) {
                    output.append("Interrupted");
                    success = false;
                }
                final boolean ok = success;
                post(new Runnable() {
                    @Override
                    public void run() {
                        String message = output.toString().trim();
                        if (ok) {
                            handler.onSuccess(message);
                        } else {
                            handler.onFailure(message);
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
