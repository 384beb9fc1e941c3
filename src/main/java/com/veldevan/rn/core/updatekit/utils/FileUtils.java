/*
 * Extracts a zip into its own folder entry by entry, stopping at any entry whose resolved path
 * leaves that folder, and deletes a file or a whole folder tree recursively. Results come back as
 * int codes or booleans rather than exceptions.
 */
package com.veldevan.rn.core.updatekit.utils;

import com.fentaria.loglib.Ilog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacking a downloaded plug-in bundle (a zip) next to itself, and removing the zip afterwards.
 */
public class FileUtils {

    private static final String TAG = "RNFileUtils";

    /**
     * Unzips zipPath into the folder the zip lies in. Returns 0 when every entry was written,
     * -1 when the zip is missing or can't be read, -2 for an entry that would land outside the
     * folder.
     */
    public static int decompression(String zipPath) {
        File zipFile = new File(zipPath);
        File targetDir = zipFile.getParentFile();
        if (!zipFile.isFile() || targetDir == null) {
            return -1;
        }
        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile))) {
            // The trailing separator makes the prefix test exact: with base /a/b/, a sibling path
            // such as /a/bc/x fails startsWith, whereas a bare /a/b would let it pass.
            String basePath = targetDir.getCanonicalPath() + File.separator;
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                // Canonical paths resolve ".." parts, so an entry named ../x resolves above the
                // folder and stops the whole unpack at once; files already written stay in place.
                if (!out.getCanonicalPath().startsWith(basePath)) {
                    Ilog.e(TAG, "decompression: entry outside the folder " + entry.getName());
                    return -2;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // zis.read returns -1 at the end of the current entry, not the end of the archive,
                // so each entry gets its own copy loop.
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    while ((len = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }
                }
            }
            return 0;
        } catch (IOException e) {
            Ilog.e(TAG, "decompression " + zipPath + ": " + e);
            return -1;
        }
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        // A null path returns false without touching the file system.
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        // Children are deleted first because File.delete fails on a non-empty directory; their
        // results are ignored and only the top path's outcome is returned.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        // Counts as success when the delete worked or the path no longer exists, so a path that
        // never existed returns true.
        return file.delete() || !file.exists();
    }

}
