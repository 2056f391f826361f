/*
 * Abstract base for the login-choice page controller. It forwards every activity result it
 * receives to the subclass hook and reports it as handled by returning true, whatever the request
 * code. On destroy it calls release on AccountControllers as a whole instead of clearing a single
 * controller.
 */
package com.baidu.game.publish.base.account.accountview;

import android.content.Intent;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;

public abstract class BaseLoginSelectViewController extends BaseController {

    public BaseLoginSelectViewController(ControllerManager owner) {
        super(owner);
    }

    @Override
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        handleActivityResult(requestCode, resultCode, data);
        return true;
    }

    protected abstract void handleActivityResult(int requestCode, int resultCode, Intent data);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishLogger.logNoticeWithTag("BaseLoginSelectViewController", "onDestroy");
        AccountControllers.getInstance().release();
    }


}
