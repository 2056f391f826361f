/*
 * Opens HTTP connections with fixed settings and checks the device's active network.
 * openConnection creates the connection from the URL and applies configureConnection before
 * returning it unconnected, so callers can still add headers and write a body.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {

  public static HttpURLConnection openConnection(Context context, URL url) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    configureConnection(connection);

    return connection;
  }

  private static void configureConnection(HttpURLConnection connection) {
    // Connect and read each time out after 15 seconds, throwing to whoever performs the I/O.
    connection.setConnectTimeout(15000);
    connection.setReadTimeout(15000);
    // This is a static setting, so it turns off automatic redirects for every HttpURLConnection
    // created afterwards in the process, not just this one.
    HttpURLConnection.setFollowRedirects(false);
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setUseCaches(false);
    connection.setRequestProperty("accept", "*/*");
    connection.setRequestProperty("connection", "Keep-Alive");
    connection.setRequestProperty("ACCEPT-LANGUAGE", "zh-cn");
    connection.setRequestProperty("ACCEPT-CHARSET", "UTF-8");
    connection.setRequestProperty("Content-Type",
        "application/octet-stream");
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }

    NetworkInfo info = cm.getActiveNetworkInfo();
    if (info != null && info.isConnected()) {
      return true;
    }

    return false;
  }

  public static boolean isNetworkAvailable(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (cm == null) {
      return false;
    }

    NetworkInfo info = cm.getActiveNetworkInfo();
    // Available only means a connection is possible, and it can be true while isConnected is still
    // false. The two checks can therefore disagree.
    if (info != null && info.isAvailable()) {
      return true;
    }

    return false;
  }
}
