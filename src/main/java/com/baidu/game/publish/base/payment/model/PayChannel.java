/*
 * Describes a payment channel by name, id and integer type. The type starts at -1 until
 * setChannelType is called, so -1 means no type was given.
 */
package com.baidu.game.publish.base.payment.model;

public class PayChannel {

    private String channelName;
    private int channelType = -1;
    private String channelId;

    public String getChannelName() {
        return channelName;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setTimeout(long timeout) {
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public void setNotifyUrl(String notifyUrl) {

    }

    public String getChannelId() {

        return channelId;
    }

    public void setExtra(String extra) {

    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
