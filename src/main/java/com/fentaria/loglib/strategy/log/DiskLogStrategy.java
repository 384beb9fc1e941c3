/*
 * Writes log lines for accepted priorities into files under a log folder through PrinterUtils, and
 * prunes that folder when constructed. Configuration comes only from Builder, whose defaults give
 * folder "xlog" relative to the disk cache, segment 24, an offset of 28,800,000 ms (8 hours) and
 * the levels ERROR and WTF. removeFileByTime uses getDirAllFile, which lists and sorts by
 * modification time, and deleteFile2 to remove each entry a day old or older. Writes lock on
 * DiskLogStrategy.class, which LogcatLogStrategy also uses, so disk and console output never run
 * at the same time.
 */
package com.fentaria.loglib.strategy.log;

import com.fentaria.loglib.XLog;
import com.fentaria.loglib.utils.FileUtils;
import com.fentaria.loglib.utils.PrinterUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiskLogStrategy implements ILogStrategy {

    private String mLogDir;
    private boolean mAbsolutePath;
    private String mLogPrefix;
    private int mLogSegment;
    private long mZoneOffset;
    private List<String> mLogLevels;

    public DiskLogStrategy(Builder builder){
        mLogDir = builder.logDir;
        mAbsolutePath = builder.absolutePath;
        mLogPrefix = builder.logPrefix;
        mLogSegment = builder.logSegment;
        mZoneOffset = builder.zoneOffset;
        mLogLevels = builder.logLevels;
        // Pruning happens only here, once per built strategy, not on each write.
        removeFileByTime(getLogDirPath());
    }

    public void removeFileByTime(String tartDir){
        File dirFile = new File(tartDir);
        List<File> allFiles = getDirAllFile(dirFile);
        long day = 1 ;//保留一天的日志
        // Formatting and then parsing with minute precision drops seconds and milliseconds from
        // both times before they are compared.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        Date last = new Date(System.currentTimeMillis());
        try {
            // If this parse fails, last keeps the unrounded current time and pruning still
            // continues.
            last= sdf.parse(sdf.format(new Date(System.currentTimeMillis())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        for(File f: allFiles){
            try {
                Date fileTime= sdf.parse(sdf.format(new Date(f.lastModified())));
                // Integer division gives whole days. A file modified 25 hours ago gives 1 and is
                // deleted, while one modified 23 hours ago gives 0 and is kept.
                long diff = (last.getTime() - fileTime.getTime()) / (1000 * 60 * 60 * 24);
                if(day <= diff){
                    deleteFile2(f);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Recurses into directories and deletes their contents before the directory itself, because a
     * non-empty directory cannot be deleted.
     */
    public static void deleteFile2(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File file1 : files) {
                deleteFile2(file1);
            }
            file.delete();  //如要保留文件夹，只删除文件，请注释这行
        } else if (file.exists()) {
            file.delete();
        }
    }

    public static void fileSortByTime(List<File> files) {
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Returns only the sign of the long difference rather than casting it to int,
                // which could overflow and flip the order. The result is oldest first.
                long diff = f1.lastModified() - f2.lastModified();
                if (diff < 0) {
                    return -1;
                } else if (diff > 0) {
                    return 1;
                }
                return 0;
            }

        });
    }

    public static List<File> getDirAllFile(File fileDirs) {
        List<File> list = new ArrayList<>();
        File[] files = fileDirs.listFiles();
        // listFiles returns null when the path is missing or is not a directory; that gives an
        // empty list, so pruning does nothing.
        if(files == null ){
            return list;
        }
        Collections.addAll(list, files);
        fileSortByTime(list);
        return list;
    }


    public static class Builder{

        String logDir;

        boolean absolutePath;

        String logPrefix;

        int logSegment;

        long zoneOffset;

        List<String> logLevels;

        private Builder(){
            logDir = "xlog";
            absolutePath = false;
            logPrefix = "";
            logSegment = 24;
            // 1000 * 60 * 60 * 8 = 28,800,000 ms; the L suffix makes the stored value a long.
            zoneOffset = 1000 * 60 * 60 * 8L;
            logLevels = new ArrayList<>();
            logLevels.add("ERROR");
            logLevels.add("WTF");
        }

        public DiskLogStrategy build(){
            return new DiskLogStrategy(this);
        }

        public String getLogDir() {
            return logDir;
        }

        public List<String> getLogLevels() {
            return logLevels;
        }

        public String getLogPrefix() {
            return logPrefix;
        }

        public int getLogSegment() {
            return logSegment;
        }

        public long getZoneOffset() {
            return zoneOffset;
        }

        public boolean isAbsolutePath() {
            return absolutePath;
        }

        public Builder setAbsolutePath(boolean absolutePath) {
            this.absolutePath = absolutePath;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder setLogLevels(String... logLevels) {
            // Arrays.asList gives a fixed-size list backed by the array; the strategy only reads
            // it with contains.
            setLogLevels(Arrays.asList(logLevels));
            return this;
        }

        public Builder setLogLevels(List<String> logLevels) {
            this.logLevels = logLevels;
            return this;
        }

        public Builder setLogPrefix(String logPrefix) {
            this.logPrefix = logPrefix;
            return this;
        }

        public Builder setLogSegment(int logSegment) {
            this.logSegment = logSegment;
            return this;
        }

        public Builder setZoneOffset(long zoneOffset) {
            this.zoneOffset = zoneOffset;
            return this;
        }
    }

    public static Builder  newBuilder(){
        return new Builder();
    }

    public String getLogDirPath() {
        if(mAbsolutePath){
            return mLogDir;
        }
        // A relative folder is resolved through FileUtils.getDiskCacheDir with XLog's context, so
        // XLog must already be initialized.
        return FileUtils.getDiskCacheDir(XLog.getContext(), mLogDir);
    }


    @Override
    public void log(String priority, String tag, String message) {
        // Priorities are matched as exact strings against the configured list, so a priority
        // missing from it is dropped silently.
        if(mLogLevels.contains(priority)){
            synchronized(DiskLogStrategy.class){
                // Tag and message are joined with no separator before being written.
                String msg =tag+message;
                PrinterUtils.printFile(getLogDirPath(),mLogPrefix,mLogSegment,mZoneOffset,msg);
            }
        }
    }
}
