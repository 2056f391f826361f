/*
 * Full state of a logged-in user: identity, tokens, status flags, online and anti-addiction times,
 * and an AutoLoginToken. It converts to the smaller AccountInfo and BDPlatformUser views. save
 * parcels the object, encrypts it with AES under aesKey, hex-encodes it and stores it under
 * "nativeAutoLogin", and load reverses these steps. The stored bytes are a raw Parcel, so
 * writeToParcel and CREATOR must keep the same field order, or stored records will decode into the
 * wrong fields.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.game.publish.base.account.task.AccountTasks;
import com.baidu.game.publish.base.utils.PhoneNumberUtils;
import com.baidu.game.publish.base.utils.PublishPreferences;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.AesCipher;
import com.baidu.game.publish.base.protocol.heartbeat.crypto.HexUtils;

public class LoginUser implements Parcelable {

	private String uid;
	private String displayName;
	private String phone;
	private String accessToken;
	private String nickName;
	private boolean newUser = false;
	private boolean verified = false;
	private boolean guest = false;
	private boolean authorized = false;
	private String loginName;
	private AutoLoginToken token;
	private String passportName;
	private String ticket;
	private String accountId;
	private String secret;
	private String extra;
	private long signTime;
	private int type;
	private long lastLoginTime;
	private boolean needRefresh = false;
	private boolean hasPhoneNum;
	private boolean hasEmail;
	private String baiduAccessToken;
	private String baiduOauthId;
	private String ueda;
	private long onlineTime;
	private long antiAddictionTime;
	private String cpId;
	/**
	 * transient keeps it out of Java serialization, and it is not written to the parcel either, so
	 * a loaded user has no context until setContext is called.
	 */
	private transient Context context;

	// The same 16-byte placeholder key as AesStringCrypto; an empty key makes the cipher fail.
	static String aesKey = "KEY_PLACEHOLDER_";

	public String getAccessToken() {
		return accessToken;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLastLoginTime(long lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setToken(AutoLoginToken token) {
		this.token = token;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setNewUser(boolean newUser) {
		this.newUser = newUser;
	}

	public AccountInfo toAccountInfo() {
		// The uid comes from this user's own uid field, not from the token.
		AccountInfo accountInfo = new AccountInfo();
		accountInfo.setUid(uid);
		accountInfo.setAccessToken(accessToken);
		accountInfo.setGuest(guest);
		accountInfo.setAccountId(accountId);
		return accountInfo;
	}

	public BDPlatformUser toBdpUser(Context context) {
		BDPlatformUser user = new BDPlatformUser();
		// The uid comes from the token, so the token must be non-null. Ticket and user name are
		// filled only when the token type equals the current login type, and stay null otherwise.
		user.setUid(token.getUid());
		int authType = token.getType();
		user.setNickName(nickName);
		user.setGuest(guest);
		user.setAccount(getMaskedAccount());
		user.setAuthorized(authorized);
		user.setPassportName(passportName);
		if (authType == AccountTasks.getCurrentLoginType()) {
			user.setTicket(ticket);
			user.setUserName(displayName);
		}
		return user;
	}

	public static Parcel toParcel(byte[] bytes) {
		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(bytes, 0, bytes.length);
		// unmarshall leaves the read position at the end of the data; without the reset,
		// createFromParcel would start reading past the data.
		parcel.setDataPosition(0);
		return parcel;
	}

	public static <T> T fromEncoded(String encoded, Parcelable.Creator<T> creator) {
		// Reverses toEncoded: hex to bytes, AES decrypt, Parcel, then creator. Empty input or any
		// exception along the way, such as bad hex or a failed decrypt, returns null, so load
		// returns null when nothing is stored or the record cannot be read.
		if (TextUtils.isEmpty(encoded)) {
			return null;
		}
		try {
			byte[] encrypted = HexUtils.fromHex(encoded);
			byte[] decrypted = AesCipher.decrypt(aesKey, encrypted);
			Parcel parcel = toParcel(decrypted);
			return creator.createFromParcel(parcel);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private String toEncoded(Parcelable parcelable) {
		// The object is written to a Parcel, marshalled to bytes, and the Parcel is recycled
		// before encryption. Any exception makes the method return null.
		try {
			Parcel parcel = Parcel.obtain();
			parcelable.writeToParcel(parcel, 0);
			byte[] data = parcel.marshall();
			parcel.recycle();
			byte[] encrypted = AesCipher.encrypt(aesKey, data);
			return HexUtils.toHex(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static LoginUser load(Context ctx) {
		// Same preference key that save writes.
		String autoLogin = PublishPreferences.getInstance(ctx).getString("nativeAutoLogin");
		return fromEncoded(autoLogin, LoginUser.CREATOR);
	}

	public void save(Context context) {
		String encoded = toEncoded(this);
		PublishPreferences.getInstance(context).putString("nativeAutoLogin", encoded);
	}

	public String getAccountId() {
		return accountId;
	}

	public void setSignTime(long signTime) {
		this.signTime = signTime;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setGuest(boolean guest) {
		this.guest = guest;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public AutoLoginToken getToken() {
		return token;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getUid() {
		return uid;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public String getPhone() {
		return phone;
	}

	public void setPassportName(String passportName) {
		this.passportName = passportName;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getExtra() {
		return extra;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMaskedAccount() {
		String account = "";
		// The account text prefers the login name, then the phone, then the display name, else "".
		// Any value that PhoneNumberUtils accepts as a phone number is masked, including a login
		// name that is a phone number.
		if (!TextUtils.isEmpty(getLoginName())) {
			account = getLoginName();
		} else if (!TextUtils.isEmpty(getPhone())) {
			account = getPhone();
		} else if (!TextUtils.isEmpty(getDisplayName())) {
			account = getDisplayName();
		} else {
			account = "";
		}
		if (PhoneNumberUtils.isValidPhoneNumber(account)) {
			account = PhoneNumberUtils.maskPhoneNumber(account);
		}
		return account;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getSecret() {
		return secret;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public boolean isNotGuest() {
		return !guest;
	}

	public boolean isGuest() {
		return guest;
	}

	public boolean isAuthorized() {
		return authorized;
	}

	public String getUserName() {
		// Returns the nickname, not the display name or the login name.
		return nickName;
	}

	public void setHasPhoneNum(boolean hasPhoneNum) {
		this.hasPhoneNum = hasPhoneNum;
	}

	public void setHasEmail(boolean hasEmail) {
		this.hasEmail = hasEmail;
	}

	public void setBaiduAccessToken(String baiduAccessToken) {
		this.baiduAccessToken = baiduAccessToken;
	}

	public void setBaiduOauthId(String baiduOauthId) {
		this.baiduOauthId = baiduOauthId;
	}

	public void setUeda(String ueda) {
		this.ueda = ueda;
	}

	public void setOnlineTime(long onlineTime) {
		this.onlineTime = onlineTime;
	}

	/**
	 * A nonzero server value (IsRealNameAuth) marks the user as real-name verified.
	 */
	public void setRealNameAuth(int realNameAuth) {
		this.verified = realNameAuth != 0;
	}

	public void setAntiAddictionTime(long antiAddictionTime) {
		this.antiAddictionTime = antiAddictionTime;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * A user without a server access token, such as a locally created guest, only lives in this
	 * session and is not stored as an account entry.
	 */
	public boolean isTemporary() {
		return token == null || TextUtils.isEmpty(accessToken);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the stored format that CREATOR reads back; booleans are written as 1
		// or 0.
		dest.writeString(this.uid);
		dest.writeString(this.displayName);
		dest.writeString(this.phone);
		dest.writeString(this.accessToken);
		dest.writeString(this.nickName);
		dest.writeInt(this.newUser ? 1 : 0);
		dest.writeInt(this.verified ? 1 : 0);
		dest.writeInt(this.guest ? 1 : 0);
		dest.writeInt(this.authorized ? 1 : 0);
		dest.writeString(this.loginName);
		// writeParcelable records the token's class so that readParcelable with AutoLoginToken's
		// class loader can rebuild it; a null token is read back as null.
		dest.writeParcelable(this.token, flags);
		dest.writeString(this.passportName);
		dest.writeString(this.ticket);
		dest.writeString(this.secret);
		dest.writeLong(this.signTime);
		dest.writeInt(this.type);
		dest.writeLong(this.lastLoginTime);
		dest.writeString(this.extra);
		dest.writeInt(this.needRefresh ? 1 : 0);
		dest.writeInt(this.hasPhoneNum ? 1 : 0);
		dest.writeInt(this.hasEmail ? 1 : 0);
		dest.writeString(this.baiduAccessToken);
		dest.writeString(this.baiduOauthId);
		dest.writeString(this.ueda);
		dest.writeLong(this.onlineTime);
		dest.writeLong(this.antiAddictionTime);
		dest.writeString(this.cpId);
		dest.writeString(this.accountId);
	}

	public static final Parcelable.Creator<LoginUser> CREATOR = new Parcelable.Creator<LoginUser>() {
		@Override
		public LoginUser createFromParcel(Parcel source) {
			// Each read must sit at the same position as in writeToParcel, ending with cpId and
			// then accountId.
			LoginUser user = new LoginUser();
			user.setUid(source.readString());
			user.setDisplayName(source.readString());
			user.setPhone(source.readString());
			user.setAccessToken(source.readString());
			user.setNickName(source.readString());
			user.setNewUser(source.readInt() == 1);
			user.setVerified(source.readInt() == 1);
			user.setGuest(source.readInt() == 1);
			user.setAuthorized(source.readInt() == 1);
			user.setLoginName(source.readString());
			user.setToken((AutoLoginToken) source.readParcelable(AutoLoginToken.class.getClassLoader()));
			user.setPassportName(source.readString());
			user.setTicket(source.readString());
			user.setSecret(source.readString());
			user.setSignTime(source.readLong());
			user.setType(source.readInt());
			user.setLastLoginTime(source.readLong());
			user.setExtra(source.readString());
			user.setNeedRefresh(source.readInt() == 1);
			user.setHasPhoneNum(source.readInt() == 1);
			user.setHasEmail(source.readInt() == 1);
			user.setBaiduAccessToken(source.readString());
			user.setBaiduOauthId(source.readString());
			user.setUeda(source.readString());
			user.setOnlineTime(source.readLong());
			user.setAntiAddictionTime(source.readLong());
			user.setCpId(source.readString());
			user.setAccountId(source.readString());
			return user;
		}

		@Override
		public LoginUser[] newArray(int size) {
			return new LoginUser[size];
		}
	};
}
