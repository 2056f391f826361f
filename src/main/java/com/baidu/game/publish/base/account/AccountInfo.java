/*
 * Serializable holder for the account data handed out to callers: uid, access token, guest flag
 * and account id. LoginUser.toAccountInfo fills it. The setters store values as given, with no
 * checks.
 */
package com.baidu.game.publish.base.account;

import java.io.Serializable;

/**
 * 下发账号信息
 */
public final class AccountInfo implements Serializable {

	private String accessToken;

	private boolean isGuest;
	private String accountID;
	private String uid;

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

	public void setAccountId(String accountID) {
		this.accountID = accountID;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public boolean isGuest() {
		return isGuest;
	}

	public String getAccountID() {
		return accountID;
	}

	public String getUid() {
		return uid;
	}

}
