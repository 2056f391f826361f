/*
 * Keeps a stack of pages inside one activity, each entry pairing a BaseController with the view it
 * created, and only the top entry's view is attached to the container. showNext pauses and
 * detaches the top, then pushes, creates, initialises and first-resumes the new page. showPrevious
 * pops pages, then re-attaches and resumes the new top with isFirst false. Back presses and
 * activity results go to the top page first. finishAll cancels callbacks, unregisters receivers,
 * destroys every page and finishes the activity.
 */
package com.baidu.game.publish.base.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.baidu.game.publish.base.CancellableCallback;
import com.baidu.game.publish.base.utils.PublishLogger;

import java.util.ArrayList;
import java.util.List;

public final class ControllerManager {

    /**
     * The view is kept after the page is detached so that showTop can add the same view back.
     */
    static class ControllerEntry {
        public BaseController controller;
        public View view;
    }

    public interface ActivityResultListener {

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private Activity activity;
    private ViewGroup container;
    private List<ControllerEntry> controllers;
    private List<CancellableCallback<?>> callbacks;
    private List<BroadcastReceiver> receivers;
    /**
     * When set, it sees every activity result before any page does, and it does not stop the pages
     * from getting it.
     */
    private ActivityResultListener activityResultListener;

    private ControllerManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        this.controllers = new ArrayList<ControllerEntry>();
        this.callbacks = new ArrayList<CancellableCallback<?>>();
        this.receivers = new ArrayList<BroadcastReceiver>();
    }

    public static ControllerManager create(Activity activity, ViewGroup container) {
        return new ControllerManager(activity, container);
    }

    /**
     * Destroys the top count entries, pausing the top one and detaching each. Returns false without
     * changing anything if the stack is too small. For example, with 3 entries and count 2, the
     * entries at indexes 2 and 1 are removed.
     */
    private boolean popControllers(int count) {
        int total = controllers.size();
        if (total < count) {
            return false;
        }

        // Only the top entry is still resumed, so only it is paused; the entries below it were
        // already paused and removed by pauseTop.
        for (int i = count; i >= 1; --i) {
            ControllerEntry entry = controllers.get(total - 1);
            if (i == count) {
                entry.controller.onPause();
            }
            container.removeView(entry.view);
            entry.controller.onDestroy();
            controllers.remove(total - 1);
            total--;
        }
        return true;
    }

    // 重新挂载并恢复栈顶的 controller
    private boolean showTop(Bundle args) {
        int total = controllers.size();
        if (total <= 0) {
            return false;
        }

        ControllerEntry topController = controllers.get(total - 1);
        container.addView(topController.view);

        topController.controller.onResumeWrapper(topController, false, args);
        return true;
    }

    /**
     * setBundle runs before onCreateView so getBundle is ready there. canGoBack is false only for
     * the root: pushing onto an empty stack gives size 1 and false, and any later push gives true.
     * The view is attached before onInitView, and onResumeWrapper with isFirst true comes last, so
     * the orientation is recorded after the view exists.
     */
    private void pushController(BaseController controller, Bundle args) {
        ControllerEntry controllerEntry = new ControllerEntry();
        controller.setBundle(args);

        controllerEntry.controller = controller;
        View view = controller.onCreateView(activity);
        controllerEntry.view = view;
        controllers.add(controllerEntry);
        if (controllers.size() >= 2) {
            controller.setCanGoBack(true);
        } else {
            controller.setCanGoBack(false);
        }
        container.addView(view);
        controller.onInitView(activity, view);
        controller.onResumeWrapper(controllerEntry, true, args);
    }

    /**
     * Only the top page is asked; a false answer lets handleBackPressed pop it.
     */
    private boolean dispatchBackPressed() {
        int total = controllers.size();
        if (total <= 0) {
            return false;
        }
        total--;
        ControllerEntry topController = controllers.get(total);
        return topController.controller.onBackPressed();
    }

    /**
     * The entry stays in the list and only its view is removed, so it later comes back through
     * showTop without being rebuilt.
     */
    private void pauseTop() {
        int total = controllers.size();
        if (total <= 0) {
            return;
        }

        total--;
        ControllerEntry topController = controllers.get(total);

        topController.controller.onPause();
        container.removeView(topController.view);
    }

