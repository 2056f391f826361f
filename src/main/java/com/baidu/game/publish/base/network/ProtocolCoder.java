/*
 * Turns one request into a binary frame and turns the server's reply into a result code, a
 * description and typed data. Sending uses resolvePath, then prepareConnection for the common HTTP
 * headers, then buildRequestBytes. That call puts a 64-byte header in front of a body that is raw,
 * gzipped or AES-encrypted by encryptType, and writes a four-character digest checksum into the
 * header. onReceive reverses this: it Base64-decodes the reply, reads the status, checks the
 * checksum, unpacks the bytes after offset 32, parses the JSON and passes it to the subclass's
 * parseResult. notifyCallback then delivers the stored result, and keys come from the shared
 * ProtocolContext.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.account.AccountLoginManager;
import com.baidu.game.publish.base.account.AccountManager;
import com.baidu.game.publish.base.account.LoginUser;
import com.baidu.game.publish.base.PublishConfig;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.ResultCode;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.RequestIdGenerator;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.utils.StringUtils;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesCipher;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.ByteConverter;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.Digest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * V is the type of data that parseResult produces, storeResult keeps and the callback receives.
 */
public class ProtocolCoder<V> {

    protected boolean enabled = false;

    /**
     * -1 means unset, and then buildHeader leaves header bytes 35..36 as zero.
     */
    private short actionCode = -1;

    /**
     * Copied from ProtocolContext in the constructor; -1 leaves header bytes 42..49 zero.
     */
    private long appId = -1L;

    private ProtocolContext protocolContext;

    private String requestPath;

    private Context appContext;

    /**
     * Integer.MIN_VALUE means no result has been recorded yet; the -5000 branch of onReceive puts
     * it back to this value.
     */
    private int resultCode = Integer.MIN_VALUE;

    private String resultDesc;

    /**
     * Stays -1 until setEncryptType is called; with -1, encodeByType returns an empty body.
     */
    private int encryptType = -1;

    /**
     * Only storeResult assigns this, so replies that end in an error leave it null.
     */
    private V responseData;

    /**
     * A non-empty subclass path replaces the constructor path and is kept in requestPath, so later
     * calls return it even if getDefaultPath changes.
     */
    final String resolvePath() {
        String path = getDefaultPath();
        if (!TextUtils.isEmpty(path)) {
            requestPath = path;
        }
        return requestPath;
    }

