/*
 * Screens URLs by scheme and fills in an access token before they are used.
 * resolveUrlWithAccessToken first applies isSafeUrlScheme, then substitutes the token fetched from
 * the RateLimitedPlatform instance.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.Constant;
import com.baidu.game.publish.base.RateLimitedPlatform;

public class UrlUtils {

  /**
   * Returns null for empty, scheme-less or javascript URLs; otherwise replaces every placeholder
   * with the access token, or with empty text if that is null.
   */
  public static final String resolveUrlWithAccessToken(Context activity, String localUrl) {
    if (!isSafeUrlScheme(localUrl)) {
      return null;
    }

    String finalUrl = localUrl;
    try {
      String urlPlaceholder = "ACCESSTOKEN_PLACEHOLDER";
      if (localUrl.indexOf(urlPlaceholder) == -1) {
        finalUrl = localUrl;
      } else {
        RateLimitedPlatform sharedPlatform = RateLimitedPlatform.getInstance();
        String accessToken = sharedPlatform.getAccessToken();
        accessToken = accessToken != null ? accessToken : "";

        finalUrl = localUrl.replace(urlPlaceholder, accessToken);
      }
    } catch (Exception e) {
      // If fetching the token throws, finalUrl still holds the original URL, so the placeholder is
      // returned unreplaced.
      e.printStackTrace();
    }

    return finalUrl;
  }

  public static boolean isSafeUrlScheme(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }

    int index = url.indexOf(":");
    if (index == -1) {
      return false;
    }

    String scheme = url.substring(0, index);
    // Characters outside the kept class are dropped after lowercasing. " JavaScript" and
    // "java\tscript" therefore both reduce to "javascript" and are rejected.
    String cleanedScheme = scheme.toLowerCase(Constant.defaultLocale).replaceAll("[^a-z0-9/+/-/.]", "").trim();
    return !cleanedScheme.equalsIgnoreCase("javascript");
  }
}
