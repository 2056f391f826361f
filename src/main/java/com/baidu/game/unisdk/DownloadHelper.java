package com.baidu.game.unisdk;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class DownloadHelper {
    /**
     * Static, so the manager and id refer only to the most recently enqueued download.
     */
    private static DownloadManager downloadManager;
    public static long downloadId;

    public DownloadHelper() {
    }

    /**
     * Returns the text between the last "/" and the last ".", or null if either is missing. For
     * example, ".../a/b.png" gives "b". If the last dot comes before the last slash, as in a last
     * segment with no extension, it gives null too.
     */
    public String getFileNameFromUrl(String url) {
        String fileName = null;
        int start = url.lastIndexOf("/");
        int end = url.lastIndexOf(".");
        if (start != -1 && end > start) {
            fileName = url.substring(start + 1,end);
        }
        return fileName;
    }

    public void downloadFile(Context mContext,String url,String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //允许wifi和移动网络下载
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setVisibleInDownloadsUi(false);
        // This is the older API kept next to setNotificationVisibility. Both are used to hide the
        // download from the user.
        request.setShowRunningNotification(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // 设置漫游状态下是否可以下载
        request.setAllowedOverRoaming(false);
        //保存路径
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, "/" + fileName);
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        // Each call overwrites downloadId, so earlier ids are lost.
        downloadId = downloadManager.enqueue(request);
    }

    public Boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }
}
