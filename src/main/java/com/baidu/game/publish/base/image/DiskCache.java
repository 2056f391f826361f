/*
 * Keeps downloaded streams as files in a directory cache bounded by total size and file count, and
 * returns the cached file for a key. The constructor checks its arguments, turns zero limits into
 * unlimited ones and opens the cache. If the main directory cannot be opened, it falls back to a
 * reserve directory. save and getFile both map keys through toCacheKey, so they reach the same
 * entry.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskCache implements FileCache {

    protected final FileNameGenerator fileNameGenerator;
    /**
     * Used both as the buffer of the output stream and as the chunk size passed to
     * StreamUtils.copy in save.
     */
    protected int bufferSize = 32 * 1024;
    protected DiskLruCache diskLruCache;
    public static final Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public DiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
        this(cacheDir, null, fileNameGenerator, cacheMaxSize, 0);
    }

    public DiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cache dir 为空");
        }
        if (cacheMaxSize < 0) {
            throw new IllegalArgumentException("cacheMaxSize 不能小于0");
        }
        if (cacheMaxFileCount < 0) {
            throw new IllegalArgumentException("cacheMaxFileCount 不能小于0");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator 不能为空");
        }

        // A limit of 0 means unlimited: a size of 0 becomes Long.MAX_VALUE here, and a file count
        // of 0 becomes Integer.MAX_VALUE below.
        if (cacheMaxSize == 0) {
            cacheMaxSize = Long.MAX_VALUE;
        }
        if (cacheMaxFileCount == 0) {
            cacheMaxFileCount = Integer.MAX_VALUE;
        }
        this.fileNameGenerator = fileNameGenerator;
        openCache(cacheDir, reserveCacheDir, cacheMaxSize, cacheMaxFileCount);
    }

    private void openCache(File cacheDir, File reserveCacheDir, long cacheMaxSize, int cacheMaxFileCount) throws IOException {
        try {
            int appVersion = 1;
            int valueCount = 1;
            diskLruCache = DiskLruCache.open(cacheDir, appVersion, valueCount, cacheMaxSize, cacheMaxFileCount);
        } catch (IOException e) {
            e.printStackTrace();
            // The reserve is opened with a null reserve of its own, so the recursion stops after
            // one level; if it also fails, its exception is the one thrown.
            if (reserveCacheDir != null) {
                openCache(reserveCacheDir, null, cacheMaxSize, cacheMaxFileCount);
            }
            if (diskLruCache == null) {
                throw e;
            }
        }
    }

    @Override
    public File getFile(String key) {
        DiskLruCache.Snapshot valueSnapshot = null;
        try {
            valueSnapshot = diskLruCache.get(toCacheKey(key));
            return (valueSnapshot != null) ? valueSnapshot.getFile(0) : null;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (valueSnapshot != null) {
                valueSnapshot.close();
            }
        }
        return null;
    }

    @Override
    public boolean save(String key, InputStream is, StreamUtils.ProgressListener progressListener) throws IOException {
        DiskLruCache.Editor editor = diskLruCache.edit(toCacheKey(key));
        if (editor == null) {
            return false;
        }
        OutputStream outputStream = new BufferedOutputStream(editor.newOutputStream(0), bufferSize);
        boolean save = false;
        try {
            save = StreamUtils.copy(is, outputStream, progressListener, bufferSize);
        } finally {
            StreamUtils.close(outputStream);
            // The stream is closed before commit so buffered bytes reach the file; if copy returns
            // false or throws, abort discards the entry.
            if (save) {
                editor.commit();
            } else {
                editor.abort();
            }
        }
        return save;
    }

    public String toCacheKey(String url) {
        if (url.contains("http://") || url.contains("https://")) {
            return fileNameGenerator.generate(url);
        } else {
            return url;
        }
    }

}
