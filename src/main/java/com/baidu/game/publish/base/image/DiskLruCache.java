/*
 * Keeps cache entries as plain files and rebuilds its index on open by listing the directory
 * oldest-first, deleting leftover .tmp files and re-measuring each entry found through its .0
 * file. The access-ordered entries map and the running size are the shared state. get moves a key
 * to the most recent end and touches its first file, and edit reserves a key in editing. The
 * Editor's commit or abort releases the key through complete, which renames the temporaries,
 * re-measures the entry and evicts from the least recent end until both limits hold. get, edit and
 * complete are synchronized on the cache.
 */
package com.baidu.game.publish.base.image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Least recently used files in one directory, bounded by total bytes and by file count. An entry
 * is the files "key.0" .. "key.(valueCount-1)"; an edit writes "key.i.tmp" and commit renames
 * them. The order of use is kept in the first file's modification time, so there is no journal
 * (and appVersion is not stored).
 */
public final class DiskLruCache {

    /**
     * Keys become file names, so they are limited to lowercase letters, digits, underscore and
     * hyphen, 1 to 120 characters; checkKey throws IllegalArgumentException for anything else.
     */
    private static final Pattern KEY = Pattern.compile("[a-z0-9_-]{1,120}");

    private final File directory;
    private final int valueCount;
    private final long maxSize;
    private final int maxFileCount;
    /** Entry sizes in bytes, least recently used first. */
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<String, Long>(0, 0.75f, true);
    /**
     * Keys with an open Editor; edit refuses a second one until commit or abort removes the key.
     */
    private final Set<String> editing = new HashSet<String>();
    /**
     * Sum of the byte sizes held in entries, kept in step by put, get and trimToSize.
     */
    private long size;

    private DiskLruCache(File directory, int valueCount, long maxSize, int maxFileCount) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
        this.maxFileCount = maxFileCount;
    }

    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount) throws IOException {
        if (valueCount <= 0 || maxSize <= 0 || maxFileCount <= 0) {
            throw new IllegalArgumentException("valueCount, maxSize and maxFileCount must be > 0");
        }
        directory.mkdirs();
        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("cannot use cache dir " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize, maxFileCount);
        // Sorting oldest first makes insertion order rebuild the use order, since get touches the
        // .0 file on each hit.
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".tmp")) {
                file.delete();
            } else if (name.endsWith(".0")) {
                // Only the .0 file names an entry; put drops it if another index file is missing,
                // so with valueCount 2 a lone key.0 is not kept.
                cache.put(name.substring(0, name.length() - 2));
            }
        }
        // The limits may be smaller than when the files were written, so eviction runs before the
        // cache is handed out.
        cache.trimToSize();
        return cache;
    }

    public synchronized Snapshot get(String key) throws IOException {
        checkKey(key);
        if (!entries.containsKey(key)) {
            return null;
        }
        File[] files = new File[valueCount];
        for (int i = 0; i < valueCount; i++) {
            files[i] = new File(directory, key + "." + i);
            if (!files[i].exists()) {
                // Deleted behind the cache's back: forget the entry.
                size -= entries.remove(key);
                return null;
            }
        }
        // Looking the key up again marks it most recently used in the access-ordered map.
        entries.get(key);
        // Touching the first file records that use on disk for the next open.
        files[0].setLastModified(System.currentTimeMillis());
        return new Snapshot(files);
    }

    /**
     * Returns null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkKey(key);
        // Set.add returns false for a key already being edited, which produces the null return.
        return editing.add(key) ? new Editor(key) : null;
    }

    private void checkKey(String key) {
        if (!KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match [a-z0-9_-]{1,120}: " + key);
        }
    }

    /** (Re)reads the entry's size from its files; an entry with a file missing is dropped. */
    private void put(String key) {
        // Removing first sends a re-measured entry to the most recent end and keeps its old size
        // from being counted twice.
        Long old = entries.remove(key);
        if (old != null) {
            size -= old;
        }
        long length = 0;
        for (int i = 0; i < valueCount; i++) {
            File file = new File(directory, key + "." + i);
            if (!file.exists()) {
                // Returning here leaves the key out of entries with its old size already
                // subtracted.
                return;
            }
            length += file.length();
        }
        entries.put(key, length);
        size += length;
    }

    private void trimToSize() {
        // Evicts least recently used entries until bytes fit maxSize and files fit maxFileCount;
        // with valueCount 2 and maxFileCount 10, at most 5 entries stay.
        while (size > maxSize || (long) entries.size() * valueCount > maxFileCount) {
            String eldest = entries.keySet().iterator().next();
            size -= entries.remove(eldest);
            for (int i = 0; i < valueCount; i++) {
                new File(directory, eldest + "." + i).delete();
            }
        }
    }

    private synchronized void complete(String key, boolean success) throws IOException {
        // A commit or abort for a key no longer being edited, such as a second commit, does
        // nothing.
        if (!editing.remove(key)) {
            return;
        }
        for (int i = 0; i < valueCount; i++) {
            File tmp = new File(directory, key + "." + i + ".tmp");
            // Only indices written during the edit are renamed; an unwritten index keeps its old
            // file, or, if there is none, put drops the entry.
            if (success && tmp.exists() && !tmp.renameTo(new File(directory, key + "." + i))) {
                throw new IOException("cannot commit " + tmp);
            }
            // Clears the temporaries an abort leaves behind; after a rename there is nothing left
            // to delete.
            tmp.delete();
        }
        if (success) {
            put(key);
            trimToSize();
        }
    }

    public static final class Snapshot {
        private final File[] files;

        private Snapshot(File[] files) {
            this.files = files;
        }

        public File getFile(int index) {
            return files[index];
        }

        /** Nothing is held open: the files are read by path. */
        public void close() {
        }
    }

    public final class Editor {
        private final String key;

        private Editor(String key) {
            this.key = key;
        }

        public OutputStream newOutputStream(int index) throws IOException {
            // Writes go to key.index.tmp, which get cannot see until commit renames it.
            return new FileOutputStream(new File(directory, key + "." + index + ".tmp"));
        }

        public void commit() throws IOException {
            complete(key, true);
        }

        public void abort() throws IOException {
            complete(key, false);
        }
    }
}
