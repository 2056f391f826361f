/*
 * A page shown in a ControllerManager stack: the manager creates its view through onCreateView,
 * calls onInitView, then drives onResumeWrapper, onPause and onDestroy as pages are pushed and
 * popped. Navigation, activity results and finishing are forwarded to the shared manager. The
 * manager's activity also hosts the loading dialog and the receivers. Callbacks and receivers
 * collected here are cancelled or unregistered in onDestroy. A request code recorded by
 * startActivityForResultFromController lets the manager route a result back to the page that asked
 * for it.
 */
package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.utils.DeviceUtils;
import com.baidu.game.publish.base.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for stacked pages. It owns a loading dialog plus cancellable callbacks and broadcast
 * receivers that are released in onDestroy.
 */
public class BaseController {
    /**
     * Request code of the outstanding activity launch; 0 means none, and it is reset to 0 once the
     * matching result arrives.
     */
    private int pendingRequestCode = 0;
    public ControllerManager manager;

    /**
     * Orientation seen at the last resume, -1 until the first one; later resumes compare against
     * it to detect a rotation.
     */
    private int screenOrientation = -1;
    private List<CancellableCallback<?>> discardCallbacks;
    private List<BroadcastReceiver> broadcastReceivers;
    private LoadingDialog loadingDialog;
    private Bundle bundle;

    /**
     * Static, so codes keep increasing across every controller in the process and one-argument
     * launches from different pages get distinct codes.
     */
    private static int requestCodeSeed;

    /**
     * 可否返回上一页
     */
    private boolean canGoBack = true;

    public BaseController(ControllerManager viewControllerManager) {
        manager = viewControllerManager;
        // getActivity reads through manager, so manager must be assigned first; the dialog is
        // bound to that activity and rebuilt in setManager if the activity changes.
        loadingDialog = new LoadingDialog(getActivity());
        discardCallbacks = new ArrayList<CancellableCallback<?>>();
        broadcastReceivers = new ArrayList<BroadcastReceiver>();
    }

    /**
     * Callbacks added here are cancelled when this controller is destroyed.
     */
    final void appendDiscardCallback(CancellableCallback<?> callback) {
        discardCallbacks.add(callback);
    }

    protected boolean canGoBack() {
        return canGoBack;
    }

    public final void finishActivityFromController() {
        manager.finishAll();
    }

    public final Activity getActivity() {
        return manager.getActivity();
    }

    protected final Bundle getBundle() {
        return bundle;
    }

    public final Context getContext() {
        return manager.getActivity().getApplicationContext();
    }

    public final ControllerManager getViewControllerManager() {
        return manager;
    }

    public final void loadStatusHide() {
        // Skipped once the activity is gone or finishing, so the dialog is not touched on an
        // activity that is going away.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.hideLoading();
    }

    public final void loadStatusShow(int messageResId) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.showMessageRes(messageResId);
    }

    public final void loadStatusShow(String message) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        loadingDialog.showMessage(message);
    }

    protected void onActivityResult(int resultCode, Intent data) {

    }

    /**
     * The manager calls this from the top of the stack down, and returning false lets it try the
     * next page. For example, with pendingRequestCode 3, a result for code 3 clears it and reaches
     * onActivityResult, while code 5 returns false.
     */
    public boolean onActivityResultFromController(int requestCode, int resultCode, Intent data) {
        if (pendingRequestCode != requestCode) {
            return false;
        }
        pendingRequestCode = 0;
        onActivityResult(resultCode, data);
        return true;
    }

    public boolean onBackPressed() {
        return false;
    }

    protected View onCreateView(Activity activity) {
        return null;
    }

    /**
     * Null entries are skipped; receivers are unregistered from the activity they were registered
     * with, so this must run while getActivity still returns it.
     */
    protected void onDestroy() {
        for (int i = 0; i < discardCallbacks.size(); i++) {
            CancellableCallback<?> callback = discardCallbacks.get(i);
            if (callback != null) {
                callback.cancel();
            }
        }
        discardCallbacks.clear();
        for (int i = 0; i < broadcastReceivers.size(); i++) {
            BroadcastReceiver receiver = broadcastReceivers.get(i);
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        }
        broadcastReceivers.clear();
    }

    protected void onInitView(Activity activity, View view) {

    }

    protected void onPause() {

    }

    protected void onResume(boolean isFirst, Bundle params) {

    }

    /**
     * isFirst is true only from the manager's push, and that first call records the orientation.
     * On a later call with, for example, recorded 1 and current 0, onScreenOrientationChanged runs
     * before 0 is stored, then onResume(false). The entry argument is not used here.
     */
    final void onResumeWrapper(ControllerManager.ControllerEntry entry, boolean isFirst, Bundle params) {
        if (isFirst) {
            screenOrientation = DeviceUtils.getScreenOrientation(getActivity());
            onResume(true, params);
        } else {
            int currentOrientation = DeviceUtils.getScreenOrientation(getActivity());
            if (currentOrientation != screenOrientation) {
                onScreenOrientationChanged();
                screenOrientation = currentOrientation;
            }
            onResume(false, params);
        }
    }

    protected void onScreenOrientationChanged() {

    }

    /**
     * The receiver is tracked before registering so that onDestroy unregisters it; the return
     * value is whatever sticky intent registerReceiver gives back.
     */
    final Intent registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        broadcastReceivers.add(receiver);
        return getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * The activity result is always RESULT_OK; the real outcome travels in the extras under the
     * three fixed keys, the same keys ControllerManager.setCallbackResult uses.
     */
    public final <T extends Parcelable> void setActivityCallbackResult(int resultCode, String resultDesc, T data) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    protected final void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public final <T extends Parcelable> void setFinishActivityCallbackResult(int resultCode, String resultDesc, T data) {

        setActivityCallbackResult(resultCode, resultDesc, data);
        finishActivityFromController();
    }

    /**
     * A new dialog is made only when the new manager's activity is live and differs from the
     * dialog's owner, so the dialog stays tied to the current activity.
     */
    public void setManager(ControllerManager viewControllerManager) {
        this.manager = viewControllerManager;
        if (getActivity() != null && !getActivity().isFinishing() && loadingDialog.getOwnerActivity() != getActivity()) {
            loadingDialog = new LoadingDialog(getActivity());
        }
    }

    public final void showNextFromController(BaseController nextController, Bundle args) {
        manager.showNext(nextController, args);
    }

    public final void showNextWithoutStackFromController(BaseController nextController, Bundle args) {
        manager.showNextWithoutStack(nextController, args);
    }

    public final boolean showPrevious(int count, Bundle args) {
        return manager.showPrevious(count, args);
    }

    public final boolean showPrevious(Bundle args) {
        return manager.showPrevious(args);
    }

    public void startActivityForResultFromController(Intent intent) {
        // Each call takes a fresh code from the shared seed and remembers it, so that the matching
        // result is routed to onActivityResult.
        requestCodeSeed++;
        pendingRequestCode = requestCodeSeed;
        manager.getActivity().startActivityForResult(intent, pendingRequestCode);
    }

    /**
     * The given code is passed through without being recorded, so onActivityResultFromController
     * matches it only if it equals pendingRequestCode.
     */
    public void startActivityForResultFromController(Intent intent, int requestCode) {
        manager.getActivity().startActivityForResult(intent, requestCode);
    }

    final void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        // Removed from tracking as well, so onDestroy does not unregister it a second time.
        broadcastReceivers.remove(receiver);
        getActivity().unregisterReceiver(receiver);
    }

}
