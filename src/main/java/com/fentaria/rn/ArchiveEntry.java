/*
 * Describes one item to be archived, in one of two shapes. The first is a path with a type chosen
 * by the caller, no file or stream, and overwrite fixed to true. The second is an ArchiveFile plus
 * an InputStream, always TYPE_STREAM, with no path. Every field is final and set only by a
 * constructor.
 */
package com.fentaria.rn;

import java.io.InputStream;

public class ArchiveEntry {
    public final ArchiveFile file;
    public final InputStream stream;
    public final boolean overwrite;

    /**
     * Holds one of the codes below. The path constructor stores whatever int it is given without
     * checking it.
     */
    public final int type;
    public final static int TYPE_FILE = 1;
    public final static int TYPE_STREAM = 2;
    public final static int TYPE_OTHER = 3;
    public final static int TYPE_DIRECTORY = 4;

    public final String path;

    public ArchiveEntry(String path, int type) {
        // A null path is rejected at once, so a path entry always has a non-null path.
        if (path == null) {
            throw new NullPointerException();
        }
        this.path = path;
        this.type = type;
        file = null;
        stream = null;
        overwrite = true;
    }


    public ArchiveFile getFile() {
        return file;
    }

    public InputStream getStream() {
        return stream;
    }

    public boolean isOverwrite() {
        return overwrite;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public ArchiveEntry(ArchiveFile file, InputStream input, boolean overwrite) {
        // Both the file and the stream are required, so every stream entry carries non-null values
        // for both.
        if (file == null || input == null) {
            throw new NullPointerException();
        }
        this.file = file;
        stream = input;
        type = TYPE_STREAM;
        path = null;
        this.overwrite = overwrite;
    }
}
