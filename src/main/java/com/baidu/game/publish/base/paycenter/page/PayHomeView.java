/*
 * Builds the order summary card for the cashier home page: product name, formatted price, two
 * quick payment channel slots, a more entry and a pay button. The constructor inflates its own
 * layout into rootView, binds the widgets, fills them from the cashier's display channels, and
 * selects the first slot. selectedItem is the shared state. Slot taps and setSelectedItem update
 * it and the check marks, the pay button sends it to the cashier's payment request, and the more
 * entry passes it to the listener to open the full list. getView returns rootView, which is the
 * view actually shown rather than this layout.
 */
package com.baidu.game.publish.base.paycenter.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.payment.channel.PaymentChannel;
import com.baidu.game.publish.base.paycenter.page.PayHomePage.PayItemSelectListener;
import com.baidu.game.publish.base.payflow.channel.ChannelIcons;
import com.baidu.game.publish.base.payflow.channel.ChannelLoader;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.List;

public class PayHomeView extends LinearLayout implements PayItemSelectListener {

    private CashierPage cashierPage;
    private Context context;
    private TextView goodsTitleView, amountView;
    private Button payButton;
    private TextView firstModeText, secondModeText, moreModeText;

    private ImageView firstModeIcon, secondModeIcon;
    private ImageView firstModeSelect, secondModeSelect;

    private ImageView firstModeMark, secondModeMark;
    private View firstModeView, secondModeView, moreModeView, secondModeBg;


    private BaseController host;
    private ChannelLoader channelLoader;

    /**
     * Inflated without a parent and never added to this LinearLayout; callers display it through
     * getView.
     */
    View rootView;

    /**
     * The channel the pay button sends; it starts as firstItem and stays null when there are no
     * channels.
     */
    private PaymentChannel selectedItem;
    /**
     * Channels shown in the two quick slots; setSelectedItem may replace firstItem with a channel
     * picked from the full list.
     */
    private PaymentChannel firstItem, secondItem;

    private List<PaymentChannel> payItems;
    private PayItemSelectListener listener;

