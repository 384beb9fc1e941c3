/*
 * Static file helpers: copying streams, assets and files; creating, checking and deleting files
 * and directories; reading assets and raw resources as text or HTML; listing files by suffix; and
 * saving or loading Java-serialized objects. getFile and getDir create missing directories on the
 * way, and copyAssets, copyFile(String, String) and writeObject go through getFile, so the target
 * file exists before a stream opens it. There are two copy routines: a 1 KB one that closes both
 * streams on success, and a 16 KB buffered one that counts bytes and closes in finally. Most
 * methods print and swallow failures, while readObject, writeObject and the 16 KB copy rethrow
 * them unchecked.
 */
package com.veldevan.common.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.fentaria.loglib.Ilog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.xml.sax.XMLReader;

public class ILFileUtils {

    public static void copyAssets(Context ctx, String assetsFileName, String filePathName) {
        try {
            // If getFile returns null, the FileOutputStream constructor throws, and the catch
            // below only prints the exception.
            InputStream is = ctx.getAssets().open(assetsFileName);
            FileOutputStream fos = new FileOutputStream(getFile(filePathName));
            // Because fos is a FileOutputStream, this call resolves to the 1 KB overload, not the
            // OutputStream one.
            copyFile(is, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFile(String path, String fileName) {
        try {
            FileInputStream fileInputStream = new FileInputStream(path);
            FileOutputStream fileOutputStream = new FileOutputStream(getFile(fileName));
            copyFile(fileInputStream, fileOutputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes both streams itself after flushing, so callers must not use them afterwards.
     */
    public static void copyFile(InputStream is, FileOutputStream fos) {
        try {
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建根缓存目录
     */
    public static boolean createDir(@NonNull String filePath) {
        // True if anything already exists at the path, even a regular file, or if mkdirs created
        // the directory.
        File file = new File(filePath);
        return !file.exists() ? (file.mkdirs() ? true : false) : (file.exists() ? true : false);
    }

    public static boolean isExist(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static boolean createDirDirectory(String directoryPath) {
        File dir = new File(directoryPath);
        if (!dir.exists()) {
            return dir.mkdirs();
        }

        return true;
    }

    /**
     * Only builds a File object; nothing is created on disk.
     */
    public static File createFile(String directoryPath, String fileName) {
        return new File(directoryPath, fileName);
    }

    public static RandomAccessFile createRAFile(String directoryPath, String fileName) {
        try {
            // "rwd" creates the file if missing and writes content updates synchronously to the
            // device. Null is returned when the file cannot be opened.
            return new RandomAccessFile(createFile(directoryPath, fileName), "rwd");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean delete(String dirPath, String name) {
        return new File(dirPath, name).delete();
    }

    /**
     * 递归删除文件夹下的所有内容及自身。
     */
    public static void deleteDir(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        if (f.isDirectory()) {
            // listFiles gives null for an unreadable directory; the method then stops without
            // deleting f itself.
            File[] files = f.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                deleteDir(file);
            }
        }
        f.delete();
    }

    public static boolean fileExists(String dirPath, String name) {
        return new File(dirPath, name).exists();
    }

    /**
     * Returns the File even when mkdirs fails; null only for a null or empty path.
     */
    public static File getDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Falls back to the raw input when getDir gives null, so a null path comes back as null.
     */
    public static String getDirPath(String path) {
        File file = getDir(path);
        return file != null ? file.getAbsolutePath() : path;
    }

    public static String getDiskCacheDir(Context context) {
        String cachePath = "";
        if (context == null) return "";
        // External cache is chosen when storage is mounted or not removable; otherwise internal
        // cache. The result is "" if the chosen directory is null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null)
                cachePath = context.getExternalCacheDir().getPath();
        } else {
            if (context.getCacheDir() != null)
                cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * An existing file is returned untouched. Otherwise the parent is created, then an empty file;
     * null is returned if createNewFile fails or reports the file already there.
     */
    public static File getFile(String filePathName) {
        File file = new File(filePathName);
        if (file.exists()) {
            return file;
        } else {
            if (file.getParentFile() != null && !file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
        }
        try {
            if (file.getParentFile().exists()) {
                if (file.createNewFile()) {
                    return file;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getNewFileName(String filename) {
        String newFileName = null;
        if (filename != null && !filename.trim().equals("")) {
            // "clip.mp4" becomes "clip_yyyyMMddHHmmss.mp4". A name without a dot gives null.
            int dotS = filename.lastIndexOf(".");
            if (dotS != -1) {
                newFileName = filename.substring(0, dotS);
                newFileName += "_";
                String timeString = ILTimeUtils.getNowDate("yyyyMMddHHmmss");
                newFileName += timeString;
                newFileName += filename.substring(dotS);
            }
        }
        return newFileName;
    }

    public static String getOriginalFundData(Context ctx, String assetsFileName) {
        try {
            InputStream is = ctx.getAssets().open(assetsFileName);
            return convertStreamToString(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String convertStreamToString(InputStream is) {
        String text = null;
        try {
            // The "\A" delimiter matches only at input start, so the whole stream is one token; an
            // empty stream yields null.
            Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
            text = s.hasNext() ? s.next() : null;
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text;
    }

    public static String getRawTxt(Resources resource, int id) {
        if (id < 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        InputStream is = resource.openRawResource(id);
        InputStreamReader ir = new InputStreamReader(is);
        BufferedReader reader = new BufferedReader(ir);
        String line = null;
        try {
            // Lines are appended without separators, so the result has no line breaks.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

    public static Spanned getRawTxtHTML(Resources resource, int id) {
        // Unknown tags go to CustomerTagHandler, which does nothing with them.
        return HtmlCompat.fromHtml(getRawTxt(resource, id), HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS, null, new CustomerTagHandler());
    }

    public static long getSDCardAvailableSize() {
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // Result in megabytes: 262,144 free blocks of 4,096 bytes is 1,073,741,824 bytes, which
        // gives 1024.
        return availableBlocks * blockSize / 1024 / 1024;
    }

    public static String getSDDirPath(String path) {
        String file = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + path;
        return getDirPath(file);
    }


    public static boolean isSDCardValid() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Walks depth-first through subdirectories. The suffix match is case-sensitive, so ".mp4"
     * skips "A.MP4". A null files array throws.
     */
    public static List<File> readAllFile(File[] files, String fileSuffix) {

        List<File> fs = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                if (file.getName().endsWith(fileSuffix)) {
                    Log.i("TAG", "readAllFile: " + file.toString());
                    fs.add(file);
                }
            } else if (file.isDirectory()) {
                File[] childFiles = file.listFiles();
                if (childFiles != null) {
                    fs.addAll(readAllFile(childFiles, fileSuffix));
                }
            }
        }

        return fs;
    }

    public static Object readObject(String path) {
        if (path == null || path.trim().equals("")) {
            return null;
        }
        // A missing or empty file yields null; nothing is created on disk when reading.
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        Object obj = null;
        try {
            // Any failure, including ClassNotFoundException, reaches the caller unchecked through
            // sneakyThrow.
            ObjectInputStream ois = new ObjectInputStream(new FileInputStream(file));
            obj = ois.readObject();
            ois.close();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
        return obj;
    }

    public static boolean writeObject(String path, Object obj) {
        if (path == null || path.trim().equals("") || obj == null) {
            return false;
        }
        // getFile returns an existing file as is, and FileOutputStream then truncates it, so
        // earlier content is overwritten.
        File file = ILFileUtils.getFile(path);
        if (file == null) {
            return false;
        }
        try {
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
            oos.writeObject(obj);
            oos.close();
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean delete(String filePath) {
        File file = new File(filePath);
        return file.delete();
    }

    public static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // Close failures are logged, not thrown, so cleanup never masks an earlier result.
            Ilog.e(Ilog.class.getSimpleName(), " close error:" + Log.getStackTraceString(e));
        }
    }

    public static void closeSilently(Closeable closeable) {
        close(closeable);
    }

    public static long copyFile(InputStream inputStream, OutputStream outputStream) {
        // Returns 0 without closing anything when either stream is null.
        if (inputStream == null || outputStream == null) {
            return 0;
        }

        BufferedOutputStream out = null;
        BufferedInputStream in = null;
        try {
            final int BUFFER_SIZE = 16 * 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            long len = 0;
            int l;

            in = new BufferedInputStream(inputStream);
            out = new BufferedOutputStream(outputStream);
            // The count is the sum of the read sizes; reads of 16,384, 16,384 and 7,232 bytes give
            // 40,000.
            while ((l = in.read(buffer)) != -1) {
                out.write(buffer, 0, l);
                len += l;
            }
            out.flush();
            return len;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        } finally {
            // Runs on success and failure alike; closing the buffered wrappers also closes the
            // streams passed in.
            close(in);
            close(out);
        }
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // At each call site T is inferred as RuntimeException, and the cast is erased at runtime,
        // so the original checked throwable is thrown unchanged. The RuntimeException return type
        // lets callers write "throw sneakyThrow(t)" to satisfy the compiler.
        throw (T) t;
    }

    /**
     * 自定义tag处理
     */
    @SuppressWarnings("ALL")
    static class CustomerTagHandler implements Html.TagHandler {

        /**
         * The empty body drops every unknown tag while keeping the text between its open and close
         * markers.
         */
        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        }


    }

}
