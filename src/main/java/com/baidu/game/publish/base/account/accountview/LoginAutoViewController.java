/*
 * Fallback auto-login controller: it logs an error when built, shows the blank default layout, and
 * implements every login hook as an empty method.
 */
package com.baidu.game.publish.base.account.accountview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.account.AccountEntry;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class LoginAutoViewController extends BaseLoginAutoViewController {

    public LoginAutoViewController(ControllerManager owner) {
        super(owner);
        PublishLogger.logError("LoginAuto ref class not found!");
    }

    @Override
    public void startLogin() {}

    @Override
    public void stopLogin() {}

    @Override
    public boolean isAutoLoginAvailable() {
        // Always reports auto-login as unavailable, consistent with the empty start, stop and
        // handle hooks.
        return false;
    }

    @Override
    public void handleLogin(AccountEntry entry) {}

    @Override
    protected View onCreateView(Activity activity) {
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
    }


}
