/*
 * Builds an unstarted Thread that streams a URL into destPath + ".part" and renames it to destPath
 * only after a 200 response has been copied in full, so a half-written download never carries the
 * final name. Any IOException deletes the part file and calls error; otherwise complete is called,
 * and both calls run on the download thread.
 */
package app.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * File downloads on their own thread. The file appears at its path only once it is complete.
 */
public class HttpUtils {

    public interface DownloadListener {
        void complete();

        void error();
    }

    /**
     * A thread, not yet started, that downloads url to destPath.
     */
    public static Thread downloadFile(String url, String destPath) {
        // With no listener, the caller learns the outcome only from whether the file exists.
        return downloadFile(url, destPath, null);
    }

    /**
     * As above; the listener hears the outcome on the download thread.
     */
    public static Thread downloadFile(final String url, final String destPath, final DownloadListener listener) {
        return new Thread() {
            @Override
            public void run() {
                File part = new File(destPath + ".part");
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Both timeouts are 30 s, so a stalled connect or read ends in the error path
                    // instead of holding the thread.
                    connection.setConnectTimeout(30 * 1000);
                    connection.setReadTimeout(30 * 1000);
                    // Any status other than 200, even another 2xx code, is treated as a failure.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // The rename runs after try-with-resources has closed the output, so the whole
                    // file is on disk before it takes the final name.
                    if (!part.renameTo(new File(destPath))) {
                        throw new IOException("cannot move " + part + " to " + destPath);
                    }
                } catch (IOException e) {
                    part.delete();
                    if (listener != null) {
                        listener.error();
                    }
                    return;
                }
                // complete is called outside the try, so an exception it throws is not turned into
                // an error call.
                if (listener != null) {
                    listener.complete();
                }
            }
        };
    }
}
