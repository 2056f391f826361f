/*
 * Controller for the guest account upgrade screen: a header with back and close buttons above a
 * container that hosts the bind-phone page. onCreateView inflates the layout and looks up the
 * widgets. onInitView then gets the bind controller from AccountControllers, wires the buttons and
 * calls showBindPage to put the bind view into the container. Back and close both first ask
 * VisitorBindActivity whether to show a pending toast, and stop there if it does. onDestroy
 * empties the container and destroys the hosted bind controller.
 */
package com.baidu.game.publish.base.account.accountview;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.game.publish.base.AccountControllers;
import com.baidu.game.publish.base.account.LoginStateMarker;
import com.baidu.game.publish.base.controller.BaseController;
import com.baidu.game.publish.base.controller.ControllerManager;
import com.baidu.game.publish.base.event.StatManager;
import com.baidu.game.publish.base.utils.ResourceUtils;
import com.baidu.game.publish.base.widget.VisitorBindActivity;

public class UpgradeAccountViewController extends BaseController implements LoginStateMarker {

    private ImageView backButton;
    private TextView titleView;
    private ImageView topImage;
    private ImageView closeButton;
    private LinearLayout container;
    private BaseBindPhoneViewController bindView;

    public UpgradeAccountViewController(ControllerManager manager, int upgradeType) {
        super(manager);
    }

    /**
     * Needs the widgets from onCreateView and a non-null bindView, so it runs only from
     * onInitView. The container is emptied before adding, so the bind view is never attached
     * twice. A statistics event is recorded each time the page is shown.
     */
    private void showBindPage(Activity activity) {
        getViewControllerManager().hideKeyboard();
        titleView.setText(ResourceUtils.getStringId(getContext(), "bdp_account_bind_bd_account"));
        topImage.setImageResource(ResourceUtils.getDrawableId(getContext(), "bdp_icon_baidu"));
        backButton.setVisibility(View.INVISIBLE);
        container.removeAllViews();
        container.addView(bindView.getView(activity));
        StatManager.getInstance(getActivity()).recordEvent("guest_up_pub");
    }


    @Override
    public boolean onBackPressed() {
        // A shown pending toast consumes the press. Otherwise the method sets result code -2001
        // with the localized cancel text and returns false, reporting the press as not handled.
        if (VisitorBindActivity.showPendingToast(getContext())) {
            return true;
        }
        setFinishActivityCallbackResult(-2001, getContext().getString(ResourceUtils.getStringId(getContext(), "bdp_cancel")), null);
        return false;
    }

    @Override
    protected View onCreateView(final Activity activity) {
        View root = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "bdp_view_controller_account_upgrade"), null);
        backButton = (ImageView) root.findViewById(ResourceUtils.getViewId(activity, "imgBack"));
        titleView = (TextView) root.findViewById(ResourceUtils.getViewId(activity, "txtTitle"));
        topImage = (ImageView) root.findViewById(ResourceUtils.getViewId(activity, "img_top"));
        closeButton = (ImageView) root.findViewById(ResourceUtils.getViewId(activity, "imgClose"));
        container = (LinearLayout) root.findViewById(ResourceUtils.getViewId(activity, "linView"));
        TextView actionTextView = (TextView) root.findViewById(ResourceUtils.getViewId(activity,"txtCreateAccount"));
        return root;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bind view lives inside this container, so it is detached before its controller is
        // destroyed.
        container.removeAllViews();
        bindView.onDestroy();
    }


    @Override
    protected void onInitView(final Activity activity, View view) {

        // Passes this controller as both the owner and the LoginStateMarker.
        bindView = AccountControllers.getInstance().getBindPhoneController(this, this);
        container.removeAllViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the same path as the back key, so the cancel result is set here too.
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike back, close finishes the activity without setting the cancel result
                // first.
                if (VisitorBindActivity.showPendingToast(getContext())) {
                    return;
                }
                finishActivityFromController();
            }
        });
        showBindPage(activity);
    }


    @Override
    protected void onResume(boolean screenOrientationChanged, Bundle bundleData) {
        // Work on resume happens only after an orientation change; bundleData is not read.
        if (screenOrientationChanged) {
            onScreenOrientationChanged();
        }
    }

}
