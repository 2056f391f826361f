package com.baidu.game.publish.base;

/**
 * Result codes passed to IResponse. Several success codes share the value 0, so callers must
 * compare against the constant that matches the operation.
 */
public interface ResultCode {
    /** 初始化成功*/
    int INIT_SUCCESS = 0;

    /** 初始化失败*/
    int INIT_FAIL = -10;

    /** 登录成功*/
    int LOGIN_SUCCESS = 0;

    /** 登录取消*/
    int LOGIN_CANCEL = -20;

    /** 登录失败*/
    int LOGIN_FAIL = -21;

    /** OnTag成功*/
    int ONTAG_SUCCESS = 0;

    /** OnTag失败*/
    int ONTAG_FAIL = -2;

    /** 支付取消*/
    int PAY_CANCEL = -30;

    /** 支付失败*/
    int PAY_FAIL = -31;

    /** 支付提交了订单*/
    int PAY_SUBMIT_ORDER = -32;

    /** 支付成功*/
    int PAY_SUCCESS = 0;

    /** session失效*/
    int SESSION_INVALID = 0;

    /** 同意*/
    int AGREE = 0;

    /** 不同意*/
    int DISAGREE = -70;

    /** 分享成功*/
    int SHARE_SUCCESS = 0;

    /** 分享取消*/
    int SHARE_CANCEL = -60;

    /** 分享失败*/
    int SHARE_FAILED = -61;

    /** 网络错误*/
    int RESULT_NET_ERROR  = -1;

    /** 网络返回结果为ok*/
    int RESULT_OK  = 0;

    /** 网络返回结果解析错误*/
    int RESULT_PARSE_ERROR  = -2;

    /** 绑定成功*/
    int BIND_SUCCESS = 0;

    /** 绑定取消*/
    int BIND_CANCEL = -40;

    /** 绑定失败*/
    int BIND_FAIL = -41;

    /** 支付安全校验成功*/
    int PAY_CHECK_SUCCESS = 0;

    /** 支付安全校验失败*/
    int PAY_CHECK_FAIL = -50;
}
