/*
 * Abstract base for controllers that show the phone-binding page. It holds the page view in
 * contentView for subclasses to fill and exposes a back-press flag. On destroy it logs, then
 * clears the bind-phone controller held by AccountControllers.
 */
package com.baidu.game.publish.base.account.accountview;

import android.app.Activity;
import android.view.View;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.account.LoginStateMarker;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;

public abstract class BaseBindPhoneViewController extends BaseController {


    /**
     * Read by subclasses' back handling; BindPhoneViewController reports back presses as handled
     * while this is false.
     */
    public boolean backPressEnabled = true;
    protected View contentView;

    public BaseBindPhoneViewController(BaseController owner, LoginStateMarker loginStateMarker) {
        super(owner.manager);
    }

    public BaseBindPhoneViewController(ControllerManager owner) {
        super(owner);
    }


    /**
     * Returns contentView as is, which stays null unless a subclass assigns it; this base never
     * inflates a view.
     */
    public View getView(Activity activity) {
        return contentView;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        PublishLogger.logNoticeWithTag("BaseBindPhoneViewController", "onDestroy");
        AccountControllers.getInstance().clearBindPhoneController();
    }
}
