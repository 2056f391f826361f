/*
 * A stack page whose view is a bare FrameLayout holding one ChildController chosen by screen
 * orientation. onInitView builds the landscape child when DeviceUtils.getScreenOrientation returns
 * 0 and the portrait child otherwise, using the create hooks, and records it as the active slot.
 * Pause, resume and back presses are forwarded to the active child. Events also reach the other
 * slot when it has been built. onDestroy destroys both children after the base cleanup.
 */
package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.game.publish.base.utils.DeviceUtils;

public class OrientationSwitchController extends BaseController {

    static class ChildSlot {
        public ChildController controller;
        public View view;
    }

    /**
     * Created in onCreateView; the manager's push order calls onCreateView before onInitView,
     * which relies on this field.
     */
    private FrameLayout container;

    private ChildSlot landscapeSlot;
    private ChildSlot portraitSlot;
    private ChildSlot activeSlot;

    public OrientationSwitchController(ControllerManager viewControllerManager) {
        super(viewControllerManager);
    }

    /**
     * The container is cleared before adding, so it holds one child view at a time; the slot
     * becomes active before the child's onInitView runs.
     */
    private void showPortrait(ControllerManager manager) {
        ChildController controller = createPortraitController(manager);
        View view = controller.onCreateView(getActivity());

        portraitSlot = new ChildSlot();
        portraitSlot.controller = controller;
        portraitSlot.view = view;
        container.removeAllViews();
        container.addView(view);
        activeSlot = portraitSlot;
        controller.onInitView(getActivity(), view);
    }

    private void showLandscape(ControllerManager manager) {
        ChildController controller = createLandscapeController(manager);
        View view = controller.onCreateView(getActivity());

        landscapeSlot = new ChildSlot();
        landscapeSlot.controller = controller;
        landscapeSlot.view = view;
        container.removeAllViews();
        container.addView(view);
        activeSlot = landscapeSlot;
        controller.onInitView(getActivity(), view);
    }

    protected ChildController createPortraitController(ControllerManager manager) {
        throw null;
    }

    protected final void dispatchIntEvent(int eventCode) {

        // The code first goes as a switch event to the slot that is not active, if that slot was
        // built, then as an int event to the active child. activeSlot must already be set by
        // onInitView.
        if (activeSlot != landscapeSlot && landscapeSlot != null) {
            landscapeSlot.controller.handleSwitchEvent(eventCode);
        } else if (activeSlot != portraitSlot && portraitSlot != null) {
            portraitSlot.controller.handleSwitchEvent(eventCode);
        }
        activeSlot.controller.handleIntEvent(eventCode);
    }

    protected final <T> void dispatchObjectEvent(T eventObject) {
        // Same routing as dispatchIntEvent, except that the inactive child also gets
        // handleObjectEvent.
        if (activeSlot != landscapeSlot && landscapeSlot != null) {
            landscapeSlot.controller.handleObjectEvent(eventObject);
        } else if (activeSlot != portraitSlot && portraitSlot != null) {
            portraitSlot.controller.handleObjectEvent(eventObject);
        }
        activeSlot.controller.handleObjectEvent(eventObject);
    }

    protected ChildController createLandscapeController(ControllerManager manager) {
        throw null;
    }

    @Override
    protected void onActivityResult(int resultCode, Intent data) {

    }

    @Override
    public boolean onBackPressed() {
        // Before onInitView there is no child, so the base answer false is used.
        if (activeSlot != null) {
            return activeSlot.controller.onBackPressed();
        }
        return super.onBackPressed();
    }

    @Override
    protected void onScreenOrientationChanged() {
    }

    @Override
    protected View onCreateView(Activity activity) {
        container = new FrameLayout(activity);
        return container;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each built child is destroyed and its slot cleared; a slot that was never built is
        // skipped.
        if (landscapeSlot != null) {
            landscapeSlot.controller.onDestroy();
            landscapeSlot = null;
        }

        if (portraitSlot != null) {
            portraitSlot.controller.onDestroy();
            portraitSlot = null;
        }
    }

    @Override
    protected void onInitView(Activity activity, View view) {
        if (DeviceUtils.getScreenOrientation(activity) == 0) {
            showLandscape(getViewControllerManager());
        } else {
            showPortrait(getViewControllerManager());
        }

    }

    @Override
    protected void onPause() {
        if (activeSlot != null) {
            activeSlot.controller.onPause();
        }
    }

    @Override
    protected void onResume(boolean isFirst, Bundle params) {
        // The child always receives null params, not the ones passed in. activeSlot is set here
        // because the manager calls onInitView before the first resume.
        if (isFirst) {
            activeSlot.controller.onResume(true, null);
        } else {
            activeSlot.controller.onResume(false, null);
        }
    }
}
