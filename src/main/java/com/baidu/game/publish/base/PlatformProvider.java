package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;

/**
 * The publish-side functions PlatformService delegates to: exit dialog, Google Play check and the
 * two init hooks.
 */
public interface PlatformProvider {

    /**
     * Delivers the pay order info for the activity through the callback.
     */
    void onPayOrderInfo(Activity activity, ResultCallback<PayOrderInfo> callback);

    void showExitDialog(Activity activity, BDExitListener listener);

    void initApplication(Application application);

    /**
     * Runs after the base layer and reports through the callback; Void carries no data.
     */
    void initAfterBase(Context context, ResultCallback<Void> callback);
}
