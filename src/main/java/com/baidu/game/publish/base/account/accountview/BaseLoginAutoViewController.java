/*
 * Abstract base for the automatic-login page controller. Subclasses supply start, stop,
 * availability and entry handling. The base owns the in-flight login task in loginTask, cancels it
 * on destroy, and then clears the account controller in AccountControllers.
 */
package com.baidu.game.publish.base.account.accountview;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.request.flow.Cancellable;
import com.baidu.game.publish.base.utils.PublishLogger;

public abstract class BaseLoginAutoViewController extends BaseController {

    public boolean autoLoginEnabled;
    /** Local (weak-line guest) login: no server login, the page reports success itself. */
    public boolean localLogin;
    public Cancellable loginTask;

    public BaseLoginAutoViewController(ControllerManager owner) {
        super(owner);
    }

    /**
     * Reads the field once into a local, cancels that task, then nulls the field, so a second call
     * does nothing.
     */
    private void cancelTask() {
        Cancellable task = this.loginTask;
        if (task != null) {
            task.cancel();
            loginTask = null;
        }
    }

    abstract public void startLogin();

    abstract public void stopLogin();

    abstract public boolean isAutoLoginAvailable();

    abstract public void handleLogin(AccountEntry entry);


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending login task before the shared account controller is cleared.
        cancelTask();
        PublishLogger.logNoticeWithTag("BaseLoginAutoViewController", "onDestroy");
        AccountControllers.getInstance().clearAccountController();
    }
}
