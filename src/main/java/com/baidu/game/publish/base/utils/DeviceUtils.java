/*
 * Static helpers that read device identifiers, telephony and Wi-Fi values, and screen facts from
 * Android services and resources. Each identifier getter catches any exception and turns a null
 * into "", so callers never get null. The cuid is computed once and then served from a static
 * field, or from the "bdp_pref" preferences after a restart; getDeviceId returns the same value.
 * The telephony getters share getTelephony, and getMcc and getMnc split the code that
 * getSimOperator returns.
 */
package com.baidu.game.publish.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.TypedValue;

import com.baidu.game.publish.base.protocol.heartbeat.crypto.HexUtils;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Device and screen facts. Values the system does not give out come back as "".
 */
@SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
public class DeviceUtils {

    // In-memory copy of the cuid; while it is non-empty, getCuid neither reads preferences nor
    // hashes anything.
    private static String cuid;

    /**
     * A stable id: the MD5 hex of ANDROID_ID and the model, computed once and kept in the
     * "bdp_pref" preferences.
     */
    public static synchronized String getCuid(Context context) {
        // Fast path: after the first call in a process, the stored value comes back directly.
        if (!TextUtils.isEmpty(cuid)) {
            return cuid;
        }
        SharedPreferences preferences =
                context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE);
        // A value saved by an earlier run wins, so the id stays the same across restarts.
        String value = preferences.getString("cuid", "");
        if (TextUtils.isEmpty(value)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // With no ANDROID_ID, a random UUID is hashed instead; because the result is saved, it
            // still stays stable for this install.
            if (TextUtils.isEmpty(androidId)) {
                androidId = UUID.randomUUID().toString();
            }
            value = md5Hex(androidId + Build.MODEL);
            // apply() writes the value in the background; the static field below already holds it
            // for this process.
            preferences.edit().putString("cuid", value).apply();
        }
        cuid = value;
        return cuid;
    }

    // Returns the hex of the MD5 digest of the UTF-8 bytes; on any exception it falls back to a
    // random UUID without dashes, which is also 32 hex characters.
    private static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return HexUtils.toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            return UUID.randomUUID().toString().replace("-", "");
        }
    }

    /**
     * Same value as getCuid, 32 characters long.
     */
    public static String getDeviceId(Context context) {
        return getCuid(context);
    }

    /**
     * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE (0) or SCREEN_ORIENTATION_PORTRAIT (1), from the
     * current configuration.
     */
    public static int getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Only ORIENTATION_LANDSCAPE maps to landscape; portrait, square and undefined
        // configurations all give SCREEN_ORIENTATION_PORTRAIT.
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getScreenOrientation(Activity activity) {
        return getOrientation(activity);
    }

    // Adding 0.5 before the int cast rounds positive results to the nearest pixel; for example, 3
    // dp at density 1.5 gives 4.5 + 0.5 = 5 px, and 40 dp at density 2.75 gives 110 px.
    public static int dpToPx(Context context, float dp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Sizes are read from the resources on every call, so there is nothing to refresh.
     */
    public static void updateScreenInfo(Context context) {
    }

    /**
     * Hardware address of wlan0, e.g. "aa:bb:cc:dd:ee:ff".
     */
    public static String getWlanMac(Context context) {
        try {
            // getByName returns null when there is no wlan0 interface, and getHardwareAddress can
            // also return null; both cases give "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] address = wlan == null ? null : wlan.getHardwareAddress();
            if (address == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : address) {
                // A colon goes before every byte except the first, giving six pairs separated by
                // five colons for a 6-byte address.
                if (sb.length() > 0) {
                    sb.append(':');
                }
                // Formatting a Byte with %02x prints it as an unsigned two-digit value, so a byte
                // of -1 comes out as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The Wi-Fi MAC as WifiManager reports it.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // If there is no Wi-Fi service or no connection info, the resulting exception is
            // caught below and "" is returned.
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // The phone-state permission checks and a missing telephony service both end in the
            // catch block, which returns "".
            String imei = getTelephony(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            String imsi = getTelephony(context).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIccid(Context context) {
        try {
            String iccid = getTelephony(context).getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first three digits of the SIM operator code.
     */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        // The code must have at least five digits; for example, "12345" gives an MCC of "123", and
        // a shorter or empty code gives "".
        return operator.length() >= 5 ? operator.substring(0, 3) : "";
    }

    /**
     * The operator code after the three MCC digits.
     */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        // Everything after the third digit is returned, so "12345" gives "45" and a six-digit code
        // gives three digits.
        return operator.length() >= 5 ? operator.substring(3) : "";
    }

    /**
     * The framework has no advertising id, so this is always "".
     */
    public static String getAdId(Context context) {
        return "";
    }

    // Shared by getMcc and getMnc; it returns "" rather than null, so their length checks are
    // safe.
    private static String getSimOperator(Context context) {
        try {
            String operator = getTelephony(context).getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    private static TelephonyManager getTelephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
