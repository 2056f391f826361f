/*
 * Keeps a last-shown time in the private "rate" preferences, and icon bitmaps on disk in a
 * DiskCache under the app cache directory's "bdp_icons" folder, looked up by URL. Both loadBitmap
 * and saveBitmap reach the disk cache through cache(), which creates it lazily and shares one
 * instance.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.game.publish.base.image.DiskCache;
import com.baidu.game.publish.base.image.Md5FileNameGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * The rate prompt's cache: the time it was last shown, and its icons kept on disk by URL.
 */
public class CacheUtils {

    private static File cacheDir;
    private static DiskCache diskCache;

    public static void saveRateTime(Context context, long time) {
        // apply writes to disk asynchronously, so this returns before the time is persisted.
        context.getSharedPreferences("rate", Context.MODE_PRIVATE).edit().putLong("rate_time", time).apply();
    }

    /**
     * The cached icon of url, or null when there is none.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        if (url == null) {
            return null;
        }
        try {
            File file = cache(context).getFile(url);
            // decodeFile returns null for a file it cannot decode, so a damaged entry looks the
            // same as a miss.
            return file == null ? null : BitmapFactory.decodeFile(file.getPath());
        } catch (IOException e) {
            return null;
        }
    }

    public static void saveBitmap(Context context, Bitmap bitmap, String url) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG ignores the quality value; the whole image is encoded in memory before it is handed
        // to the cache.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        try {
            cache(context).save(url, new ByteArrayInputStream(bytes.toByteArray()), null);
        } catch (IOException e) {
            // A failed save is only logged; the caller is not told.
            e.printStackTrace();
        }
    }

    private static synchronized DiskCache cache(Context context) throws IOException {
        File dir = new File(context.getCacheDir(), "bdp_icons");
        // The cache is rebuilt when this context's cache directory differs from the one in use;
        // synchronized so concurrent callers share one instance.
        if (diskCache == null || !dir.equals(cacheDir)) {
            diskCache = new DiskCache(dir, new Md5FileNameGenerator(), 4 * 1024 * 1024);
            cacheDir = dir;
        }
        return diskCache;
    }
}
