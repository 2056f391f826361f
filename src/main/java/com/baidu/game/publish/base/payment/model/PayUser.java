/*
 * Payment-side copy of a logged-in user's uid, user name and access token. The constructor is
 * private, so instances come only from fromLoginUser or from CREATOR, and parcelling writes and
 * reads the three strings in the same order.
 */
package com.baidu.game.publish.base.payment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.game.publish.base.account.LoginUser;

public class PayUser implements Parcelable {

    public static final Creator<PayUser> CREATOR = new Creator<PayUser>() {
        @Override
        public PayUser createFromParcel(Parcel source) {
            // Reads uid, userName and accessToken in the order writeToParcel writes them; the two
            // must change together.
            PayUser user = new PayUser();
            user.setUid(source.readString());
            user.setUserName(source.readString());
            user.setAccessToken(source.readString());

            return user;
        }

        @Override
        public PayUser[] newArray(int size) {
            return new PayUser[size];
        }
    };
    private String uid;
    private String userName;
    private String accessToken;

    private PayUser() {
    }

    /**
     * A null user throws NullPointerException at the first getter call.
     */
    public static PayUser fromLoginUser(LoginUser user) {
        PayUser payUser = new PayUser();
        payUser.setUid(user.getUid());
        payUser.setUserName(user.getUserName());
        payUser.setAccessToken(user.getAccessToken());
        return payUser;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeString(accessToken);

    }
}
