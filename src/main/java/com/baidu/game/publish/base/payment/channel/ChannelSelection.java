/*
 * Holds ChannelSelector's result: the channel matching the last saved channel ID (or null), and
 * the remaining loaded channels with that one removed.
 */
package com.baidu.game.publish.base.payment.channel;

import java.util.List;

public class ChannelSelection {

    private PaymentChannel matchedChannel;
    private PaymentChannel fallbackChannel;
    private  List<PaymentChannel> channels;

    public PaymentChannel getFallbackChannel() {
        return fallbackChannel;
    }

    public void setChannels(List<PaymentChannel> channels) {
        this.channels = channels;
    }

    public void setMatchedChannel(PaymentChannel matchedChannel) {
        this.matchedChannel = matchedChannel;
    }

    public List<PaymentChannel> getChannels() {
        return channels;
    }

    public PaymentChannel getMatchedChannel() {
        return matchedChannel;
    }
}
