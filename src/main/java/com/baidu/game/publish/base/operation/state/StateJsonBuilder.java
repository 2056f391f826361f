/*
 * Turns user and state details into small JSON strings. Each method builds a fresh JSONObject and
 * returns its text, or null if building the JSON throws. buildUserInfoJson reads from the
 * OperationCore activity, preferences and the platform user, while the other two only format the
 * values passed in. One shared instance is handed out by StateJsonProvider.
 */
package com.baidu.game.publish.base.operation.state;

import com.baidu.game.publish.base.RateLimitedPlatform;
import com.baidu.game.publish.base.account.BDPlatformUser;
import com.baidu.game.publish.base.operation.OperationCore;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.PublishPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds user and state JSON strings.
 *
 */
public final class StateJsonBuilder {

    /**
     * Build user info json
     *
     * @return user info json
     */
    public String buildUserInfoJson() {
        // Stays null if a JSONException is thrown, so callers must expect null.
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // The user id is read from preferences before the activity is checked for null; the
            // username is added only when an activity exists and a user is returned, otherwise the
            // JSON carries only dkuserid.
            jsonObject.put("dkuserid", PublishPreferences.getInstance(OperationCore.getInstance().getActivity()).getString("userid"));
            if (OperationCore.getInstance().getActivity() != null) {
                BDPlatformUser user = RateLimitedPlatform.getInstance().getUser(OperationCore.getInstance().getActivity());
                if (user != null)
                    jsonObject.put("username", user.getUserName());
            }
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            PublishLogger.logError(e.toString());
        }
        return json;
    }

    /**
     * Build StateCode json
     *
     * @param stateCode state code
     * @return JSON string
     */
    public String buildStateCodeJson(int stateCode) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // For example, stateCode 3 yields {"state_code":3}.
            jsonObject.put("state_code", stateCode);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Build session json
     *
     * @param stateCode       state code
     * @param userId          user id
     * @param usernameEncoded user name
     * @param userSessionid   sessionid
     * @return JSON string
     */
    public String buildSessionJson(int stateCode, String userId, String usernameEncoded, String userSessionid) {
        String json = null;
        try {
            JSONObject jsonObject = new JSONObject();
            // put drops keys whose value is null, so a null session id, for example, yields JSON
            // with no user_sessionid key.
            jsonObject.put("state_code", stateCode);
            jsonObject.put("user_id", userId);
            jsonObject.put("user_name", usernameEncoded);
            jsonObject.put("user_sessionid", userSessionid);
            json = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
