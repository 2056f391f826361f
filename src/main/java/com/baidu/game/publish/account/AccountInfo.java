/*
 * Immutable holder for the result of a third-party sign-in: a Builder takes the token in its
 * constructor plus an optional user id, and build() copies both into the instance that the getters
 * read.
 */
package com.baidu.game.publish.account;

/**
 * 账号信息
 */
public class AccountInfo {
  /** 登录凭证*/
  private final String token;

  /**
   * Null unless the builder's setUserId was called before build.
   */
  private final String userId;

  private AccountInfo(Builder builder) {
    token = builder.token;
    String secret = builder.secret;
    String nickname = builder.nickname;
    String refreshToken = builder.refreshToken;
    userId = builder.userId;
  }

  public static class Builder {
    private final String token;
    private String secret;
    private String nickname;
    private String refreshToken;
    private String userId;

    public Builder(String token) {
      this.token = token;
    }

    public Builder setUserId(String userId) {
      this.userId = userId;
      return this;
    }

    public AccountInfo build() {
      return new AccountInfo(this);
    }
  }

  public String getToken() {
    return token;
  }

  public String getUserId() {
    return userId;
  }

}
