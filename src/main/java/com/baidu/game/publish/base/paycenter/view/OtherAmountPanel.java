/*
 * Shows the screen where the user picks a preset amount or types a custom one, and passes the
 * choice to OtherAmountPresenter. prepareContent loads the preset texts, which bindInflatedView
 * then reads to build one tappable chip per preset. bindInflatedView also attaches a watcher that
 * keeps the text input and the highlighted chip in step. onContentReady picks the tip view for the
 * layout variant, and showTip writes to that same view. onContentChanged wires the pay button. An
 * empty input pays the highlighted preset in cents, while typed yuan is checked against the limits
 * before being sent to the presenter.
 */
package com.baidu.game.publish.base.paycenter.view;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.paycenter.page.PayCenterContentPage;
import com.baidu.game.publish.base.paycenter.util.MoneyFormat;
import com.baidu.game.publish.base.paycenter.util.PayToast;
import com.baidu.game.publish.base.payment.widget.BDPFlowLayout;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class OtherAmountPanel extends PayCenterContentPage   {
    private OtherAmountPresenter presenter;
    private BDPFlowLayout amountLayout;
    private EditText amountInput;
    private Button payButton;
    private String[] amounts;
    private TextView outMoneyTipView, paymodeTipView;

    public OtherAmountPanel(
            ControllerManager viewControllerManager,
            OtherAmountPresenter presenter) {
        super(viewControllerManager, presenter);
        this.presenter = presenter;
    }

    /**
     * Checks run in order: the global cap, then the order maximum, then the order minimum. The
     * first one that fails shows its toast and returns false, so only one message appears.
     */
    private boolean checkAmount(float amount) {
        // 超过金额上限
        if (MoneyFormat.exceedsLimit(amount)) {
            PayToast.showResToast(activity, "bdp_paycenter_pay_upper_limit_tips2");
            return false;
        }
        // 高于最高充值金额
        if (presenter.isAboveMax(amount)) {
            String orderMaxAmount = presenter.getMaxAmountText();
            PayToast.showToast(activity, String.format(ResourceUtils.getStringByName(activity, "bdp_paycenter_pay_upper_limit_tips1"),
                    orderMaxAmount));
            return false;
        }
        // 低于最低充值金额
        if (presenter.isBelowMin(amount)) {
            String orderMinAmount = presenter.getMinAmountText();
            PayToast.showToast(activity, String.format(ResourceUtils.getStringByName(activity, "bdp_paycenter_pay_lower_limit_tips1"),
                    orderMinAmount));
            return false;
        }
        return true;
    }

    /**
     * Overwrites the input only when it already holds text; an empty input stays empty so the pay
     * button uses the highlighted preset. Example: input "30" and a tap on the "50" chip makes the
     * input "50".
     */
    private void updateInputFromPreset() {
        if (!TextUtils.isEmpty(amountInput.getText().toString())) {
            amountInput.setText("" + amounts[amountLayout.getSelectIndex()]);
        }
    }

    @Override
    protected int getLayoutId() {
    	return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body");
    }

    @Override
    protected int getAltLayoutId() {
        return ResourceUtils.getLayoutId(activity, "bdp_paycenter_pay_body_landscape");
    }

    @Override
    protected void bindInflatedView(ViewGroup contentView) {
        this.amountInput = ((EditText) contentView.findViewById(ResourceUtils
                .getViewId(activity, "bdp_paycenter_et_othermoney")));
        this.amountLayout = ((BDPFlowLayout) contentView.findViewById(ResourceUtils
                .getViewId(activity, "bdp_paycenter_layout_line_feed_panel")));
        this.payButton = ((Button) contentView.findViewById(ResourceUtils
                .getViewId(activity, "bdp_paycenter_btn_pay")));
        TextView tipView = (TextView) contentView.findViewById(ResourceUtils.getViewId(
                activity, "bdp_paycenter_tv_tip_select_content"));
        tipView.setText(presenter.getRateText());
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    amountLayout.setViewClickBg(0);
                } else {
                    // Dropping one leading character calls setText, which fires this watcher
                    // again, so "005" becomes "05" and then "5". "0.5" becomes ".5", which parses
                    // as 0.5, and a lone "0" empties the field and resets the highlight to the
                    // first chip.
                    if (s.toString().startsWith("0")) {
                        amountInput.setText((s.toString().subSequence(1,
                                s.toString().length())));
                    } else {
                        try {
                            float val = Float.parseFloat(s.toString());
                            // indexOfAmount returns -1 when no preset matches, and that value is
                            // passed to the layout as is.
                            amountLayout.setViewClickBg(presenter
                                    .indexOfAmount(val));
                        } catch (Exception e) {
                            // Clearing the text re-enters the watcher with an empty string, which
                            // resets the highlight to the first chip.
                            amountInput.setText("");
                            PayToast.showMoneyOnlyNumberTip(activity);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                
            }
        });
    	if (amounts.length > 0) {
            TextView view;
            for (int i = 0; i < amounts.length; i++) {
                view = (TextView) layoutInflater.inflate(
                        ResourceUtils.getLayoutId(activity, "bdp_paycenter_item_game_amount"), null);
                view.setText(String.format(ResourceUtils.getStringByName(activity, "bdp_paycenter_pay_money_unit"),
                        amounts[i]));
                view.setTextColor(0xFF333333);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Highlights the tapped chip first, so updateInputFromPreset reads the new
                        // selection index.
                        amountLayout.setViewClickBg(view);
                        updateInputFromPreset();
                    }
                });
                amountLayout.addView(view);
            }
            // The first preset starts highlighted, which is what an empty input pays.
            amountLayout.setViewClickBg(0);
        } else {
            // With no presets the chip row is hidden.
            amountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentReady(ViewGroup view) {
        // The alternate layout keeps paymodeTipView and hides the other tip, while the default
        // layout keeps outMoneyTipView hidden at first. showTip relies on whichever view was
        // stored here.
        if (isUseAltLayout()) {
            paymodeTipView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_paymode_tv_out_money_tip"));
            TextView tipView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
            tipView.setVisibility(View.GONE);
        } else {
            outMoneyTipView = (TextView) view.findViewById(ResourceUtils.getViewId(activity, "bdp_paycenter_tv_out_money_tip"));
            outMoneyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onContentChanged() {
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClickableDelayed(v);
                String input = amountInput.getText().toString().trim();
                long amount = 0;
                // An empty input pays the highlighted preset's stored cents directly, with no
                // limit checks.
                if (TextUtils.isEmpty(input)) {
                    amount = presenter.getAmountAt(amountLayout.getSelectIndex());
                    presenter.notifyAmount(amount);
                } else {
                    try {
                        // The typed value is in yuan. The presenter converts it to cents only
                        // after checkAmount passes, and an invalid amount sends nothing.
                        float yuan = Float.parseFloat(input);
                        if (checkAmount(yuan)) {
                            presenter.selectAmount(yuan);
                        }
                    } catch (Exception e) {
                        amountInput.setText("");
                        PayToast.showMoneyOnlyNumberTip(activity);
                    }
                }
            }
        });
    	// The tip text is built from the capped maximum amount.
    	String maxAmount = presenter.getMaxAmountText();
        showTip(String.format(ResourceUtils.getStringByName(activity, "bdp_paycenter_pay_big_tips"), maxAmount));
    }

    @Override
    protected void prepareContent() {
    	amounts = presenter.getAmountTexts();
    }

    protected void showTip(String tip) {
        // In the alternate layout the tip text is set but the view stays hidden.
        if (isUseAltLayout()) {
            paymodeTipView.setText(tip);
            paymodeTipView.setVisibility(View.GONE);
        } else {
            outMoneyTipView.setText(tip);
        }
    }

}
