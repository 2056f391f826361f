/*
 * One payment rule inside a channel: built-in pay type, pay ID, its own channel ID, hint text,
 * query time, allowed amount range and suggested amounts. PaymentChannelParser fills it, with
 * amounts already converted by MoneyFormat.yuanToFen. The type parameter is used only by setExtra.
 */
package com.baidu.game.publish.base.payment.channel;

import java.util.ArrayList;
import java.util.List;

public class ChannelRule<T> {

    private String payType;                     //内置的支付方式
    /**
     * Stays 0 when the rule JSON has no "QueryTime".
     */
    private int queryTime = 0;               //查询时间
    private long amountMin = 0;              //可支付区间最小值
    /**
     * Together with amountMin at 0, this default means an unbounded range. The parser also
     * produces it when "AmountLimit" is blank.
     */
    private long amountMax = Long.MAX_VALUE; //可支付区间最大值
    /**
     * Starts empty and is replaced only when "AmountList" has text. Lists from the parser are
     * sorted ascending.
     */
    private List<Long> amountList = new ArrayList<Long>(1); //推荐区间取值
    private String payId; //不同的内置支付方式所对应的ID
    private String channelId;//渠道ID
    private String hintText;

    public String getHintText() {
        return hintText;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setQueryTime(int queryTime) {
        this.queryTime = queryTime;
    }

    public void setAmountMin(long amountMin) {
        this.amountMin = amountMin;
    }

    /**
     * Extra, tag and name are accepted but not stored, so nothing set here can be read
     * back.
     */
    public void setExtra(T instance) {

    }

    public void setTag(String tag) {

    }

    public void setAmountList(List<Long> amountList) {
        this.amountList = amountList;
    }

    public long getAmountMin() {
        return amountMin;
    }

    public void setAmountMax(long amountMax) {
        this.amountMax = amountMax;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getPayId() {
        return payId;
    }

    public void setName(String name) {

    }

    public String getPayType() {
        return payType;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public int getQueryTime() {
        return queryTime;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public long getAmountMax() {
        return amountMax;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this rule.
     */
    public List<Long> getAmountList() {
        return amountList;
    }

}
