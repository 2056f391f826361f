/*
 * Holds one saved account record: an AutoLoginToken plus a display name, the sign timestamp, a
 * pass key with its expiry, validity and guest flags, and the login name. Entries come either from
 * a live LoginUser through fromUser or from stored JSON through fromJson, and toJson writes them
 * back. toJson and fromJson use the same keys, so a key changed in one must change in the other.
 * fromUser never sets a pass key, so such an entry keeps expireTime at Long.MIN_VALUE.
 */
package com.baidu.game.publish.base.account;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 单账号储存单元：对应AutoLoginToken，不过额外带有：
 * 1.用于UI显示的用户名；
 * 2.信息时间戳；
 * 3.passKey
 */
public class AccountEntry {

    private String name;
    private AutoLoginToken token;
    private long signMillis;
    /**
     * Long.MIN_VALUE means the pass key has no expiry value; fromJson also sets it when the stored
     * pass key is empty.
     */
    private long expireTime = Long.MIN_VALUE;
    private String passKey;
    private boolean valid;
    private boolean guest;
    private String loginName;

    /**
     * 由登录用户生成账号储存单元
     * @param user 账号信息
     * @param millis 账号信息时间戳
     * @return Entry
     */
    public static AccountEntry fromUser(LoginUser user, long millis) {
        AccountEntry entry = new AccountEntry();
        entry.setName(user.getDisplayName());
        entry.setSignMillis(millis);
        entry.setToken(user.getToken());
        // An entry built from a live login is always marked valid, while fromJson takes the stored
        // "valid" flag and treats a missing flag as false.
        entry.setValid(true);
        entry.setGuest(user.isGuest());
        entry.setLoginName(user.getLoginName());
        return entry;
    }

    public static AccountEntry fromJson(JSONObject obj) {
        AccountEntry entry = new AccountEntry();
        entry.setName(obj.optString("name", ""));
        // optLong returns 0 when "sign_millis" is missing, so such an entry has a zero sign time.
        long signTimeMillis = obj.optLong("sign_millis");
        entry.setSignMillis(signTimeMillis);
        entry.setValid(obj.optBoolean("valid", false));
        entry.setGuest(obj.optBoolean("guest", false));
        entry.setLoginName(obj.optString("lname", null));
        String passKey = obj.optString("pass_key", "");
        // A non-empty pass key takes the sign time as its expiry value, and an empty one takes
        // Long.MIN_VALUE. For example, {"pass_key":"k","sign_millis":500} gives expireTime 500.
        if (TextUtils.isEmpty(passKey)) {
            entry.setPassKey(passKey, Long.MIN_VALUE);
        } else {
            entry.setPassKey(passKey, entry.getSignMillis());
        }
        // The token is rebuilt from flat keys, with "login_type" holding the token's extra field.
        // optString without a fallback returns "" for a missing key, so uid, sign and extra are
        // never null here, and a missing "type" becomes 0.
        AutoLoginToken token = new AutoLoginToken();
        token.setSign(obj.optString("sign"));
        token.setUid(obj.optString("uid"));
        token.setExtra(obj.optString("login_type"));
        token.setType(obj.optInt("type"));
        entry.setToken(token);
        return entry;
    }

    /**
     * Writes the keys that fromJson reads and turns null or empty strings into "" so the record
     * reads back cleanly. expireTime is not written because fromJson derives it from the sign
     * time. The entry's token must be non-null. Any exception while building the object makes the
     * method return null, so callers must check the result.
     */
    public static JSONObject toJson(AccountEntry entry) {
        JSONObject object = new JSONObject();
        try {
            object.put("name", TextUtils.isEmpty(entry.name) ? "" : entry.name);
            object.put("sign_millis", entry.signMillis);
            object.put("uid", entry.token.getUid());
            object.put("sign", TextUtils.isEmpty(entry.token.getSign()) ? "" : entry.token.getSign());
            object.put("guest", entry.guest);
            object.put("valid", entry.valid);
            object.put("lname", TextUtils.isEmpty(entry.loginName) ? "" : entry.loginName);
            object.put("login_type", TextUtils.isEmpty(entry.getToken().getExtra()) ? "" : entry.getToken().getExtra());
            object.put("pass_key", TextUtils.isEmpty(entry.passKey) ? "" : entry.passKey);
            object.put("type", entry.getToken().getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return object;
    }

    public void setSignMillis(long signTimeMillis) {
        this.signMillis = signTimeMillis;
    }

    public void setToken(AutoLoginToken token) {
        this.token = token;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassKey(String passKey, long expireMillis) {
        this.passKey = passKey;
        this.expireTime = expireMillis;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    /**
     * 判断是否含有可用的Token，即Signature不为空
     */
    public boolean hasValidToken() {
        boolean result = false;
        // A missing token counts as having no usable token rather than throwing.
        if (token != null) {
            result = !TextUtils.isEmpty(token.getSign());
        }

        return result;
    }

    public boolean isSameToken(AccountEntry other) {
        // Matches on uid and type through AutoLoginToken.isSameUser and ignores the sign, so an
        // entry whose sign was refreshed still matches. It throws if this entry's token is null.
        return token.isSameUser(other.getToken());
    }

    public String getName() {
        return name;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public AutoLoginToken getToken() {
        return token;
    }

    public String getPassKey() {
        return passKey;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getLoginName() {
        return loginName;
    }

    public long getSignMillis() {
        return signMillis;
    }

    public boolean isValid() {
        return valid;
    }

    public void setGuest(boolean guest) {
        this.guest = guest;
    }

    public boolean isGuest() {
        return guest;
    }

    @Override
    public String toString() {
        return "Passport {account:" + name + ", " + token.toString() + ""
                + signMillis + "}";
    }

}
