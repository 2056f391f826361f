/*
 * Builds the list of payment channels by running a LoadTask through BaseJsonHelper.execute. The
 * task first reads JSON cached under the "bdp_pay" key. Only when nothing is cached does it reset
 * the stored plugin code version to "0" and query the server, saving the response before parsing
 * it. Either path ends in PaymentChannelParser, and the callback gets code 0 and the list. A
 * failed or empty server response gives Integer.MIN_VALUE and a null list.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.Context;

import com.baidu.game.publish.base.ResultCallback;
import com.baidu.game.publish.base.pay.order.PaymentChannelQuery;
import com.baidu.game.publish.base.utils.BaseJsonHelper;
import com.baidu.game.publish.base.utils.BdpPreferences;
import com.baidu.game.publish.base.network.RequestExecutor;

import java.util.List;

import org.json.JSONObject;

public class ChannelLoader extends BaseJsonHelper {

    private static JSONObject loadCachedJson(Context context) {
        return loadJsonFromFile(context, "bdp_pay");
    }

    private static boolean storeJson(Context context, JSONObject json) {
        return saveJsonToFile(context, json, "bdp_pay");
    }

    /**
     * @param callback 回调正确的渠道列表
     */
    public void loadChannels(final Context context, final ResultCallback<List<PaymentChannel>> callback) {
        BaseJsonHelper.execute(new LoadTask(context, callback));
    }

    private class LoadTask implements Runnable {

        private Context context;
        private ResultCallback<List<PaymentChannel>> callback;

        LoadTask(Context context, ResultCallback<List<PaymentChannel>> callback) {
            this.callback = callback;
            this.context = context;
        }

        private void queryChannels() {
            PaymentChannelQuery query = PaymentChannelQuery.create(context);

            RequestExecutor.createInstance().doRequest(query, new ResultCallback<JSONObject>() {
                @Override
                public void onCallback(int resultCode, String message, JSONObject json) {
                    if (resultCode != 0 || json == null) {
                        // Message and list are both null here. ChannelSelector treats a null list
                        // as the only failure signal.
                        callback.onCallback(Integer.MIN_VALUE, null, null);
                        return;
                    }
                    // The save result is ignored, so channels are still delivered when writing the
                    // cache fails. The next load then queries the server again.
                    storeJson(context, json);
                    deliverChannels(json);
                }
            });
        }

        private void deliverChannels(JSONObject json) {
            PaymentChannelParser parser = new PaymentChannelParser();

            // The parser can return an empty list, for example when the "PaymentChannel" array is
            // missing. That still reaches the callback as success with code 0.
            List<PaymentChannel> channels = parser.parseChannels(context,json);

            callback.onCallback(0, null, channels);

        }

        @Override
        public void run() {
            JSONObject json = loadCachedJson(context);

            if (json == null) {

                resetPluginCodeVersion(context, "0");
                queryChannels();
                return;
            }

            deliverChannels(json);

        }
    }

    /**
     * Protected, so a subclass can change what the cache-miss path does to the stored plugin code
     * version.
     */
    protected void resetPluginCodeVersion(Context context, String codeVersion) {
        BdpPreferences.setPluginCodeVersion(context, codeVersion);
    }
}
