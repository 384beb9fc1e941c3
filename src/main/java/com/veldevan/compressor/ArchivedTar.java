/*
 * Packs files and directory trees into a TAR archive and unpacks one back into a directory, using
 * Apache Commons Compress streams. doArchived opens the output and lets dfs walk the inputs
 * recursively. doUnArchiver reads the entries in order, skips any that resolve outside the output
 * directory, and recreates directories and file contents.
 */
package com.veldevan.compressor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;

/**
 * TAR归档
 */
public final class ArchivedTar extends Archived {

    /**
     * Recursively writes fileArr into taos; basePath is the slash-terminated entry prefix of the
     * current directory, empty at the top level, so directory docs holding a.txt yields entry
     * docs/a.txt.
     */
    private void dfs(File[] fileArr,TarArchiveOutputStream taos,String basePath)throws IOException{
        byte[] buffer = new byte[1024];

        for (File file: fileArr) {
            if (file.isFile()){
                FileInputStream fis = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(fis);

                TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(basePath + file.getName());
                // The size must be in the entry header before putArchiveEntry, and exactly that
                // many bytes written before closeArchiveEntry.
                tarArchiveEntry.setSize(file.length());
                taos.putArchiveEntry(tarArchiveEntry);

                int count;
                while ((count = bis.read(buffer)) > 0) {
                    taos.write(buffer, 0, count);
                }
                bis.close();
                taos.closeArchiveEntry();
            }else{
                File[] newfile = file.listFiles();
                // listFiles returns null when the path is not a readable directory, such as a
                // missing file, so such items are skipped without an entry.
                if (newfile == null) continue;
                String newname = basePath + file.getName() + "/";
                // An empty directory would otherwise leave no trace in the archive, so it gets its
                // own slash-terminated entry.
                if (newfile.length<=0){
                    TarArchiveEntry tarArchiveEntry = new TarArchiveEntry(newname);
                    taos.putArchiveEntry(tarArchiveEntry);
                    taos.closeArchiveEntry();
                }else{
                    dfs(newfile,taos,newname);
                }

            }
        }
    }
    @Override
    public final void doArchived(File[] editFileArr,String outPath) throws IOException {
        FileOutputStream fos = new FileOutputStream(outPath);
        BufferedOutputStream bos = new BufferedOutputStream(fos);

        TarArchiveOutputStream taos = new TarArchiveOutputStream(bos);
        dfs(editFileArr,taos,"");
        taos.flush();
        // close writes the TAR end-of-archive blocks and closes the buffered and file streams
        // beneath it.
        taos.close();
    }

    @Override
    public void doUnArchiver(File file, String outputDirectory, String type) throws IOException {
        byte[] bytes = new byte[1024];
        FileInputStream fis = new FileInputStream(file);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
        TarArchiveInputStream tarArchiveInputStream = new TarArchiveInputStream(bufferedInputStream);
        TarArchiveEntry tarArchiveEntry = null;
        String canonicalOutputDirectory = new File(outputDirectory).getCanonicalPath();

        while ((tarArchiveEntry = tarArchiveInputStream.getNextTarEntry()) != null){
            File outFile = new File(outputDirectory + "/" + tarArchiveEntry.getName());
            // skip entries that would be written outside the output directory
            String canonicalOutPath = outFile.getCanonicalPath();
            // Comparing canonical paths with a separator appended stops both ../ escapes and
            // sibling prefixes such as out2 matching out.
            if (!canonicalOutPath.equals(canonicalOutputDirectory)
                    && !canonicalOutPath.startsWith(canonicalOutputDirectory + File.separator)) {
                continue;
            }
            //是文件夹
            if (tarArchiveEntry.isDirectory()){
                outFile.mkdirs();
            }else{
                //是文件
                File par = outFile.getParentFile();
                // Parents are created here because an archive may list a file before, or without,
                // its directory entry.
                if (!par.exists()){
                    par.mkdirs();
                }

                FileOutputStream fos = new FileOutputStream(outFile);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fos);

                int size = 0;
                // The TAR stream's read returns -1 at the end of the current entry, not of the
                // whole archive.
                while ((size = tarArchiveInputStream.read(bytes))!= -1){
                    bufferedOutputStream.write(bytes,0,size);
                }

                bufferedOutputStream.flush();
                bufferedOutputStream.close();
            }

        }

        tarArchiveInputStream.close();

    }
}
