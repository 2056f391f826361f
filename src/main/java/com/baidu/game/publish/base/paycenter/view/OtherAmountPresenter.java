/*
 * Holds the data behind the custom-amount screen and creates an OtherAmountPanel for each
 * orientation. It stores preset amounts in cents along with their display texts, the minimum and
 * maximum in cents, and the order used for the exchange-rate line. The panel queries it to
 * validate and match typed amounts. notifyAmount and selectAmount then hand the chosen cents to
 * the PayMoneyListener. setAmounts and setRateInfo must be called before the screen is created. If
 * no amounts are set on creation, the presenter shows a channel error and finishes every
 * controller.
 */
package com.baidu.game.publish.base.paycenter.view;

import android.os.Bundle;

import com.baidu.game.publish.base.controller.ChildController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.paycenter.page.PayCenterController;
import com.baidu.game.publish.base.paycenter.util.MoneyFormat;
import com.baidu.game.publish.base.paycenter.util.PayToast;
import com.baidu.game.publish.base.payment.model.PaymentOrder;
import com.baidu.game.publish.base.utils.ResourceUtils;

import java.util.List;

public class OtherAmountPresenter extends PayCenterController{

    private PayMoneyListener listener;
    private String[] amountTexts;
    private List<Long> amountList;
    private PaymentOrder rateInfo;
    private long minAmount, maxAmount;

    public OtherAmountPresenter(ControllerManager rootManager) {
        super(rootManager);
    }

    @Override
    protected ChildController createLandscapeController(
            ControllerManager host) {
        // Landscape builds the panel with the alternate-layout flag off, and portrait turns it on.
        // The panel's tip views follow that flag.
        OtherAmountPanel view = new OtherAmountPanel(host, this);
        view.setUseAltLayout(false);
        view.onExtraState(ResourceUtils.getLayoutId(getContext(),"bdp_paycenter_layout_paymode_name_other_land"));
        view.setContentLayoutId(ResourceUtils.getLayoutId(getContext(),"bdp_paycenter_paycontent_card_other"));
        return view;
    }

    @Override
    protected ChildController createPortraitController(ControllerManager host) {
        OtherAmountPanel view = new OtherAmountPanel(host, this);
        view.setUseAltLayout(true);
        view.onExtraState(ResourceUtils.getLayoutId(getContext(),"bdp_paycenter_layout_paymode_name_other"));
        view.setContentLayoutId(ResourceUtils.getLayoutId(getContext(),"bdp_paycenter_paycontent_card_other"));
        return view;
    }

    @Override
    protected void onDataRestored() {
        // A null list means setAmounts was never called.
        if (amountList != null) {
            markDataLoaded(null);
        } else {
            PayToast.showChannelError(getActivity());
            getViewControllerManager().finishAll();
        }
    }

    public void notifyAmount(long amount) {
        // With no listener set, the amount is dropped.
        if (listener != null) {
            listener.onPayMoney(amount);
        }
    }

    public boolean isBelowMin(float value) {
        // Compares in cents after MoneyFormat.toCents, so a value equal to the minimum is
        // accepted, and likewise one equal to the maximum.
        return MoneyFormat.toCents(value) < minAmount;
    }

    public boolean isAboveMax(float value) {
        return MoneyFormat.toCents(value) > maxAmount;
    }

    public long getAmountAt(int index) {
        // The index must be within the preset list; a null list gives 0.
        return amountList == null ? 0l : amountList.get(index);
    }

    public String getMinAmountText() {
        return MoneyFormat.formatCents(minAmount);
    }

    public String getMaxAmountText() {
        return MoneyFormat.formatCents(maxAmount);
    }

    public String getRateText() {
        // Needs rateInfo from setRateInfo, because the panel calls this while binding its views.
        return String.format(ResourceUtils.getStringByName(getContext(), "bdp_paycenter_exchange_ratio"),
                rateInfo.getRatio(), rateInfo.getProductName());
    }

    public void setListener(PayMoneyListener callback) {
        listener = callback;
    }

    public void onAmountTip(String tip){
    }

    public void selectAmount(float value) {
        notifyAmount(MoneyFormat.toCents(value));
    }

    public int indexOfAmount(float value) {
        if (amountList == null) {
            return -1;
        }
        for (int i = 0; i < amountList.size(); i++) {
            // Requires an exact match in cents and returns the first one. Returns -1 for no match
            // or no list.
            if (MoneyFormat.toCents(value) == amountList.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public void setAmounts(List<Long> amounts, long minAmount, long
            maxAmount) {
        amountList = amounts;
        this.amountTexts = MoneyFormat.formatAmounts(amounts);
        this.minAmount = minAmount;
        // The maximum is stored after MoneyFormat.capAmount, while the minimum is stored as given.
        this.maxAmount = MoneyFormat.capAmount(maxAmount);
    }

    public String[] getAmountTexts() {
        return amountTexts;
    }

    public void setRateInfo(PaymentOrder orderInfo) {
        this.rateInfo = orderInfo;
    }

    @Override
    protected void onResume(boolean didCreate, Bundle arguments) {
        super.onResume(didCreate, arguments);
        // The data check runs only when the controller is newly created, not on every resume.
        if (didCreate) {
            onDataRestored();
        }
    }
}
