/*
 * Plain data holder for the operation-config response, filled by OperationConfigRequest and read
 * by the announcement view; the unread count is stored but has no getter here.
 */
package com.baidu.game.publish.base.operation.info;

public class OperationInfo {
    private String announceUrl;
    private int    screenLandscapeFlag;
    private String operateUrl;
    private int    unRead;


    public String getAnnounceUrl() {
        return announceUrl;
    }

    public void setAnnounceUrl(String value) {
        this.announceUrl = value;
    }

    public void setScreenLandscapeFlag(int value) {
        this.screenLandscapeFlag = value;
    }

    public void setUnRead(int value) {
        this.unRead = value;
    }

    public int getScreenLandscapeFlag() {
        return this.screenLandscapeFlag;
    }

    public void setOperateUrl(String value) {
        this.operateUrl = value;
    }

    public String getOperateUrl() {
        return operateUrl;
    }

}