    /**
     * Any exception gives an empty array; if buildPayload returns null (digest too short), that
     * null is returned as is.
     */
    final byte[] buildRequestBytes() {
        try {
            byte[] header = buildHeader();
            JSONObject jsonObject = buildRequestBody(getProtocolContext());
            String json = null;
            String loggedJson = null;

            if (jsonObject != null) {
                try {
                    // An AccessToken key with an empty value is filled from the current user, so
                    // subclasses can leave it blank; with no user or no token it is sent empty.
                    if (jsonObject.has("AccessToken") && TextUtils.isEmpty(jsonObject.getString("AccessToken"))) {
                        LoginUser user = AccountManager.getInstance().getCurrentUser();
                        if (user != null && !TextUtils.isEmpty(user.getAccessToken())) {
                            jsonObject.put("AccessToken", user.getAccessToken());
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                json = jsonObject.toString();
                loggedJson = json;
                // keep the access token out of the log
                if (jsonObject.has("AccessToken")) {
                    try {
                        // The masking is done on a re-parsed copy, so jsonObject and the sent json
                        // keep the real token; if the copy cannot be parsed, no body is logged.
                        loggedJson = new JSONObject(json).put("AccessToken", "***").toString();
                    } catch (JSONException ignored) {
                        loggedJson = "";
                    }
                }
            }
            PublishLogger.logWarn("Post: >>>>>>上行 : ACT = " + actionCode
                                          + (loggedJson == null ? "" : loggedJson));
            // A null json (no body from the subclass) makes buildPayload return the bare header.
            return buildPayload(header, json);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new byte[0];
        }
    }

    private String getChannelId(Context context) {
        // An explicit channel id set on ProtocolContext takes priority over the one from
        // ChannelManager.
        return protocolContext.getChannelIdFor(context);
    }

    protected static void addHeader(String key, String value, HttpURLConnection connection) {
        // Values are URI-encoded, so a model name such as "Pixel 7" is sent as "Pixel%207".
        connection.addRequestProperty(key, Uri.encode(value));
    }

    /**
     * Type 0 copies the bytes, 1 gunzips them and 4 decrypts them with the encrypt key; any other
     * type returns null, which onReceive reports as a decrypt error.
     */
    private byte[] transcodeByType(int type, byte[] src, int startIndex, int length) throws Exception {
        byte[] result = null;
        switch (type) {
            case 0:
                result = new byte[length];
                System.arraycopy(src, startIndex, result, 0, length);
                break;

            case 1:
                result = gunzip(src, startIndex, length);
                break;

            case 4:
                result = decryptWithSession(getEncryptKey(), src, startIndex, length);
                break;
        }

        return result;
    }

    /**
     * Returns the inflated bytes, or null on any failure; the caller treats null as a decrypt
     * error.
     */
    private static byte[] gunzip(byte[] src, int startIndex, int length) {
        ByteArrayOutputStream baos = null;
        GZIPInputStream gzipInputStream = null;
        try {
            baos = new ByteArrayOutputStream(length);
            gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(src, startIndex, length));
            byte[] buf = new byte[1024];
            int num;
            while ((num = gzipInputStream.read(buf)) != -1) {
                baos.write(buf, 0, num);
            }

            return baos.toByteArray();
        } catch (Exception ex) {
            //不打印log
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (gzipInputStream != null) {
                try {
                    gzipInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * With an empty body the frame is just the header; otherwise the frame is the header, with
     * checksum bytes filled in, followed by the encoded body.
     */
    private byte[] buildPayload(byte[] header, String body) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        if (TextUtils.isEmpty(body)) {
            return header;
        } else {
            byte[] payload = encodeByType(body);

            // nextInt(29) gives an offset from 0 to 28, stored in header[37]. For example, an
            // offset of 5 copies digest hex characters 5..8 as four ASCII bytes into header bytes
            // 38..41.
            int checksumOffset = new Random().nextInt(40 - 11);
            header[37] = (byte) checksumOffset;

            String hashStr = Digest.digestHex(payload);
            // If the digest hex is shorter than offset+4, the whole frame becomes null instead of
            // carrying a partial checksum.
            if (hashStr == null || hashStr.length() < checksumOffset + 4) {
                return null;
            }

            hashStr = hashStr.substring(checksumOffset, checksumOffset + 4);
            byte[] hashBytes = hashStr.getBytes("utf-8");
            System.arraycopy(hashBytes, 0, header, 38, 4);

            byte[] data = new byte[header.length + payload.length];
            System.arraycopy(header, 0, data, 0, header.length);
            System.arraycopy(payload, 0, data, header.length, payload.length);
            return data;
        }
    }

    /**
     * A null key throws IllegalArgumentException, which buildRequestBytes catches and turns into
     * an empty frame.
     */
    private static byte[] encryptWithSession(byte[] session, byte[] data) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        if (session == null) {
            throw new IllegalArgumentException("Invalid Session");
        } else {
            return AesCipher.encrypt(session, data);
        }
    }

    /**
     * A null key throws IllegalArgumentException, which unpackBody turns into null; a decryption
     * failure returns null directly. Both end as a decrypt error.
     */
    private static byte[] decryptWithSession(byte[] session, byte[] data, int startIndex, int length) {
        if (session == null) {
            throw new IllegalArgumentException("Invalid Session");
        } else {
            byte[] payload = new byte[length];
            System.arraycopy(data, startIndex, payload, 0, length);

            byte[] decrypted = null;
            try {
                decrypted = AesCipher.decrypt(session, payload);
            } catch (Exception ex) {

            }

            return decrypted;
        }
    }

    /**
     * Adds the device, app and locale headers to every request. AccountID is added only when the
     * stored entry has a token with a uid, and if the trace id cannot be made it is left out
     * without failing the request.
     */
    private void addCommonHeaders(HttpURLConnection connection) {
        addHeader("Platform", "2", connection);
        addHeader("SDKVersion", "1.0.1", connection);
        addHeader("FWVersion", Build.VERSION.RELEASE, connection);
        addHeader("PhoneType", Build.MODEL, connection);
        DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
        // Sent as width x height in pixels, for example "1080x1920".
        addHeader("Resolution", metrics.widthPixels + "x" + metrics.heightPixels, connection);
        addHeader("Network", String.valueOf(isWifiConnected(appContext) ? 1 : 0), connection);
        addHeader("Jailbreak", String.valueOf(isJailbroken() ? 1 : 0), connection);
        addHeader("ChannelID", getChannelId(appContext), connection);
        addHeader("AppId", String.valueOf(appId), connection);
        AccountEntry entry = AccountManager.getInstance().loadEntry(getAppContext());
        if (entry != null && entry.getToken() != null && entry.getToken().getUid() != null) {
            addHeader("AccountID", entry.getToken().getUid(), connection);
        }
        addHeader("lc", Locale.getDefault().getLanguage(), connection);
        addHeader("cc", Locale.getDefault().getCountry(), connection);
        addHeader("devicePlatform", "2", connection);
        if (PublishConfig.getInstance().getGrayMode()) {
            addHeader("Gray", "1", connection);
        }
        try {
            addHeader("traceId", RequestIdGenerator.generateRequestId(appContext), connection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isWifiConnected(Context context) {
        // Returns true only when Wi-Fi network info exists and is both available and connected;
        // sent as 1 or 0.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((info == null) || !info.isAvailable() || !info.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * On malformed input this returns an empty array; onReceive then reports a size error because
     * the result is shorter than 32 bytes.
     */
    private byte[] base64Decode(byte[] data) {
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return new byte[0];
        }
    }

    private static int readStatusField(byte[] data) {
        byte[] statusBytes = new byte[4];
        // The status is the four bytes at offsets 3..6 of the decoded reply header.
        System.arraycopy(data, 3, statusBytes, 0, 4);
        return ByteConverter.bytesToInt(statusBytes);
    }

    /**
     * Any exception while parsing or casting gives null, which onReceive reports as a JSON error.
     */
    private JSONObject parseJson(byte[] data) {
        try {
            return (JSONObject) JsonUtils.parseJson(data, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Type 0 sends the UTF-8 bytes, 1 sends gzip output and 4 sends AES output under the session's
     * encrypt key; any other value gives an empty body.
     */
    private byte[] encodeByType(String sourceString) throws InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, Exception {
        byte[] bytes = sourceString.getBytes("utf-8");
        int type = encryptType;
        if (type == 0) {
            return bytes;
        }

        if (type == 1) {
            return gzip(sourceString);
        }

        if (type == 4) {
            return encryptWithSession(getEncryptKey(), sourceString.getBytes("utf-8"));
        }

        return new byte[0];
    }

    private static int readType(byte[] data) {
        // The first byte, read as a signed value, chooses the transcoding in unpackBody.
        return data[0];
    }

    private static byte[] gzip(String src) {
        try {
            byte[] srcBytes = src.getBytes("utf-8");
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(bao);
            gzipOutputStream.write(srcBytes);
            gzipOutputStream.flush();
            // Closing before toByteArray is needed so the gzip trailer is written; without it the
            // output is truncated.
            gzipOutputStream.close();
            return bao.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    private byte[] unpackBody(byte[] data) {
        int type = readType(data);
        try {
            // The reply header is 32 bytes, so the body is everything from offset 32 onward.
            return transcodeByType(type, data, 32, data.length - 32);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Computes the digest of the bytes after offset 32, takes four hex characters starting at
     * data[7], and compares them, ignoring case, with the ASCII bytes at 8..11. For example,
     * data[7]=10 compares digest characters 10..13.
     */
    private boolean verifyChecksum(byte[] data) {
        try {
            byte[] payload = new byte[data.length - 32];
            System.arraycopy(data, 32, payload, 0, payload.length);
            String hashStr = Digest.digestHex(payload);
            if (hashStr == null) {
                return false;
            }

            // A negative byte makes substring throw, which is caught and gives false.
            int start = data[7];
            int end = start + 4;
            if (end > hashStr.length()) {
                return false;
            }

            hashStr = hashStr.substring(start, end);
            String expectedHash = new String(data, 8, 4, "utf-8");
            return expectedHash.equalsIgnoreCase(hashStr);
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * The session key must be at least 32 bytes long, because buildHeader copies exactly 32 bytes;
     * a shorter key throws and the frame becomes empty.
     */
    private final byte[] getSessionSeed() {
        SessionKeys session = protocolContext.getSession();
        if (session == null) {
            return null;
        }

        return session.getSessionKey();
    }

    public static boolean isJailbroken() {
        return false;
    }

    /**
     * Header layout: session seed at 0..31, version at 32..33, encrypt type at 34, action at
     * 35..36, checksum offset at 37, checksum at 38..41, app id at 42..49, and zeros up to 64.
     */
    private byte[] buildHeader() {
        byte[] header = new byte[64];
        Arrays.fill(header, (byte) 0);

        byte[] sessionSeed = getSessionSeed();
        if (sessionSeed != null) {
            System.arraycopy(sessionSeed, 0, header, 0, 32);
        }

        // Protocol version 3 always goes in bytes 32..33.
        byte[] ver = ByteConverter.shortToBytes((short) 3);
        System.arraycopy(ver, 0, header, 32, 2);

        if (encryptType != -1) {
            header[34] = (byte) encryptType;
        }

        if (actionCode != -1) {
            byte[] act = ByteConverter.shortToBytes(actionCode);
            System.arraycopy(act, 0, header, 35, 2);
        }

        if (appId == -1L) {
            return header;
        }

        byte[] appIdBytes = ByteConverter.longToBytes(appId);
        System.arraycopy(appIdBytes, 0, header, 42, 8);
        return header;
    }

    /**
     * Subclass hook; null means the request is sent as a header-only frame.
     */
    protected JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        return null;
    }

    /**
     * Subclass hook; returning null or empty keeps the constructor path.
     */
    protected String getDefaultPath() {
        return null;
    }

    protected final String getAbsentMessage(String key) {
        return getDataErrorMessage("%s %s", "absent", key);
    }

    /**
     * The format and arguments are not used; the result is always the localized string resource
     * bdp_request_data_error.
     */
    protected final String getDataErrorMessage(String format, Object... args) {
        Context context = getAppContext();
        return context.getString(ResourceUtils.getStringId(context, "bdp_request_data_error"));
    }

    final void setResult(int code, String desc) {
        resultCode = code;
        // Unlike storeResult, this leaves responseData alone and decodes unicode escapes in the
        // description.
        resultDesc = desc == null ? null : StringUtils.decodeUnicodeEscapes(desc);
    }

    protected final ProtocolContext getProtocolContext() {
        return protocolContext;
    }

    /**
     * Hook that runs after the callback, with the same values.
     */
    protected void onResult(int resultCode, String desc, V data) {
    }

    final void bindCallback(ResultCallback<V> callback) {
    }

    final void notifyCallback(ResultCallback<V> callback) {
        try {
            // Logs first, then runs the callback, then the onResult hook; an exception in any step
            // is caught and stops the steps after it.
            logResult(resultCode, resultDesc, responseData);
            if (callback != null) {
                callback.onCallback(resultCode, resultDesc, responseData);
            }
            onResult(resultCode, resultDesc, responseData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    final void prepareConnection(HttpURLConnection connection) {
        addCommonHeaders(connection);
    }

    protected final void setActionCode(short actionCode) {
        this.actionCode = actionCode;
    }

    /**
     * Runs the checks in order: non-empty body, Base64, at least 32 bytes, status, checksum,
     * unpacking, JSON, ResultCode and then subclass parsing. The first failure records a
     * parse-error result and stops.
     */
    final void onReceive(byte[] receiveBody) {
        String error;

        if (receiveBody.length == 0) {
            error = getErrorMessage("receive size error");
            setResult(ResultCode.RESULT_PARSE_ERROR, error);
        } else {
            byte[] decoded = base64Decode(receiveBody);
            if (decoded == null) {
                error = getErrorMessage("decrypt error");
                setResult(ResultCode.RESULT_PARSE_ERROR, error);
            } else if (decoded.length < 32) {
                error = getErrorMessage("receive size error");
                setResult(ResultCode.RESULT_PARSE_ERROR, error);
            } else {
                int code = readStatusField(decoded);
                // A non-zero status runs the session handling and takes the result from the error
                // table; the rest of the reply is ignored.
                if (handleSessionStatus(code)) {
                    ResponseHolder<Integer, String> resp = protocolContext.getError(getAppContext(), code);
                    setResult(resp.first, resp.second);
                    PublishLogger.logWarnWithTag("ProtocolCoder", "Post: <<<<<<下行 : ACT = " + resp.first + resp.second);
                } else if (decoded.length == 32) {
                } else if (!verifyChecksum(decoded)) {
                    error = getErrorMessage("checksum error");
                    setResult(ResultCode.RESULT_PARSE_ERROR, error);
                } else {
                    byte[] body = unpackBody(decoded);
                    if (body == null) {
                        error = getErrorMessage("decrypt error");
                        setResult(ResultCode.RESULT_PARSE_ERROR, error);
                    } else {
                        JSONObject bodyJson = parseJson(body);
                        PublishLogger.logWarn("Post: <<<<<<下行 : ACT = " + actionCode + (bodyJson == null ? "" : bodyJson.toString()));
                        if (bodyJson == null) {
                            error = getErrorMessage("json error");
                            setResult(ResultCode.RESULT_PARSE_ERROR, error);
                        } else {
                            // ResultCode arrives as a string; the null fallback makes a missing
                            // key fail the empty check.
                            String responseState = bodyJson.optString("ResultCode", null);
                            if (TextUtils.isEmpty(responseState)) {
                                error = getAbsentMessage("ResultCode");
                                setResult(ResultCode.RESULT_PARSE_ERROR, error);
                            } else {
                                try {
                                    // From here on, code holds the application result instead of
                                    // the frame status.
                                    code = Integer.parseInt(responseState);
                                } catch (NumberFormatException e) {
                                    error = getFormatMessage("ResultCode");
                                    setResult(ResultCode.RESULT_PARSE_ERROR, error);
                                    return;
                                }

                                //resultCode 返回处理
                                String responseDesc = bodyJson.optString("Result", null);
                                // A non-zero code is recorded now; the parseResult branch below
                                // may overwrite it.
                                if (code != 0) {
                                    setResult(code, responseDesc);
                                }
                                String errorCodeState = bodyJson.optString("ErrorCode", null);

                                // -2 is kept when ErrorCode is missing or not numeric (parseInt
                                // throws on null), so only a real -5000 takes the next branch.
                                int errorCode = -2;
                                try {
                                    errorCode = Integer.parseInt(errorCodeState);
                                } catch (NumberFormatException ignored) {

                                }
                                if (errorCode == -5000) {

                                    // Resets the result to the unset state. The ErrorMsg fields
                                    // are then read, and the method returns early as soon as a
                                    // required one is missing or BtnOneType is not a number.
                                    setResult(Integer.MIN_VALUE, "");
                                    JSONObject errorMsg = bodyJson.optJSONObject("ErrorMsg");
                                    if (errorMsg != null) {
                                        String content = errorMsg.optString("Content", null);
                                        if (TextUtils.isEmpty(content)) {
                                            return;
                                        }
                                        String btnOneMsg = errorMsg.optString("BtnOneMsg", null);
                                        if (TextUtils.isEmpty(btnOneMsg)) {
                                            return;
                                        }
                                        String btnOneTypeStr = errorMsg.optString("BtnOneType", null);
                                        int btnOneType;
                                        if (TextUtils.isEmpty(btnOneTypeStr)) {
                                            return;
                                        }

                                        try {
                                            btnOneType = Integer.parseInt(btnOneTypeStr);
                                        } catch (NumberFormatException ignored) {
                                            return;
                                        }

                                        String btnOneUrl = errorMsg.optString("BtnOneUrl", null);
                                        System.out.print(" ErrorDialogBean  " + content + " " + btnOneMsg + " " + btnOneType + " " + btnOneUrl);
                                    }
                                } else {
                                    // parseResult fills first with a message and second with the
                                    // typed data.
                                    ResponseHolder<String, V> parsed = new ResponseHolder(null, null);
                                    if (!parseResult(protocolContext, code, parsed, bodyJson)) {
                                        // On failure, the parser's message becomes the
                                        // description; it may be null.
                                        setResult(ResultCode.RESULT_PARSE_ERROR, parsed.first);
                                    } else {
                                        // The server's Result text takes priority; the parser's
                                        // message is used only when Result is empty.
                                        if (TextUtils.isEmpty(responseDesc)) {
                                            responseDesc = parsed.first;
                                        }
                                        storeResult(code, responseDesc, parsed.second);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for every non-zero status, so codes other than 2 and 18 still go to the error
     * table, just without session side effects.
     */
    protected final boolean handleSessionStatus(int code) {
        switch (code) {
            case 2:
                // Status 2 clears the session, stops the heartbeat and resets the account manager.
                protocolContext.onLoginInvalid(appContext, "session invalid 2");
                protocolContext.logout(getAppContext(), code);
                break;
            case 18:
                // Status 18 resets the account manager and clears native auto-login, but keeps the
                // session.
                protocolContext.onLoginInvalid(appContext, "accesstoken invalid 18");
                protocolContext.onLoginStateChange(getAppContext(), code);
                AccountLoginManager.clearNativeAutoLogin(getAppContext());
                break;
        }

        return code != 0;
    }

    protected boolean parseResult(ProtocolContext context, int code, ResponseHolder<String, V> resultHolder, JSONObject json) {
        // The default returns false, so without an override every well-formed reply ends as
        // RESULT_PARSE_ERROR.
        return false;
    }

    protected final Context getAppContext() {
        return appContext;
    }

    final String getErrorMessage(String key) {
        return getDataErrorMessage("%s", key);
    }

    /**
     * Returns null when there is no session, which makes type-4 encoding and decoding throw
     * IllegalArgumentException.
     */
    protected byte[] getEncryptKey() {
        SessionKeys session = protocolContext.getSession();
        if (session == null) {
            return null;
        }
        return session.getEncryptKey();
    }

    protected final String getFormatMessage(String key) {
        return getDataErrorMessage("%s %s", "format", key);
    }

    protected final String getInvalidMessage(String key) {
        return getDataErrorMessage("%s %s", "invalid", key);
    }

    protected final String getNetErrorMessage(String format, Object... args) {
        Context context = getAppContext();
        return context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
    }

    short getActionCode() {
        return actionCode;
    }

    public int getEncryptType() {
        return encryptType;
    }

    protected final void setEncryptType(int type) {
        // The value is stored before the check, and any type other than 0, 1 or 4 then throws
        // RuntimeException.
        encryptType = type;
        if (type != 0
                && type != 1
                && type != 4) {
            throw new RuntimeException("unknown et.");
        }
    }

    final void cancelCallback(ResultCallback<V> callback) {
        PublishLogger.logInfo("request cancel");
    }

    /**
     * The success path; unlike setResult it also stores the parsed data.
     */
    final void storeResult(int code, String desc, V data) {
        resultCode = code;
        resultDesc = desc == null ? null : StringUtils.decodeUnicodeEscapes(desc);
        responseData = data;
    }

    protected void logResult(int resultCode, String desc, V data) {
        PublishLogger.logInfo("ACT:" + actionCode + ",resultCode:" + resultCode + ",resultDesc:" + desc);
    }

    /**
     * Keeps the application context rather than the passed one. The app id is read once here, so
     * later changes in ProtocolContext are not seen by this coder.
     */
    protected ProtocolCoder(Context context, String path, ProtocolContext protocolContext) {
        requestPath = path;
        appContext = context.getApplicationContext();
        this.protocolContext = protocolContext;
        appId = protocolContext.getAppId();
    }

    public final String getResultDesc() {
        return resultDesc;
    }

    public final int getResultCode() {
        return resultCode;
    }
}
