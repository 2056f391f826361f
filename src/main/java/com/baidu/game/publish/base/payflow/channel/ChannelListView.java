/*
 * Builds the payment-channel picker. It inflates a layout that holds a ListView, fills it from the
 * loader's display channels through an inner adapter, sizes the list to fit every row and tracks
 * the chosen channel. A tap stores the channel, redraws the rows so the selected one gets a
 * checked box and a tinted background, and forwards the channel to the PayItemSelectListener. The
 * loader must already have built its display list when this view is constructed, because initView
 * reads that list once.
 */
package com.baidu.game.publish.base.payflow.channel;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.page.PayHomePage.PayItemSelectListener;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.List;

public class ChannelListView {

    private Context context;

    // 选择的渠道
    private PaymentChannel selected;

    // 渠道视图
    private View rootView;
    // 渠道列表视图
    private ListView listView;
    /**
     * Reads the outer channels field, so every row method depends on channels having been set in
     * initView.
     */
    private ChannelAdapter adapter;

    private ChannelLoader channelLoader;

    private BaseController viewController;

    /**
     * The same list instance the loader holds, not a copy, so loader reset, which clears that list
     * in place, empties it here too.
     */
    private List<PaymentChannel> channels;

    private PayItemSelectListener listener;

    // 支付选择
    public ChannelListView(BaseController controller, ChannelLoader channelLoader,
            PayItemSelectListener payItemSelectListener) {
        // The controller is stored before context is read from it, and both are set before
        // initView inflates views with that context.
        this.viewController = controller;
        this.context = viewController.getContext();
        this.listener = payItemSelectListener;
        // The mode value is ignored.
        this.bindChannelLoader(channelLoader, 2);
        this.initView();
    }

    private void bindChannelLoader(ChannelLoader channelLoader, int mode) {
        this.channelLoader = channelLoader;

    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(
                ResourceUtils.getLayoutId(context, "bdp_paycenter_layout_channel_new"), null);
        listView = (ListView) rootView.findViewById(ResourceUtils.getViewId(context,
                "bdp_lv_paychannel"));
        // Reads displayChannels, so the last-used channel is listed too. A null list makes
        // getCount throw.
        channels = this.channelLoader.getDisplayChannels();
        adapter = new ChannelAdapter();
        listView.setAdapter(adapter);
        // Must run after setAdapter, because fixListHeight reads the adapter back from the list
        // and returns early when there is none.
        fixListHeight(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards the empty case. When items exist, position comes from the adapter and is
                // within range.
                if (channels == null || channels.isEmpty()) {
                    return;
                }
                selected = channels.get(position);
                setSelected(selected);
                adapter.notifyDataSetChanged();
                listener.onItemSelected(selected);
            }
        });
    }

    public PaymentChannel getSelected() {
        return selected;
    }

    /**
     * Sets the ListView height to the sum of each row's measured height plus one divider between
     * each pair of rows, so that every row is laid out at once.
     */
    public void fixListHeight(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        final int size = listAdapter.getCount();
        for (int i = 0; i < size; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural size.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 60px with 2px dividers give 180 + 2 * 2 = 184. With no rows the
        // divider term is negative, for example -2.
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度

        listView.setLayoutParams(params);
    }

    /**
     * The adapter compares channels by reference, so a channel passed in from outside shows as
     * checked only if it is the same object as a list entry.
     */
    public void setSelected(PaymentChannel selectedChannel) {
        this.selected = selectedChannel;
        adapter.notifyDataSetChanged();
    }

    /**
     * The constructor already creates rootView, so initView runs here only if rootView is null.
     * When it does, it rebuilds the list, the adapter and the click handling.
     */
    public View getView() {
        if (rootView == null) {
            this.initView();
        }
        return rootView;
    }

    private class ChannelAdapter extends BaseAdapter {

        public int getMarkRes(int position) {
            return ChannelIcons.getMarkIconRes(context, channels.get(position));
        }

        public String getIconName(int position) {
            PaymentChannel channel = channels.get(position);
            return ChannelIcons.getIconName(channel.getChannelId());
        }

        public String getName(int position) {
            PaymentChannel channel = channels.get(position);
            return channel.getName();
        }

        public String getDesc(int position) {
            PaymentChannel channel = channels.get(position);
            return channel.getSpecialOfferDesc();
        }

        @Override
        public int getCount() {
            return channels.size();
        }

        @Override
        public PaymentChannel getItem(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, because channels carry no separate numeric id in
            // this adapter.
            return position;
        }

        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // Rows are inflated once and then recycled. The ItemHolder stored as the tag saves the
            // repeated findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        ResourceUtils.getLayoutId(context, "bdp_paycenter_paymode_item"), null);
                holder = new ItemHolder();

                holder.markView = (ImageView) convertView.findViewById(ResourceUtils.getViewId(
                        context, "bdp_paycenter_iv_payment_ic_mark"));

                holder.iconView = (ImageView) convertView.findViewById(ResourceUtils.getViewId(
                        context, "bdp_paycenter_iv_payment_icon"));

                holder.nameView = (TextView) convertView.findViewById(ResourceUtils.getViewId(
                        context, "bdp_paycenter_tv_payment_text"));

                holder.descView = (TextView) convertView.findViewById(ResourceUtils.getViewId(
                        context, "bdp_paycenter_tv_specialofferdesc_text"));

                holder.checkBox = (CheckBox) convertView.findViewById(ResourceUtils.getViewId(
                        context, "bdp_checkbox_paychannel"));

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            PaymentChannel channel = channels.get(index);
            // Channels missing from the ChannelIcons table produce a null icon name here.
            holder.iconView.setImageResource(ResourceUtils.getDrawableId(context,
                    getIconName(index)));
            holder.nameView.setText(getName(index));

            String desc = getDesc(index);
            // Only the non-empty case changes descView. Otherwise its text and visibility stay as
            // the layout or an earlier bind of a recycled row left them. The mark view below
            // follows the same rule.
            if (!TextUtils.isEmpty(desc)) {
                holder.descView.setText(desc);
                holder.descView.setVisibility(View.VISIBLE);
            }
            int markIconId = getMarkRes(index);
            if (markIconId != 0) {
                holder.markView.setImageResource(markIconId);
                holder.markView.setVisibility(View.VISIBLE);
            }

            // Reference comparison against the current selection. The selected row gets a light
            // blue background and every other row white.
            if (channel == getSelected()) {
                holder.checkBox.setChecked(true);
                convertView.setBackgroundColor(Color.parseColor("#dbf1ff"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
                holder.checkBox.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so getView can rebind a recycled row directly.
     */
    private class ItemHolder {
        private ImageView markView;
        private ImageView iconView;
        private TextView nameView;
        private TextView descView;
        private CheckBox checkBox;
    }

}
