/*
 * Value object naming a file inside an archive; equality and hash code use only the name, so
 * instances work as map keys and set entries.
 */
package com.fentaria.rn;

/**
 * A file inside an archive, known by its name (path within the archive). Two ArchiveFile objects
 * with the same name are the same file.
 */
public class ArchiveFile {
    public final String name;

    /**
     * Rejecting null here lets equals and hashCode use name without checks; the comparison is
     * case-sensitive.
     */
    public ArchiveFile(String name) {
        if (name == null) {
            throw new NullPointerException();
        }
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArchiveFile && name.equals(((ArchiveFile) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
