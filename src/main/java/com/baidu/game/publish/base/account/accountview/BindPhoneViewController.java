/*
 * Fallback bind-phone controller that shows only the blank default layout and logs an error each
 * time it is built. It inflates the view lazily on the first getView call and caches it in
 * blankView. It also applies the backPressEnabled flag inherited from its base.
 */
package com.baidu.game.publish.base.account.accountview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.game.publish.base.account.LoginStateMarker;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.utils.PublishLogger;
import com.baidu.game.publish.base.utils.ResourceUtils;

public class BindPhoneViewController extends BaseBindPhoneViewController {

    private View blankView;

    public BindPhoneViewController(BaseController owner, LoginStateMarker loginStateMarker) {
        super(owner, loginStateMarker);
        PublishLogger.logError("BindPhone ref class not found!");
    }

    public BindPhoneViewController(ControllerManager owner) {
        super(owner);
        PublishLogger.logError("BindPhone ref class not found!");
    }


    @Override
    public View getView(Activity activity) {
        // Inflates only once; later calls return the same cached view object.
        if (blankView == null) {
            onCreateView(activity);
        }
        return blankView;
    }

    @Override
    public boolean onBackPressed() {
        // While back presses are disabled, returning true reports the press as handled, so nothing
        // else reacts to it.
        if (backPressEnabled)
            return super.onBackPressed();
        else
            return true;
    }

    @Override
    protected View onCreateView(Activity activity) {
        // Assigns blankView as a side effect, which is the field getView checks before inflating.
        blankView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_vc_blank_default"), null);
        return blankView;
    }

}
