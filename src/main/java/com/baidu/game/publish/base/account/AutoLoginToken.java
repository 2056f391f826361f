/*
 * Parcelable auto-login credential with a numeric type, a uid, a sign and an extra string. Two
 * tokens count as the same user when uid and type match; the sign is not compared. uid and extra
 * start as "". refresh turns a null uid or extra back into "", and the parcel reader does this for
 * extra. writeToParcel and CREATOR use the same field order (type, uid, sign, extra), so they must
 * change together.
 */
package com.baidu.game.publish.base.account;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自动登录凭证
 */
public class AutoLoginToken implements Parcelable {

    private int type;
    private String uid = "";
    private String sign;
    private String extra = "";

    /**
     * 同一个用户判断
     */
    public boolean isSameUser(AutoLoginToken other) {
        // The catch turns a null other token or a null uid into false instead of a
        // NullPointerException.
        try {
            return getUid().equals(other.getUid()) && getType() == other.getType();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public String getSign() {
        return sign;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * Normalizes missing fields, as the parcel reader does, before the token is matched or stored.
     */
    public void refresh() {
        // Unlike the parcel reader, this also replaces a null uid; sign can stay null.
        if (uid == null) {
            uid = "";
        }
        if (extra == null) {
            extra = "";
        }
    }

    @Override
    public String toString() {
        // A null sign is printed as an empty string.
        return "Token {" +
                "uid:" + uid + ", " +
                "type:" + type + ", " +
                "sign:" + (sign == null ? "" : sign) +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.uid);
        dest.writeString(this.sign);
        dest.writeString(this.extra);
    }

    public static final Creator<AutoLoginToken> CREATOR = new Creator<AutoLoginToken>() {
        @Override
        public AutoLoginToken createFromParcel(Parcel source) {
            AutoLoginToken token = new AutoLoginToken();
            token.type = source.readInt();
            token.uid = source.readString();
            token.sign = source.readString();
            token.extra = source.readString();
            // Only extra gets a fallback here. A null uid read from the parcel stays null, and
            // isSameUser then returns false through its caught exception.
            if (token.extra == null) {
                token.extra = "";
            }
            return token;
        }

        @Override
        public AutoLoginToken[] newArray(int size) {
            return new AutoLoginToken[size];
        }
    };
}
