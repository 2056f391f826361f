/*
 * A page nested inside an OrientationSwitchController instead of sitting on the manager stack.
 * Back-navigation rules and one-argument activity launches are forwarded to the owner, which is
 * the page the manager routes results to. This page's own onActivityResult is sealed as empty. The
 * owner calls the three event hooks when it dispatches events.
 */
package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class ChildController extends BaseController {

    private OrientationSwitchController owner;
    public ChildController(ControllerManager viewControllerManager, OrientationSwitchController owner) {
        super(viewControllerManager);
        this.owner = owner;
    }

    @Override
    protected final void onActivityResult(int resultCode, Intent data) {

    }

    @Override
    protected View onCreateView(Activity activity) {
        throw null;
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        throw null;
    }

    protected void handleIntEvent(int eventCode) {

    }

    protected <T> void handleObjectEvent(T eventObject) {

    }

    protected void handleSwitchEvent(int eventCode) {

    }

    @Override
    protected boolean canGoBack() {
        return owner.canGoBack();
    }

    /**
     * The owner records the request code, so the result comes back to the owner's onActivityResult
     * rather than to this child.
     */
    @Override
    public void startActivityForResultFromController(Intent intent) {
        owner.startActivityForResultFromController(intent);
    }

    @Override
    public boolean onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    protected void onResume(boolean isFirst, Bundle params) {
        super.onResume(isFirst, params);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
