/*
 * Abstract base for the change-bound-phone page controller whose only added behaviour is teardown:
 * after the parent's onDestroy it logs and tells AccountControllers to clear its change-bind-phone
 * controller.
 */
package com.baidu.game.publish.base.account.accountview;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;

public abstract class BaseChangeBindPhoneViewController extends BaseController  {

    public BaseChangeBindPhoneViewController(ControllerManager owner) {
        super(owner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishLogger.logNoticeWithTag("BaseChangeBindPhoneViewController", "onDestroy");
        AccountControllers.getInstance().clearChangeBindPhoneController();
    }

}
