package com.baidu.game.publish.base.paycenter.flow;

import com.baidu.game.publish.base.payment.channel.ChannelRule;
import com.baidu.game.publish.base.alipay.AlipayPayHandler;
import com.baidu.game.publish.base.utils.PublishLogger;

/** 
* @ClassName: NamedChannelPayFlow 
*/
public abstract class NamedChannelPayFlow extends PayFlow {
    private String channelName;

    public NamedChannelPayFlow(String name) {
        this.channelName = name;
    }

    @Override
    protected boolean checkChannel() {
        // A flow may start only when its named channel exists; when found, it becomes the channel
        // that trackPayResult reads.
        ChannelRule<?> rule = findChannel(this.channelName);
        if (rule == null){
            return false;
        }
        channel = rule;
        PublishLogger.logNoticeWithTag(AlipayPayHandler.class.getSimpleName(), "paychannel ok");
        return true;
    }
}
