/*
 * Fallback PlatformProvider whose methods do no work: three of them log an error naming the
 * method, and onPayOrderInfo does nothing at all. None of them invokes the callback or listener it
 * is given, so a caller waiting for a result receives none.
 */
package com.baidu.game.publish.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.baidu.game.publish.base.payment.model.PayOrderInfo;
import com.baidu.game.publish.base.utils.PublishLogger;

public class DefaultPublishFunc implements PlatformProvider {

    @Override
    public void onPayOrderInfo(Activity activity, ResultCallback<PayOrderInfo> callback) {

    }

    @Override
    public void showExitDialog(Activity activity, BDExitListener callback) {
        PublishLogger.logErrorWithTag("DefaultPublishFunc","showExitDialog no impl");
    }

    @Override
    public void initApplication(Application app) {
        PublishLogger.logErrorWithTag("DefaultPublishFunc","initApplication no impl");

    }

    @Override
    public void initAfterBase(Context context, ResultCallback<Void> resultCallback) {
        PublishLogger.logErrorWithTag("DefaultPublishFunc","initAfterBase no impl");

    }
}