    /**
     * Receivers tracked here are unregistered in finishAll, separately from the ones each page
     * tracks itself.
     */
    public Intent registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        receivers.add(receiver);
        return getActivity().registerReceiver(receiver, intentFilter);
    }

    public void finishAll() {
        // Manager-level callbacks and receivers are released before any page is destroyed.
        for (int i = 0; i < callbacks.size(); i++) {
            CancellableCallback<?> callback = callbacks.get(i);
            if (callback != null) {
                callback.cancel();
            }
        }
        callbacks.clear();

        for (int i = 0; i < receivers.size(); i++) {
            BroadcastReceiver receiver = receivers.get(i);
            if (receiver != null) {
                getActivity().unregisterReceiver(receiver);
            }
        }
        receivers.clear();

        int size = controllers.size();
        // Walks from the top down. The top page is still resumed and attached, so it is paused and
        // detached before onDestroy; the others were already detached by pauseTop and are only
        // destroyed.
        for (int i = size - 1; i >= 0; i--) {
            ControllerEntry entry = controllers.get(i);
            if (i == size - 1) {
                entry.controller.onPause();
                container.removeView(entry.view);
                entry.controller.onDestroy();
            } else {
                entry.controller.onDestroy();
            }
        }
        controllers.clear();
        getActivity().finish();
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
        if (controllers != null) {
            // Searched from the top down and stopped at the first page whose pending code matches;
            // with no match the result is only logged.
            for (int i = controllers.size() - 1; i >= 0; i--) {
                ControllerEntry entry = controllers.get(i);
                if (entry.controller.onActivityResultFromController(requestCode, resultCode, data)) {
                    return;
                }
            }
        }
        PublishLogger.logVerboseWithTag(ControllerManager.class.getSimpleName(), "Miss Controller onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:"
                + (data != null ? data.toString() : "null"));
    }

    /**
     * Same extras and RESULT_OK as BaseController.setActivityCallbackResult, for callers that hold
     * only the manager.
     */
    public final <T extends Parcelable> void setCallbackResult(int resultCode, String resultDesc, T data) {
        Intent intent = new Intent();
        intent.putExtra("intent_key_callback_result_code", resultCode);
        intent.putExtra("intent_key_callback_result_desc", resultDesc);
        intent.putExtra("intent_key_callback_extradata", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    public void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        receivers.remove(receiver);
        getActivity().unregisterReceiver(receiver);
    }

    public void addDiscardCallback(CancellableCallback<?> callback) {
        callbacks.add(callback);
    }

    public void showNext(BaseController controller, Bundle args) {
        hideKeyboard();

        pauseTop();
        pushController(controller, args);
    }

    /**
     * For example, with pages A, B, C and count 1, C is destroyed and B is re-attached and resumed
     * with isFirst false; with count 4 nothing changes and false is returned.
     */
    boolean showPrevious(int count, Bundle args) {
        if (!popControllers(count)) {
            return false;
        }
        if (!showTop(args)) {
            return false;
        }
        return true;
    }

    boolean showPrevious(Bundle args) {
        // The result of the pop is ignored; on an empty stack showTop then returns false.
        popControllers(1);
        if (!showTop(args)) {
            return false;
        }
        return true;
    }

    /**
     * Pops back to the first page and resumes it; with one page or none there is nothing to do.
     */
    public void showRoot() {
        if (controllers.size() > 1) {
            showPrevious(controllers.size() - 1, null);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 设置回调数据，并出栈
     */
    public final <T extends Parcelable> void setCallbackResultAndFinish(int resultCode, String resultDesc, T data) {
        setCallbackResult(resultCode, resultDesc, data);
        finishAll();
    }

    /**
     * Replaces the top instead of stacking on it: A, B becomes A, C, and C's canGoBack is true. On
     * an empty stack the pop fails quietly and C becomes the root.
     */
    public void showNextWithoutStack(BaseController controller, Bundle args) {
        hideKeyboard();

        popControllers(1);
        pushController(controller, args);
    }

    /**
     * Needs a focused view for its window token; when nothing has focus the keyboard is left as it
     * is.
     */
    public void hideKeyboard() {
        if (getActivity() == null) {
            return;
        }
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Resumes the top again with isFirst false and no arguments, without touching the stack or
     * re-adding its view; this still checks for an orientation change.
     */
    public void refreshTop() {

        int total = controllers.size();
        if (total <= 0) {
            return;
        }
        hideKeyboard();
        total--;
        ControllerEntry topController = controllers.get(total);
        topController.controller.onResumeWrapper(topController, false, null);
    }

    /**
     * If the top page does not consume the press, one page is popped. With a single page, that
     * page is popped and destroyed too, then showTop finds the stack empty and false is returned.
     */
    public boolean handleBackPressed() {
        if (dispatchBackPressed()) {
            return true;
        }
        return showPrevious(null);
    }

}
