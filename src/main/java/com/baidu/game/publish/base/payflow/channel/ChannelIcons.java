/*
 * Maps payment channels to drawable resources for the channel list. A static table gives the icon
 * resource name for a channel id, and the channel's action type picks the drawable for the corner
 * mark.
 */
package com.baidu.game.publish.base.payflow.channel;

import android.content.Context;

import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * desc   : 支付管家，提供支付所需的支付方式图片和支付方式活动签名图片
 * </pre>
 */
public class ChannelIcons {

    // 存储支付渠道与支付资源文件对应关系
    private static Map<String, String> iconMap = new HashMap<String, String>();

    static {
        // 支付宝支付
        iconMap.put("AliPay", "bdp_paycenter_img_zhifubao");
        // 微信支付
        iconMap.put("WeixinWallet", "bdp_paycenter_img_weixin");
    }

    /**
     * 获取条目右上角标记资源
     *
     * @param context 上下文
     * @param channel 具体的支付通道
     * @return 返回相应标记资源ID
     *         ActionType为4或99时，返回减图标
     */
    public static int getMarkIconRes(Context context, PaymentChannel channel) {
        // Action types 4 and 99 share the minus mark. Any other type not listed returns 0, which
        // ChannelListView treats as no mark.
        int actionType = channel.getActionType();
        switch (actionType) {
        case 1:
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_discount");

        case 4:
        case 99:
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_minus");

        case 3:
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_recommend");

        case 2:
            return ResourceUtils.getDrawableId(context, "bdp_bg_pay_icon_mark_rebate");

        default:
            return 0;
        }
    }

    /**
     * 根据支付id获取图标名称
     * 
     */
    public static String getIconName(String channelId) {
        // Returns null for any id outside the two-entry table, and ChannelListView passes the
        // result straight to getDrawableId without checking it.
        return iconMap.get(channelId);
    }
}
