/*
 * Fallback change-bind-phone controller that logs an error when built and shows the blank default
 * layout; its onInitView only delegates to the parent.
 */
package com.baidu.game.publish.base.account.accountview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class ChangeBindPhoneViewController extends BaseChangeBindPhoneViewController {

    public ChangeBindPhoneViewController(ControllerManager owner) {
        super(owner);
        PublishLogger.logError("ChangeBindPhone ref class not found!");
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Inflates a new view on every call; nothing is cached here, and the layout id is resolved
        // through getContext().
        return LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(getContext(), "bdp_vc_blank_default"), null);
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        super.onInitView(activity, view);
    }
}
