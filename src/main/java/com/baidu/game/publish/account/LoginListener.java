package com.baidu.game.publish.account;

/**
 * 登录结果接口
 */
public interface LoginListener {
  //账号取消登录
  void onCancel(LoginProvider.LoginType loginType,String errorMessage);
  //账号登录成功
  void onSuccess(LoginProvider.LoginType loginType,AccountInfo account);
  //账号登录错误
  void onError(LoginProvider.LoginType loginType,String errorMessage);
}
