/*
 * Checks the shape of an eleven-digit mobile number and hides its middle digits for display.
 */
package com.baidu.game.publish.base.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberUtils {

  public static boolean isValidPhoneNumber(String phone) {
    if (phone == null) {
      return false;
    }

    if (phone.length() != 11) {
      return false;
    }

    if (!phone.startsWith("13") &&
        !phone.startsWith("14") &&
        !phone.startsWith("15") &&
        !phone.startsWith("18") &&
        !phone.startsWith("17")) {
      return false;
    }

    // This digit check runs last, after the length and prefix checks. "13a12345678" passes those
    // checks but fails here.
    Pattern regExp = Pattern.compile("[0-9]*");
    Matcher matcher = regExp.matcher(phone);
    if (!matcher.matches()) {
      return false;
    }

    return true;
  }

  public static String maskPhoneNumber(String phoneNo) {
    if (TextUtils.isEmpty(phoneNo)) {
      return "";
    }

    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < phoneNo.length(); i++) {
      char c = phoneNo.charAt(i);
      // Positions 3 to 6 become stars, so "13812345678" shows as "138****5678". Shorter text masks
      // only the positions it has.
      if (i >= 3 && i < 7) {
        sb.append('*');
      } else {
        sb.append(c);
      }
    }

    return sb.toString();
  }
}
