/*
 * Fetches payment channels for a cashier page and keeps the result. loadChannels asks
 * ChannelSelector through a callback. On success, handleResponse stores the matched channel as the
 * default, keeps a copy of the channel list, and builds a display list with the default first,
 * then has the page start its pay flow. Every list stays null until a successful response, and
 * reset returns the loader to that state.
 */
package com.baidu.game.publish.base.payflow.channel;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.payment.channel.ChannelSelection;
import com.baidu.game.publish.base.payment.channel.ChannelSelector;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.page.CashierPage;
import com.baidu.game.publish.base.paycenter.util.PayErrorCheck;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ChannelLoader {

    // 首页
    private CashierPage cashierPage;
    /**
     * A copy of the response's list, so clearing it in reset leaves the selection's own list
     * untouched.
     */
    private List<PaymentChannel> channels;
    /**
     * The matched channel from the response, or null when there is none.
     */
    private PaymentChannel defaultChannel;
    /**
     * The default channel followed by all channels. There is no duplicate check, so a default that
     * is also in channels appears twice.
     */
    private List<PaymentChannel> displayChannels;

    public ChannelLoader(CashierPage cashierPage) {
        this.cashierPage = cashierPage;
    }

    /**
     * 对返回的数据进行处理：
     * <ul>
     * <li>设置选中的 {@link PaymentChannel} 支付通道</li>
     * <li>指定 {@link PaymentChannel} 支付通道</li>
     * <li>复制当前的支付通道列表</li>
     * <li>对要显示的支付通道进行处理</li>
     * </ul>
     * 
     * @param selection 相应的支付通道响应信息
     */
    private void handleResponse(ChannelSelection selection) {
        // 处理选中的 PaymentChannel 支付通道
        onChannelSelected(selection.getFallbackChannel());
        // 指定 PaymentChannel 支付通道
        setDefaultChannel(sanitize(selection.getMatchedChannel()));
        // 复制当前的支付通道列表
        setChannels(copyList(selection.getChannels()));
        // 对要显示的支付通道进行处理
        buildDisplayList();
        // The page's pay flow starts only after a successful response has been stored; failures
        // only show an error tip.
        finish();
    }

    /**
     * 创建一个支付通道数组的副本
     * 
     * @param fromList 复制前的数组
     * @return 复制后的数组
     */
    private List<PaymentChannel> copyList(List<PaymentChannel> fromList) {
        // Null in, null out. buildDisplayList and reset both accept a null list.
        if (fromList == null) {
            return null;
        }
        // Shallow copy: a new list that holds the same channel objects.
        List<PaymentChannel> toList = new ArrayList<PaymentChannel>();
        for (int i = 0; i < fromList.size(); i++) {
            toList.add(fromList.get(i));
        }
        return toList;
    }

    /**
     * Returns its argument unchanged, null included.
     */
    private PaymentChannel sanitize(PaymentChannel channel) {
        if (channel == null) {
            return null;
        }
        return channel;
    }

    private void finish() {
        // handleResponse calls this last, so anything the page builds from getDisplayChannels sees
        // the lists just stored.
        cashierPage.startPayFlow();
    }

    private void buildDisplayList() {
        // A fresh list on each build, so a list handed out earlier is not changed by a later
        // response.
        displayChannels = new ArrayList<PaymentChannel>();
        if (getDefaultChannel() != null) {
            displayChannels.add(getDefaultChannel());
        }

        if (getChannels() != null && !getChannels().isEmpty()) {
            displayChannels.addAll(getChannels());
        }
    }

    /**
     * The lists are cleared in place before being dropped. That also empties any list a caller
     * still holds from getChannels or getDisplayChannels, such as the channels of a
     * ChannelListView.
     */
    public void reset() {
        defaultChannel = null;
        if (channels != null) {
            channels.clear();
            channels = null;
        }
        if (displayChannels != null) {
            displayChannels.clear();
            displayChannels = null;
        }
    }

    /**
     * Hook with an empty body. handleResponse calls it with the response's fallback channel.
     */
    public void onChannelSelected(PaymentChannel channel) {
    }

    /**
     * 指定支付通道信息
     * 
     * @param newChannels 相应的支付通道信息
     */
    public void setChannels(List<PaymentChannel> newChannels) {
        channels = newChannels;
    }

    public List<PaymentChannel> getDisplayChannels() {
        return displayChannels;
    }

    public void setDefaultChannel(PaymentChannel defaultChannel) {
        this.defaultChannel = defaultChannel;
    }

    public List<PaymentChannel> getChannels() {
        return channels;
    }

    public PaymentChannel getDefaultChannel() {
        return defaultChannel;
    }

    /**
     * 加载支付通道，通过 {@link ChannelSelector} 进行操作
     */
    public void loadChannels() {
        // The callback receives a result code, a message and the selection. On success,
        // handleResponse dereferences the selection without a null check.
        ChannelSelector.select(cashierPage.getContext(), new ResultCallback<ChannelSelection>() {

            @Override
            public void onCallback(int resultCode, String msg, ChannelSelection data) {
                // 0 is success; other codes only show an error tip and never call finish(), so no
                // pay flow starts.
                if (resultCode == 0) {
                    handleResponse(data);
                } else {
                    if (PayErrorCheck.isNetworkError(resultCode)) {
                        cashierPage.showError(ResourceUtils.getStringByName(cashierPage.getContext(),
                                "bdp_request_net_error"));
                    } else {
                        cashierPage.showError(ResourceUtils.getStringByName(cashierPage.getContext(),
                                "bdp_paycenter_tips_paychannel_get_fail"));
                    }
                }
            }
        });
    }

}
