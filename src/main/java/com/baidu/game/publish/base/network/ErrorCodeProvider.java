/*
 * Maps a numeric error code to a message. It looks first in a table saved from the server, then in
 * a bundled raw table, and last uses a generic string resource. Each table lookup falls back to
 * its "Default" entry, so a saved table with that entry answers every code and the bundled table
 * is never reached. updateErrorDesc hands a task to the inherited execute. That task requests and
 * saves a new table only when the wanted version differs from the stored one.
 */
package com.baidu.game.publish.base.network;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.init.ErrorDescRequest;
import com.baidu.game.publish.base.utils.BaseJsonHelper;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.utils.ResourceUtils;

import org.json.JSONObject;

/**
 * 错误码提供类
 */
class ErrorCodeProvider extends BaseJsonHelper {

    private static ResponseHolder<Integer, String> findStoredError(Context context, int errorCode) {
        JSONObject errorJson = readErrorJson(context);
        if (errorJson == null) {
            return null;
        }
        String message = lookupMessage(errorJson, errorCode);
        if (!TextUtils.isEmpty(message)) {
            return new ResponseHolder<Integer, String>(errorCode, message);
        }
        return null;
    }

    private static ResponseHolder<Integer, String> findBuiltinError(Context context, int errorCode) {
        JSONObject errorJson = loadErrorJson(context);
        if (errorJson != null) {
            String message = lookupMessage(errorJson, errorCode);
            if (!TextUtils.isEmpty(message)) {
                return new ResponseHolder<Integer, String>(errorCode, message);
            }
        }
        return null;
    }

    /**
     * For code 1001 the key "1001" is tried first. If it is absent or empty, optString gives ""
     * and the "Default" entry is used, or null when that entry is missing too.
     */
    private static String lookupMessage(JSONObject errorJson, int errorCode) {
        String message = errorJson.optString(String.valueOf(errorCode));
        if (!TextUtils.isEmpty(message)) {
            return message;
        }
        return errorJson.optString("Default", null);
    }

    public ResponseHolder<Integer, String> getError(Context context, int errorCode) {
        ResponseHolder<Integer, String> fromServer = findStoredError(context, errorCode);
        if (fromServer != null) {
            return fromServer;
        }
        ResponseHolder<Integer, String> builtin = findBuiltinError(context, errorCode);
        if (builtin != null) {
            return builtin;
        }

        // Used when neither table yields a message: the code is kept and the text comes from the
        // bdp_request_net_error string resource.
        String text = context.getString(ResourceUtils.getStringId(context, "bdp_request_net_error"));
        return new ResponseHolder<Integer, String>(errorCode, text);
    }

    void updateErrorDesc(Context context, String version) {
        ErrorDescUpdateTask task = new ErrorDescUpdateTask(context, version);
        execute(task);
    }

    private class ErrorDescUpdateTask implements Runnable {
        private String version;
        private Context context;

        ErrorDescUpdateTask(Context context, String version) {
            this.version = version;
            this.context = context;
        }

        /**
         * The table is saved before the version, so the version is stored only once its table
         * has been saved.
         */
        private void fetchErrorDesc() {
            ErrorDescRequest errorDesc = ErrorDescRequest.newInstance(context);
            RequestExecutor.createInstance().doRequest(errorDesc, new ResultCallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String resultDesc, JSONObject response) {
                    // A failed request or a null response leaves both the saved table and the
                    // version untouched, so the next run with the same version asks again.
                    if (resultCode != 0 || response == null) {
                        return;
                    }
                    if (saveErrorJson(context, response)) {
                        storeVersion(context, version);
                    }
                }
            });
        }


        @Override
        public void run() {
            // A stored value that is not a number parses to 0, which forces a new request unless
            // the version is "0".
            int lastVersion = getStoredVersion(context);
            String storedVersion = String.valueOf(lastVersion);
            // The stored value goes through parseInt and back to a string. A wanted version like
            // "007" therefore never matches, while "7" matches a stored "7" or "07".
            if (version.equals(storedVersion)) {
                return;
            }
            fetchErrorDesc();
        }
    }

    private static JSONObject loadErrorJson(Context context) {
        return loadJsonFromRaw(context, "bdp_error", false);
    }

    /**
     * Both file helpers lock on the class, so saving and reading the downloaded table never
     * overlap.
     */
    private static synchronized boolean saveErrorJson(Context context, JSONObject json) {
        return saveJsonToFile(context, json, "bdp_error");
    }

    private static synchronized JSONObject readErrorJson(Context context) {
        return loadJsonFromFile(context, "bdp_error");
    }

    protected int getStoredVersion(Context context) {
        String version = BdpPreferences.getEngineVersion(context);
        try {
            return Integer.parseInt(version);
        } catch (Exception e) {
            return 0;
        }
    }

    protected void storeVersion(Context context, String version) {
        BdpPreferences.setEngineVersion(context, version);
    }
}
