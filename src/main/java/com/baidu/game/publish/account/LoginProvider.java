/*
 * Base for third-party logins: subclasses store the listener via setListener, then report each
 * outcome to it.
 */
package com.baidu.game.publish.account;

/**
 * 登录账号系统
 */
public abstract class LoginProvider {

  public enum LoginType {
    FACEBOOK, LINE, GOOGLE
  }

  LoginListener listener;

  public void setListener(LoginListener listener) {
    this.listener = listener;
  }

  public abstract void login(LoginListener listener);
}
