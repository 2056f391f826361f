package com.baidu.game.publish.base.image;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public interface ProgressListener {
        /**
         * Called after each buffer written; returning false stops the copy.
         */
        boolean onBytesCopied(long copied);
    }

    private StreamUtils() {
    }

    /**
     * Returns false when the listener stopped the copy. The output is flushed, so a failed
     * write surfaces here and not in a later close.
     */
    public static boolean copy(InputStream is, OutputStream os, ProgressListener listener, int bufferSize) throws IOException {
        // bufferSize must be positive: with an empty buffer read returns 0 and the loop never
        // ends.
        byte[] buffer = new byte[bufferSize];
        long copied = 0;
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            copied += count;
            if (listener != null && !listener.onBytesCopied(copied)) {
                // Stopping here skips the flush, so bytes may still sit in a buffered output.
                return false;
            }
        }
        os.flush();
        return true;
    }

    /**
     * Null is ignored and an IOException from close is swallowed.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
