/*
 * Abstract archiver contract: pack an array of files into one archive at a path, and unpack an
 * archive into a directory.
 */
package com.veldevan.compressor;

import java.io.File;
import java.io.IOException;

/**
 * 归档
 */
public abstract class Archived {

    public abstract void doArchived(File[] fileArr,String outPath) throws IOException;

    public abstract void doUnArchiver(File file,String outDir,String type) throws IOException;
}
