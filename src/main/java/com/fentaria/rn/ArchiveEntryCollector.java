/*
 * Collects archive entries in insertion order and resolves clashes between them. A file or
 * directory entry first drops each earlier stream entry whose ArchiveFile name is that file path
 * or lies under that directory. A stream entry with an equal ArchiveFile to an earlier one either
 * replaces it or is dropped, depending on its overwrite flag. ArchiveEntry does not override
 * equals, so the set tells entries apart by identity and keeps repeated path entries.
 */
package com.fentaria.rn;

import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Pattern;

public final class ArchiveEntryCollector {

    public final Set<ArchiveEntry> entries = new LinkedHashSet<>();

    public void addFile(String path) {
        ArchiveEntry entry = new ArchiveEntry(path, ArchiveEntry.TYPE_FILE);
        putPathEntry(entry);
    }

    public void addDirectory(String path) {
        ArchiveEntry entry = new ArchiveEntry(path, ArchiveEntry.TYPE_DIRECTORY);
        putPathEntry(entry);
    }

    /**
     * Entries of other types, or with a null path, are ignored without error.
     */
    public final void putPathEntry(ArchiveEntry entry) {
        if (ArchiveEntry.TYPE_FILE != entry.getType() &&
                ArchiveEntry.TYPE_DIRECTORY != entry.getType()) {
            return;
        }
        if (entry.getPath() == null) {
            return;
        }
        String path = entry.getPath();
        if (!entries.isEmpty()) {
            Iterator<ArchiveEntry> its = entries.iterator();
            while (its.hasNext()) {
                ArchiveEntry aEntry = its.next();
                // Only stream entries can clash with a path entry; path entries are never removed
                // here.
                if (aEntry.getType() != ArchiveEntry.TYPE_STREAM ||
                        aEntry.getFile() == null) {
                    continue;
                }
                String existPath = aEntry.getFile().getName();
                // A file path must equal the stream file's name exactly, so "a/b.txt" removes a
                // stream named "a/b.txt" but not "x/a/b.txt".
                if (ArchiveEntry.TYPE_FILE == entry.getType() &&
                        path.equals(existPath)) {
                    its.remove();
                }
                // Pattern.quote makes characters such as '.' in the path literal. For directory
                // "a/b" this removes "a/b/c.txt" but keeps "a/bc" and "a/b" itself.
                if (ArchiveEntry.TYPE_DIRECTORY == entry.getType() &&
                        existPath.matches(Pattern.quote(path) + "/.*")) {
                    its.remove();
                }
            }
        }
        entries.add(entry);
    }

    /**
     * Defaults overwrite to true, so a later stream for the same file wins.
     */
    public void addStreamFile(ArchiveFile file, InputStream stream) {
        addStreamFile(file, stream, true);
    }

    public void addStreamFile(ArchiveFile file, InputStream stream, boolean override) {
        ArchiveEntry entry = new ArchiveEntry(file, stream, override);
        putStreamEntry(entry);
    }

    public final void putStreamEntry(ArchiveEntry entry) {
        // Only stream entries with a stream are accepted; anything else is ignored without error.
        if (ArchiveEntry.TYPE_STREAM != entry.getType()) {
            return;
        }
        if (entry.getStream() == null) {
            return;
        }
        if (!entries.isEmpty()) {
            Iterator<ArchiveEntry> its = entries.iterator();
            while (its.hasNext()) {
                ArchiveEntry aEntry = its.next();
                if (aEntry.getType() != ArchiveEntry.TYPE_STREAM ||
                        aEntry.getFile() == null) {
                    continue;
                }
                if (!aEntry.getFile().equals(entry.getFile())) {
                    continue;
                }
                // With overwrite the old entry is removed and the new one goes to the end of the
                // order; without it the new entry is discarded and the old one keeps its place.
                if (entry.isOverwrite()) {
                    //覆盖
                    its.remove();
                    // Adding to the set during iteration is only safe because the method returns
                    // straight after, so the iterator is not used again.
                    entries.add(entry);
                }
                return;
            }
        }
        entries.add(entry);
    }


    /**
     * Returns a snapshot in insertion order; changes to the returned set do not reach the
     * collector.
     */
    public Set<ArchiveEntry> getEntries() {
        return new LinkedHashSet<>(entries);
    }
}
