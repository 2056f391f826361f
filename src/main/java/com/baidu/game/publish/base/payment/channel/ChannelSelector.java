/*
 * Picks payment channels for display. It loads them through ChannelLoader, then removes the
 * channel whose ID matches the last one saved in preferences and places it as the matched channel.
 * The result is delivered through MainThreadCallback.wrap. saveChannel writes the ID that the next
 * select call looks for.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.MainThreadCallback;
import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.utils.BdpPreferences;

import java.util.List;

public final class ChannelSelector {

    /**
     * 选择合适的渠道
     * 给最近使用的渠道占位
     */
    public static void select(final Context context, final ResultCallback<ChannelSelection> callback) {

        ChannelLoader channelLoader = new ChannelLoader();

        channelLoader.loadChannels(context, new ResultCallback<List<PaymentChannel>>() {
            @Override
            public void onCallback(int resultCode, String message, List<PaymentChannel> channels) {

                // Only a null list counts as failure. An empty list still produces a selection
                // with no matched channel and no other channels.
                if (null != channels) {

                    ChannelSelection selection = new ChannelSelection();

                    PaymentChannel current = ChannelSelector.takeCurrentChannel(context, channels);

                    selection.setMatchedChannel(current);

                    ChannelSelector.deliver(context, selection, channels, callback);

                } else {
                    MainThreadCallback.wrap(callback).onCallback(Integer.MIN_VALUE, null, null);
                }

            }
        });
    }

    /**
     * Reads the saved value from preferences on every call. The comparison ignores case, and an
     * empty saved value matches nothing.
     */
    private static boolean isCurrentChannel(Context context, PaymentChannel item) {

        String lastPage = BdpPreferences.getLastPageCache(context);

        if (TextUtils.isEmpty(lastPage)) {
            return false;
        }

        return lastPage.equalsIgnoreCase(item.getChannelId());

    }

    /**
     * Changes the caller's list in place and stops at the first match. For example, with [A, B, C]
     * and a saved ID "b" for B, it returns B and leaves [A, C]. The break matters because removing
     * an element shifts the later indices.
     */
    private static PaymentChannel takeCurrentChannel(Context context, List<PaymentChannel> channels) {

        PaymentChannel item = null;

        for (int i = 0; i < channels.size(); i++) {

            if (isCurrentChannel(context, channels.get(i))) {
                item = channels.get(i);
                channels.remove(i);
                break;
            }
        }
        return item;
    }

    /**
     * 记录当前选择的渠道
     */
    public static void saveChannel(Context context, PaymentChannel channel) {

        // The channel must not be null, since its ID is read without a check.
        BdpPreferences.setLastPageCache(context, channel.getChannelId());
    }

    private static void deliver(
            Context context,
            ChannelSelection selection,
            List<PaymentChannel> channels,
            ResultCallback<ChannelSelection> callback) {

        selection.setChannels(channels);
        MainThreadCallback.wrap(callback).onCallback(0, null, selection);
    }

}
