/*
 * Turns the server's channel JSON into PaymentChannel objects. Each entry in the "PaymentChannel"
 * array is routed by its "ID" to a registered parser. The parser requires a "Name" and a "Channel"
 * array. Each element of that array becomes a rule if fillRule accepts its fields and the
 * subclass's matchChannel accepts the rule's own ID. Invalid entries are logged and skipped, and a
 * channel with no surviving rules is dropped.
 */
package com.baidu.game.publish.base.payment.channel;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.payment.model.PaymentExtra;
import com.baidu.game.publish.base.utils.JsonUtils;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.protocol.heartbeat.ResponseHolder;
import com.baidu.game.publish.base.paycenter.util.MoneyFormat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentChannelParser {

    /**
     * Static and shared by every instance. It is filled once in the static block, and only the
     * "AliPay" and "WeixinWallet" IDs have parsers.
     */
    private static Map<String, ChannelParser> parsers = new HashMap<String, ChannelParser>();

    static {
        parsers.put("AliPay", new AliPayParser());
        parsers.put("WeixinWallet", new WeixinWalletParser());
    }

    /**
     * Returns (ok, (min, max)). Null or blank text gives ok with 0 to Long.MAX_VALUE. Either side
     * of the comma may be empty: "10," keeps max at Long.MAX_VALUE and ",50" keeps min at 0. Text
     * with no comma, or a side that does not parse, gives (false, null).
     */
    private static ResponseHolder<Boolean, ResponseHolder<Long, Long>> parseAmountLimit(
            String text) {

        if (null != text) {
            text = text.trim();
        }

        if (TextUtils.isEmpty(text)) {
            return new ResponseHolder<Boolean, ResponseHolder<Long, Long>>(true,
                    new ResponseHolder<Long, Long>(0l, Long.MAX_VALUE));
        }

        // Only the first comma splits. "1,2,3" leaves "2,3" as the max text, parseDouble rejects
        // it, and the whole limit fails.
        int pos = text.indexOf(",");
        if (pos == -1) {
            return new ResponseHolder<Boolean, ResponseHolder<Long, Long>>(false,
                    null);
        }

        long min = 0l;

        String minText = text.substring(0, pos);
        if (!TextUtils.isEmpty(minText)) {
            minText = minText.trim();
            try {
                min = MoneyFormat.yuanToFen(Double.parseDouble(minText));
            } catch (Exception e) {
                e.printStackTrace();
                return new ResponseHolder<Boolean, ResponseHolder<Long, Long>>(false,
                        null);
            }
        }

        long max = Long.MAX_VALUE;

        String maxText = text.substring(pos + 1);
        if (!TextUtils.isEmpty(maxText)) {
            maxText = maxText.trim();
            try {
                max = MoneyFormat.yuanToFen(Double.parseDouble(maxText));
            } catch (Exception e) {
                e.printStackTrace();
                return new ResponseHolder<Boolean, ResponseHolder<Long, Long>>(false,
                        null);
            }
        }

        return new ResponseHolder<Boolean, ResponseHolder<Long, Long>>(true,
                new ResponseHolder<Long, Long>(min, max));
    }

    /**
     * The caller must pass non-null text. Parts go through Double.parseDouble, which tolerates
     * surrounding spaces, so "50, 10" works and is sorted ascending to the converted values of 10
     * then 50. An empty middle part, as in "10,,20", fails the whole list. A trailing comma is
     * dropped by split.
     */
    private static ResponseHolder<Boolean, List<Long>> parseAmountList(String text) {
        text = text.trim();
        List<Long> result = new ArrayList<Long>(1);
        String[] parts = text.split(",");

        for (int i = 0; i < parts.length; ++i) {
            long amount = 0l;
            try {
                amount = MoneyFormat.yuanToFen(Double.parseDouble(parts[i]));
                result.add(amount);
            } catch (Exception e) {
                e.printStackTrace();
                return new ResponseHolder<Boolean, List<Long>>(false, null);
            }
        }
        Collections.sort(result);
        return new ResponseHolder<Boolean, List<Long>>(true, result);
    }

    /**
     * 返回合法的支付渠道
     */
    public List<PaymentChannel> parseChannels(Context context, JSONObject json) {
        List<PaymentChannel> result = new ArrayList<PaymentChannel>();

        try {
            // A missing array is logged and yields an empty list, not an error.
            JSONArray channelArray = json.optJSONArray("PaymentChannel");
            if (channelArray == null) {

                PublishLogger.logErrorWithTag(
                        PaymentChannelParser.class.getSimpleName(), "PaymentChannel absent");

                return result;
            }

            for (int i = 0; i < channelArray.length(); ++i) {
                JSONObject channelObj = (JSONObject) channelArray.get(i);
                String id = JsonUtils.optString(channelObj, "ID");

                if (TextUtils.isEmpty(id)) {
                    PublishLogger.logErrorWithTag(
                            PaymentChannelParser.class.getSimpleName(),
                            "ID absent:" + channelObj.toString());
                    continue;
                }

                // Unknown top-level IDs are logged and skipped, so only channels with a registered
                // parser can appear in the result.
                ChannelParser parser = parsers.get(id);
                if (parser == null) {

                    PublishLogger.logErrorWithTag(
                            PaymentChannelParser.class.getSimpleName(),
                            "Parser absent:" + id);

                } else {
                    PaymentChannel channel = parser.parseChannel(context, id,
                            channelObj);
                    if (channel != null) {
                        result.add(channel);
                    }

                }
            }

        } catch (JSONException e) {
            // A JSONException ends the loop early. The method then returns the channels parsed
            // before the failure.
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Accepts only rules whose own ID is "AliKuai" or "AliFast". ChannelRule stores nothing from
     * setExtra or setTag, so only the returned boolean affects the result.
     */
    static class AliPayParser extends ChannelParser<PaymentExtra> {

        @Override
        boolean matchChannel(Context context, String id, JSONObject channelObj,
                             ChannelRule<PaymentExtra> rule) {
                if ("AliKuai".equals(id)) {
                    rule.setExtra(PaymentExtra.INSTANCE);
                    rule.setTag("AliPay");
                    return true;
                }

                if ("AliFast".equals(id)) {
                    rule.setExtra(PaymentExtra.INSTANCE);
                    rule.setTag("AliPay");
                    return true;
                }

            return false;
        }

    }

    /**
     * Accepts only rules whose own ID is "WeixinWallet". As with AliPay, only the returned boolean
     * has an effect.
     */
    static class WeixinWalletParser extends ChannelParser<PaymentExtra> {

        @Override
        boolean matchChannel(Context context, String id,
                             JSONObject channelObj, ChannelRule<PaymentExtra> rule) {

            if ("WeixinWallet".equals(id)) {
                rule.setExtra(PaymentExtra.INSTANCE);
                rule.setTag("WeixinWallet");
                return true;
            }

            return false;
        }
    }

    /**
     * The default matchChannel accepts nothing, so a subclass that does not override it can never
     * produce a channel.
     */
    static abstract class ChannelParser<T> {

        boolean matchChannel(Context context, String id,
                             JSONObject channelObj, ChannelRule<T> rule) {
            return false;
        }

        /**
         * fillRule must run first because it sets the channel ID that matchChannel checks. A rule
         * with no "ID" gets an empty string from optString and is then rejected by every shown
         * subclass.
         */
        ChannelRule<T> parseRule(Context context, JSONObject channelObj) {

            ChannelRule<T> rule = new ChannelRule<T>();

            if (!fillRule(context, channelObj, rule)) {
                return null;
            }

            if (!matchChannel(context, rule.getChannelId(), channelObj, rule)) {
                return null;
            }

            return rule;
        }

        PaymentChannel parseChannel(Context context, String id,
                                    JSONObject channelObj) {

            PaymentChannel result = new PaymentChannel();

            result.setChannelId(id);

            String name = JsonUtils.optString(channelObj, "Name");
            if (TextUtils.isEmpty(name)) {
                PublishLogger.logErrorWithTag(ChannelParser.class.getSimpleName(), "Name absent:" + channelObj.toString());
                return null;
            }
            result.setName(name);

            String specialOfferDesc = JsonUtils.optString(channelObj, "SpecialOfferDesc");

            if (!TextUtils.isEmpty(specialOfferDesc)) {
                result.setSpecialOfferDesc(specialOfferDesc);
            }

            String actionTypeStr = JsonUtils.optString(channelObj, "ActionType");

            // For example, "3" is kept, while "7" is logged and set to 0. Non-numeric text is
            // logged and leaves the default 0. A missing value stays 0 silently.
            if (!TextUtils.isEmpty(actionTypeStr)) {
                try {
                    int value = Integer.parseInt(actionTypeStr);

                    if (value == 0 || value == 1 || value == 2 || value == 3 || value == 4) {
                        result.setActionType(value);

                    } else {
                        result.setActionType(0);

                        PublishLogger.logErrorWithTag(ChannelParser.class.getSimpleName(), "ActionType format mismatch:" + channelObj.toString());
                    }

                } catch (Exception e) {
                    PublishLogger.logErrorWithTag(ChannelParser.class.getSimpleName(), "ActionType format mismatch:" + channelObj.toString());
                }
            }

            JSONArray ruleArray = channelObj.optJSONArray("Channel");

            if (ruleArray == null) {

                PublishLogger.logErrorWithTag(ChannelParser.class.getSimpleName(), "Channel absent:" + channelObj.toString());
                return null;
            }

            List<ChannelRule<?>> rules = new ArrayList<ChannelRule<?>>(1);

            for (int i = 0; i < ruleArray.length(); ++i) {

                // A non-object element throws here and skips only that rule. The remaining rules
                // are still parsed.
                try {
                    JSONObject ruleObj = ruleArray.getJSONObject(i);
                    ChannelRule<T> rule = parseRule(context, ruleObj);

                    if (rule != null) {
                        rules.add(rule);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    PublishLogger.logErrorWithTag(ChannelParser.class.getSimpleName(),
                                    "Channel mismatch:" + channelObj.toString());
                }
            }

            // When every rule was rejected, the whole channel is dropped rather than shown with
            // nothing to pay through.
            if (rules.size() <= 0) {

                PublishLogger.logErrorWithTag(ChannelParser.class.getSimpleName(),
                        "Channel absent:" + channelObj.toString());

                return null;
            }

            result.setChannels(rules);

            return result;
        }

        /**
         * "PayID" and "PayType" are required. "AmountLimit", "QueryTime" and "AmountList" are
         * optional, but any malformed one rejects the rule. Fields already set before a rejection
         * do not matter, because parseRule discards the rule.
         */
        boolean fillRule(Context context, JSONObject ruleObj,ChannelRule<?> rule) {
            rule.setChannelId(ruleObj.optString("ID"));
            rule.setName(ruleObj.optString("Name"));

            String payId = JsonUtils.optString(ruleObj, "PayID");
            if (TextUtils.isEmpty(payId)) {
                PublishLogger.logErrorWithTag(PaymentChannelParser.class.getSimpleName(),"PayID absent:" + ruleObj.toString());
                return false;
            }
            rule.setPayId(payId);

            String payType = JsonUtils.optString(ruleObj, "PayType");

            if (TextUtils.isEmpty(payType)) {

                PublishLogger.logErrorWithTag(PaymentChannelParser.class.getSimpleName(),
                        "PayType absent:" + ruleObj.toString());
                return false;
            }

            rule.setPayType(payType);

            String amountLimit = JsonUtils.optString(ruleObj, "AmountLimit");

            ResponseHolder<Boolean, ResponseHolder<Long, Long>> res = PaymentChannelParser
                    .parseAmountLimit(amountLimit);

            // On failure res.second is null, so this check must come before the reads below.
            if (res.first == false) {

                PublishLogger.logErrorWithTag(
                        PaymentChannelParser.class.getSimpleName(),
                        "AmountLimit format error:" + amountLimit);
                return false;
            }

            rule.setAmountMin(res.second.first);
            rule.setAmountMax(res.second.second);

            String queryTime = JsonUtils.optString(ruleObj, "QueryTime");

            if (!TextUtils.isEmpty(queryTime)) {
                // The trim is needed because Integer.parseInt rejects surrounding spaces, unlike
                // the Double parsing used for amounts.
                queryTime = queryTime.trim();

                try {

                    rule.setQueryTime(Integer.parseInt(queryTime));

                } catch (Exception e) {
                    e.printStackTrace();

                    PublishLogger.logErrorWithTag(
                            PaymentChannelParser.class.getSimpleName(),
                            "QueryTime format error:" + queryTime);
                    return false;
                }

            }

            String hintText = JsonUtils.optString(ruleObj, "HintText");
            if (!TextUtils.isEmpty(hintText)) {

                rule.setHintText(hintText);
            } else {
                // Storing an empty string means rules built here never return a null hint text.
                rule.setHintText("");
            }


            String amountList = JsonUtils.optString(ruleObj, "AmountList");
            if (null != amountList) {
                // Trimming before the isEmpty check treats whitespace-only text as absent, so the
                // rule keeps its empty default list.
                amountList = amountList.trim();
            }

            if (!TextUtils.isEmpty(amountList)) {

                ResponseHolder<Boolean, List<Long>> resSub = PaymentChannelParser
                        .parseAmountList(amountList);

                if (resSub.first == false) {

                    PublishLogger.logErrorWithTag(
                            PaymentChannelParser.class.getSimpleName(),
                            "AmountList format error:" + amountList);

                    return false;
                }
                rule.setAmountList(resSub.second);
            }

            return true;
        }
    }
}
