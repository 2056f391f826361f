/*
 * One top-level payment channel built by PaymentChannelParser: display name, ID, optional
 * special-offer text, an action type, and the ChannelRule entries it offers.
 */
package com.baidu.game.publish.base.payment.channel;

import java.util.List;

public class PaymentChannel {

    private String name;
    private String channelId;

    /**
     * The parser keeps only values 0 to 4. Anything else, or a non-number, leaves 0.
     */
    private int actionType = 0;

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    /**
     * Despite the name, this holds ChannelRule entries. The parser only sets a list with at least
     * one rule.
     */
    private List<ChannelRule<?>> channels;
    private String specialOfferDesc;


    public List<ChannelRule<?>> getChannels() {
        return channels;
    }

    public void setChannels(List<ChannelRule<?>> channels) {
        this.channels = channels;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setSpecialOfferDesc(String specialOfferDesc) {
        this.specialOfferDesc = specialOfferDesc;
    }

    public String getName() {
        return name;
    }

    public String getSpecialOfferDesc() {
        return specialOfferDesc;
    }

}
