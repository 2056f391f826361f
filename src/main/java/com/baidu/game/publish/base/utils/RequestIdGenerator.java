/*
 * Builds a request id from the first ten characters of the device id, an underscore and twenty
 * random hex characters from a UUID.
 */
package com.baidu.game.publish.base.utils;

import android.content.Context;

import java.util.UUID;

public class RequestIdGenerator {

  public static String generateRequestId(Context activity) {
    String result = "";
    try {
      // device id prefix + "_" + random id
      String randomId =
          UUID.randomUUID().toString().replaceAll("-", "").substring(0, 20);

      String deviceId = DeviceUtils.getDeviceId(activity).substring(0, 10);
      result = deviceId + "_" + randomId;
    } catch (Exception e) {
      // Any exception, for example from a device id shorter than ten characters, leaves the result
      // empty.
      e.printStackTrace();
    }

    return result;
  }
}
