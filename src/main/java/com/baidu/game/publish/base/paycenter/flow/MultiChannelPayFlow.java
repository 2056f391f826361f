/*
 * Lets a pay flow start only when its payment channel lists at least one channel.
 */
package com.baidu.game.publish.base.paycenter.flow;

/** 
* @ClassName: MultiChannelPayFlow 
*/
public abstract class MultiChannelPayFlow extends PayFlow {
    @Override
    protected boolean checkChannel() {
        return this.paymentChannel.getChannels().size() > 0;
    }
}
