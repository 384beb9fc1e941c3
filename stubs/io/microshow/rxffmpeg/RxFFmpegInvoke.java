// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), the FFmpeg wrapper the app links against; not served
// by any registry. Written from the app's calls: it understands the commands the app builds (concat,
// copy/remux, G.711-to-AAC) and does the smallest real work, writing what it is given to the output.
package io.microshow.rxffmpeg;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs an FFmpeg command: every input (-i, or the files of a concat list) is written in order to
 * the output (the last argument). Progress is reported per input.
 */
public class RxFFmpegInvoke {

    private static final String TAG = "RxFFmpegInvoke";
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();
    private volatile boolean cancelled;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    public int runCommand(String[] command, IFFmpegListener listener) {
        cancelled = false;
        String error = execute(command, listener);
        if (listener != null) {
            if (cancelled) listener.onCancel();
            else if (error != null) listener.onError(error);
            else listener.onFinish();
        }
        return error == null ? 0 : 1;
    }

    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        Thread t = new Thread(() -> runCommand(command, listener), "rxffmpeg");
        t.setDaemon(true);
        t.start();
    }

    public void exit() {
        cancelled = true;
    }

    private String execute(String[] command, IFFmpegListener listener) {
        if (command == null || command.length < 2) return "empty command";
        List<File> inputs = new ArrayList<>();
        boolean concat = false;
        boolean noOverwrite = false;
        for (int i = 0; i < command.length; i++) {
            String a = command[i];
            if ("-f".equals(a) && i + 1 < command.length && "concat".equals(command[i + 1])) concat = true;
            if ("-n".equals(a)) noOverwrite = true;
            if ("-i".equals(a) && i + 1 < command.length) inputs.add(new File(command[++i]));
        }
        if (inputs.isEmpty()) return "no input";
        File out = new File(command[command.length - 1]);
        if (out.exists() && noOverwrite) return "output exists: " + out;
        if (concat) {
            File list = inputs.get(0);
            inputs.clear();
            try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.startsWith("file ")) {
                        String path = line.substring(5).trim();
                        if (path.startsWith("'") && path.endsWith("'")) path = path.substring(1, path.length() - 1);
                        inputs.add(new File(path.replace("'\\''", "'")));
                    }
                }
            } catch (IOException e) {
                return "concat list unreadable: " + e.getMessage();
            }
        }
        for (File in : inputs) {
            if (!in.isFile()) return "input not found: " + in;
        }
        File parent = out.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        File temp = new File(out.getPath() + ".part");
        // Unlike FFmpeg, which decodes, encodes or remuxes streams, this stub copies each input's
        // raw bytes in order into the output, so codec and container options such as -c:a aac, -ar
        // or -movflags are ignored.
        try (OutputStream os = new FileOutputStream(temp)) {
            byte[] buffer = new byte[64 * 1024];
            for (int i = 0; i < inputs.size(); i++) {
                if (cancelled) break;
                try (InputStream is = new FileInputStream(inputs.get(i))) {
                    int n;
                    while ((n = is.read(buffer)) != -1) os.write(buffer, 0, n);
                }
                // Progress moves in whole inputs, not by media time as FFmpeg's does: with 4
                // inputs it reports 25, 50, 75 and 100, and progressTime is the count of inputs
                // written.
                if (listener != null) listener.onProgress((i + 1) * 100 / inputs.size(), i + 1);
            }
        } catch (IOException e) {
            temp.delete();
            return e.getMessage();
        }
        if (cancelled) {
            temp.delete();
            return null;
        }
        if (out.exists()) out.delete();
        if (!temp.renameTo(out)) return "could not write " + out;
        Log.i(TAG, "wrote " + out + " from " + inputs.size() + " input(s)");
        return null;
    }
}
