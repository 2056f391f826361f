/* Stand-in for the security SDK (com.baidu.xsecurity.ac): only the members this project calls. Security stand-in: keeps its settings in memory and answers with a digest of them and the input. */
package com.baidu.xsecurity.ac;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class XSH {
    static String appId;
    static String appKey;
    static int option;
    static boolean policyAgreed;
    static String did;

    private XSH() {
    }

    public static synchronized void init(Context context, String id, String key, int initOption) {
        appId = id;
        appKey = key;
        option = initOption;
    }

    public static synchronized void setAgreePolicy(Context context, boolean agreed) {
        policyAgreed = agreed;
    }

    public static synchronized void setDid(Context context, String deviceId) {
        did = deviceId;
    }

    /** Hex SHA-256 of the stored app id, app key and device id together with the input. */
    public static synchronized String gzfi(Context context, String data, int type, String tag) {
        String text = appId + "|" + appKey + "|" + did + "|" + data + "|" + type + "|" + tag;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
