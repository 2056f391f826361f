/*
 * Parcelable user profile given to platform callers and filled by LoginUser.toBdpUser. It holds
 * uid, guest and authorized flags, nickname, masked account and passport name. Ticket and user
 * name are set only for the current login type. Only account, user name and the guest flag have
 * getters, so the other fields leave only through the parcel.
 */
package com.baidu.game.publish.base.account;

import android.os.Parcel;
import android.os.Parcelable;

public final class BDPlatformUser implements Parcelable {

	private String uid;
	private boolean guest;
	private String nickName;
	private String account;
	private boolean authorized;
	private String passportName;
	private String ticket;
	private String userName;

	public String getAccount() {
		return account;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public boolean isGuest() {
		return guest;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.uid);
		// Booleans are written as 1 or 0, and the reader treats only 1 as true.
		dest.writeInt(this.guest ? 1 : 0);
		dest.writeString(this.nickName);
		dest.writeString(this.account);
		dest.writeInt(authorized ? 1 : 0);
		dest.writeString(this.passportName);
		dest.writeString(this.ticket);
		dest.writeString(this.userName);
	}

	public static final Creator<BDPlatformUser> CREATOR = new Creator<BDPlatformUser>() {
		@Override
		public BDPlatformUser createFromParcel(Parcel source) {
			// Reads in the order writeToParcel writes: uid, guest, nickName, account, authorized,
			// passportName, ticket, userName. Any change on one side must be made on the other.
			BDPlatformUser user = new BDPlatformUser();
			user.setUid(source.readString());
			user.setGuest(source.readInt() == 1);
			user.setNickName(source.readString());
			user.setAccount(source.readString());
			user.setAuthorized(source.readInt() == 1);
			user.setPassportName(source.readString());
			user.setTicket(source.readString());
			user.setUserName(source.readString());
			return user;
		}

		@Override
		public BDPlatformUser[] newArray(int size) {
			return new BDPlatformUser[size];
		}
	};
}
