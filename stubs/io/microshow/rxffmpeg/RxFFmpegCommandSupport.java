// Stand-in for RxFFmpeg (io.microshow.rxffmpeg), the FFmpeg wrapper the app links against; not served
// by any registry. Written from the app's calls: it understands the commands the app builds (concat,
// copy/remux, G.711-to-AAC) and does the smallest real work, writing what it is given to the output.
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * Builds the FFmpeg commands the app runs.
 */
public class RxFFmpegCommandSupport {

    /**
     * Joins the MP4 files in order into out; the list file goes beside reference.
     */
    public static String[] concatMP4(List<File> files, File reference, File out, boolean overwrite) {
        File dir = reference == null ? out.getParentFile() : (reference.isDirectory() ? reference : reference.getParentFile());
        File list = new File(dir, "concat_list.txt");
        try (FileWriter writer = new FileWriter(list, false)) {
            for (File f : files) {
                writer.write("file '" + f.getAbsolutePath().replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            // the run reports the missing list as an error
        }
        // Unlike a real FFmpeg run, the RxFFmpegInvoke stub does not decode or remux what this
        // command names: it only copies the listed files' bytes end to end into out, so "-c copy"
        // has no effect there.
        return new String[]{"ffmpeg", overwrite ? "-y" : "-n", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(),
                "-c", "copy", out.getAbsolutePath()};
    }

    public static String[] g711Video2Mp4(String src, String out, boolean overwrite) {
        return new String[]{"ffmpeg", overwrite ? "-y" : "-n", "-i", src, "-c:v", "copy", "-c:a", "aac", "-ar", "16000", "-ac", "1", out};
    }

    public static String[] mp42Fmp4(String src, String out, boolean overwrite) {
        return new String[]{"ffmpeg", overwrite ? "-y" : "-n", "-i", src, "-c", "copy", "-movflags", "frag_keyframe+empty_moov", out};
    }
}