    public PayHomeView(Context context, BaseController viewController, CashierPage pageController, PayItemSelectListener listener) {
        super(context);
        this.host = viewController;
        cashierPage = pageController;
        this.listener = listener;

        // bindViews must run before populateView, because it sets context and every widget field
        // that populateView writes.
        rootView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "bdp_paycenter_view_fix_account"), null);
        bindViews();
        populateView();
    }

    private void populateView() {
        goodsTitleView.setText(cashierPage.getProductName());

        // The formatted price fills the placeholder of the recharge money string resource.
        String msg = String.format(ResourceUtils.getStringByName(context, "bdp_paycenter_order_list_recharge_money"), cashierPage.getFormattedPrice());
        amountView.setText(msg);

        channelLoader = cashierPage.getChannelLoader();
        payItems = channelLoader.getDisplayChannels();

        // With no channels, all three slots are hidden; selectFirstMode below still runs with
        // firstItem null.
        if (!payItems.isEmpty()) {
            // Only the first two channels get slots. With three or more channels, every slot is
            // shown. With exactly two, the more entry is hidden. With one, both the second slot
            // and the more entry are hidden.
            firstItem = payItems.get(0);
            if (firstItem != null) {
                final String text = firstItem.getName();

                // A non-zero action type shows a mark icon on the slot; with 0 the mark keeps its
                // layout visibility.
                if (firstItem.getActionType() != 0) {
                    int iconId = ChannelIcons.getMarkIconRes(getContext(),
                            firstItem);
                    firstModeMark.setImageResource(iconId);
                    firstModeMark.setVisibility(View.VISIBLE);
                }
                firstModeIcon.setImageResource(ResourceUtils.getDrawableId(context, ChannelIcons.getIconName(firstItem.getChannelId())));
                firstModeText.setText(text);
            }
            if (payItems.size() > 1) {
                secondItem = payItems.get(1);
                if (secondItem != null) {
                    final String secondText = secondItem.getName();

                    if (secondItem.getActionType() != 0) {
                        secondModeMark.setImageResource(ChannelIcons.getMarkIconRes(getContext(), secondItem));
                        secondModeMark.setVisibility(View.VISIBLE);
                    }
                    secondModeIcon.setImageResource(ResourceUtils.getDrawableId(context, ChannelIcons.getIconName(secondItem.getChannelId())));
                    secondModeText.setText(secondText);
                }
            } else {
                secondModeView.setVisibility(View.GONE);
            }
            if (payItems.size() < 3) {
                moreModeView.setVisibility(View.GONE);
            }
        } else {
            firstModeView.setVisibility(View.GONE);
            secondModeView.setVisibility(View.GONE);
            moreModeView.setVisibility(View.GONE);
        }
        // Runs whatever the list size. With firstItem null, setSelectedItem returns early and only
        // the check marks are set.
        selectFirstMode();
    }


    private final void bindViews() {
        // context comes from the host rather than the constructor parameter, and every later
        // resource lookup in this class uses it.
        context = host.getContext();
        goodsTitleView = rootView.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_tv_goods_namenumber"));
        amountView = rootView.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_tv_pay_money"));
        payButton = rootView.findViewById(ResourceUtils.getViewId(context, "bdp_btn_pay"));
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current selection, which is null when no channel was ever selected.
                cashierPage.applyPaymentRequest(selectedItem);
            }
        });
        TextView bankMoneyView = rootView.findViewById(ResourceUtils.getViewId(context, "bd_payment_bankmoney"));
        firstModeView = rootView.findViewById(ResourceUtils.getViewId(context, "bdp_paymod_first"));
        firstModeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFirstMode();
            }
        });

        secondModeView = rootView.findViewById(ResourceUtils.getViewId(context, "bdp_paymod_second"));

        secondModeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectSecondMode();
            }
        });
        moreModeView = rootView.findViewById(ResourceUtils.getViewId(context, "bdp_paymod_more"));
        moreModeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more entry does not change the selection; it passes the current choice on so
                // the list can highlight it.
                onItemSelected(selectedItem);
            }
        });


        firstModeText = firstModeView.findViewById(ResourceUtils.getViewId(context, "bdp_tv_payment_text"));
        firstModeIcon = firstModeView.findViewById(ResourceUtils.getViewId(context, "bdp_iv_payment_icon"));
        firstModeSelect = firstModeView.findViewById(ResourceUtils.getViewId(context, "bdp_iv_paymod_icon_select"));
        firstModeView.findViewById(ResourceUtils.getViewId(context, "bdp_rl_paymod_bg"));
        firstModeMark = firstModeView.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_iv_payment_ic_mark"));

        secondModeText = secondModeView.findViewById(ResourceUtils.getViewId(context, "bdp_tv_payment_text"));
        secondModeIcon = secondModeView.findViewById(ResourceUtils.getViewId(context, "bdp_iv_payment_icon"));
        secondModeSelect = secondModeView.findViewById(ResourceUtils.getViewId(context, "bdp_iv_paymod_icon_select"));
        secondModeBg = secondModeView.findViewById(ResourceUtils.getViewId(context, "bdp_rl_paymod_bg"));
        secondModeMark = secondModeView.findViewById(ResourceUtils.getViewId(context, "bdp_paycenter_iv_payment_ic_mark"));

        // The more entry reuses the slot layout, but its check mark is hidden and its background
        // cleared, so it never looks selected.
        moreModeView.findViewById(ResourceUtils.getViewId(context, "bdp_iv_paymod_icon_select")).setVisibility(View.INVISIBLE);
        View moreBg = moreModeView.findViewById(ResourceUtils.getViewId(context, "bdp_rl_paymod_bg"));
        moreBg.setBackgroundResource(ResourceUtils.getColorId(context, "bdp_transparent"));

        moreModeText = moreModeView.findViewById(ResourceUtils.getViewId(context, "bdp_tv_payment_text"));
        moreModeText.setText(ResourceUtils.getStringId(context, "bdp_paycenter_recommend_pay_other_mode_select"));
    }

    /**
     * The marks are set here directly, because setSelectedItem skips its own mark update when
     * firstItem is null.
     */
    private void selectFirstMode() {
        setSelectedItem(firstItem);
        firstModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_selected"));
        secondModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_unselect"));
    }

    private void selectSecondMode() {
        setSelectedItem(secondItem);
        firstModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_unselect"));
        secondModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_selected"));
    }


    @Override
    public void onItemSelected(PaymentChannel item) {
        listener.onItemSelected(item);
    }

    /**
     * rootView is set in the constructor, so this normally returns the card inflated there.
     */
    public View getView() {
        if (rootView == null) {
            bindViews();
        }
        return rootView;
    }

    /**
     * 列表与按钮联动
     *
     * @param item
     */
    public void setSelectedItem(PaymentChannel item) {
        // Null leaves both the selection and the marks unchanged.
        if (item == null) {
            return;
        }
        // Matching is by channel id, first slot first. A channel matching neither slot takes over
        // the first slot: its name, icon and mark replace the old ones, the first slot becomes
        // selected, and the second slot's background is cleared. For example, with slots A and B,
        // picking C from the list shows C and B, and A returns only if it is picked from the list
        // again.
        if (firstItem.getChannelId().equals(item.getChannelId())) {
            firstModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_selected"));
            secondModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_unselect"));
        } else if (secondItem.getChannelId().equals(item.getChannelId())) {
            firstModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_unselect"));
            secondModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_selected"));
        } else {
            firstItem = item;
            if (firstItem.getActionType() != 0) {
                int iconId = ChannelIcons.getMarkIconRes(getContext(),
                        firstItem);
                firstModeMark.setImageResource(iconId);
                firstModeMark.setVisibility(View.VISIBLE);
            }
            firstModeIcon.setImageResource(ResourceUtils.getDrawableId(context, ChannelIcons.getIconName(item.getChannelId())));

            firstModeText.setText(item.getName());
            firstModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_selected"));
            secondModeSelect.setImageResource(ResourceUtils.getDrawableId(context, "bdp_pay_mode_unselect"));
            secondModeBg.setBackgroundResource(ResourceUtils.getColorId(context, "bdp_transparent"));
        }
        // Every non-null call updates selectedItem, so the pay button sends the channel most
        // recently chosen through any path.
        selectedItem = item;
    }

}
