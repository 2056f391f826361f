/*
 * Keeps bitmaps in memory under a byte budget and evicts the least recently used ones. The map is
 * access ordered, so a get or put moves its entry to the end, and eviction always takes the first
 * entry. size holds the summed bytes of all entries, and every change to it or to the map happens
 * under the instance lock.
 */
package com.baidu.game.publish.base.image;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 图片缓存在内存中
 */
public class MemoryCache implements BitmapCache {

    private final LinkedHashMap<String, Bitmap> map;

    private int size;
    private int maxSize;

    public MemoryCache(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        this.maxSize = maxSize;
        this.map = new LinkedHashMap<String, Bitmap>(0, 0.75f, true);
    }

    /**
     * Runs after put, outside put's lock, and takes the lock again for each eviction. An entry
     * bigger than the whole budget is evicted as well: with maxSize 100, a put of 150 empties the
     * map.
     */
    private void trimToSize(int maxSize) {
        while (true) {
            String key;
            Bitmap value;
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName() + ".sizeOf() is reporting inconsistent results!");
                }
                if (size <= maxSize || map.isEmpty()) {
                    break;
                }
                Map.Entry<String, Bitmap> toEvict = map.entrySet().iterator().next();
                if (toEvict == null) {
                    break;
                }
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                size -= sizeOf(key, value);
            }
        }
    }

    /**
     * Counts bytes as row bytes times height, so 400 row bytes and a height of 50 count as 20000.
     */
    private int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }
        synchronized (this) {
            return map.get(key);
        }
    }

    @Override
    public final boolean put(String key, Bitmap value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }
        synchronized (this) {
            size += sizeOf(key, value);
            Bitmap previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(key, previous);
            }
        }
        trimToSize(maxSize);
        return true;
    }
}
