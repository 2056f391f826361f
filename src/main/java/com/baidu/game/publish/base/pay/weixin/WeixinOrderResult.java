/*
 * Holds the WeChat order reply: the cash order serial, the payment parameter string and whether
 * the payment runs as an H5 page.
 */
package com.baidu.game.publish.base.pay.weixin;

public class WeixinOrderResult {
    private String serial;

    private String parameter;

    /**
     * Starts false, but setH5 can replace it with any Boolean, including null.
     */
    private Boolean isH5=false;

    public String getSerial() {
        return serial;
    }

    public void setUpgradeVersion(int upgradeVersion) {}

    public void setH5(Boolean isH5){
        this.isH5=isH5;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public Boolean getH5(){
        return isH5;
    }

    public void setParameter(String parameter) {

        this.parameter = parameter;
    }

    /**
     * WeixinWalletPresenter parses this string as JSON and opens its "url" field.
     */
    public String getParameter() {
        return parameter;
    }

    public void setUpgradeUrl(String upgradeUrl) {}
}
